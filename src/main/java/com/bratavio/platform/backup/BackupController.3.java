package com.bratavio.platform.backup;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Receives backup callbacks itself and keeps one record per selected data type, keyed by type
 * position 1 to 6.
 */
public class BackupController implements BackupListener {

  public static String logTag;

  private static BackupController instance;

  /**
   * Holds a BackupState ordinal, starting at STATE_IDLE; performDelete passes it on when it
   * records a finished delete.
   */
  private int state = BackupState.STATE_IDLE.ordinal();

  /**
   * Rebuilt by every buildRecords call. The freed-size total in performDelete reads it and is
   * skipped entirely while it is null.
   */
  private HashMap<Integer, BackupResult> backupRecords;

  private PowerManager.WakeLock wakeLock;

  // region wake lock handling

  private void releaseWakeLock() {
    LogHelper.log("BACKUP" , Log.DEBUG , "Releasing wake lock");
    try {
      // Releasing only a held lock makes repeat calls, or calls before acquire, do nothing.
      // Failures are logged, not thrown.
      if ((wakeLock != null) && (wakeLock.isHeld())) {
        synchronized (wakeLock) {
          wakeLock.release();
        }
      }
    } catch (Exception e) {
      LogHelper.logException("BACKUP" , Log.WARN, "Error while releasing wake lock", e);
    }
  }

