/*
 * Starts the game and acts as the registry through which every system and component reaches the
 * others. onCreate reads the screen size, publishes the activity through its static fields and
 * Entity.game, then builds the systems and finally the game view. The view is built last because
 * it runs the frames that use the systems, and it opens on the loading screen. The lifecycle
 * callbacks keep the pause flags, the renderer's suspension and the music in step with the window.
 * If a level is in play when the activity pauses, it is saved through SaveSlot. The small nested
 * classes hold state that the rest of the game shares through this object: the play clock, the
 * charge, star labels, snow, the session and the saved game.
 */
package net.brironix.app.greedypigs.full;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import net.brironix.app.greedypigs.full.entity.ActionQueue;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Entity2;
import net.brironix.app.greedypigs.full.entity.EntityList;
import net.brironix.app.greedypigs.full.entity.EntityManager;
import net.brironix.app.greedypigs.full.entity.ObjectPool;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.entity.Vector;
import net.brironix.app.greedypigs.full.graphics.AssetGroup;
import net.brironix.app.greedypigs.full.graphics.Atlas;
import net.brironix.app.greedypigs.full.input.Pig;
import net.brironix.app.greedypigs.full.input.TouchInput;
import net.brironix.app.greedypigs.full.level.Level;
import net.brironix.app.greedypigs.full.level.WaveRunner;
import net.brironix.app.greedypigs.full.panel.ActionController;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.panel.EventQueue;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.panel.HintBox;
import net.brironix.app.greedypigs.full.panel.LevelProgress;
import net.brironix.app.greedypigs.full.panel.LevelStats;
import net.brironix.app.greedypigs.full.panel.Music;
import net.brironix.app.greedypigs.full.panel.PlayerStats;
import net.brironix.app.greedypigs.full.panel.ShapeRenderer;
import net.brironix.app.greedypigs.full.panel.Tutorial;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.full.texture.TextureLoader;

/**
 * The launcher activity, and the registry of the game's systems (Entity.game). onCreate creates
 * every system and shows the game view, which starts with the loading screen.
 */
public final class GP extends Activity {

    /** The running activity (activity, context and instance are the same object). */
    public static GP activity;
    public static Context context;
    public static GP instance;
    /** The game view, which runs the frames. */
    public static GameRenderer renderer;
    /** Handler on the main looper; message 3 returns to the main menu. */
    public static Handler handler;
    /** True while the activity is paused. */
    public static boolean paused;
    /** Set to make the stage page buttons blink for a while (ActionButton counts it down). */
    public static boolean blink;

    /**
     * Takes the sound effects that components post, as TowerSounds does when a stone lands.
     */
    public EventQueue events;
    public Music music;
    /** World objects: towers, mines, shots, effects, chests, coins, texts, decorations. */
    public ActionQueue actions;
    /**
     * The enemies on the map. Towers, splash shots, the snow and the time phase all walk this list
     * and cast every entry to Entity2, so only Entity2 objects may go in it.
     */
    public ActionQueue enemies;
    /**
     * Builds world objects such as projectiles, and writes and reads the towers and mines of a
     * saved game.
     */
    public EntityManager entityManager;
    public ActionController controller;
    /**
     * The player's figures: coins and kills add money through addScore, and the saved game carries
     * its state after the entities.
     */
    public PlayerStats stats;
    public LevelStats levelStats;
    public Level level;
    public WaveRunner waves;
    public LevelProgress levels;
    public Atlas sprites;
    public ShapeRenderer shapeRenderer;
    public TextureLoader textures;
    public TouchInput input;
    public Pig pig;
    public GameState hud;
    public CameraView camera;
    public Tutorial tutorial;
    public HintBox dialog;

