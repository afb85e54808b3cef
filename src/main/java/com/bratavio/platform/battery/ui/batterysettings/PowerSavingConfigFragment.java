/*
 * Shows the battery saver settings as a RecyclerView list whose rows mirror keys in the
 * PREF_BATTERY_SETTINGS store of SecurePrefs. onCreate builds a SingleSeekBarAdapter and fills it
 * from the stored brightness limit, the toggle states and the screen timeout. onCreateView then
 * binds that same adapter to the list. Taps on toggle rows arrive in onSettingItemClick, which
 * flips the row, writes the matching key and sends an analytics event. Spinner choices arrive in
 * onItemSelected, which turns the position into milliseconds and stores it, so it and
 * getScreenTimeoutIndex must keep the same position-to-milliseconds table for a stored value to
 * round-trip.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.battery.ArrayResources;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.LayoutIds;
import com.bratavio.platform.battery.ResourceIds;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.settings.CompoundButtonHolder;
import com.bratavio.platform.settings.ItemClickListener;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SpinnerSettingItem;
import com.bratavio.platform.settings.ToggleItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;

public class PowerSavingConfigFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, ItemClickListener {
  /**
   * Static, so one value is shared by every instance; onDestroyView clears it after sending, so
   * one brightness event goes out each time it is set.
   */
  static boolean analyticsEnabled;
  private SingleSeekBarAdapter adapter;
  private final int defaultTimeoutMs;
  private final int pollIntervalMs;
  private SpinnerSettingItem screenTimeoutItem;

  public PowerSavingConfigFragment() {
    this.pollIntervalMs = 1000;
    this.defaultTimeoutMs = 60000;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapter is made in onCreate rather than onCreateView, so its rows and their state
    // outlive a view rebuild; row clicks come back to this fragment.
    this.adapter = new SingleSeekBarAdapter(this);
    this.adapter.setOnItemClickListener(this);
    buildItems();
  }

  /**
   * Appends rows without clearing the adapter, so a second call would duplicate every row;
   * onCreate calls it once per instance. Each first constructor argument is the number that
   * onSettingItemClick and findItemById match later.
   */
  void buildItems() {
    // The limit defaults to 20 when unset, and the seek bar gets it shifted down by 10, so the
    // default shows as seek value 10.
    int brightnessLimit = SecurePrefs.getInt2(getActivity(),
            "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", Integer.valueOf(20)
    );
    this.adapter.addItem(new SeekBarItem(1,
            getString(BatteryStrings.lbl_brightness_level),
            getString(BatteryStrings.lbl_battery_brightness_config_subheading), brightnessLimit - 10));
    this.adapter.addItem(new ToggleItem(3, getString(BatteryStrings.lbl_wifi_battery),
            SecurePrefs.getBoolean2(getActivity(), "PREF_BATTERY_SETTINGS",
                    "KEY_SETTINGS_WIFI", false)));
    this.adapter.addItem(new ToggleItem(4, getString(BatteryStrings.lbl_sync),
            SecurePrefs.getBoolean2(getActivity(), "PREF_BATTERY_SETTINGS",
                    "KEY_SETTINGS_SYNC", false)));
    this.adapter.addItem(new ToggleItem(5, getString(BatteryStrings.lbl_bluetooth),
            SecurePrefs.getBoolean2(getActivity(), "PREF_BATTERY_SETTINGS",
                    "KEY_SETTINGS_BLUETOOTH", false)));
    // The mobile data row is added only below API 21, so on newer devices type 6 never reaches
    // onSettingItemClick.
    if (Build.VERSION.SDK_INT < 21) {
      this.adapter.addItem(new ToggleItem(6,
              getString(BatteryStrings.lbl_mobile_data),
              SecurePrefs.getBoolean2(getActivity(), "PREF_BATTERY_SETTINGS",
                      "KEY_SETTINGS_MOBILE_DATA", false)));
    }
    // Kept in a field and given this fragment as its selection listener; its starting position
    // comes from the stored timeout.
    this.screenTimeoutItem = new SpinnerSettingItem(7,
            getString(BatteryStrings.lbl_screen_timeout),
            getResources().getStringArray(ArrayResources.screen_timeout_array), getScreenTimeoutIndex(), this,
            true);
    this.adapter.addItem(this.screenTimeoutItem);
  }

  // Maps the stored timeout in milliseconds to its spinner position
  private int getScreenTimeoutIndex() {
    int screenTimeoutSetting = SecurePrefs.getInt2(getActivity(), "PREF_BATTERY_SETTINGS",
            "KEY_SETTINGS_SCREEN_TIMEOUT", Integer.valueOf(30000));
    // Position 0 stands for 10000 ms in onItemSelected, so a stored 10000 and any value outside
    // the table both show as position 0; the default 30000 gives position 2.
    int screenTimeoutIndex = 0;
    switch (screenTimeoutSetting) {
      case 15000:
        screenTimeoutIndex = 1;
        break;
      case 30000:
        screenTimeoutIndex = 2;
        break;
      case 60000:
        screenTimeoutIndex = 3;
        break;
      case 120000:
        screenTimeoutIndex = 4;
        break;
      case 300000:
        screenTimeoutIndex = 5;
        break;
      case 600000:
        screenTimeoutIndex = 6;
        break;
    }
    return screenTimeoutIndex;
  }

  // Reports a pending brightness change to analytics
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (analyticsEnabled) {
      String name = ResourceUtils.getString(BatteryStrings.analytics_battery_brightness);
      GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", name, null);
      analyticsEnabled = false;
    }
  }

  @Override
  public String getAnalyticsName() {
    // The resource string is appended straight after "Battery" with no separator.
    return "Battery" + ResourceUtils.getString(BatteryStrings.analytics_battery_config);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutIds.frg_battery_saving_mode, container, false);
    RecyclerView lstView = (RecyclerView) rootView.findViewById(ResourceIds.lstBatterySaverItems);
    lstView.setLayoutManager(new LinearLayoutManager(getActivity()));
    lstView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
    lstView.setAdapter(this.adapter);
    ((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(BatteryStrings.battery_lbl_configure_title));
    return rootView;
  }

  @Override
  public void onSettingItemClick(SettingsListAdapter adapter, int position, View v, SettingsItem item,
                                 SettingViewHolder holder) {
    // Compared with the numbers passed as first constructor arguments in buildItems.
    int settingType = item.getViewType();
    // The brightness and screen timeout items are not toggles
    if (1 == settingType || 7 == settingType) {
      return;
    }
    // The new state is the inverse of what the checkbox shows now; it goes into both the item and
    // the view, so a rebound row keeps it.
    boolean bIsChecked = !((CompoundButtonHolder) holder).checkBox.isChecked();
    ((ToggleItem) item).flagged = bIsChecked;
    ((CompoundButtonHolder) holder).checkBox.setChecked(bIsChecked);
    FragmentActivity context = getActivity();
    // Stays empty for a type with no case below; then no key is written and no event is sent.
    String name = "";
    switch (settingType) {
      case 2:
        SecurePrefs.putBoolean2(context,
                "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_VIBRATION", bIsChecked);
        LogHelper.log("BATTERY", 1, "FrgConfigPowerSaving: setVibration: " + bIsChecked);
        name = ResourceUtils.getString(BatteryStrings.analytics_battery_vibrate);
        break;
      case 3:
        SecurePrefs.putBoolean2(context,
                "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_WIFI", bIsChecked);
        LogHelper.log("BATTERY", 1, "FrgConfigPowerSaving: setWiFi: " + bIsChecked);
        name = ResourceUtils.getString(BatteryStrings.analytics_battery_wifi);
        break;
      case 4:
        SecurePrefs.putBoolean2(context,
                "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SYNC", bIsChecked);
        LogHelper.log("BATTERY", 1, "FrgConfigPowerSaving: setSync: " + bIsChecked);
        name = ResourceUtils.getString(BatteryStrings.analytics_battery_sync);
        break;
      case 5:
        SecurePrefs.putBoolean2(context,
                "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BLUETOOTH", bIsChecked);
        LogHelper.log("BATTERY", 1, "FrgConfigPowerSaving: setBluetooth: " +
                bIsChecked);
        name = ResourceUtils.getString(BatteryStrings.analytics_battery_bt);
        break;
      case 6:
        SecurePrefs.putBoolean2(context,
                "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_MOBILE_DATA", bIsChecked);
        LogHelper.log("BATTERY", 1, "FrgConfigPowerSaving: setMobileData: " +
                bIsChecked);
        name = ResourceUtils.getString(BatteryStrings.analytics_battery_mobile_data);
        break;
    }
    if (!StringUtils.isBlank(name)) {
      GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", name,
              null);
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    ((SpinnerSettingItem) this.adapter.findItemById(7)).selectedPosition = position;
    // Position 0 and any position outside 1 to 6 store 10000 ms; for example, position 4 stores
    // 120000.
    int timeoutMs = 10000;
    switch (position) {
      case 1:
        timeoutMs = 15000;
        break;
      case 2:
        timeoutMs = 30000;
        break;
      case 3:
        timeoutMs = 60000;
        break;
      case 4:
        timeoutMs = 120000;
        break;
      case 5:
        timeoutMs = 300000;
        break;
      case 6:
        timeoutMs = 600000;
        break;
    }
    // There is no comparison with the earlier value, so each call writes the key and sends an
    // event.
    SecurePrefs.putInt2(getActivity(), "PREF_BATTERY_SETTINGS",
            "KEY_SETTINGS_SCREEN_TIMEOUT", Integer.valueOf(timeoutMs));
    String name = ResourceUtils.getString(BatteryStrings.analytics_battery_timeout);
    GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", name, null);
    LogHelper.log("BATTERY", 1, "FrgConfigPowerSaving: setScreenTimeout: " + timeoutMs);
  }

  /**
   * Nothing is written when the selection clears, so the stored timeout stays as it was.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
