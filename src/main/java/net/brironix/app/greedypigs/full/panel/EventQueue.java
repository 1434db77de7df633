/*
 * Wraps one SoundPool for the game's sound effects and caches each loaded raw resource by id in a
 * SparseArray. loadSound starts a load once per resource. post plays a SoundEffect at full volume,
 * and play maps a fixed event number to its resource through NUMBERED, loading it on first use.
 * setEnabled gates post and pauses or resumes the streams already playing.
 */
package net.brironix.app.greedypigs.full.panel;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseArray;

import net.brironix.app.greedypigs.lite.R;

/**
 * The game's sound effects (registry field events), on one SoundPool. A raw resource is loaded
 * once into a SoundEffect (loadSound) and can then be posted any number of times. Numbered sounds
 * (play(n)) are the fixed game events below.
 */
public final class EventQueue {

    /** Number of the sound played when an ability hits (ActionController's war stomp, removal). */
    public static final int HIT = 12;
    /** Number of the sound played when an ability is used without a hit (spells, reset). */
    public static final int MISS = 13;

    /**
     * The numbered sounds: number -> raw resource. 10 gold stolen, 11 coin dropped, 12 hit,
     * 13 miss, 14 minion spawned, 19 enemy with move 6 requested, 22 magnet pulling, 23 boss
     * appears, 25 attack boost, 26 speed boost (also the pig's stomp), 27 level up, 28 gold chest.
     */
    private static final int[] NUMBERED = new int[29];

    static {
        // Entries left at 0 mark numbers with no sound, which play skips; with an array of 29, 28
        // is the highest usable number.
        NUMBERED[10] = R.raw.sfx_stone;
        NUMBERED[11] = R.raw.sfx_totem1;
        NUMBERED[HIT] = R.raw.sfx_bomb;
        NUMBERED[MISS] = R.raw.sfx_ice;
        NUMBERED[14] = R.raw.sfx_thunder;
        NUMBERED[19] = R.raw.sfx_bomb2;
        NUMBERED[22] = R.raw.sfx_magical_hero;
        NUMBERED[23] = R.raw.sfx_bigdead;
        NUMBERED[25] = R.raw.sfx_hunter_hero;
        NUMBERED[26] = R.raw.sfx_soldier_hero;
        NUMBERED[27] = R.raw.sfx_totem;
        NUMBERED[28] = R.raw.sfx_gun;
    }

    private final Context context;
    private final SoundPool pool;
    private final SparseArray<SoundEffect> loaded = new SparseArray<SoundEffect>();
    private boolean enabled = true;

    public EventQueue(Context context) {
        this.context = context;
        // Up to eight effects play at once; past that, SoundPool stops an older or lower-priority
        // stream to start the new one.
        pool = new SoundPool.Builder()
                .setMaxStreams(8)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    /** Loads a raw resource; a resource already loaded gives the same SoundEffect. */
    public final SoundEffect loadSound(int resId) {
        // The cache key is the resource id, so two loadSound calls for one resource share one pool
        // sound id instead of loading it twice.
        SoundEffect sound = loaded.get(resId);
        if (sound == null) {
            sound = new SoundEffect(resId, pool.load(context, resId, 1));
            loaded.put(resId, sound);
        }
        return sound;
    }

    /**
     * Plays a loaded sound once. Returns the stream it plays on, 0 when nothing is to be played
     * (no sound given, or sound switched off) and -1 when the pool could not play it yet (still
     * loading), so the caller may post it again.
     */
    public final int post(SoundEffect sound) {
        if (sound == null || !enabled) {
            return 0;
        }
        int stream = pool.play(sound.soundId, 1.0F, 1.0F, 1, 0, 1.0F);
        // SoundPool reports a failed play as stream 0; mapping that to -1 keeps 0 free to mean
        // that nothing was requested.
        return stream == 0 ? -1 : stream;
    }

    /** Plays numbered sound n (see NUMBERED); numbers without a sound play nothing. */
    public final void play(int n) {
        // Numbers outside 0..28, or without an entry, are ignored rather than indexing past the
        // array; post's result is not used here.
        if (n >= 0 && n < NUMBERED.length && NUMBERED[n] != 0) {
            post(loadSound(NUMBERED[n]));
        }
    }

    /** Switches all sound effects on or off. */
    public final void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            // autoPause pauses every active stream and autoResume resumes only those it paused;
            // post separately refuses new sounds while enabled is false.
            pool.autoPause();
        } else {
            pool.autoResume();
        }
    }
}
