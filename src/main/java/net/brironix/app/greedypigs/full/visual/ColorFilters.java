/*
 * Each constant is an ARGB multiplier: a channel below FF dims that channel of the frame, which is
 * why NORMAL, all FF, leaves the frame unchanged.
 */
package net.brironix.app.greedypigs.full.visual;

/**
 * Tints of an animation, as ARGB colours that multiply the frame's colours when it is drawn
 * (white leaves the frame as it is).
 */
public final class ColorFilters {
    public static final int NORMAL = 0xFFFFFFFF;
    public static final int SLOWED = 0xFF8090FF;
    public static final int ENRAGED = 0xFFFF6050;
    public static final int HIT = 0xFFFFA0A0;
    public static final int FROZEN = 0xFF90E8FF;
    public static final int GOLD = 0xFFFFD040;

    private ColorFilters() {
    }
}
