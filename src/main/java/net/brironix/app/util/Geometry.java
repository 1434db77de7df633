/*
 * Static helpers for distance, box tests and the camera mapping. toScreen and toWorld are exact
 * inverses: screen = view origin + (world - scroll) / zoom, and world = scroll + (screen - view
 * origin) * zoom. They read the CameraView fields at each call, so results follow the live camera.
 */
package net.brironix.app.util;

import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.panel.CameraView;

/**
 * Plane geometry of the play field. World units: the map's tiles are Balance.tileSize wide, and
 * y grows downwards as on the screen. The camera transforms read the camera (CameraView): its
 * scroll is the world point at the top left of the view, and one screen pixel shows zoom world
 * units.
 */
public final class Geometry {
    private Geometry() {
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Whether the point (x, y) lies in the w by h box centred on (cx, cy), edges included. */
    public static boolean contains(float x, float y, float cx, float cy, float w, float h) {
        // Example: a box of width 10 at cx 0 accepts x from -5 to 5.
        return Math.abs(x - cx) <= w / 2 && Math.abs(y - cy) <= h / 2;
    }

    /**
     * Whether a tile centred on (x, y) overlaps the w by h box centred on (cx, cy); touching edges
     * do not count.
     */
    public static boolean overlaps(float x, float y, float cx, float cy, float w, float h) {
        float half = Balance.tileSize / 2.0f;
        // The box is widened by half a tile on each axis. With tile size t, the centres must be
        // less than t/2 + w/2 apart in x and less than t/2 + h/2 apart in y.
        return Math.abs(x - cx) < half + w / 2 && Math.abs(y - cy) < half + h / 2;
    }

    /** Screen x in pixels of a world x. */
    public static float toScreenX(float x) {
        // Example: with scrollX 100, zoom 2 and viewLeft 0, world x 300 gives (300 - 100) / 2 =
        // 100 pixels.
        return CameraView.viewLeft + (x - CameraView.scrollX) / CameraView.zoom;
    }

    /** Screen y in pixels of a world y. */
    public static float toScreenY(float y) {
        return CameraView.viewTop + (y - CameraView.scrollY) / CameraView.zoom;
    }

    /** World x of a screen x in pixels. */
    public static float toWorldX(float x) {
        return CameraView.scrollX + (x - CameraView.viewLeft) * CameraView.zoom;
    }

    /** World y of a screen y in pixels. */
    public static float toWorldY(float y) {
        return CameraView.scrollY + (y - CameraView.viewTop) * CameraView.zoom;
    }

    /** World x of the centre of the map column col. */
    public static float cellToX(int col) {
        // Column 0 is centred half a tile in from the map's edge.
        return (col + 0.5f) * Balance.tileSize;
    }

    /** World y of the centre of the map row row (row 0 at the top). */
    public static float cellToY(int row) {
        return (row + 0.5f) * Balance.tileSize;
    }
}
