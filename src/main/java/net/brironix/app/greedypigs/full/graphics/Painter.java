/*
 * Forwards GameScreen's drawing calls to Draw one for one, so all of Draw's rules apply unchanged:
 * layers, the clip that stays on, anchors and the flush once per frame.
 */
package net.brironix.app.greedypigs.full.graphics;

import android.graphics.RectF;

/**
 * GameScreen's names for Draw. Every method forwards to the Draw method named in it; there is
 * no drawing here.
 */
public final class Painter {
    private Painter() {
    }

    /**
     * Bounds and clip are the same thing here; both set Draw's clip for the rest of the frame.
     */
    public static void setBounds(float left, float top, float right, float bottom) {
        Draw.setClip(left, top, right, bottom);
    }

    public static void setClip(float left, float top, float right, float bottom) {
        Draw.setClip(left, top, right, bottom);
    }

    /**
     * This only sets the layer; no batch is opened and there is nothing to end.
     */
    public static void beginBatch(int layer) {
        Draw.setLayer(layer);
    }

    public static void drawFrame(int sheet, int frame, float x, float y, int anchor, float scale) {
        Draw.drawFrame(sheet, frame, x, y, anchor, scale);
    }

    public static void drawFrameIn(int sheet, int frame, RectF r) {
        Draw.drawFrameIn(sheet, frame, r);
    }

    /**
     * Keeps Draw.fillRect's order of left, right, top, bottom.
     */
    public static void fill(int sheet, float left, float right, float top, float bottom) {
        Draw.fillRect(sheet, left, right, top, bottom);
    }

    public static void fillAlphaArea(float left, float top, float right, float bottom, int color) {
        Draw.fillAlphaArea(left, top, right, bottom, color);
    }

    public static void drawText(int style, String s, float x, float y, int anchor) {
        Draw.drawText(style, s, x, y, anchor);
    }
}
