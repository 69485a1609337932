/*
 * Resolves a string resource by its name at run time instead of by a compiled id.
 */
package com.lormebex.sdk.util;

import android.content.Context;

public class ResourceUtil {

	/**
	 * Looks a string resource up by its name in the app's package.
	 */
	public static String getString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}
}
