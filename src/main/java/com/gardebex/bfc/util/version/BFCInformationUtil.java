/*
 * Asks the package manager about the one plug-in package: whether it is installed, and whether it
 * declares a service for a module's action.
 */
package com.gardebex.bfc.util.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the installed BFC plug-in offers the modules.
 */
public class BFCInformationUtil {
	public static final String BFC_PACKAGE = "com.gardebex.bfc.app.bfcpackage";

	/** The plug-in's modules and the action of each one's service. */
	public enum MODULE {
		/**
		 * Each constant carries the service action the plug-in must answer for that module.
		 */
		ACCOUNT_SYSTEM("com.gardebex.bfc.module.account.BIND");

		private final String mServiceAction;

		MODULE(String serviceAction) {
			mServiceAction = serviceAction;
		}
	}

	private BFCInformationUtil() {
	}

	/** The installed plug-in's package, or null when it is not installed. */
	public static PackageInfo getBFCInfo(Context context, MODULE module) {
		try {
			return context.getPackageManager().getPackageInfo(BFC_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Whether the plug-in answers the module's service action. */
	public static boolean hasCurrentBFCSupport(Context context, MODULE module) {
		// Restricting the intent to the plug-in package keeps other apps' services with the same
		// action from counting.
		Intent intent = new Intent(module.mServiceAction).setPackage(BFC_PACKAGE);
		// An empty match list, as when the plug-in is absent, gives false.
		return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
	}
}
