/*
 * A two-float value object with public fields. set copies the coordinates, so the Vector passed in
 * can be reused afterwards without moving the receiver.
 */
package net.brironix.app.greedypigs.full.entity;

/**
 * A mutable 2D point or offset in floats.
 */
public final class Vector {
    public float x;
    public float y;

    public Vector() {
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
