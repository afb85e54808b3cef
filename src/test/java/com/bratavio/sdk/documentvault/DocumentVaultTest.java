package com.bratavio.sdk.documentvault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A document moved into the vault leaves its folder, is stored encrypted, and comes back
 * byte-equal when restored.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentVaultTest {
    private File base;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        base = new File(app.getFilesDir(), "dv");
        base.mkdirs();
        // The device has free space where the vault lives.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        DocumentVaultConfig config = new DocumentVaultConfig();
        config.rawKey = "vault-key-of-this-install";
        config.vaultFilePath = new File(base, "v").getAbsolutePath();
        config.shareFilePath = new File(base, "s").getAbsolutePath();
        config.restoreFilePath = new File(base, "r").getAbsolutePath();
        DocumentVaultManager.init(app, config);
    }

    @After
    public void tearDown() {
        DocumentVaultManager.shutdown();
    }

    @Test
    public void hideAndRestoreDocument() throws Exception {
        byte[] content = "Quarterly report: private figures 1234567890".getBytes(StandardCharsets.UTF_8);
        File doc = new File(base, "report.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(content);
        }

        assertEquals(0, DocumentVaultManager.importFile(doc));
        assertFalse("original removed", doc.exists());
        List<DocumentVaultFile> docs = DocumentVaultManager.getDocuments();
        assertEquals(1, docs.size());
        DocumentVaultFile hidden = docs.get(0);
        assertEquals("report.txt", hidden.getFileName());
        File vaultFile = new File(hidden.getVaultPath());
        assertTrue(vaultFile.exists());
        byte[] stored = Files.readAllBytes(vaultFile.toPath());
        assertFalse("stored encrypted", Arrays.equals(content, stored));

        assertEquals(0, DocumentVaultManager.copyDocument(hidden));
        assertEquals(0, DocumentVaultManager.getDocumentCount());
        assertFalse(vaultFile.exists());
        File[] found = findFile(new File(base, "r"), vaultFile.getName());
        assertNotNull(found);
        assertArrayEquals(content, Files.readAllBytes(found[0].toPath()));
    }

    @Test
    public void missingSourceIsRejected() throws Exception {
        try {
            DocumentVaultManager.importFile(new File(base, "absent.pdf"));
            org.junit.Assert.fail();
        } catch (com.bratavio.lib.file.StorageException expected) {
            assertEquals(0, DocumentVaultManager.getDocumentCount());
        }
    }

    /** A sharing app's provider: it names the document but gives no local path. */
    public static class SharedDocs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"minutes.txt", 40L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void sharedDocumentIsStoredAndRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] content = "Board minutes: confidential 0123456789".getBytes(StandardCharsets.UTF_8);
        Robolectric.setupContentProvider(SharedDocs.class, "com.example.docs");
        Uri uri = Uri.parse("content://com.example.docs/doc/7");
        Shadows.shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));

        assertEquals(0, DocumentVaultManager.importUri(uri));
        List<DocumentVaultFile> docs = DocumentVaultManager.getDocuments();
        assertEquals(1, docs.size());
        assertEquals("minutes.txt", docs.get(0).getFileName());
        File vaultFile = new File(docs.get(0).getVaultPath());
        assertFalse("stored encrypted", Arrays.equals(content, Files.readAllBytes(vaultFile.toPath())));

        assertEquals(0, DocumentVaultManager.copyDocument(docs.get(0)));
        File[] found = findFile(new File(base, "r"), vaultFile.getName());
        assertNotNull(found);
        assertArrayEquals(content, Files.readAllBytes(found[0].toPath()));
    }

    @Test
    public void documentWithoutExtensionKeepsItsName() throws Exception {
        File doc = new File(base, "README");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("read me".getBytes(StandardCharsets.UTF_8));
        }

        assertEquals(0, DocumentVaultManager.importFile(doc));
        String stored = new File(DocumentVaultManager.getDocuments().get(0).getVaultPath()).getName();
        assertTrue(stored, stored.startsWith("README_"));
    }

    private static File[] findFile(File dir, String name) {
        File[] list = dir.listFiles();
        if (list == null) return null;
        for (File f : list) {
            if (f.isDirectory()) {
                File[] r = findFile(f, name);
                if (r != null) return r;
            } else if (f.getName().equals(name)) {
                return new File[] {f};
            }
        }
        return null;
    }
}
