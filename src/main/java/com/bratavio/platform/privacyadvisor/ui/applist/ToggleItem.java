/*
 * A PermissionEntry holding a title, a checked flag that setChecked can change, and a level fixed
 * at construction. getCount always returns 0 for it.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

class ToggleItem extends PermissionEntry
{
    private boolean checked;
    private int level;
    
    public ToggleItem(final String title,
            final boolean checked,
            final int level)
    {
        super(title);
        this.checked = checked;
        this.level = level;
    }
    
    public boolean isChecked()
    {
        return this.checked;
    }
    
    public void setChecked(final boolean checked)
    {
        this.checked = checked;
    }
    
    public int getLevel()
    {
        return this.level;
    }
    
    @Override
    public int getCount()
    {
        return 0;
    }
}
