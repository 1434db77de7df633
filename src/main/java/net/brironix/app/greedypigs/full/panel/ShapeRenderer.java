/*
 * Turns a Sprite or an Outline into the corner coordinates that Draw.drawTexture takes, with a
 * scale factor k chosen from the pixels flag. Sprites are centred on the given position; outlines
 * are placed so that their origin point lands on it. Both pass the caller's layer as the main draw
 * order.
 */
package net.brironix.app.greedypigs.full.panel;

import net.brironix.app.greedypigs.full.entity.Vector;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.graphics.Sprite;
import net.brironix.app.greedypigs.full.shape.Outline;
import net.brironix.app.greedypigs.full.texture.Texture;

/**
 * Draws textured shapes (registry field shapeRenderer) through Draw at a screen position and
 * layer. pixels says the drawable's size is already in screen pixels (a Sprite of the play field,
 * whose scale holds the camera zoom; an Outline at its texture's pixel size); otherwise a Sprite
 * is in base units (times CameraView.pixelScale) and an Outline is a page, scaled so that its
 * whole texture fits the view.
 */
public final class ShapeRenderer {

    /** The sprite's texture centred on pos, in front of lower layers; its own layer orders it within layer. */
    public void draw(Sprite s, Vector pos, int layer, boolean pixels) {
        Texture t = s.getTexture();
        // Example: a sprite 20 units wide with pixelScale 2 covers 40 pixels, from pos.x - 20 to
        // pos.x + 20.
        float k = pixels ? 1 : CameraView.pixelScale;
        float w = s.drawnWidth() * k;
        float h = s.drawnHeight() * k;
        Draw.drawTexture(t, 0, 0, t.width, t.height, pos.x - w / 2, pos.y - h / 2, pos.x + w / 2, pos.y + h / 2,
                s.isFlipX(), s.isFlipY(), s.getTint(), s.getColors(), layer, s.getLayer());
    }

    /** The outline's region (or whole texture, mode 2) with its origin point on pos. */
    public void draw(Outline o, Vector pos, int layer, boolean pixels) {
        Texture t = o.texture;
        // Fits the whole page: a 400 by 300 texture in an 800 by 900 view gives min(2, 3) = 2, so
        // the page keeps its aspect and fills the width.
        float k = pixels ? 1 : Math.min(CameraView.viewWidth / t.width, CameraView.viewHeight / t.height);
        float l = o.left;
        float tp = o.top;
        float r = o.right;
        float b = o.bottom;
        if (o.mode == Outline.WHOLE) {
            l = 0;
            tp = 0;
            r = t.width;
            b = t.height;
        }
        // Each corner sits its scaled distance from the origin away from pos: with originX 10,
        // left 0 and k 2, the left edge is at pos.x - 20. Outlines are drawn unflipped, with a
        // white tint, no colour list and sub-layer 0.
        Draw.drawTexture(t, l, tp, r, b, pos.x + (l - o.originX) * k, pos.y + (tp - o.originY) * k,
                pos.x + (r - o.originX) * k, pos.y + (b - o.originY) * k, false, false, 0xFFFFFFFF, null, layer, 0);
    }
}
