/*
 * create and load are separate steps, so a texture can be named early and decoded only when
 * needed; load then resets the rectangle to cover the whole decoded bitmap. decode reads through
 * the shared GP.context, which must be set before any call.
 */
package net.brironix.app.greedypigs.full.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import net.brironix.app.greedypigs.full.GP;

/**
 * Makes textures of whole pictures in res/raw (the comic pages). create only names the
 * resource; load decodes it.
 */
public final class TextureLoader {

    public Texture create(int resId) {
        return new Texture(resId);
    }

    public void load(Texture texture) {
        texture.bitmap = decode(texture.resId);
        texture.x = 0;
        texture.y = 0;
        texture.width = texture.bitmap.getWidth();
        texture.height = texture.bitmap.getHeight();
    }

    /** Decodes a raw PNG resource at its own pixel size. */
    public static Bitmap decode(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false no density scaling is applied, so the bitmap keeps the file's pixel
        // size.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream in = GP.context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                // The stream is closed in finally, so it is released even when decoding throws; a
                // failed close is ignored.
                in.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
