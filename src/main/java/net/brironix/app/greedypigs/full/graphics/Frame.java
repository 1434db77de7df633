/*
 * Holds one sheet's frame textures and, only when needed, its decoded bitmap. load finds the raw
 * resource by name and decodes it, getBitmap calls load on demand, and unload only drops the
 * reference.
 */
package net.brironix.app.greedypigs.full.graphics;

import android.graphics.Bitmap;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.texture.Texture;
import net.brironix.app.greedypigs.full.texture.TextureLoader;

/**
 * One sprite sheet: its bitmap (res/raw/sheetNN.png) and its frames, the rectangles of the
 * bitmap listed for it in the frame table (res/raw/frames.txt). The frames are known from the
 * start; the bitmap is decoded by load (or by the first draw) and freed by unload.
 */
public final class Frame {
    public final int id;
    public Texture[] frames;
    private Bitmap bitmap;

    public Frame(int id) {
        this.id = id;
        // The array stays empty until frames are assigned from outside, so any frames[i] throws
        // before then.
        this.frames = new Texture[0];
    }

    public boolean isLoaded() {
        return bitmap != null;
    }

    public void load() {
        if (bitmap == null) {
            // Ids below 10 get a leading zero: 7 gives sheet07 and 12 gives sheet12.
            String name = "sheet" + (id < 10 ? "0" : "") + id;
            // getIdentifier returns 0 when no raw resource has that name.
            bitmap = TextureLoader.decode(GP.context.getResources().getIdentifier(name, "raw",
                    GP.context.getPackageName()));
        }
    }

    /** Lets go of the bitmap (not recycled: a draw recorded earlier in this frame may still use it). */
    public void unload() {
        bitmap = null;
    }

    /** The sheet's bitmap, decoded first if the sheet is not loaded. */
    public Bitmap getBitmap() {
        load();
        return bitmap;
    }
}
