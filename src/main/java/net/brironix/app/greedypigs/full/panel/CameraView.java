/*
 * Keeps one shared camera in static fields. updateViewport fits a screen rectangle of at most 800
 * by 1280, centred on the display, and derives the zoom limits from it. reset puts zoom at 1 and
 * places the scroll, and update runs each frame to step the zoom, keep the view centred, scroll
 * from touch, a followed target or a drag, and add a short vertical sway. The world area shown is
 * the view size times zoom, and the scroll is kept between zero and the level size minus that
 * area. reset and update read the view bounds, so updateViewport must have run first for their
 * results to mean anything.
 */
package net.brironix.app.greedypigs.full.panel;

import com.android.vending.billing.Myandroidmarketbilling;

import net.brironix.app.greedypigs.full.gameplay.Balance;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.entity.Vector;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.util.Geometry;

public class CameraView extends Entity {
    private boolean enabled;
    /**
     * Multiplies the remaining sway time inside the sine in update, so a larger value makes the
     * sway swing faster.
     */
    private static int swayFrequency = 40;
    public static float zoom;
    public static float worldWidth;
    public static float worldHeight;
    private float swayTime;
    private float swayAmplitude;
    private float swayOffset;
    /**
     * Drag amount gathered between updates; update applies it at most once, scaled by zoom, and
     * clears it on every path.
     */
    public static Vector dragDelta = new Vector();
    public static boolean zoomingOut = false;
    public static boolean zoomingIn = false;
    public static float viewLeft;
    public static float viewRight;
    public static float viewTop;
    public static float viewBottom;
    public static float centerX;
    public static float centerY;
    public static float viewWidth;
    public static float viewHeight;
    public static int barHeight;
    public static float scrollX;
    public static float scrollY;
    public static float minZoom;
    public static float maxZoom;
    public static float pixelScale;

    public CameraView() {
        reset();
        enabled = false;
    }

    public static void beginZoomOut() {
        // A zoom can start only when none is running, no tutorial is active and the game is not
        // paused; update then steps zoom down to minZoom.
        if (!zoomingOut && !zoomingIn && !game.tutorial.isActive()) {
            if (!GameRenderer.isPaused()) {
                zoomingOut = true;
            }
        }
    }

    public static void updateViewport(int screenWidth, int screenHeight, boolean showBackground) {
        // When Myandroidmarketbilling.d is true the bar is never subtracted, whatever the caller
        // passed.
        if (Myandroidmarketbilling.d) {
            showBackground = false;
        }

        // The bar height follows Screen.width, not the screenWidth argument.
        if (Screen.width >= 480) {
            barHeight = 72;
        } else {
            barHeight = 48;
        }

        // Leave room for the bar at the bottom of the screen
        if (showBackground) {
            screenHeight -= barHeight;
        }

        // Example: a 1080 by 1920 screen with the bar gives pixelScale 3.375 and a height of 1848
        // after the 72-pixel bar.
        pixelScale = ((float) screenWidth / 320);

        if (screenWidth > 800) {
            // This is integer division, so an odd excess drops the half pixel; a width of 1080
            // gives viewLeft 140 and viewRight 940.
            viewLeft = (screenWidth - 800) / 2;
            viewRight = (screenWidth + 800) / 2;
        } else {
            viewLeft = 0;
            viewRight = screenWidth;
        }

        if (screenHeight > 1280) {
            viewTop = (screenHeight - 1280) / 2;
            viewBottom = (screenHeight + 1280) / 2;
        } else {
            viewTop = 0;
            viewBottom = screenHeight;
        }

        centerX = (viewLeft + viewRight) / 2;
        centerY = (viewTop + viewBottom) / 2;

        viewWidth = viewRight - viewLeft;
        viewHeight = viewBottom - viewTop;

        // Zoom may grow until the world area reaches 800 by 1280, and never past 2. On a 480 by
        // 728 view the ratios are about 1.67 and 1.76, so maxZoom is about 1.67; on a view already
        // 800 by 1280 it is 1.
        float widthRatio = 800 / viewWidth;
        float heightRatio = 1280 / viewHeight;

        minZoom = 1;
        maxZoom = Math.min(Math.min(widthRatio, heightRatio), 2);
    }

    public static boolean isInsideView(Vector v) {
        // The point passes if it is within 64 units of the view bounds multiplied by zoom; with
        // zoom 1.5 and viewLeft 140 the edge is 210, so x down to 146 still counts as inside.
        if (v.x + 64 < CameraView.viewLeft * zoom) {
            return false;
        }

        if (v.x - 64 > CameraView.viewRight * zoom) {
            return false;
        }

        if (v.y + 64 < CameraView.viewTop * zoom) {
            return false;
        }

        if (v.y - 64 > CameraView.viewBottom * zoom) {
            return false;
        }

        return true;
    }

