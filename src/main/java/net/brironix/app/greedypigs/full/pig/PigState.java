/*
 * Behavior.phase stores these constants' ordinals, so reordering them changes the order in which
 * components run.
 */
package net.brironix.app.greedypigs.full.pig;

/**
 * The update phases of components, in the order an Entity2 runs them: decisions first, then the
 * animations pick their frames, then what reads those frames, then drawing.
 */
public enum PigState {
    THINK,
    ANIMATION,
    PRE_DRAW,
    DRAW
}
