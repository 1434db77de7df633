package net.brironix.app.greedypigs.full.entity;

/**
 * A mutable 2D point or offset in floats.
 */
public final class Vector {
    public float x;
    public float y;

    /** The byte only tells this no-argument form apart; the vector starts at 0, 0. */
    public Vector(byte unused) {
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(Vector other) {
        this.x = other.x;
        this.y = other.y;
    }

    public final void reset() {
        this.x = 0.0f;
        this.y = 0.0f;
    }
}
