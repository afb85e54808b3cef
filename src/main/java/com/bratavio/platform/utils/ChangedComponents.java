package com.bratavio.platform.utils;

public class ChangedComponents extends AppInfo2
{
	private String[] componentNames;

	/**
	 * The array reference is stored as given, not copied, so later changes by the caller show
	 * through getComponentNames.
	 */
	public ChangedComponents(AppInfo2 object, String[] componentNames)
	{
		super(object);
		this.componentNames = componentNames;
	}

	public String[] getComponentNames()
	{
		return componentNames;
	}
}
