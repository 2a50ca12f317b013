package com.norratro.utils.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Package and permission queries through the PackageManager.
 */
public final class PermissionChecker {

	/** True when this app holds the permission. */
	public static boolean hasPermission(Context context, String permission) {
		return hasPermission(context, context.getPackageName(), permission);
	}

	/** True when the installed package holds the permission. */
	public static boolean hasPermission(Context context, String packageName, String permission) {
		try {
			return context.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The names of the installed packages, or null when they cannot be listed. */
	public static ArrayList<String> getPackageList(Context context) {
		try {
			final ArrayList<String> list = new ArrayList<String>();
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
				list.add(info.packageName);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The package name of this app without its trailing app number, e.g.
	 * "com.norratro.vividruntime.gg_" for "com.norratro.vividruntime.gg_1553": the prefix that an
	 * app id completes into the package name of that app.
	 */
	public static String getAppPrefix(Context context) {
		final String packageName = context.getPackageName();
		int end = packageName.length();
		while (end > 0 && Character.isDigit(packageName.charAt(end - 1))) {
			end--;
		}
		return packageName.substring(0, end);
	}

	/** The store page path before a game id: the package prefix of the game apps. */
	public static String getStorePathSegment(Context context) {
		return getAppPrefix(context);
	}
}
