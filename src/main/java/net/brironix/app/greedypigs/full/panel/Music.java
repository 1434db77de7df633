/*
 * Keeps one shared looping MediaPlayer for the tune, which play creates on first use from the
 * context of the most recently constructed Music. stop releases it, so the next play builds a new
 * player that starts from the beginning, while refresh only resets the volume. play and stop never
 * read the on flag, so that setting and the player are separate state.
 */
package net.brironix.app.greedypigs.full.panel;

import android.content.Context;
import android.media.MediaPlayer;

import net.brironix.app.greedypigs.lite.R;

/**
 * The background music (registry field music), one looping tune on a MediaPlayer. The setting
 * (isOn/setOn) belongs to the instance; the player itself is static, as play and stop are called
 * without an instance. MediaPlayer.create gives null where the platform cannot play the file; the
 * game then runs silent.
 */
public final class Music {

    /**
     * Static so that the static play can create a player; each new Music replaces it.
     */
    private static Context context;
    private static MediaPlayer player;

    private boolean on = true;

    public Music(Context context) {
        Music.context = context;
    }

    public final boolean isOn() {
        return on;
    }

    public final void setOn(boolean on) {
        this.on = on;
    }

    /** Starts the tune, or lets it go on when it already plays. */
    public static void play() {
        // Creating only when null means repeated play calls reuse one player instead of stacking
        // several tunes.
        if (player == null && context != null) {
            player = MediaPlayer.create(context, R.raw.music);
            if (player != null) {
                player.setLooping(true);
            }
        }
        // The isPlaying check keeps start from being issued to a player that is already running.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /** Re-applies full volume, which the system may have lowered while another sound had focus. */
    public static void refresh() {
        if (player != null) {
            player.setVolume(1.0F, 1.0F);
        }
    }

    /** Stops the tune and frees the player; play starts it again from the beginning. */
    public static void stop() {
        if (player != null) {
            player.release();
            // Nulling after release lets the next play create a new player rather than use the
            // released one.
            player = null;
        }
    }
}
