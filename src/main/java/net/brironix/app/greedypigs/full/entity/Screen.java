/*
 * Holds static values shared by the whole process. width and height read 0 and context is null
 * until the view sets them.
 */
package net.brironix.app.greedypigs.full.entity;

import android.content.Context;

/**
 * Size of the drawing surface in pixels and the context it belongs to. The game view sets them
 * when its size is known.
 */
public final class Screen {
    public static int width;
    public static int height;
    public static Context context;

    private Screen() {
    }
}
