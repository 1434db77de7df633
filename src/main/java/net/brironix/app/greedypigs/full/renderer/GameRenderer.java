/*
 * An Android View that runs the whole game from onDraw: each draw performs one frame and then
 * invalidates the view, so frames go on until suspended is set. A single phase value picks which
 * part of the flow updates, and the transition methods (begin, startTransition, beginLevel,
 * finish, endPlay) change phase and switch panels and game parts on or off. Most state and entry
 * points are static and reach the one live view through self, so a GameRenderer must be
 * constructed before any of them is called. Result panel actions are queued in pending and run
 * after the frame's update, so the flow never changes in the middle of a panel's update.
 */
package net.brironix.app.greedypigs.full.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.panel.CameraView;
import net.brironix.app.greedypigs.full.panel.ComicScene;
import net.brironix.app.greedypigs.full.panel.EffectTimer;
import net.brironix.app.greedypigs.full.panel.GameScreen;
import net.brironix.app.greedypigs.full.panel.GameState;
import net.brironix.app.greedypigs.full.panel.LevelStats;
import net.brironix.app.greedypigs.full.panel.PlayerStats;
import net.brironix.app.greedypigs.full.panel.StatusBar;
import net.brironix.app.greedypigs.lite.R;

/**
 * The game view and its loop. Every onDraw runs one frame (frame): the input of the frame is
 * taken, the entities of the current part of the flow update (and record their drawing in Draw),
 * and Draw paints the frame onto the canvas; then the next frame is asked for. The statics hold
 * the flow: which world, stage and level is chosen, and where the game is:
 * menus (GameScreen: loading, main menu, stage pages, level selection) -> comic page at a stage's
 * first level (ComicScene) -> transition (EffectTimer) -> play (level, waves, HUD) -> result
 * (StatusBar) -> menus or the next level.
 */
public final class GameRenderer extends View {

    /** Game time of one frame, in seconds. */
    public static final float FRAME_TIME = 1.0F / 30.0F;

    /** World 0 (normal) or 1 (the second world). */
    public static int currentWorld;
    /** Stage 0..4. */
    public static int mode;
    /** Level 0..5 within the stage. */
    public static int slot;

    /** True while the activity is paused (set by GP). */
    public static boolean suspended;
    /** True while the game's window has lost the focus (a dialog or call in front). */
    public static boolean interrupted;
    /** 3 while a time phase lives (TimePhaseBehavior), else 0. */
    public static int activeAbility;
    /** The choice panel's answer: 0 retry, 1 next. */
    public static int choice;
    /** Result panel layout: 0 phone layout (stat rows), 1 HUD layout (tablets, wider than 800). */
    public static int layoutMode;
    /** Detail of enemies: 3 and 4 give them walk, attack, death and skill animations. */
    public static int qualityLevel;
    /** True for screens narrower than 480 pixels: shorter explosions, fewer animations. */
    public static boolean smallScreen;

    /** The loading state the loading screen waits on. */
    public static final class LoadState {
        /** Set by the loading screen once it has loaded the game's sheets; cleared by the frame after. */
        public boolean loaded;
    }

    // Where the flow is.
    private static final int MENU = 0;
    /**
     * Values of phase, which frame switches on.
     */
    private static final int COMIC = 1;
    private static final int TRANSITION = 2;
    private static final int PLAY = 3;
    private static final int RESULT = 4;

    /** Money at the start of a level. */
    private static final int START_MONEY = 300;

    /**
     * The most recently constructed view; the static methods reach the panels through it.
     */
    private static GameRenderer self;
    /**
     * Starts at MENU, so the first frames update the GameScreen.
     */
    private static int phase = MENU;
    /**
     * Set by freeze and read by isPaused; beginLevel and endPlay clear it.
     */
    private static boolean frozen;
    private static boolean won;
    private static boolean failed;
    /**
     * firstLevel and resume are one-time requests that beginLevel reads and then clears.
     */
    private static boolean firstLevel;
    private static boolean resume;
    /** A flow change asked for during the frame (setAction etc.), carried out at its end. */
    private static Runnable pending;

