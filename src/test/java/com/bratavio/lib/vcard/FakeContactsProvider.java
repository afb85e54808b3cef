package com.bratavio.lib.vcard;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory contacts provider for tests (Robolectric has none): tables raw_contacts, data,
 * groups, and contacts as a view of raw_contacts (one contact per raw contact, same id).
 * Selections are "col=?" / "col=value" terms joined by AND.
 */
public class FakeContactsProvider extends ContentProvider {

	final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		tables.put("raw_contacts", new ArrayList<>());
		tables.put("data", new ArrayList<>());
		tables.put("groups", new ArrayList<>());
		return true;
	}

	private static String table(Uri uri) {
		String first = uri.getPathSegments().get(0);
		return "contacts".equals(first) ? "raw_contacts" : first;
	}

	private static Long idOf(Uri uri) {
		List<String> seg = uri.getPathSegments();
		return seg.size() > 1 ? Long.parseLong(seg.get(1)) : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		Map<String, Object> row = new LinkedHashMap<>();
		for (String key : values.keySet()) {
			row.put(key, values.get(key));
		}
		long id = nextId++;
		row.put("_id", id);
		if ("raw_contacts".equals(table)) {
			row.put("contact_id", id);
			if (!row.containsKey("starred")) {
				row.put("starred", 0);
			}
		}
		if ("data".equals(table)) {
			row.put("contact_id", row.get("raw_contact_id"));
		}
		tables.get(table).add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
		List<Map<String, Object>> out = new ArrayList<>();
		Long id = idOf(uri);
		for (Map<String, Object> row : tables.get(table(uri))) {
			if (id != null && !id.equals(((Number) row.get("_id")).longValue())) {
				continue;
			}
			if (matches(row, selection, args)) {
				out.add(row);
			}
		}
		return out;
	}

	private static boolean matches(Map<String, Object> row, String selection, String[] args) {
		if (selection == null) {
			return true;
		}
		int arg = 0;
		for (String term : selection.split("(?i) AND ")) {
			String[] kv = term.split("=", 2);
			String col = kv[0].trim();
			String want = kv[1].trim();
			if (want.equals("?")) {
				want = args[arg++];
			}
			Object have = row.get(col);
			if (have == null || !String.valueOf(have).equals(want)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<Map<String, Object>> rows = select(uri, selection, args);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		List<Map<String, Object>> rows = select(uri, selection, args);
		for (Map<String, Object> row : rows) {
			for (String key : values.keySet()) {
				row.put(key, values.get(key));
			}
		}
		return rows.size();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<Map<String, Object>> rows = select(uri, selection, args);
		tables.get(table(uri)).removeAll(rows);
		if ("raw_contacts".equals(table(uri))) {
			for (Map<String, Object> raw : rows) {
				Object rawId = raw.get("_id");
				tables.get("data").removeIf(d -> String.valueOf(rawId).equals(String.valueOf(d.get("raw_contact_id"))));
			}
		}
		return rows.size();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