  private void acquireWakeLock() {
    LogHelper.log("BACKUP" , Log.DEBUG , "Acquiring wake lock");
    try {
      // A partial lock keeps the CPU running while the screen is off.
      int wakeLockType = PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
      String wakeLockTag = "BackupController";
      // Each call replaces the field, so release acts on the most recent lock only.
      wakeLock = ((PowerManager) ApplicationManager.getInstance().getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(wakeLockType, wakeLockTag);
      synchronized (wakeLock) {
        if (!wakeLock.isHeld()) {
          wakeLock.acquire();
        }
      }
    } catch (Exception e) {
      LogHelper.logException("BACKUP" , Log.WARN, "Error while getting wake lock", e);
    }
  }

  // endregion wake lock handling

  private BackupResult buildRecords(BackupInput item) {
    BackupResult itemResult = null;
    // The map is reset before the input is checked, so rejected input leaves no records from an
    // earlier run.
    backupRecords = new HashMap<Integer, BackupResult>(6);
    int[] _inputTypes = item.getInputTypes();
    // Input must carry exactly six flags. Otherwise no records are made and a result with code 304
    // is returned.
    if ((item == null) || (_inputTypes == null) || (6 != _inputTypes.length)) {
      LogHelper.log("BACKUP" , Log.WARN, "Operation failed : Invalid input");
      if (2 == item.getOperationType())
      {
        itemResult = createItem(2, 8, 6, 304, 6);
      }
      else if (3 == item.getOperationType())
      {
        itemResult = createItem(3, 8, 11, 304, 11);
      }
      else
      {
        itemResult = createItem(4, 8, 15, 304, 15);
      }
    } else {
      // one record per selected type, keyed by the type's position (1 to 6)
      if (1 == _inputTypes[0]) {
        BackupResult records = new BackupResult(item.getOperationType(), 1);
        // Operation types other than 2, 3 and 4 leave the record's status as constructed.
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(1, records);
      }

      if (1 == _inputTypes[1]) {
        BackupResult records = new BackupResult(item.getOperationType(), 2);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(2, records);
      }

      if (1 == _inputTypes[2]) {
        BackupResult records = new BackupResult(item.getOperationType(), 3);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(3, records);
      }

      if (1 == _inputTypes[3]) {
        BackupResult records = new BackupResult(item.getOperationType(), 4);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(4, records);
      }

      if (1 == _inputTypes[4]) {
        BackupResult records = new BackupResult(item.getOperationType(), 5);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(5, records);
      }

      if (1 == _inputTypes[5]) {
        BackupResult records = new BackupResult(item.getOperationType(), 6);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(6, records);
      }
      if (2 == item.getOperationType()) {
        itemResult = createItem(2, 8, 4, -1, -1);
      } else if (3 == item.getOperationType()) {
        itemResult = createItem(3, 8, 9, -1, -1);
      } else {
        itemResult = createItem(4, 8, 13, -1, -1);
      }
    }
    return itemResult;
  }

  private BackupResult performDelete(Context context, BackupInput item) throws ErrorCodeException {
    // Types absent from the engine's block list keep a count of 0 and are unselected below. If an
    // index repeats, the last block wins.
    ArrayList<BlockRef> engineStatus = SdkCore.getEngine().getBlocks();
    int applicationsCount = 0;
    int picturesCount = 0;
    int videosCount = 0;
    int audioCount = 0;
    int contactsCount = 0;
    int messagesCount = 0;
    for (BlockRef entry : engineStatus) {
      switch (entry.getBlockIndex()) {
        case 1:
          applicationsCount = entry.getBlockCount();
          break;
        case 2:
          picturesCount = entry.getBlockCount();
          break;
        case 3:
          videosCount = entry.getBlockCount();
          break;
        case 4:
          audioCount = entry.getBlockCount();
          break;
        case 5:
          contactsCount = entry.getBlockCount();
          break;
        case 6:
          messagesCount = entry.getBlockCount();
          break;
        default:
          // do nothing
      }
    }
    BackupResult temp = null;
    try {
      int[] inputFileTypes = item.getInputTypes();
      LogHelper.log("BACKUP" , 1, "Validating delete input : " + Arrays.toString(inputFileTypes));
      // unselect types that have nothing to delete
      if (1 == inputFileTypes[0]) {
        if (0 >= applicationsCount) {
          inputFileTypes[0] = 0;
        }
      }
      if (1 == inputFileTypes[1]) {
        if (0 >= picturesCount) {
          inputFileTypes[1] = 0;
        }
      }
      if (1 == inputFileTypes[2]) {
        if (0 >= videosCount) {
          inputFileTypes[2] = 0;
        }
      }
      if (1 == inputFileTypes[3]) {
        if (0 >= audioCount) {
          inputFileTypes[3] = 0;
        }
      }
      if (1 == inputFileTypes[4]) {
        if (0 >= contactsCount) {
          inputFileTypes[4] = 0;
        }
      }
      if (1 == inputFileTypes[5]) {
        if (0 >= messagesCount) {
          inputFileTypes[5] = 0;
        }
      }
      LogHelper.log("BACKUP" , 1, "After validation delete input : " + Arrays.toString(inputFileTypes));
      // Source type 7 scans without this controller as listener, so none of its callbacks arrive
      // here.
      if (7 == item.getSourceType()) {
        temp = SdkEntry.startScanLegacy(context, item, null);
      } else {
        temp = SdkEntry.startScanLegacy(context, item, BackupController.this);
      }
    } finally {
      // This runs even when the scan throws. In that case temp is null and the total is only
      // logged.
      if (backupRecords != null) {
        LogHelper.log("BACKUP" , 1, "Delete completed now calculating total free size");
        // calculate total size which can be freed after deletion is done
        long totalFreedSize = 0L;
        int[] inputFileTypes = item.getInputTypes();
        // The total is computed only when the engine reports exactly six blocks; otherwise it
        // stays 0.
        if ((null != inputFileTypes) && (6 == inputFileTypes.length) && (6 == engineStatus.size())) {
          for (int i = 0; i < inputFileTypes.length; ++i) {
            int blockType = -1;
            if ((i == 0) && (1 == inputFileTypes[0])) {
              // Only types whose record reached status 13 count toward the freed size.
              if ((backupRecords.get(1) != null) && (13 == backupRecords.get(1).getStatus())) {
                blockType = 1;
              }
            } else if ((1 == i) && (1 == inputFileTypes[1])) {
              if ((backupRecords.get(2) != null) && (13 == backupRecords.get(2).getStatus())) {
                blockType = 2;
              }
            } else if ((2 == i) && (1 == inputFileTypes[2])) {
              if ((backupRecords.get(3) != null) && (13 == backupRecords.get(3).getStatus())) {
                blockType = 3;
              }
            } else if ((3 == i) && (1 == inputFileTypes[3])) {
              if ((backupRecords.get(4) != null) && (13 == backupRecords.get(4).getStatus())) {
                blockType = 4;
              }
            } else if ((4 == i) && (1 == inputFileTypes[4])) {
              if ((backupRecords.get(5) != null) && (13 == backupRecords.get(5).getStatus())) {
                blockType = 5;
              }
            } else if ((5 == i) && (1 == inputFileTypes[5])) {
              if ((backupRecords.get(6) != null) && (13 == backupRecords.get(6).getStatus())) {
                blockType = 6;
              }
            }
            if (-1 != blockType) {
              // Every block with a matching index is added. For example, pictures and videos at
              // status 13 with sizes 200 and 300 give 500.
              for (int j = 0; j < engineStatus.size(); ++j) {
                if (blockType == engineStatus.get(j).getBlockIndex()) {
                  totalFreedSize += engineStatus.get(j).getBlockSize();
                }
              }
            }
          }
        }
        LogHelper.log("BACKUP" , 1, "Total size free : " + totalFreedSize );
        if (null != temp) {
          if (13 == temp.getStatus()) {
            // Records a final item carrying the current state and 100 when the scan result itself
            // reached status 13.
            recordItem(createItemWithState(state, 8, 16, -1, 100));
          }
          temp.setTotalBackupFileSize(totalFreedSize);
        }
      }
    }
    return temp;
  }

  /**
   * Synchronization covers only starting the thread. Initialization runs on the new thread, so
   * this returns before it ends.
   */
  public synchronized void startBackupInitialization2(Context context, boolean disableMonitoring, BackupInput item, final boolean showDialog
          , final boolean resetLists) {
    LogHelper.log("BACKUP" , Log.DEBUG, "startBackupInitialization() : Starting backup initialization");
    new Thread(new BackupInitRunnable(this, item, context, disableMonitoring, showDialog)).start();
  }

}
