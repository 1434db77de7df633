/*
 * A plain holder of drawing parameters for one textured shape. Each setter only stores its
 * arguments, so texture, origin and region may be set in any order before the shape is drawn, and
 * no value is checked.
 */
package net.brironix.app.greedypigs.full.shape;

import net.brironix.app.greedypigs.full.texture.Texture;

/**
 * A region of a texture to draw with ShapeRenderer, placed by an origin point. Coordinates are
 * texture pixels. setRegion takes the region's left, top, right and bottom. setOrigin takes the
 * point of the texture that lands on the draw position and a mode: mode 2 draws the whole
 * texture, any other mode only the region (ComicScene uses 0 with the region's top-left corner
 * and 1 with its bottom-right corner).
 */
public final class Outline {
    /**
     * Compared against mode; with this value the region fields play no part in drawing.
     */
    public static final int WHOLE = 2;

    public Texture texture;
    public float originX;
    public float originY;
    public int mode;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    /**
     * mode is stored unchecked.
     */
    public void setOrigin(float x, float y, int mode) {
        this.originX = x;
        this.originY = y;
        this.mode = mode;
    }

    public void setRegion(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
