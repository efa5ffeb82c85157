/*
 * Static helpers that pass auto-mirroring queries and layout-direction changes straight to the
 * given Drawable and return its result unchanged.
 */
package com.a.a.drawable;

import android.graphics.drawable.Drawable;

/**
 * 图形工具类
 */
public final class DrawableUtils {
    /**
     * 是否支持自动镜像属性
     */
    public static boolean isAutoMirrored(Drawable drawable){
        return drawable.isAutoMirrored();
    }

    /**
     * 设置布局方向
     */
    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection){
        return drawable.setLayoutDirection(layoutDirection);
    }
}
