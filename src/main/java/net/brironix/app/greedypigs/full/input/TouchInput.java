/*
 * Queues motion events in a locked list and replays them into TouchState during update, while back
 * presses go straight to the pending flag in Gesture. update first ages the touch and the gesture
 * and then applies the queue, stopping at the first release. That way the state read during the
 * frame holds at most one release.
 */
package net.brironix.app.greedypigs.full.input;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The game's input (registry field input). Motion events and back presses are queued as they
 * come and applied at the start of the next frame (update), so all of a frame sees one state.
 */
public final class TouchInput {

    private static final int DOWN = 0;
    private static final int MOVE = 1;
    private static final int UP = 2;

    private final TouchState touch = new TouchState();
    private final Gesture gesture = new Gesture();
    /** Queued events: kind, x, y, in arrival order. */
    private final ArrayList<float[]> events = new ArrayList<float[]>();

    public final TouchState getTouch() {
        return touch;
    }

    public final Gesture gesture() {
        return gesture;
    }

    /** Queues a motion event of the game view (first pointer only). */
    public final void onTouchEvent(MotionEvent e) {
        final int kind;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                kind = DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                kind = MOVE;
                break;
            case MotionEvent.ACTION_UP:
            // A cancel lifts the finger at its last point just like a release, so it can still
            // count as a tap.
            case MotionEvent.ACTION_CANCEL:
                kind = UP;
                break;
            // Every other action, including extra pointers going down or up, is ignored.
            default:
                return;
        }
        // onTouchEvent, update and reset all lock the list, so queueing and draining never
        // interleave.
        synchronized (events) {
            events.add(new float[]{kind, e.getX(), e.getY()});
        }
    }

    /** Queues a back press. */
    public final void onBack() {
        gesture.pressBack();
    }

    /** Starts a frame: applies the queued events to the touch state and the back gesture. */
    public final void update() {
        // Ageing comes first, so last frame's release is cleared before this frame's events are
        // applied.
        touch.nextFrame();
        gesture.nextFrame();
        synchronized (events) {
            for (int i = 0; i < events.size(); i++) {
                float[] e = events.get(i);
                if (e[0] == DOWN) {
                    touch.press(e[1], e[2]);
                } else if (e[0] == MOVE) {
                    touch.move(e[1], e[2]);
                } else {
                    touch.lift(e[1], e[2]);
                    // A later press in the same frame would hide this release; it waits a frame.
                    events.subList(0, i + 1).clear();
                    return;
                }
            }
            events.clear();
        }
    }

    /**
     * Forgets the current touch and back press, so what closed a dialog is not handled again by
     * the game. A finger still down counts again only after it is lifted and put down.
     */
    public final void reset() {
        touch.clear();
        gesture.clear();
        synchronized (events) {
            events.clear();
        }
    }
}
