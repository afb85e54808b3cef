/*
 * Public entry point that forwards every call unchanged to the package-private
 * PermissionController, so code outside this package can check and request permissions.
 */
package com.bratavio.sdk.permission;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class PermissionSdk
{
	public static boolean isPermissionGranted(Context context, String permission)
	{
		return PermissionController.isPermissionGranted(context, permission);
	}

	public static boolean[] arePermissionsGranted(Context context,
			String... permissions)
	{
		return PermissionController.arePermissionsGranted(context, permissions);
	}

	public static ArrayList<String> getDeniedPermissions(Context context,
			String... permissions)
	{
		return PermissionController.getDeniedPermissions(context, permissions);
	}

	public static void requestPermissions(Fragment fragment,
			int requestCode, String... permissions)
	{
		PermissionController.requestPermissions(fragment, requestCode,
				permissions);
	}

	/**
	 * Opens the settings screen for one special name; runtime permissions need requestPermissions,
	 * since nothing is launched for them here.
	 */
	public static void requestPermission(Fragment fragment,
			int requestCode, String permission)
	{
		PermissionController.requestPermission(fragment, requestCode, permission);
	}
}