    /**
     * One of each flow panel, built once here and reused for every level.
     */
    private final GameScreen screen;
    private final ComicScene comic;
    private final EffectTimer transition;
    private final StatusBar result;
    private final LoadState loadState = new LoadState();

    public GameRenderer(Context context) {
        super(context);
        // Set first, so that the static flow methods can reach this view's panels.
        self = this;
        setFocusable(true);
        // Every frame is painted over black, so nothing of the last frame shows between the tiles.
        setBackgroundColor(0xFF000000);
        // Read from Screen.width at construction only; onSizeChanged later updates Screen but not
        // these flags.
        smallScreen = !isWide();
        // Small screens get quality 2, below the 3 and 4 that give enemies their full animation
        // sets.
        qualityLevel = smallScreen ? 2 : 4;
        // Example: a 1024-pixel-wide screen gets the HUD result layout, while 800 or less gets the
        // stat rows.
        layoutMode = Screen.width > 800 ? 1 : 0;
        screen = new GameScreen();
        comic = new ComicScene();
        transition = new EffectTimer();
        result = new StatusBar();
        // A new game view (the activity created again in a living process) starts at the menus,
        // not in the middle of a level start that the old view left busy.
        GameState.setBusy(false);
        // The result panel's count-up ticks with the coin sound; each option shown plays the
        // level-up sound.
        result.setTickSound(Entity.game.events.loadSound(R.raw.sfx_totem1));
        result.setUpgradeSound(Entity.game.events.loadSound(R.raw.sfx_totem));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, so Screen keeps its last real size.
        if (w > 0 && h > 0) {
            Screen.width = w;
            Screen.height = h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frame(canvas);
        // While suspended no redraw is asked for, so the loop stops until something invalidates
        // the view again.
        if (!suspended) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Entity.game.input.onTouchEvent(event);
        // Returning true takes every touch, so the view keeps getting the rest of each gesture.
        return true;
    }

    /**
     * One frame of the game painted onto canvas: input, update of the current part of the flow,
     * then the recorded drawing. The launcher and tests step the game by calling this.
     */
    public final void frame(Canvas canvas) {
        GP game = Entity.game;
        // Input is sampled once, before any part updates, so all parts see the same touches.
        game.input.update();
        // The loading screen set loaded in the last frame, after loading the game's group; the
        // group is loaded once that call returned, so the flag is cleared and the menu follows.
        if (loadState.loaded) {
            loadState.loaded = false;
        }
        // Only the current part updates. During RESULT, play still runs so the field is still
        // drawn behind the panel, and since phase is not PLAY, isPaused keeps the field still.
        switch (phase) {
            case MENU:
                screen.update(FRAME_TIME, null);
                break;
            case COMIC:
                comic.update(FRAME_TIME, null);
                break;
            case TRANSITION:
                transition.update(FRAME_TIME, null);
                break;
            case PLAY:
                play(game);
                break;
            case RESULT:
                play(game);
                result.update(FRAME_TIME, null);
                break;
            default:
                break;
        }
        if (pending != null) {
            // Copied and cleared before it runs, so a runnable that queues another action leaves
            // it for the next frame instead of losing it.
            Runnable r = pending;
            pending = null;
            r.run();
        }
        Draw.flush(canvas);
    }

    /** One frame of play: the field, the enemies and objects, then the HUD and the tutorial. */
    private static void play(GP game) {
        // The viewport is recomputed on every play frame, so size changes take effect at once.
        CameraView.updateViewport(Screen.width, Screen.height, false);
        // Fast mode runs the simulation twice per drawn frame, while the HUD and tutorial still
        // update once; while paused there is always one step.
        int steps = game.hud.isFast() && !isPaused() ? 2 : 1;
        for (int i = 0; i < steps; i++) {
            // Only the clock stops while paused; the camera and the rest still update and record
            // their drawing.
            if (!isPaused()) {
                game.clock.tick();
            }
            game.camera.update(FRAME_TIME, null);
            game.waves.update(FRAME_TIME, null);
            game.enemies.update(FRAME_TIME, null);
            game.actions.update(FRAME_TIME, null);
            game.controller.update(FRAME_TIME, null);
            game.stats.update(FRAME_TIME, null);
        }
        game.hud.update(FRAME_TIME, null);
        game.tutorial.update(FRAME_TIME, null);
    }

    /** The loading state of the renderer (see LoadState). */
    public final LoadState loadState() {
        return loadState;
    }

    /** Shows the menu screen n (GameScreen state: -1 loading, 0 main menu, 1 pages, 2 selection). */
    public static void showScreen(int n) {
        phase = MENU;
        self.screen.setActive(true);
        self.screen.setState(n);
    }

    /** Leaves whatever is shown for the main menu (handler message 3). */
    public static void toMainMenu() {
        // endPlay first saves and empties any running level before the menu shows.
        endPlay();
        showScreen(0);
    }

    /** Starts the chosen level (world, stage, level): its comic first at a stage's first level. */
    public static void startLevel() {
        firstLevel = false;
        resume = false;
        begin();
    }

    /** Starts the very first level; its play begins with the tutorial's opening step. */
    public static void startFirstLevel() {
        firstLevel = true;
        resume = false;
        begin();
    }

    /**
     * The start panel's load button: starts the saved level (stage and level already read from
     * the savemark preferences) with its saved towers, mines and figures.
     */
    public static void resumeLevel() {
        firstLevel = false;
        resume = true;
        begin();
    }

    private static void begin() {
        // Stays busy until beginLevel or endPlay clears it.
        GameState.setBusy(true);
        // The hint box is closed so that the comic and later panels take input.
        Entity.game.dialog.hide();
        // Only a stage's first level (slot 0) shows its comic; the others go straight to the
        // transition.
        if (slot == 0) {
            phase = COMIC;
            CameraView.updateViewport(Screen.width, Screen.height, false);
            self.comic.loadFrames();
            self.comic.reset();
            self.comic.setVisible(true);
        } else {
            startTransition();
        }
    }

    /** The comic page was tapped through: the transition to play follows. */
    public final void advance() {
        comic.setVisible(false);
        startTransition();
    }

    private static void startTransition() {
        phase = TRANSITION;
        self.transition.setActive(true);
    }

    /**
     * Sets up and begins the level with the given index (stage * 6 + level); the transition calls
     * this at its end.
     */
    public static void beginLevel(int index) {
        // Example: index 14 gives stage 2, level 2.
        mode = index / 6;
        slot = index % 6;
        GP game = Entity.game;
        self.transition.setActive(false);
        // Queues and entities from any earlier play are cleared before the level and waves load
        // into them.
        game.actions.clearQueue();
        game.enemies.clearQueue();
        game.entityManager.reset();
        // No target carries over from the last level.
        Entity.target = null;
        CameraView.updateViewport(Screen.width, Screen.height, false);
        game.camera.reset();
        // Drags made in the menus are not the field's: the view starts where reset put it.
        CameraView.dragDelta.set(0, 0);
        game.camera.setEnabled(true);
        game.level.load();
        game.waves.load();
        game.stats.resetStats();
        // START_MONEY becomes the score, the money the level begins with.
        game.stats.setScoreFromInt(START_MONEY);
        game.stats.reset();
        game.stats.setActive(true);
        game.pig.cancel();
        game.controller.setEnabled(true);
        // With nothing saved to resume, LOAD begins the level as a new start does.
        if (!resume || !game.saveSlot.restore()) {
            game.level.placeStart();
        }
        // The clock restarts after placement, so level time begins when play does.
        game.clock.restart();
        game.session.running = true;
        won = false;
        failed = false;
        // These flags are cleared here as well, because levelCleared and fail ignore calls while
        // won or failed is set.
        frozen = false;
        activeAbility = 0;
        game.hud.begin();
        game.tutorial.load();
        game.tutorial.setEnabled(true);
        game.tutorial.startCountdown();
        if (firstLevel) {
            game.tutorial.startStep(18);
        }
        // The load and first-level requests hold for this start only.
        resume = false;
        firstLevel = false;
        // Busy is cleared and phase is set last, once everything is in place, so the next frame
        // runs play on a loaded level.
        GameState.setBusy(false);
        phase = PLAY;
    }

    /** All waves are sent and no enemy is left: the level is won. */
    public static void levelCleared() {
        // Only one end per level: calls outside PLAY, or after the level has already been won or
        // lost, are ignored.
        if (phase != PLAY || won || failed) {
            return;
        }
        won = true;
        finish();
    }

    /** In world 0 the last enemy has left the field: the wave runner checks whether that clears the level. */
    public static void onEnemiesCleared() {
        Entity.game.waves.onRemoved();
    }

    /** The pigs' health is gone: the level is lost. */
    public static void fail() {
        // Same guard as levelCleared, so a loss cannot follow a win in the same level, nor a win a
        // loss.
        if (phase != PLAY || won || failed) {
            return;
        }
        failed = true;
        finish();
    }

    /** Level over: figures for the result panel, stars and unlocks, then the result panel. */
    private static void finish() {
        GP game = Entity.game;
        PlayerStats stats = game.stats;
        LevelStats figures = game.levelStats;
        float health = stats.getHealth();
        // A maxHealth of zero gives fraction 0 instead of a division by zero.
        float fraction = stats.maxHealth > 0 ? health / stats.maxHealth : 0;
        int stars = 0;
        if (won) {
            // Example: 60 of 100 health gives 0.6 and 2 stars, and 80 gives 3; a win earns at
            // least 1 star, a loss 0.
            stars = fraction >= 0.8F ? 3 : fraction >= 0.5F ? 2 : 1;
        }
        figures.gold = (int) stats.getScore();
        figures.gems = game.waves.kills;
        figures.keys = game.waves.bossKills;
        figures.power = fraction;
        // Score plus 10 per kill: 250 money and 12 kills give 370.
        figures.points = (int) stats.getScore() + 10 * game.waves.kills;
        figures.shots = stars;
        figures.score = (int) stats.getScore();
        figures.level = slot + 1;
        // Health truncated to an int.
        figures.lives = (int) health;
        if (won) {
            game.charge.ready = true;
            // Stored stars only rise, so a worse replay keeps the best result.
            if (stars > game.levels.getStars(currentWorld, mode, slot)) {
                game.levels.setStars(currentWorld, mode, slot, stars);
            }
            game.levels.setProgress(currentWorld, mode, slot, 2);
            // What opens is decided by the stars alone (LevelProgress.updateUnlocks); a level it
            // newly opens after this one makes the stage pages blink.
            boolean open = slot < 5 && game.levels.isUnlocked(currentWorld, mode, slot + 1);
            game.levels.updateUnlocks();
            if (slot < 5 && !open && game.levels.isUnlocked(currentWorld, mode, slot + 1)) {
                GP.blink = true;
            }
        }
        // The session ends here, so endPlay does not save a finished level.
        game.session.running = false;
        game.controller.setEnabled(false);
        game.stats.setActive(false);
        game.tutorial.setEnabled(false);
        // A step still showing ends with the level, unclosed (so it shows again in a later one);
        // its hint box would keep the result panel from taking input.
        game.tutorial.load();
        game.dialog.hide();
        game.hud.setMode(GameState.OVER);
        CameraView.updateViewport(Screen.width, Screen.height, false);
        self.result.reset();
        self.result.layoutButtons();
        self.result.setVisible(true);
        // RESULT keeps play updating under the panel, with isPaused true so the field stays still.
        phase = RESULT;
    }

    public static boolean isWon() {
        return won;
    }

    public static boolean isFailed() {
        return failed;
    }

    /** True once the level being played has been won. */
    public static boolean isLevelCleared() {
        return won;
    }

    /** Stops the game world (Tutorial, while a step shows). */
    public static void freeze() {
        frozen = true;
    }

    public static void unfreeze() {
        frozen = false;
    }

    public static boolean isFrozen() {
        return frozen;
    }

    /**
     * True while the game world stands still: the pause panel, a tutorial step, the start
     * count-down, the end of the level, or the activity paused.
     */
    public static boolean isPaused() {
        int hud = Entity.game.hud.getMode();
        // Any phase other than PLAY counts, so RESULT and the menus pause the world too.
        return frozen || suspended || hud == GameState.PAUSED || hud == GameState.START
                || hud == GameState.OVER || phase != PLAY;
    }

    /** True while play is on the screen (decorations marked for it are not loaded again then). */
    public static boolean isOnScreen() {
        return phase == PLAY;
    }

    /** True for screens at least 480 pixels wide (the result panel's third button). */
    public static boolean isWide() {
        return Screen.width >= 480;
    }

    /** True when the chosen level (world, stage, level) is not unlocked yet. */
    public static boolean isLevelLocked() {
        return !Entity.game.levels.isUnlocked(currentWorld, mode, slot);
    }

    /** The help picture was tapped: the help closes, and an open level's start panel opens. */
    public static void closeHelp() {
        self.screen.hideHelp();
        if (!isLevelLocked()) {
            self.screen.openStartPanel();
        }
    }

    /** Drops the chosen level (a world-1 level that cannot be started now). */
    public static void deselect() {
        slot = 0;
        Entity.game.input.reset();
    }

    /** Result panel, retry: plays the level of cell index (stage * 6 + level) again. */
    public final void selectCell(final int index) {
        // Deferred to the end of the frame through pending; a later call in the same frame
        // replaces it.
        pending = new Runnable() {
            @Override
            public void run() {
                // Example: index 7 gives stage 1, level 1.
                mode = index / 6;
                slot = index % 6;
                // endPlay runs first, so the old field is cleared and phase is MENU before
                // startLevel begins the new level.
                endPlay();
                startLevel();
            }
        };
    }

    /**
     * Result panel actions: 0 menu, back to the level selection; 2 next, plays the chosen level
     * (the next one when the result panel moved the choice on, else the same level again).
     */
    public final void setAction(final int action) {
        pending = new Runnable() {
            @Override
            public void run() {
                // Any other action value does nothing when it runs.
                if (action == 0) {
                    endPlay();
                    showScreen(2);
                } else if (action == 2) {
                    endPlay();
                    startLevel();
                }
            }
        };
    }

    /** Result panel: the choice moved on to a new stage; its first level starts with its comic. */
    public final void nextPage() {
        // Same as action 2; the comic shows only if slot is 0 by then, as begin checks.
        setAction(2);
    }

    /** Leaves play (if any): the field is emptied and the HUD and result panel hidden. */
    private static void endPlay() {
        GP game = Entity.game;
        // The field is cleaned up only if a level was loaded; from the menus, only the panels and
        // flags are reset.
        if (phase == PLAY || phase == RESULT) {
            // A level left while still running is saved, with pending set, for resumeLevel to
            // restore; a finished one is not saved.
            if (game.session.running) {
                game.session.running = false;
                game.saveSlot.pending = true;
                game.saveSlot.save();
            }
            game.actions.clearQueue();
            game.enemies.clearQueue();
            game.entityManager.reset();
            game.controller.setEnabled(false);
            game.stats.setActive(false);
            game.camera.setEnabled(false);
            game.tutorial.setEnabled(false);
            game.hud.setMode(GameState.IDLE);
            Entity.target = null;
        }
        self.result.setVisible(false);
        self.comic.setVisible(false);
        self.transition.setActive(false);
        frozen = false;
        won = false;
        failed = false;
        GameState.setBusy(false);
        // phase is MENU afterwards, and the caller chooses which screen or level follows.
        phase = MENU;
    }
}
