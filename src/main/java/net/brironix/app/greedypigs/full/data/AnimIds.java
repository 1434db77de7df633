/*
 * Holds sheet ids that the code refers to by name instead of as a bare number.
 */
package net.brironix.app.greedypigs.full.data;

/**
 * Animation groups (sheet ids) that code names directly.
 */
public final class AnimIds {
    /** Edge strip of the screen transition, drawn by Draw.drawBorder. */
    public static final int BORDER = 72;

    private AnimIds() {
    }
}