    /** The sheets of the menus (the loading screen's sheet 71); unloaded when the menu is left. */
    public AssetGroup menuAssets;
    /** The sheets of the game, loaded once at the end of the loading screen. */
    public AssetGroup gameAssets;
    /** The game's settings preferences; while there are settings, an ability hit vibrates. */
    public SharedPreferences settings;
    /** The play clock: seconds of play in the current level (timers is the same clock). */
    public Clock clock;
    /** The play clock under the name EffectTimer uses: it ticks it once as play begins. */
    public Clock timers;
    /** The level being played: running while a level is in play. */
    public Session session;
    /** The saved game of the level being left (savemark preferences). */
    public SaveSlot saveSlot;
    /** Pool of scratch vectors for the trails. */
    public ObjectPool vectorPool;
    /**
     * The player's charge: one is held at a time. A new pig (ActionController.placeTotem) uses it
     * up, a won level gives it back; levels of the second world start only while it is held.
     */
    public Charge charge;
    /** The labels under played levels on the level grid: the stars they lack (see StarLabels). */
    public StarLabels starLabels;
    /** The snow: enemies frozen by a snow object; stop thaws them when the object goes. */
    public Snow snow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        instance = this;
        // Static fields outlive the activity in the same process, so a recreated activity must
        // clear a paused flag left over from an earlier instance.
        paused = false;

        // The size is in pixels of the whole display, and it is stored before
        // CameraView.updateViewport below is given Screen.width and Screen.height.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Screen.width = metrics.widthPixels;
        Screen.height = metrics.heightPixels;
        Screen.context = this;

