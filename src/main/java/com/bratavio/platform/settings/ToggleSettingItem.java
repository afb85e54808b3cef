/*
 * A settings item that carries a checked flag. Setting compact chooses layout type 4 instead of
 * 14, and equality also compares the checked flag.
 */
package com.bratavio.platform.settings;

public class ToggleSettingItem extends StringSettingItem {
  public ToggleSettingItem(int id, String title, String description, boolean checked) {
    super(id, title, description);
    this.checked2 = checked;

  }

  public ToggleSettingItem(int id, String title, String description, boolean checked, boolean enabled) {
    super(id, title, description, enabled);
    this.checked2 = checked;
  }

  boolean compact = false;

  @Override
  public int getLayoutType() {
    return compact ? 4 : 14;

  }

  public boolean checked2;

  @Override
  public boolean equals(Object o) {
    // Equal when both are the same object. Otherwise the superclass check, the type and checked2
    // must all match.
    return this == o || super.equals(o) && o instanceof ToggleSettingItem && this.checked2 == ((ToggleSettingItem) o).checked2;
  }
}
