/*
 * Holds back presses in two steps: pressBack sets a pending flag and nextFrame moves it into the
 * flag for the frame, so a press shows for exactly one frame.
 */
package net.brironix.app.greedypigs.full.input;

/**
 * The back gesture (the device's back key). A back press is seen in exactly one frame: the frame
 * after it happened.
 */
public final class Gesture {

    private boolean pending;
    private boolean back;

    /** Records a back press; it shows from the next frame on. */
    final void pressBack() {
        pending = true;
    }

    /** Starts a new frame: a back press that came in since the last frame shows in this one. */
    final void nextFrame() {
        back = pending;
        pending = false;
    }

    final void clear() {
        pending = false;
        // Drops both a press still waiting and one already showing.
        back = false;
    }

    /** True in the one frame that follows a back press. */
    public final boolean backPressed() {
        return back;
    }
}