    public static boolean isInsideViewWide(Vector v) {
        // Same test as isInsideView with a margin of 128.
        if (v.x + 128 < CameraView.viewLeft * zoom) {
            return false;
        }

        if (v.x - 128 > CameraView.viewRight * zoom) {
            return false;
        }

        if (v.y + 128 < CameraView.viewTop * zoom) {
            return false;
        }

        if (v.y - 128 > CameraView.viewBottom * zoom) {
            return false;
        }

        return true;
    }

    public static void beginZoomIn() {
        if (!zoomingOut && !zoomingIn && !game.tutorial.isActive()) {
            if (!GameRenderer.isPaused()) {
                zoomingIn = true;
            }
        }
    }

    public static boolean isAtMinZoom() {
        // Exact float comparison works because update snaps zoom to minZoom or maxZoom when a zoom
        // ends, and reset sets 1.0, which equals minZoom.
        return zoom == minZoom;
    }

    public static boolean isAtMaxZoom() {
        return zoom == maxZoom;
    }

    public static float getScrollX() {
        return scrollX;
    }

    public static float getScrollY() {
        return scrollY;
    }

    private static void clampScroll() {
        // The upper limits are the level size minus the shown world area. The lower limit is
        // applied first, so if the level is smaller than the area, for example 700 wide against
        // 800, scrollX ends at the negative limit -100.
        float cameraLoc = game.level.getHeight();
        float maxX = game.level.getWidth() - worldWidth;
        float maxY = cameraLoc - worldHeight;

        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollX > maxX) {
            scrollX = maxX;
        }

        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > maxY) {
            scrollY = maxY;
        }
    }

    @Override
    public final void update(float dt, Entity parent) {
        // When disabled, or in any tutorial step but 2, the drag gathered this frame is thrown
        // away and nothing moves.
        if (!enabled || (game.tutorial.isActive() && !game.tutorial.isStepActive(2))) {
            dragDelta.set(0, 0);
            return;
        }

        if (zoomingOut) {
            // The step is 0.1 per update and is not scaled by dt, so the zoom speed follows the
            // frame rate.
            zoom -= 0.1f;

            // Overshoot is snapped: zoom 1.05 minus 0.1 gives 0.95, which becomes exactly minZoom
            // and ends the zoom.
            if (zoom <= minZoom) {
                zoomingOut = false;
                zoom = minZoom;
            }
        }

        if (zoomingIn) {
            zoom += 0.1f;

            if (zoom >= maxZoom) {
                zoomingIn = false;
                zoom = maxZoom;
            }
        }

        // The offset left in the scroll by the last update is taken out again.
        scrollY -= swayOffset;
        swayOffset = 0;

        // swayTime counts down by dt, and the offset stays within swayAmplitude either way; once
        // swayTime is no longer positive the offset stays 0.
        if (swayTime > 0) {
            swayTime -= dt;
            swayOffset = (float) (Math.sin(swayTime * swayFrequency) * swayAmplitude);
        }

        // Keep the view centered while the zoom changes
        float centerWorldX = scrollX + (worldWidth / 2);
        float centerWorldY = scrollY + (worldHeight / 2);

        // Example: worldWidth 800 and scrollX 100 give a centre of 500; zoom moving to 1.1 makes
        // worldWidth 880 and scrollX 60, so the same world point stays in the middle.
        worldWidth = (viewRight - viewLeft) * zoom;
        worldHeight = (viewBottom - viewTop) * zoom;

        scrollX = centerWorldX - (worldWidth / 2);
        scrollY = centerWorldY - (worldHeight / 2);

        // While paused or over, and while zooming, touch input is ignored and the scroll is only
        // clamped.
        if (GameState.getMode() == GameState.PAUSED || GameState.getMode() == GameState.OVER || zoomingOut || zoomingIn) {
            dragDelta.set(0, 0);
            clampScroll();

        } else {
            // A pig state of 0 or more means the touch drives the camera; touch coordinates are
            // multiplied by zoom before they are compared with the world area.
            if (game.pig.getState() >= 0) {
                dragDelta.set(0, 0);

                float sx = game.input.getTouch().position.x;
                // sy1 tests a point 128/zoom below the touch, which becomes 128 after scaling, so
                // the lower-edge test keeps that extra room.
                float sy1 = game.input.getTouch().position.y + 128 / CameraView.zoom;
                float sy2 = game.input.getTouch().position.y;

                // In state 0 the pig moves to its next state only when the touch is at least 75
                // from every edge.
                if (game.pig.getState() == 0) {
                    if ((CameraView.zoom * sx >= 75) && (CameraView.zoom * sx <= CameraView.worldWidth - 75)) {
                        if ((CameraView.zoom * sy2 >= 75) && (CameraView.zoom * sy1 <= CameraView.worldHeight - 75)) {
                            game.pig.nextState();
                        }
                    }
                }

                // Scroll when the touch gets near an edge of the view
                if (game.pig.getState() == 1) {
                    // Each edge within 75 moves the scroll by 20 units per update; clampScroll
                    // below keeps the result in range.
                    if (CameraView.zoom * sx < 75) {
                        scrollX -= 20;
                    }
                    if (CameraView.zoom * sx > CameraView.worldWidth - 75) {
                        scrollX += 20;
                    }
                    if (CameraView.zoom * sy2 < 75) {
                        scrollY -= 20;
                    }
                    if (CameraView.zoom * sy1 > CameraView.worldHeight - 75) {
                        scrollY += 20;
                    }
                }
            } else if (target != null) {
                dragDelta.set(0, 0);

                // With a negative pig state the camera follows target instead, converting its
                // position with Geometry before the margin tests.
                float px = Geometry.toScreenX(target.getPosition().x);
                float py = Geometry.toScreenY(target.getPosition().y);

                // The scroll moves by exactly the amount the target has entered the 150 margin:
                // zoom times px of 100 gives scrollX minus 50.
                if (CameraView.zoom * px < 150) {
                    scrollX += (CameraView.zoom * px) - 150;
                }
                if (CameraView.zoom * px > CameraView.worldWidth - 150) {
                    scrollX += (CameraView.zoom * px) - CameraView.worldWidth + 150;
                }
                if (CameraView.zoom * py < 150) {
                    scrollY += (CameraView.zoom * py) - 150;
                }
                if (CameraView.zoom * py > CameraView.worldHeight - 150) {
                    scrollY += (CameraView.zoom * py) - CameraView.worldHeight + 150;
                }
            } else {
                // Otherwise this is a free drag, and dragDelta scaled by zoom is added to the
                // scroll.
                float orbitX = dragDelta.x;
                float orbitY = dragDelta.y;

                scrollX += orbitX * zoom;
                scrollY += orbitY * zoom;

                dragDelta.set(0, 0);
            }

            clampScroll();
        }

        // The sway goes on the clamped scroll, and swayOffset keeps what the clamp leaves of it.
        float base = scrollY;
        scrollY += swayOffset;
        clampScroll();
        swayOffset = scrollY - base;
    }

    public final void setEnabled(boolean v) {
        enabled = v;
    }

    @Override
    public final void reset() {
        // reset does not clamp the scroll; update clamps it on its next pass beyond the early
        // return.
        zoom = 1.0f;

        scrollX = 0;
        scrollY = 0;

        worldWidth = (viewRight - viewLeft) * zoom;
        worldHeight = (viewBottom - viewTop) * zoom;

        swayTime = 0;
        swayAmplitude = 0;
        swayOffset = 0;

        // For these two mode and slot pairs the view starts centred on a point from Balance
        // instead of at the origin.
        if ((GameRenderer.mode == 1) && (GameRenderer.slot == 0)) {
            float pigX = Balance.pigX;
            float pigY = Balance.pigY;

            worldWidth = (viewRight - viewLeft) * zoom;
            worldHeight = (viewBottom - viewTop) * zoom;

            scrollX = pigX - (worldWidth / 2);
            scrollY = pigY - (worldHeight / 2) + swayOffset;
        }

        if ((GameRenderer.mode == 3) && (GameRenderer.slot == 2)) {
            float qtreeX = Balance.qtreeX;
            float qtreeY = Balance.qtreeY;

            worldWidth = (viewRight - viewLeft) * zoom;
            worldHeight = (viewBottom - viewTop) * zoom;

            scrollX = qtreeX - (worldWidth / 2);
            scrollY = qtreeY - (worldHeight / 2) + swayOffset;
        }
    }

    public final void startSway() {
        // update subtracts dt from swayTime until it is no longer positive, and the amplitude of
        // 15 bounds the offset to 15 units either way.
        swayTime = 0.8f;
        swayAmplitude = 15;
    }
}
