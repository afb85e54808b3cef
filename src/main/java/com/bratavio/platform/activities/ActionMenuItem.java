/*
 * Holds one menu entry: its id, title, sort order, enabled and clickable flags, and the
 * MenuActionHandler that the click listeners call with this item.
 */
package com.bratavio.platform.activities;

public class ActionMenuItem
{
	private int itemId;
	private int order;
	private String title;
	private boolean isEnabled;
	private MenuActionHandler handler;
	private boolean clickable;

	public ActionMenuItem(int itemId, String title, int order, boolean clickable, MenuActionHandler handler)
	{
		this.itemId = itemId;
		this.order = order;
		this.title = title;
		// Every item starts out enabled. Only setEnabled changes that, and it returns this so
		// calls can be chained.
		this.isEnabled = true;
		this.clickable = clickable;
		this.handler = handler;
	}
	/**
	 * MenuItemClickListener checks this before it dispatches a popup menu click.
	 * ActionItemClickListener does not check it.
	 */
	public boolean isClickable() {
		return clickable;
	}
	public int getItemId()
	{
		return itemId;
	}

	public int getOrder()
	{
		return order;
	}
	public void setOrder(int order)
	{
		this.order = order;
	}

	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}

	public boolean isEnabled()
	{
		return isEnabled;
	}
	public ActionMenuItem setEnabled(boolean enabled)
	{
		this.isEnabled = enabled;
		return this;
	}
	public void setHandler(MenuActionHandler handler){
		this.handler = handler;
	}
	public MenuActionHandler getHandler(){
		return handler;
	}
}
