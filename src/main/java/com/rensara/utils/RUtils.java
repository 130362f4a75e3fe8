/*
 * Resolves resources by name at runtime instead of compile-time R ids, looking each name up in the
 * calling context's own package. Every typed helper calls getResIndentifier with a fixed type such
 * as layout, style or string. The value helpers getString, getDrawable and getColor then pass that
 * id on to fetch the resource itself.
 */
package com.rensara.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class RUtils {
    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the context's
     * package.
     */
    public static int getResIndentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name){
        return getResIndentifier(context, name, "layout");
    }

    public static int getViewId(Context context, String name){
        return getResIndentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name){
        return getResIndentifier(context, name, "style");
    }

    public static int getDrawId(Context context, String name){
        return getResIndentifier(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name){
        return ContextCompat.getDrawable(context, getDrawId(context, name));
    }

    public static int getStringId(Context context, String name){
        return getResIndentifier(context, name, "string");
    }

    /**
     * An unknown name gives id 0, and Resources.getString then throws Resources.NotFoundException.
     */
    public static String getString(Context context, String name){
        return context.getResources().getString(getStringId(context, name));
    }

    public static int getColor(Context context, String name){
        return ContextCompat.getColor(context, getResIndentifier(context, name, "color"));
    }

    public static int getAnim(Context context, String name){
        return getResIndentifier(context, name, "anim");
    }
}
