/*
 * Looks up resource ids at run time in the app's own package, by resource type and name, for
 * layouts, view ids, strings, drawables, colors and styles; colors are resolved to their value.
 */
package com.selrovan.usersdk.utils;

import android.content.Context;

/**
 * 资源转化，根据xml文件中Id和String获取具体Id
 */
public class ResourceUtils {
	public static int getIdResId(Context context, String idString) {
		return getResourceId(context, "id", idString);
	}

	private static int getResourceId(Context context, String resourceType,
			String resourceName) {
		// getIdentifier returns 0 when no resource of that type and name exists, so the id getters
		// hand callers 0 rather than throwing.
		return context.getResources().getIdentifier(resourceName, resourceType,
				context.getPackageName());
	}

	public static int getLayoutResId(Context context, String idString) {
		return getResourceId(context, "layout", idString);
	}

	public static int getStringResId(Context context, String idString) {
		return getResourceId(context, "string", idString);
	}

	public static int getDrawableResId(Context context, String idString) {
		return getResourceId(context, "drawable", idString);
	}

	public static int getColorValue(Context context, String idString) {
		int resid = getResourceId(context, "color", idString);
		// A missing color name yields id 0 here, and getColor then throws
		// Resources.NotFoundException.
		return context.getResources().getColor(resid);
	}

	public static int getStyleResId(Context context, String idString) {
		return getResourceId(context, "style", idString);
	}
}
