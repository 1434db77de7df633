/*
 * The constants are in 0xAARRGGBB form, where the top byte is alpha: OVERLAY's A0 lets the scene
 * show through, while the FF of the others makes them opaque.
 */
package net.brironix.app.greedypigs.full.style;

/**
 * ARGB colours of the plain fills that Draw makes.
 */
public final class Colors {
    /** Dark see-through veil laid over the screen behind panels and tutorial hints. */
    public static final int OVERLAY = 0xA0000000;
    /** Opaque cover of the screen transition (EffectTimer). */
    public static final int CURTAIN = 0xFF101018;
    /** Text: body colour, outline, and the colour of style 15 (amounts taken away). */
    public static final int TEXT = 0xFFFFFFFF;
    public static final int TEXT_OUTLINE = 0xFF000000;
    public static final int TEXT_MINUS = 0xFFFF5050;

    private Colors() {
    }
}
