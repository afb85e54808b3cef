/*
 * Keeps the process-wide list of trusted SIM entries as ATCommandInfo objects, loaded through
 * TrustedSimsStore when the single instance is first requested. Every add, rename and remove
 * immediately persists the whole list through a new TrustedSimsStore. Reset restores the stored
 * file from assets and then reloads it.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

import com.bratavio.java.antitheft.ATCommandInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.settings2.SettingsFiles;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.Vector;

public class TrustedSimList
{
  private static TrustedSimList instance;
  /**
   * getTrustedSims returns this Vector itself, so changes made through that reference are saved
   * only by the next add, rename or remove.
   */
  Vector trustedSims = new Vector();
  /**
   * The file name is resolved once at class load and is used only to restore the stored list from
   * assets.
   */
  static final String trustedSimsListKey = ResourceUtils.getString(
          SettingsFiles.TRUSTED_SIMS_SETTINGS_FILENAME);
  
  private TrustedSimList()
  {
    loadTrustedSims();
  }
  
  public static TrustedSimList getInstance()
  {
    // The instance is created on first call, and its constructor loads the stored list.
    if (instance == null) {
      instance = new TrustedSimList();
    }
    return instance;
  }
  
  public void addTrustedSim(ATCommandInfo paramATCommandInfo)
  {
    LogHelper.log("AT", 1, "AT :Trusted Sim added " + paramATCommandInfo.getValue());
    // There is no duplicate check, so adding the same value twice keeps two entries.
    this.trustedSims.addElement(paramATCommandInfo);
    saveTrustedSims();
  }
  
  public void setTrustedSimName(ATCommandInfo paramATCommandInfo, String paramString)
  {
    Vector localVector = getTrustedSims();
    for (int i = 0; i < localVector.size(); i++)
    {
      ATCommandInfo localATCommandInfo = (ATCommandInfo)localVector.get(i);
      // Entries match by getValue() string equality. Only the first match is renamed, and the list
      // is saved even when none matched.
      if (localATCommandInfo.getValue().equals(paramATCommandInfo.getValue()))
      {
        localATCommandInfo.setName(paramString);
        break;
      }
    }
    saveTrustedSims();
  }
  
  public Vector getTrustedSims()
  {
    return this.trustedSims;
  }
  
  private boolean loadTrustedSims()
  {
    try
    {
      TrustedSimsStore localTrustedSimsStore = new TrustedSimsStore(this);
      // A false result or an exception is only logged or dropped; the constructor discards the
      // result and keeps whatever the list holds.
      if (localTrustedSimsStore.loadTrustedSims()) {
        return true;
      }
    }
    catch (Exception localException)
    {
      LogHelper.log("TRUSTED_SIMS_LIST", 5, localException.toString());
    }
    return false;
  }
  
    public void resetTrustedSims() {

        SettingsStore.restoreFromAssets(trustedSimsListKey);

        loadTrustedSims();
    }

  private void saveTrustedSims()
  {
    try
    {
      TrustedSimsStore localTrustedSimsStore = new TrustedSimsStore(this);
      localTrustedSimsStore.saveTrustedSims();
    }
    catch (Exception localException)
    {
      LogHelper.log("TRUSTED_SIMS_LIST", 5, localException.toString());
    }
  }
  
  public boolean removeTrustedSim(ATCommandInfo paramATCommandInfo)
  {
    // removeElement drops only the first entry equal to the argument and returns whether one was
    // found; the save runs either way.
    boolean bool = this.trustedSims.removeElement(paramATCommandInfo);
    saveTrustedSims();
    return bool;
  }
}
