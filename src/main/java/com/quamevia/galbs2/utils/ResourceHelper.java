package com.quamevia.galbs2.utils;

import android.content.Context;

/**
 * Finds resource ids by their names at run time, in the app's own package; 0 when there is none.
 */
public class ResourceHelper {

    private static ResourceHelper instance;

    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ResourceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceHelper(context);
        }
        return instance;
    }

    private int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getId(String name) {
        return find(name, "id");
    }

    public int getDrawableId(String name) {
        return find(name, "drawable");
    }

    public int getLayoutId(String name) {
        return find(name, "layout");
    }

    public int getStringId(String name) {
        return find(name, "string");
    }

    public int getAttrId(String name) {
        return find(name, "attr");
    }
}
