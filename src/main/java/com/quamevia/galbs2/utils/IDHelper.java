/*
 * Static shortcuts that turn a resource name into its integer id for one resource kind each. Every
 * call is delegated to the ResourceHelper instance obtained for the given context, so lookups
 * depend on that context's package resources.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;

/**
 * 获取ViewID,StringID 等等
 */
public class IDHelper {

	public static int getViewID(Context context, String name) {
		return ResourceHelper.getInstance(context).getId(name);
	}

	public static int getDrawable(Context context, String name) {
		return ResourceHelper.getInstance(context).getDrawableId(name);
	}

	public static int getLayout(Context context, String name) {
		return ResourceHelper.getInstance(context).getLayoutId(name);
	}

	public static int getString(Context context, String name) {
		return ResourceHelper.getInstance(context).getStringId(name);
	}

	public static int getAttr(Context context, String name) {
		return ResourceHelper.getInstance(context).getAttrId(name);
	}
}
