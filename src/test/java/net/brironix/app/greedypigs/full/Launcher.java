/*
 * Runs a whole session inside one JUnit test so a script can drive the game without a device. It
 * registers the media source, builds the activity, runs the steps in order and prints the running
 * frame count after each, then pauses, stops and destroys the activity. Only wait and the frames
 * after tap, drag and back advance the game; pref and shot act between frames.
 */
package net.brironix.app.greedypigs.full;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the device's part and no more. It starts GP under Robolectric on a 480 x 800
 * screen, steps frames by drawing the game view into a bitmap, feeds the input it is given and
 * writes PNGs of the screen. Steps come from -Dplay, separated by ';':
 * {@code tap X Y}, {@code drag X1 Y1 X2 Y2}, {@code back}, {@code wait N} (frames),
 * {@code shot NAME} (writes target/screens/NAME.png), {@code pref FILE KEY TEXT} (a text left
 * in the device's preferences, as a saved game from an earlier run). With no steps it waits for
 * the main menu and writes target/screens/menu.png. With {@code -Dplay=-} it reads the steps from
 * standard input as they come, so the next step can depend on a PNG just written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launcher {

    private GP activity;
    private Bitmap screen;
    private int frames;

    @Test
    public void play() throws Exception {
        String steps = System.getProperty("play", "").trim();
        // A blank or missing property means: wait 80 frames, then write menu.png.
        if (steps.isEmpty()) {
            steps = "wait 80;shot menu";
        }
        // The host's part: Robolectric's media player plays only the data sources it is told of.
        // The tune is told as an hour long: each end of a short looping tune doubles the shadow
        // player's queued messages, which stalled long runs (about frame 1300 to 2450).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/"
                + net.brironix.app.greedypigs.lite.R.raw.music), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The activity is built after the media info is registered, so any player set up while it
        // starts already finds its source.
        ActivityController<GP> controller = Robolectric.buildActivity(GP.class).setup();
        activity = controller.get();
        // With '-', lines are read lazily as the loop asks for steps, so each step runs before the
        // next line is read; one line may still hold several steps. This Iterable serves one
        // iteration only.
        Iterable<String> list = steps.equals("-")
                ? new BufferedReader(new InputStreamReader(System.in)).lines()
                        .flatMap(l -> Arrays.stream(l.split(";")))::iterator
                : Arrays.asList(steps.split(";"));
        for (String step : list) {
            if (step.isBlank()) {
                continue;
            }
            // Arguments are split on whitespace; a step missing one throws
            // ArrayIndexOutOfBoundsException and ends the run.
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "tap":
                    touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
                    step(1);
                    touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
                    step(1);
                    break;
                case "drag":
                    touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
                    step(1);
                    for (int i = 1; i <= 8; ++i) {
                        // The same eight even moves as GameTestBase.drag: for example, 100 to 180
                        // passes 110, 120 and on to 180.
                        touch(MotionEvent.ACTION_MOVE, f(w[1]) + (f(w[3]) - f(w[1])) * i / 8,
                                f(w[2]) + (f(w[4]) - f(w[2])) * i / 8);
                        step(1);
                    }
                    touch(MotionEvent.ACTION_UP, f(w[3]), f(w[4]));
                    step(1);
                    break;
                case "back":
                    // Back goes to the activity, not the renderer, so the activity's own back
                    // handling runs.
                    activity.onBackPressed();
                    step(1);
                    break;
                case "wait":
                    // wait 0 draws nothing.
                    step(Integer.parseInt(w[1]));
                    break;
                case "shot":
                    File dir = new File("target/screens");
                    dir.mkdirs();
                    // shot needs at least one drawn frame, since screen is only created by step.
                    File out = new File(dir, w[1] + ".png");
                    try (FileOutputStream s = new FileOutputStream(out)) {
                        // PNG is lossless and ignores the quality of 100.
                        screen.compress(Bitmap.CompressFormat.PNG, 100, s);
                    }
                    break;
                case "pref":
                    // Mode 0 is private, and commit writes at once, so the value is there for the
                    // next step. TEXT keeps only its first word, because the step is split on
                    // whitespace.
                    activity.getSharedPreferences(w[1], 0).edit().putString(w[2], w[3]).commit();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            // A script reading standard output can wait for this line before sending the next
            // step.
            System.out.println("step '" + step.trim() + "' done at frame " + frames);
        }
        controller.pause().stop().destroy();
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        GP.renderer.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Draws n frames of the game view into the screen bitmap, letting the main looper run between. */
    private void step(int n) {
        for (int i = 0; i < n; ++i) {
            if (screen == null) {
                // Sized from the renderer view, so the bitmap matches the laid-out view rather
                // than a fixed size.
                screen = Bitmap.createBitmap(GP.renderer.getWidth(), GP.renderer.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            GP.renderer.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idle();
            // Counts across the whole run; the per-step print reports this total.
            ++frames;
        }
    }
}
