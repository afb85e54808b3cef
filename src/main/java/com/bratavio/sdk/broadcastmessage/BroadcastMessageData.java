/*
 * Holds one broadcast payload parsed from JSON or read back from a database row, and turns it into
 * ContentValues for storage. Header fields live in the inherited keys/values slot arrays. The info
 * array becomes a list of BroadcastMessage objects, and the removeAction object yields action ids.
 * deSerialize and deserializeFromCursor are the two ways to fill an instance; toContentValues and
 * the getters read whatever either left behind. Slot 7 holds a JSONObject after deSerialize but a
 * String after a cursor read, so its readers accept both.
 */
package com.bratavio.sdk.broadcastmessage;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.version.Version;
import com.bratavio.lib.logging.LogHelper;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one broadcast payload. Each JSON key sits at a fixed slot of keys, and its parsed
 * value sits at the same index of values. Every getter, toContentValues and
 * deserializeFromCursor reads these slot numbers directly.
 */
class BroadcastMessageData extends JsonMessage implements ContentValuesProvider,
        Cloneable {

    /**
     * Null until deSerialize finds slot 8 or deserializeFromCursor runs; deSerialize builds a
     * fresh list, while a cursor read clears and reuses the existing one.
     */
    private List<BroadcastMessage> mBroadcastMessages = null;
    /**
     * Row id from the _id column; stays 0 until deserializeFromCursor runs.
     */
    private int mDbId;
    /**
     * Set only when slot 9 holds a JSONObject; otherwise it keeps what an earlier call left,
     * initially null.
     */
    private String[] mActionIds;

    public BroadcastMessageData() {
        // Ten slots, indices 0 through 9, all of which initValues names.
        super(10);
        initValues();
    }

    private void initValues() {
        keys[0] = "requestToken";
        keys[1] = "msgTime";
        keys[2] = "recievedTime";
        keys[3] = "PrefNetwork";
        keys[4] = "country";
        keys[5] = "productType";
        // Slots 7 and 6 are assigned out of order here; toContentValues, deserializeFromCursor and
        // the getters use the same 6/7 mapping, so moving either slot means changing all of them.
        keys[7] = "osVersionInfo";
        keys[6] = "buildLanguage";

        keys[8] = "info";

        keys[9] = "removeAction";

    }

    public String getRequestToken() {
        return (String) values[0];
    }

    public List<BroadcastMessage> getItems() {
        return mBroadcastMessages;
    }

    /**
     * Sets the list mBroadcastMessages
     * 
     * @param mBroadcastItems Broadcast message list.
     */
    public void setItems(List<BroadcastMessage> mBroadcastItems) {
        mBroadcastMessages = mBroadcastItems;
    }

    /**
     * Initializes all the member variables of this object after parsing the JSON
     * 
     * @param jsonData JSON data of BroadcastMessages
     */
    @Override
	public void deSerialize(String jsonData) {
        // The base parse runs first; the code below reads only slots 8 and 9 from what it leaves
        // in values.
        super.deSerialize(jsonData);

        LogHelper
                .log("BROADCAST_MESSAGE_JAR",
                        1,
                        "deSerialize values[BROADCAST_INFO] "
                                + values[8]
                                + " instance "
                                + (values[8] instanceof
                                        JSONArray));

        if (null != values[8]) {
            // The base parser is expected to store "info" as a JSONObject array. Any other type
            // makes this cast throw outside the per-item try.
            final JSONObject jsonObjInfo[] = (JSONObject[]) values[8];
            LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "deSerialize array "
                    + jsonObjInfo);

            if (jsonObjInfo != null) {
                // A new list on each call, so re-parsing replaces earlier items; if slot 8 is
                // null, the earlier list is kept.
                mBroadcastMessages = new ArrayList<BroadcastMessage>();

                for (int i = 0; i < jsonObjInfo.length; i++) {
                    // Each item has its own try, so a bad item (for example one without a type
                    // key, where getString throws) is logged and skipped while the rest are still
                    // added.
                    try {
                        JSONObject obj = jsonObjInfo[i];
                        BroadcastMessage baseInfo;
                        // The match ignores case: a type of "upgrade" or "UPGRADE" also yields
                        // UpgradeBroadcastInfo, and any other type yields a plain
                        // BroadcastMessage.
                        if ("Upgrade".equalsIgnoreCase(obj
                                .getString("type"))) {
                            baseInfo = new UpgradeBroadcastInfo();
                        } else {
                            baseInfo = new BroadcastMessage();
                        }

                        LogHelper.log("BROADCAST_MESSAGE_JAR", 1,
                                "deSerialize obj.toString " + obj.toString());
                        // The item is turned back into text and parsed again by the message's own
                        // deSerialize.
                        baseInfo.deSerialize(obj.toString());

                        if (baseInfo != null) {
                            if (baseInfo instanceof UpgradeBroadcastInfo) {
                                LogHelper
                                        .log("BROADCAST_MESSAGE_JAR",
                                                1,
                                                "deSerialize info instanceof  UpgradeBroadcastInfo");
                            }
                            mBroadcastMessages.add(baseInfo);

                        }

                    } catch (Exception e) {
                        LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                                "BroadcastMessageData deSerialize Exception: ", e);
                    }
                }
            }
        }
        // For action

        if (values[9] != null
                && values[9] instanceof JSONObject) {

            // optJSONArray gives null when actionIds is absent or not an array, instead of
            // throwing.
            JSONArray actionsArray = ((JSONObject) values[9])
                    .optJSONArray("actionIds");

            try {
                mActionIds = toStringArray(actionsArray);
            } catch (JSONException e) {
                LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                        "Exception: ", e);
            }
        }
    }

    @Override
	public ContentValues toContentValues() {
        ContentValues contentValues;
        // Only the first item's columns are used, and further items are not stored; the header
        // puts below come afterwards, so a key both share ends up with the header value.
        if (mBroadcastMessages != null && mBroadcastMessages.size() > 0) {
            BroadcastMessage broadcastMessage = mBroadcastMessages.get(0);
            contentValues = broadcastMessage.toContentValues();
        } else {
            contentValues = new ContentValues();
        }

        // Null slots are skipped, so the matching column is simply absent. The casts require slots
        // 1 and 2 to hold Long and slot 3 to hold Integer, or a ClassCastException is thrown.
        if (null != values[0]) {
            contentValues
                    .put("request_token",
                            (String) values[0]);
        }
        if (null != values[1]) {
            contentValues.put("sent_time",
                    (Long) values[1]);
        }
        if (null != values[2]) {
            contentValues.put("recieved_time",
                    (Long) values[2]);
        }
        if (null != values[3]) {
            contentValues.put("pref_network",
                    ((Integer) values[3]).intValue());
        }
        if (null != values[4]) {
            contentValues.put("country",
                    (String) values[4]);
        }
        if (null != values[5]) {
            contentValues.put("product_type",
                    (String) values[5]);
        }
        // toString covers both forms: a JSONObject after JSON parsing, or a String after a cursor
        // read.
        if (null != values[7]) {
            contentValues.put("os_version",
                    values[7].toString());
        }
        if (null != values[6]) {
            contentValues.put("language",
                    (String) values[6]);
        }
        // Slots 8 and 9 are not stored, so an object filled only from the database has null action
        // ids.
        return contentValues;
    }

	/**
	 * The cursor must already be positioned on a row. The message subtype is chosen from msg_type
	 * as in deSerialize, and the list ends up with exactly this one message.
	 */
	public void deserializeFromCursor(Cursor cursor) {

        BroadcastMessage broadcastInfo;
        String msg_type = cursor.getString(cursor
                .getColumnIndex("msg_type"));
        if ("Upgrade".equalsIgnoreCase(msg_type)) {
            broadcastInfo = new UpgradeBroadcastInfo();
        } else {
            broadcastInfo = new BroadcastMessage();
        }
        broadcastInfo.readFromCursor(cursor);
        if (mBroadcastMessages == null) {
            mBroadcastMessages = new ArrayList<BroadcastMessage>();
        } else {
            mBroadcastMessages.clear();
        }
        mBroadcastMessages.add(broadcastInfo);
        mDbId = cursor.getInt(cursor.getColumnIndex("_id"));

        values[0] =
                cursor.getString(cursor
                        .getColumnIndex("request_token"));
        values[1] =
                cursor.getLong(cursor
                        .getColumnIndex("sent_time"));
        values[2] =
                cursor.getLong(cursor
                        .getColumnIndex("recieved_time"));
        values[3] =
                cursor.getInt(cursor
                        .getColumnIndex("pref_network"));
        values[4] =
                cursor.getString(cursor.getColumnIndex("country"));
        values[5] =
                cursor.getString(cursor
                        .getColumnIndex("product_type"));
        // os_version comes back as a String; getOsVersionFrom and getOsVersionTo parse it into a
        // JSONObject on each call.
        values[7] =
                cursor.getString(cursor
                        .getColumnIndex("os_version"));
        values[6] =
                cursor.getString(cursor.getColumnIndex("language"));
    }

    public int getPrefNetwork() {
        // Unboxing throws a NullPointerException when slot 3 was never set.
        return (Integer) values[3];
    }

    public String getLanguage() {
        return (String) values[6];
    }

    public String getCountry() {
        return (String) values[4];
    }

    public Version getOsVersionFrom() {
        // Any failure, such as slot 7 missing or unparsable or no osVersionFrom key, is logged and
        // yields null. Example: slot 7 text {"osVersionFrom":"4.1"} gives new Version("4.1").
        try {
            JSONObject object;
            if (values[7] instanceof JSONObject) {
                object =
                        (JSONObject) values[7];
            } else {
                object =
                        new JSONObject(
                                (String) values[7]);
            }
            String fromOsVersion =
                    object.getString("osVersionFrom");

            return new Version(fromOsVersion);

        } catch (Exception e) {
            LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                    "Exception: getFromOsVersion", e);
        }
        return null;
    }

    public Version getOsVersionTo() {
        // Works the same as getOsVersionFrom but reads the osVersionTo key; returns null on any
        // failure.
        try {
            JSONObject object;
            if (values[7] instanceof JSONObject) {
                object =
                        (JSONObject) values[7];
            } else {
                object =
                        new JSONObject(
                                (String) values[7]);
            }
            String fromOsVersion =
                    object.getString("osVersionTo");

            return new Version(fromOsVersion);

        } catch (Exception e) {
            LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                    "Exception: getToOsVersion", e);
        }
        return null;
    }

    @Override
    public Object clone() {
        BroadcastMessageData clone = null;
        try {
            // Returns null if the superclass throws CloneNotSupportedException, so callers must
            // check.
            clone = (BroadcastMessageData) super.clone();
        } catch (CloneNotSupportedException e) {
            LogHelper.logException("BROADCAST_MESSAGE_JAR", 5,
                    "Exception: clone", e);
        }
        return clone;
    }

    /**
     * Getter method for action id.
     * 
     * @return action ids parsed from the message, or null if none were present.
     */
    public String[] getActionIds() {
        return mActionIds;
    }

    public int getRowId() {
        return mDbId;
    }

}
