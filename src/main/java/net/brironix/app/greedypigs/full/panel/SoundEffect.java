/*
 * Pairs a raw resource id with the id that the SoundPool returned for it; soundId is
 * package-private, so only panel code can reach it.
 */
package net.brironix.app.greedypigs.full.panel;

/**
 * A sound loaded into the EventQueue's SoundPool from a raw resource (EventQueue.loadSound).
 */
public final class SoundEffect {

    /** The raw resource it was loaded from. */
    public final int resId;
    /** The SoundPool sound id. */
    final int soundId;

    SoundEffect(int resId, int soundId) {
        this.resId = resId;
        this.soundId = soundId;
    }
}
