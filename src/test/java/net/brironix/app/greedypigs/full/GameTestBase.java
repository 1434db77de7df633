/*
 * Every test gets a freshly set-up GP activity. A frame is one draw of GP.renderer into a 480 x
 * 800 bitmap, followed by idling the main looper so posted work runs. Touches go straight to
 * GP.renderer between frames, and the lookup helpers read live game lists or, by reflection,
 * private fields.
 */
package net.brironix.app.greedypigs.full;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityKind;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.panel.GameScreen;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** Starts GP as the launcher does and steps its frames; the tests drive it like a player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class GameTestBase {

    protected GP game;
    private Bitmap screen;

    @Before
    public void startGame() {
        // setup takes the activity through create, start and resume, so GP.renderer exists before
        // any frame.
        game = Robolectric.buildActivity(GP.class).setup().get();
    }

    protected void frames(int n) {
        for (int i = 0; i < n; ++i) {
            // The bitmap is created on the first frame and reused, so every frame draws into the
            // same pixels.
            if (screen == null) {
                screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            }
            GP.renderer.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // One frame runs between down and up so the game handles the press before the release.
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** A finger drawn from (x1, y1) to (x2, y2) over 8 frames, as the launcher's drag. */
    protected void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int i = 1; i <= 8; ++i) {
            // Example: x1 100 to x2 180 moves through 110, 120 and on to 180.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(1);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        GP.renderer.dispatchTouchEvent(e);
        // The event goes back to the pool, so the renderer must not hold on to it.
        e.recycle();
    }

    /** The first entity of the kind in play (game.actions), or null. */
    protected Entity2 find(EntityKind kind) {
        EntityList list = game.actions.getList();
        for (int i = 0; i < list.size(); i++) {
            // The casts assume every entry of game.actions is an Entity2.
            if (((Entity2) list.get(i)).getKind() == kind) {
                return (Entity2) list.get(i);
            }
        }
        return null;
    }

    /** The state GameScreen shows (-1 loading, 0 main menu, 1 pages, 2 selection, 3 info). */
    protected int menuState() throws Exception {
        // The private field names screen and state are looked up at run time, so renaming either
        // breaks this helper only when a test runs.
        Field screenField = GameRenderer.class.getDeclaredField("screen");
        screenField.setAccessible(true);
        Object menu = screenField.get(GP.renderer);
        Field state = GameScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        return state.getInt(menu);
    }
}
