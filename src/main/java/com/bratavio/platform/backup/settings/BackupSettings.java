/*
 * Caches backup preferences in static fields shared by the whole process: a list of true/false
 * flags for data categories (six by default), stored as a JSON array, and an auto-backup schedule,
 * stored as a JSON object, both kept in the "BackupSettings" store through SecurePrefs. The static
 * initializer loads the flags and then the schedule the first time the class is used. setSelected
 * updates a flag and records the edit in pendingChanges. flushSelection then saves the whole list
 * and turns those edits into BackupController.logTag. The remaining accessors read and write
 * single values straight through SecurePrefs, while the reset, migrate and clear methods rebuild
 * or wipe the stored state.
 */
package com.bratavio.platform.backup.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.auto.AutoBackupChargingHandler;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONException;
import org.json.me.JSONArray;
import org.json.me.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class BackupSettings {
	/**
	 * Cached schedule, where null means not yet loaded. loadSchedule, saveSchedule and
	 * migrateFromProperties set it, and resetSettings clears it.
	 */
	private static AutoBackupChargingHandler currentSchedule = null;
	/**
	 * Holds Boolean flags, one per category position. flushSelection reports positions 0 to 5 as 1
	 * to 6.
	 */
	private static Vector selectedData = new Vector();
	/**
	 * Keeps the latest value per index since the last flush. A flag that is toggled and then
	 * toggled back stays listed with its restored value.
	 */
	private static Map<Integer, Boolean> pendingChanges = new HashMap<Integer, Boolean>();
	 
	
    static {
    	 // Runs once when the class loads, so ApplicationManager must already hold a usable
    	 // context at that point.
    	 loadSelectedData(ApplicationManager.getAppContext());
    }

	private static void loadSelectedData(Context context) {
    	selectedData.clear();
    	// Uses the stored JSON if there is one, otherwise the auto_backup_data_type resource
    	// string as the default.
    	String strSelectedData = SecurePrefs.getString2(ApplicationManager.getAppContext(), "BackupSettings", "BACKUP_SELECTED_DATA", context.getString(BackupStrings.auto_backup_data_type));
    	if(strSelectedData == null){
    		setDefaultSelection();
    	}else{
    		try {
				JSONArray arrayData = new JSONArray(strSelectedData);
				if(arrayData !=null ){
					for(int i=0; i < arrayData.length() ; i++ ){
						Boolean selected = arrayData.getBoolean(i);
						selectedData.addElement(selected);					
					}
				}
			} catch (Exception e) {
				// Elements parsed before the failure stay in the list, and the six false defaults
				// are appended after them.
				setDefaultSelection();
			}
    	}
    	// Loading the flags also fills the schedule cache.
    	loadSchedule(context);
	}

	private static void setDefaultSelection() {
		for(int i = 0 ; i < 6 ; i++){
    		selectedData.addElement(false);
    	}
	}
	
	public static Boolean getSelected(int index){
		return isSelected(index);
	}
	
	public static void setSelected(int index, Boolean selected){
		// Only real changes are recorded. If the new value differs and index is at or past the
		// list size, setElementAt throws because isSelected reports false there.
		if(getSelected(index).booleanValue() != selected.booleanValue()){
			selectedData.setElementAt(selected, index);
			
			// The map entry for the index always ends up holding the newest value.
			if(pendingChanges.containsKey(index)){
				pendingChanges.remove(index);			
			}
			pendingChanges.put(index, selected);
		}
	}
	

	// Persists the selection and builds the log tag "selected;deselected" from the pending changes (1-based positions)
	public static void flushSelection(Context context){
		// With no edits, nothing is saved and logTag keeps its previous value.
		if(pendingChanges == null || pendingChanges.size() == 0){
			return;
		}
		
		saveSelectedData(context);
		
		StringBuilder postLogTag = new StringBuilder();
	
		StringBuilder selected = new StringBuilder();
		StringBuilder deselected = new StringBuilder();

		// Example: pending {0:true, 2:false, 5:true} gives selected "1,6," and deselected "3,", so
		// the tag becomes "1,6,;3," and then "1,6,;3" after trimming. Edits at index 6 or higher
		// are saved but never reported.
		if (pendingChanges.containsKey(0)) {
			if (pendingChanges.get(0).booleanValue()) {
				selected.append("1,");
			} else {
				deselected.append("1,");
			}
		}
		if (pendingChanges.containsKey(1)) {
			if (pendingChanges.get(1).booleanValue()) {
				selected.append("2,");
			} else {
				deselected.append("2,");
			}
		}
		if (pendingChanges.containsKey(2)) {
			if (pendingChanges.get(2).booleanValue()) {
				selected.append("3,");
			} else {
				deselected.append("3,");
			}
		}
		if (pendingChanges.containsKey(3)) {
			if (pendingChanges.get(3).booleanValue()) {
				selected.append("4,");
			} else {
				deselected.append("4,");
			}
		}
		if (pendingChanges.containsKey(4)) {
			if (pendingChanges.get(4).booleanValue()) {
				selected.append("5,");
			} else {
				deselected.append("5,");
			}
		}
		if (pendingChanges.containsKey(5)) {
			if (pendingChanges.get(5).booleanValue()) {
				selected.append("6,");
			} else {
				deselected.append("6,");
			}
		}
		// Cleared before the tag is built, so the next flush reports only later edits.
		pendingChanges.clear();
		
		postLogTag.append((selected+";"+deselected));

		// Only a trailing comma of the whole tag is dropped. For {1:true} the tag "2,;" ends with
		// ';' and stays as it is.
		if (postLogTag != null && postLogTag.length() > 1
				&& postLogTag.charAt(postLogTag.length() - 1) == ',') {
			postLogTag.deleteCharAt(postLogTag.length() - 1);
		}
		BackupController.logTag = postLogTag.toString();
	}

	private static void saveSelectedData(Context context) {
		
		JSONArray arrayData = null;
		try {
			arrayData = new JSONArray();
			
			for (int i = 0; i < selectedData.size(); i++) {
				// The array mirrors the list in order, for example
				// [true,false,false,false,false,false].
				arrayData.put(i,(Boolean) selectedData.elementAt(i));		
			}			
			
			SecurePrefs.putString2(context, "BackupSettings", "BACKUP_SELECTED_DATA" , arrayData.toString());
		}
		catch (JSONException initTaskException) {
			// On a JSON error nothing is written and the stored selection keeps its old value.
			LogHelper.log("BACKUP", 5,
					"Error while writing setting to preference");
		}
	}

    public static boolean isSelected(int selectedDataListIndex){
        // An index past the end reads as false, while a negative index throws from elementAt.
        return (selectedData != null && selectedDataListIndex < selectedData.size())? (Boolean)selectedData.elementAt(selectedDataListIndex) : false;
    }

    public static boolean isAnySelected(){
    	// Checks only the first six positions, whatever the list length.
    	return  getSelected(0) || getSelected(1) || getSelected(2) || getSelected(3) || getSelected(4) || getSelected(5);
    }

    
    
	public static AutoBackupChargingHandler loadSchedule(Context context) {
		AutoBackupChargingHandler loadedSchedule = null;

		// The first call parses the stored JSON, or the auto_backup_schedule resource string, and
		// later calls return the cache.
		if (currentSchedule == null) {
			try {
				String str = SecurePrefs.getString2(context, "BackupSettings", "AUTO_BACKUP_SETTING",context.getString(BackupStrings.auto_backup_schedule));
				
				JSONObject settings = new JSONObject(str);
				
				AutoBackupChargingHandler schedule = new AutoBackupChargingHandler(settings.getString("uuid"));
				schedule.setType(settings.getInt("frequency"));
				schedule.setMonthDay(settings.getInt("date"));
				schedule.setWeekDay(settings.getInt("day"));
				schedule.setHour(settings.getInt("hourOfDay"));
				schedule.setMinute(settings.getInt("minute"));
				// "state" is read with optInt, so a missing key gives 0 and an inactive schedule.
				// Any other missing key throws JSONException.
				schedule.setActive(1 == settings.optInt("state"));			
				// A uuid of "-1" is neither cached nor returned, so the next call parses the
				// stored value again.
				if (schedule == null || !schedule.getId().equals("-1")) {
					currentSchedule = schedule;
					loadedSchedule = currentSchedule;
				}
			} catch (JSONException initTaskException) {
				// After a parse failure the cache stays null and null is returned, so the next
				// call retries.
				LogHelper.log("BACKUP", 5,
						"Error while reading schedule");
			}
		} else {
			// A cached schedule with uuid "-1" stays cached but is not returned
			if (!currentSchedule.getId().equals("-1")) {
				loadedSchedule = currentSchedule;
			}

		}

		return loadedSchedule;
	}

	/**
	 * Writes the same keys that loadSchedule reads, so a saved schedule comes back unchanged.
	 */
	public static void saveSchedule(Context context,AutoBackupChargingHandler schedule) {
		try {
			JSONObject settings = new JSONObject();
			settings.put("uuid", schedule.getId());
			settings.put("frequency", schedule.getType());
			settings.put("date", schedule.getMonthDay());
			settings.put("day", schedule.getWeekDay());
			settings.put("hourOfDay", schedule.getHour());
			settings.put("minute", schedule.getMinute());
			settings.put("state", schedule.isActive() ? 1 : 0);
			
			SecurePrefs.putString2(context, "BackupSettings", "AUTO_BACKUP_SETTING" , settings.toString());
			// The cache is replaced only after the write succeeds. On an exception the previous
			// cache stays.
			currentSchedule = schedule;
		} catch (Exception exception) {
			LogHelper.log("BACKUP", 5,
					"Error while writing schedule");
		}
	}

    public static void resetSettings(Context context) {
		LogHelper.log("BACKUP", 1,
				"Backup settings reset");
		// Clearing the cache first makes loadSelectedData's loadSchedule call re-read the defaults
		// that resetDefaults has just written.
		currentSchedule = null;
    	resetDefaults(context);
    	loadSelectedData(context);
    	
    }
	
    private static void resetDefaults(Context context) {
		// Overwrites both stored values with the resource defaults that the loaders also fall back
		// to.
		SecurePrefs.putString2(context, "BackupSettings", "BACKUP_SELECTED_DATA" , context.getResources().getString(BackupStrings.auto_backup_data_type));
		SecurePrefs.putString2(context, "BackupSettings","AUTO_BACKUP_SETTING", context.getResources().getString(BackupStrings.auto_backup_schedule));
	}
    
    // Moves the settings from the old properties files into the preferences and removes the files
    public static void migrateFromProperties(Context context) {
		
        try {
            JSONObject settings = SettingsStore.readSettings("Backup.properties");
            // When the file is absent, only the schedule migration below runs.
            if (settings != null) {
            // If the file has no "selectedBackupDataList" array, the list is cleared and saved
            // empty, so isSelected then returns false for every index.
            JSONArray arrayData = settings.optJSONArray("selectedBackupDataList");
            selectedData.clear();
        	if(arrayData !=null ){
				for(int i=0; i < arrayData.length() ; i++ ){
					Boolean selected = arrayData.getBoolean(i);
					selectedData.addElement(selected);					
				}
			}
        	saveSelectedData(context);
            // The file is removed only after the save call returns, because an exception skips
            // this line.
            SettingsStore.removeSetting("Backup.properties");
            }
        } catch (Exception e) {
            LogHelper.log("BACKUP", 5, "Error while copying backup setting to preference");
        }
        
        try {	
        	// Runs even when the first block failed. A missing file ends the migration here.
        	JSONObject settings = SettingsStore.readSettings("AutoBackupSchedule.properties");
            if (settings == null) {
                return;
            }
			
    		currentSchedule = new AutoBackupChargingHandler(settings.getString("uuid"));
			currentSchedule.setType(settings.getInt("frequency"));
			currentSchedule.setMonthDay(settings.getInt("date"));
			currentSchedule.setWeekDay(settings.getInt("day"));
			currentSchedule.setHour(settings.getInt("hourOfDay"));
			currentSchedule.setMinute(settings.getInt("minute"));
			currentSchedule.setActive(1 == settings.optInt("state"));
			
			// Stores the file's JSON as it is, so its keys must be the ones loadSchedule reads.
			SecurePrefs.putString2(context, "BackupSettings", "AUTO_BACKUP_SETTING" , settings.toString());
			// Removed only after the copy has been written.
			SettingsStore.removeSetting("AutoBackupSchedule.properties");

        }
        catch (Exception exception) {
            LogHelper.log("BACKUP", 5,
                    "Error while copying auto backup setting to preference");
        }
	}    
    
    public static void setAutoBackupFailDueToInternet(boolean status) {
    	SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "BackupSettings", "KEY_AUTO_BACKUP_FAIL_DUE_TO_INTERNET", status);
    }
    
    public static boolean isAutoBackupFailDueToInternet() {
    	// Returns false when nothing has been stored.
    	return SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "BackupSettings", "KEY_AUTO_BACKUP_FAIL_DUE_TO_INTERNET", false);
    }
    
    public static void setAutoBackupOnWifiData(int value) {
    	SecurePrefs.putInt2(ApplicationManager.getAppContext(), "BackupSettings", "AUTO_BACKUP_ON_WIFI_DATA", value);
    }
    
    public static int getAutoBackupOnWifiData(){
    	// Both Wi-Fi/data settings read as 0 until a value is stored.
    	return SecurePrefs.getInt2(ApplicationManager.getAppContext(), "BackupSettings", "AUTO_BACKUP_ON_WIFI_DATA", 0);
    }
    
    public static void setBackupOnWifiData(int value) {
    	SecurePrefs.putInt2(ApplicationManager.getAppContext(), "BackupSettings", "BACKUP_ON_WIFI_DATA", value);
    }
    
    public static int getBackupOnWifiData(){
    	return SecurePrefs.getInt2(ApplicationManager.getAppContext(), "BackupSettings", "BACKUP_ON_WIFI_DATA", 0);
    }    
    
    public static void setDaysBackup(int value){
    	SecurePrefs.putInt2(ApplicationManager.getAppContext(), "BackupSettings", "DAYS_BACKUP", value);
    }
    
    public static int getDaysBackup(){
    	// Returns -1 when no value has been stored.
    	return SecurePrefs.getInt2(ApplicationManager.getAppContext(), "BackupSettings", "DAYS_BACKUP", -1);
    }
    
    public static long getLastBackupTime(){
    	// Returns -1L when no backup time has been stored.
    	return SecurePrefs.getLong2(ApplicationManager.getAppContext(), "BackupSettings", "LAST_BACKUP_TIME", -1L);
    }
    
    public static void setLastBackupTime(long value){
    	SecurePrefs.putLong2(ApplicationManager.getAppContext(), "BackupSettings", "LAST_BACKUP_TIME", value);
    }    
    
	// Clears all backup preferences but keeps the days setting
	public static void clearSettings() {
		// Read before the wipe so that the value can be written back afterwards.
		int days = getDaysBackup();
		Context appContext = ApplicationManager.getAppContext();
		// Opens the "BackupSettings" SharedPreferences file in mode 0 and removes each key from
		// getAll in a single committed edit. The in-memory flag list and schedule cache are left
		// as they are.
		SharedPreferences securePrefs = appContext.getSharedPreferences("BackupSettings", 0);
		SharedPreferences.Editor editablePrefs = securePrefs.edit();
		Map<String, ?> allPrefs = securePrefs.getAll();
		if (allPrefs != null) {
			Set<String> prefsKeys = allPrefs.keySet();
			for (String key : prefsKeys) {
				editablePrefs.remove(key.toString());
			}
			editablePrefs.commit();
			// Runs only when getAll returned a map, after the removals are committed.
			setDaysBackup(days);
		}
	}
    
}
