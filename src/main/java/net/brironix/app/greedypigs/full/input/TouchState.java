/*
 * Turns the replayed down, move and up events into facts about the touch for one frame. These are
 * pressed, released, dragging and how long the touch was held, plus where it started, where it is
 * now and where it was lifted. Moves also feed the camera's drag through CameraView.dragDelta.
 * nextFrame must run before a frame's events, so that a release lasts exactly one frame and
 * duration counts frames held.
 */
package net.brironix.app.greedypigs.full.input;

import android.graphics.RectF;

import net.brironix.app.greedypigs.full.entity.Vector;
import net.brironix.app.greedypigs.full.panel.CameraView;

/**
 * The touch of one frame, in screen pixels. TouchInput fills it at the start of every frame from
 * the motion events that came in since the last one, so every state here lasts one frame: a
 * release is seen in exactly one frame. A tap is a release inside the rectangle in which the
 * press started.
 */
public final class TouchState {

    /** A finger that moved this far (pixels) from where it went down drags instead of tapping. */
    private static final float DRAG_SLOP = 10.0F;

    /** Where the finger is now, or was last. */
    public final Vector position = new Vector();
    /** The same point as position (both names are in use). */
    public final Vector current = position;
    /** Where the current (or last) touch went down. */
    public final Vector start = new Vector();
    /** Where the last touch was lifted. */
    public final Vector release = new Vector();

    private boolean pressed;
    private boolean released;
    /**
     * Once set it stays true until a new press, or until a frame starts with no finger down.
     */
    private boolean dragging;
    /** Frames the current (or, in the release frame, the last) touch has been held. */
    private int duration;

    /** Applies a finger going down at x, y. */
    final void press(float x, float y) {
        // dragDelta is left alone, so the jump from the last touch's point to this new one does
        // not scroll the camera.
        pressed = true;
        dragging = false;
        duration = 0;
        start.set(x, y);
        position.set(x, y);
    }

    /** Applies a finger moving to x, y while down. */
    final void move(float x, float y) {
        if (!pressed) {
            return;
        }
        // The finger's way since the last point is the camera's pending drag (CameraView scrolls
        // the field by it, the other way, while play lets it).
        CameraView.dragDelta.x += position.x - x;
        CameraView.dragDelta.y += position.y - y;
        // Example: a move 5 pixels to the right lowers dragDelta.x by 5. position is set only
        // after the delta because the delta is measured from it.
        position.set(x, y);
        // The slop is tested on each axis, not as a distance: 8 right and 8 down, about 11.3 away,
        // still counts as a tap.
        if (Math.abs(x - start.x) > DRAG_SLOP || Math.abs(y - start.y) > DRAG_SLOP) {
            dragging = true;
        }
    }

    /** Applies the finger being lifted at x, y: the release is seen in this frame. */
    final void lift(float x, float y) {
        if (!pressed) {
            return;
        }
        // move runs first, while pressed is still true, so the last stretch of the gesture counts
        // for the drag and the camera.
        move(x, y);
        pressed = false;
        released = true;
        release.set(x, y);
    }

    /** Starts a new frame: the last frame's release is over, a held touch ages by one frame. */
    final void nextFrame() {
        released = false;
        if (pressed) {
            // The press frame sees 0, the next frame 1, and so on; once the finger is lifted, no
            // later frame counts up.
            duration++;
        } else {
            // Dragging ends at the start of the first frame after the release.
            dragging = false;
        }
    }

    /** Forgets the touch: nothing is pressed or released until the next finger goes down. */
    final void clear() {
        pressed = false;
        released = false;
        dragging = false;
        // start and release are kept, but isTapped still fails because released is false.
        duration = 0;
    }

    public final boolean isPressed() {
        return pressed;
    }

    /** Same as isPressed. */
    public final boolean isTouching() {
        return pressed;
    }

    /** True in the one frame in which the finger was lifted. */
    public final boolean isReleased() {
        return released;
    }

    /** True while the finger is down and has moved away from where it went down. */
    public final boolean isDragging() {
        return pressed && dragging;
    }

    /** Frames the touch has been held (for a release: how long it was held). */
    public final float getDuration() {
        return duration;
    }

    /** True when the finger is (or was last) at a point inside r. */
    public final boolean isInside(RectF r) {
        // Uses the last point even after the finger has been lifted.
        return r.contains(position.x, position.y);
    }

    /** True while the finger is down inside r. */
    public final boolean isDown(RectF r) {
        return pressed && r.contains(position.x, position.y);
    }

    /** Same as isDown. */
    public final boolean isDownIn(RectF r) {
        return isDown(r);
    }

    /** Same as isDown. */
    public final boolean isPressedIn(RectF r) {
        return isDown(r);
    }

    /** True in the frame of a release inside r of a touch that went down inside r. */
    public final boolean isTapped(RectF r) {
        // Both ends must lie in r, so a press that started outside r and slid into it does not
        // count as a tap.
        return released && r.contains(release.x, release.y) && r.contains(start.x, start.y);
    }

    /** Same as isTapped. */
    public final boolean isTappedIn(RectF r) {
        return isTapped(r);
    }

    /** Same as isTapped. */
    public final boolean isReleasedIn(RectF r) {
        return isTapped(r);
    }

    /** isTapped for the rectangle left, top, right, bottom, given as left, right, top, bottom. */
    public final boolean isTappedIn(float left, float right, float top, float bottom) {
        // Left and top are inclusive and right and bottom exclusive, like RectF.contains.
        return released
                && release.x >= left && release.x < right && release.y >= top && release.y < bottom
                && start.x >= left && start.x < right && start.y >= top && start.y < bottom;
    }
}