        // The handler is bound to the main looper, so message 3 runs GameRenderer.toMainMenu on
        // the main thread whichever thread sends it. Every other message code is ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    GameRenderer.toMainMenu();
                }
            }
        };

        // Components reach the systems through this field, so it must point at the activity before
        // the first of them is created.
        Entity.game = this;
        CameraView.updateViewport(Screen.width, Screen.height, false);

        // MODE_PRIVATE keeps the settings readable only by this app. A SharedPreferences object is
        // returned even when nothing has been saved yet.
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        events = new EventQueue(this);
        music = new Music(this);
        textures = new TextureLoader();
        sprites = new Atlas();
        // The menus' sheet group starts with sheet 71, the loading screen's sheet, because the
        // game view opens on that screen.
        menuAssets = new AssetGroup(sprites, 71);
        gameAssets = new AssetGroup(sprites, AssetGroup.GAME);
        shapeRenderer = new ShapeRenderer();
        // The pool makes its Vectors through newObject, so everything the pool hands out is a
        // Vector.
        vectorPool = new ObjectPool(16) {
            @Override
            protected Object newObject() {
                return new Vector();
            }
        };
        input = new TouchInput();
        pig = new Pig();
        clock = new Clock();
        // Both names refer to one Clock object, so a tick through timers also advances clock.
        timers = clock;
        session = new Session();
        saveSlot = new SaveSlot();
        charge = new Charge();
        starLabels = new StarLabels();
        snow = new Snow();

        entityManager = new EntityManager();
        actions = new ActionQueue();
        enemies = new ActionQueue();
        camera = new CameraView();
        // The camera is published as soon as it exists, and before the systems built after it.
        Entity.viewport = camera;
        stats = new PlayerStats();
        levelStats = new LevelStats();
        levels = new LevelProgress();
        level = new Level();
        waves = new WaveRunner();
        controller = new ActionController();
        hud = new GameState();
        tutorial = new Tutorial();
        dialog = new HintBox();

        // The renderer is created only after every system exists. showScreen(-1) opens the first
        // screen, the loading screen.
        renderer = new GameRenderer(this);
        setContentView(renderer);
        GameRenderer.showScreen(-1);
    }

    @Override
    protected void onPause() {
        // Pausing stops the frames and the music. A level in play is saved at once, because the
        // process may be killed before the activity returns.
        super.onPause();
        paused = true;
        GameRenderer.suspended = true;
        Music.stop();
        // The app may not come back: the level in play is saved as leaving play saves it.
        if (session != null && session.running) {
            // save writes only while pending is set, and it clears the flag itself, so the flag is
            // raised just before the call.
            saveSlot.pending = true;
            saveSlot.save();
        }
    }

    @Override
    protected void onResume() {
        // The music comes back only when it is switched on and the window has focus. If focus
        // arrives later, onWindowFocusChanged starts it instead. invalidate asks the view to draw
        // again after the pause.
        super.onResume();
        paused = false;
        GameRenderer.suspended = false;
        if (music != null && music.isOn() && !GameRenderer.interrupted) {
            Music.play();
        }
        if (renderer != null) {
            renderer.invalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // interrupted is true exactly while the window lacks focus, and onResume reads it to hold
        // the music back.
        GameRenderer.interrupted = !hasFocus;
        // onResume comes before the focus: the music held back there starts once it is back.
        if (hasFocus && !paused && music != null && music.isOn()) {
            Music.play();
        }
    }

    @Override
    public void onBackPressed() {
        input.onBack();
    }

    /** The play clock. */
    public static final class Clock {
        /**
         * Seconds as a float. Each tick adds GameRenderer.FRAME_TIME, so with a FRAME_TIME of
         * 0.02, 50 ticks read 1.0.
         */
        private float time;

        /** Seconds of play since the level began. */
        public float getTime() {
            return time;
        }

        /** Advances the clock by one frame of play. */
        public void tick() {
            time += GameRenderer.FRAME_TIME;
        }

        /** Back to zero, as a level begins. */
        public void restart() {
            time = 0;
        }
    }

    /** See the field charge. */
    public static final class Charge {
        /**
         * Starts true, so the first pig of a run can be placed. consume clears it, and a won level
         * sets it back.
         */
        public boolean ready = true;

        public void consume() {
            ready = false;
        }
    }

    /**
     * The label under a played level on the level grid: the stars it still lacks to the full
     * three, 0 (no label) once all are earned. missingStarsA is for the first world, missingStarsB
     * the second.
     */
    public static final class StarLabels {
        public int missingStarsA(int stage, int level) {
            // Three minus the stars earned: a level with 1 star shows 2, and a level with all 3
            // shows 0, which means no label.
            return 3 - instance.levels.getStars(0, stage, level);
        }

        public int missingStarsB(int stage, int level) {
            return 3 - instance.levels.getStars(1, stage, level);
        }
    }

    /** See the field snow. */
    public static final class Snow {
        public void stop() {
            // Clears the frozen flag of every enemy in the list, not only the ones the snow object
            // froze.
            EntityList enemies = instance.enemies.getList();
            for (int i = 0; i < enemies.size(); i++) {
                ((Entity2) enemies.get(i)).setFrozen(false);
            }
        }
    }

    /** The level in play. */
    public static final class Session {
        /** True while a level is being played; leaving play clears it. */
        public boolean running;
    }

    /**
     * The saved game: the level left (stage and level in the "savemark" preferences) with its
     * towers and mines (EntityManager.saveEntities) and the player's figures (PlayerStats
     * .writeState), stored in the same preferences. The start panel's load button resumes it.
     */
    public static final class SaveSlot {
        /** Set when a save is wanted; save writes only then and clears it. */
        public boolean pending;

        /**
         * Writes nothing unless a save was requested. The request is used up even when the screen
         * check below then skips the write.
         */
        public void save() {
            if (!pending) {
                return;
            }
            pending = false;
            // Only a level in play is saved: the level selection's home button finds none then,
            // and must not overwrite the level saved when play was left.
            if (!GameRenderer.isOnScreen()) {
                return;
            }
            SharedPreferences.Editor mark = activity.getSharedPreferences("savemark", 0).edit();
            // GameRenderer.mode is stored as the stage and GameRenderer.slot as the level.
            mark.putInt("stage", GameRenderer.mode);
            mark.putInt("level", GameRenderer.slot);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // The entities are written before the player's figures, and restore must read them
                // back in the same order.
                instance.entityManager.saveEntities(out);
                instance.stats.writeState(out);
                out.flush();
                // NO_WRAP encodes the bytes as a single line, so they fit in a string preference,
                // and restore decodes them with the same flag.
                mark.putString("state", android.util.Base64.encodeToString(bytes.toByteArray(),
                        android.util.Base64.NO_WRAP));
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            // commit writes synchronously, so the save is on storage before onPause returns.
            mark.commit();
        }

        /** Restores the towers, mines and figures of the saved game; false when none is saved. */
        public boolean restore() {
            // A missing "state" key means no game has been saved. The stage and level keys are not
            // read here.
            String state = activity.getSharedPreferences("savemark", 0).getString("state", null);
            if (state == null) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                    android.util.Base64.decode(state, android.util.Base64.NO_WRAP)));
            instance.entityManager.loadEntities(in);
            instance.stats.readState(in);
            return true;
        }
    }
}
