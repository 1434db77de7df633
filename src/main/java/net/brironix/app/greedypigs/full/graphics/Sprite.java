/*
 * Pools drawables for one frame in a static array. obtain hands out the next slot, cleared, and
 * Draw.flush calls recycleAll so handing out starts from the first slot again. A Sprite holds a
 * texture, width, scale, flips, layer, tint and colour factors, and works out its drawn size from
 * the texture's proportions. Because slots are reused, a Sprite must not be kept past the flush of
 * the frame that took it.
 */
package net.brironix.app.greedypigs.full.graphics;

import net.brironix.app.greedypigs.full.texture.Texture;
import net.brironix.app.greedypigs.full.visual.ColorFilters;

/**
 * A drawable for one frame: which texture, at what width, scale, flip, layer and colour.
 * Instances come from a pool (Atlas.next) and are handed out again after Draw.flush, so one
 * is filled and drawn (ShapeRenderer.draw) within the frame it was taken in.
 */
public final class Sprite {
    /**
     * The pool grows by doubling and never shrinks; each slot is filled with a Sprite the first
     * time it is used.
     */
    private static Sprite[] pool = new Sprite[64];
    private static int used;

    private Texture texture;
    private float width;
    private float scale;
    private boolean flipX;
    private boolean flipY;
    private int layer;
    private int tint;
    private final float[] colors = new float[4];

    private Sprite() {
        clear();
    }

    /** The next free drawable of this frame, cleared. */
    static Sprite obtain() {
        // Example: the 65th obtain in one frame grows the pool from 64 to 128 slots.
        if (used == pool.length) {
            Sprite[] grown = new Sprite[pool.length * 2];
            System.arraycopy(pool, 0, grown, 0, pool.length);
            pool = grown;
        }
        if (pool[used] == null) {
            pool[used] = new Sprite();
        }
        Sprite s = pool[used++];
        // Clearing on hand-out wipes whatever the sprite held from an earlier frame.
        s.clear();
        return s;
    }

    /** Hands every drawable out again; Draw.flush calls it when a frame is done. */
    static void recycleAll() {
        used = 0;
    }

    private void clear() {
        texture = null;
        width = 0;
        scale = 1;
        flipX = false;
        flipY = false;
        layer = 0;
        tint = ColorFilters.NORMAL;
        colors[0] = colors[1] = colors[2] = colors[3] = 1;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    /** Width to draw at before scale; 0 means the texture's own width. */
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setFlip(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /** ARGB colour that multiplies the texture (visual.ColorFilters); white leaves it as is. */
    public int getTint() {
        return tint;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    /** Red, green, blue and alpha factors 0..1, applied on top of the tint. */
    public float[] getColors() {
        // This is the live array, so writing through it changes this sprite.
        return colors;
    }

    public void setColors(float[] c) {
        // Copies only the first four values, so c must hold at least four.
        System.arraycopy(c, 0, colors, 0, 4);
    }

    /** Drawn width: width (or the texture's own) times scale. */
    public float drawnWidth() {
        // Needs a texture whenever width is 0 or less.
        return (width > 0 ? width : texture.width) * scale;
    }

    /** Drawn height, keeping the texture's proportions. */
    public float drawnHeight() {
        // Example: a 32x16 texture with width 0 and scale 2 gives 64 by 32.
        return drawnWidth() * texture.height / texture.width;
    }
}
