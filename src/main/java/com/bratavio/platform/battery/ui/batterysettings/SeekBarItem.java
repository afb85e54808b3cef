/*
 * Settings row holding an integer seek position in a public mutable field; it reports layout type
 * 99, so SingleSeekBarAdapter builds a seek bar holder for it.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import com.bratavio.platform.settings.StringSettingItem;

public class SeekBarItem extends StringSettingItem {
  public int seekValue;

  public SeekBarItem(int id, String title, String summary, int seek) {
    super(id, title, summary);
    this.seekValue = seek;
  }

  @Override
  public int getLayoutType() {
    return 99;
  }
}
