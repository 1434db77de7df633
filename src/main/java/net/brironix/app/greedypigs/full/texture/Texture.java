/*
 * The two constructors make the two kinds. A picture is keyed only by resId, and the loader fills
 * in its rectangle and bitmap later; a frame is fixed at construction and borrows its sheet's
 * pixels. Callers read pixels through getBitmap, because a frame's own bitmap field is never set
 * here.
 */
package net.brironix.app.greedypigs.full.texture;

import android.graphics.Bitmap;

import net.brironix.app.greedypigs.full.graphics.Frame;

/**
 * A rectangle of a bitmap: a whole picture loaded from a raw resource (TextureLoader), or one
 * frame of a sprite sheet (graphics.Frame), whose x, y, width and height are its place in the
 * sheet in pixels. A picture's bitmap stays null until TextureLoader.load; a frame takes its
 * sheet's bitmap.
 */
public class Texture {
    public int x;
    public int y;
    public int width;
    public int height;
    public Bitmap bitmap;
    /** The raw resource of a whole picture, 0 for a sheet frame. */
    public final int resId;
    /** The sheet of a frame, null for a whole picture. */
    public final Frame sheet;

    public Texture(int resId) {
        this.resId = resId;
        this.sheet = null;
    }

    public Texture(Frame sheet, int x, int y, int width, int height) {
        this.resId = 0;
        this.sheet = sheet;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** The pixels: the sheet's bitmap (decoded now if the sheet is not loaded) or the picture's. */
    public Bitmap getBitmap() {
        // A picture read before load yields null here.
        return sheet != null ? sheet.getBitmap() : bitmap;
    }
}
