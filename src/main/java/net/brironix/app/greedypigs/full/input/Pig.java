/*
 * Buffers the two HUD ability taps until poll copies them into flags that last until the next
 * poll. It also keeps one cooldown shared by both abilities, started when either is consumed, and
 * tracks the placing state. A press that is not consumed is lost at the next poll, which replaces
 * the flags with whatever came in since.
 */
package net.brironix.app.greedypigs.full.input;

import net.brironix.app.greedypigs.full.entity.Entity;

/**
 * The player's hand on the pigs (registry field pig): the two ability buttons and the placing of
 * a new pig. The HUD reports ability presses; ActionController reads them (before poll) and
 * consumes what it acts on. Placing: -1 nothing is being placed, 0 a pig was picked up from the
 * HUD's panel, 1 the finger has carried it into the field (CameraView moves it on).
 */
public final class Pig {

    /** Frames both abilities stay locked after one was used. */
    private static final int COOLDOWN = 30;

    private boolean firstPending;
    private boolean secondPending;
    /**
     * Presses as of the last poll; consuming one clears it early.
     */
    private boolean first;
    private boolean second;
    /**
     * Polls left until the abilities unlock; each poll counts it down by one.
     */
    private int lock;
    private int state = -1;

    /** The HUD's first ability button was tapped. */
    public final void pressFirst() {
        firstPending = true;
    }

    /** The HUD's second ability button was tapped. */
    public final void pressSecond() {
        secondPending = true;
    }

    public final boolean isFirstPressed() {
        return first;
    }

    public final boolean isSecondPressed() {
        return second;
    }

    /** True for a while after an ability was used. */
    public final boolean isLocked() {
        return lock > 0;
    }

    /** Takes the presses reported since the last poll and counts the lock down. */
    public final void poll() {
        first = firstPending;
        second = secondPending;
        firstPending = false;
        secondPending = false;
        if (lock > 0) {
            lock--;
        }
    }

    /** The first ability was used: its press is gone and the abilities lock. */
    public final void consumeFirst() {
        // Nothing here refuses a consume while the abilities are locked; callers have to check
        // isLocked.
        first = false;
        // Example: consuming sets the lock to 30, and after 30 more polls isLocked is false again.
        lock = COOLDOWN;
    }

    public final void consumeSecond() {
        second = false;
        lock = COOLDOWN;
    }

    /** The placing state (see the class comment). */
    public final int getState() {
        return state;
    }

    /** A pig is picked up from the panel. */
    public final void startPlacing() {
        // Placing restarts from any state, even 1.
        state = 0;
    }

    /** The picked-up pig moves on: into the field (0 to 1). */
    public final void nextState() {
        // From -1 or 1 this does nothing.
        if (state == 0) {
            state = 1;
        }
    }

    /** Nothing is being placed (any more); ability presses are dropped too. */
    public final void cancel() {
        state = -1;
        firstPending = false;
        secondPending = false;
        first = false;
        second = false;
        // The cooldown ends as well.
        lock = 0;
    }

    /**
     * The board's selection: the index of the selected pig (Entity.target) among the towers, -1
     * when none is selected.
     */
    public final int getSelected() {
        if (Entity.target == null) {
            return -1;
        }
        return Entity.game.entityManager.getTowers().find(Entity.target, true);
    }
}
