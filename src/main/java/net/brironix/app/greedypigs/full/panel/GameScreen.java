/*
 * Runs the game's menu screens as a per-frame state machine: setState lays out hit rectangles and
 * carousels for a screen index (-1 loading, 0 main menu, 1 page carousel, 2 stage and level
 * selection, 3 a single image with a back button) and records that index. update then draws the
 * current screen each frame and turns taps from game.input into state changes or game actions. The
 * rects built in setState are reused by update, renderPages and renderSelection for both sprite
 * placement and hit tests, so setState must run for a state before that state is drawn. On the
 * selection screen, boolean flags layer help, score, choice and pause overlays; the static
 * helpers, hideHelp and openStartPanel set these flags. While any overlay or dialog is open,
 * carousel drags and the screen's own buttons are ignored.
 */
package net.brironix.app.greedypigs.full.panel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.Uri;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.GameConfig;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.graphics.Painter;
import net.brironix.app.greedypigs.full.graphics.Frame;
import net.brironix.app.greedypigs.full.input.Gesture;
import net.brironix.app.greedypigs.full.input.TouchState;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;
import net.brironix.app.greedypigs.full.renderer.StageList;
import net.brironix.app.greedypigs.full.style.Colors;
import net.brironix.app.ui.list.Carousel;

public final class GameScreen extends Entity {

    public static int tick = 0;
    /**
     * Static, so it is shared by every instance. update's loading branch sets it once the game
     * asset group is loaded, and setState(-1) clears it again.
     */
    public static boolean loadingDone;

    /**
     * Holds the buttons for state 1. setState only rebuilds it when arriving from the main menu,
     * so coming back from state 2 keeps the page the user was on.
     */
    public Carousel menuItems;
    /**
     * stageItems is driven when GameRenderer.currentWorld is 0 and levelItems when it is 1; both
     * are cleared and refilled on every setState(2).
     */
    public Carousel stageItems;
    public Carousel levelItems;

    /**
     * Counts loading-screen frames only while the renderer's load state reads not loaded. Once it
     * passes 40 (the 41st counted frame), the game assets are loaded.
     */
    private int waitFrames = 0;
    /**
     * Starts at 0 even though setState has not run, so every rect is zero-sized until setState
     * lays the screen out.
     */
    private int state = 0;    /* current screen, -1 while loading */
    /**
     * When false, update returns before setting bounds, drawing anything or touching music.
     */
    private boolean active;

    /**
     * Main-menu quit/resume panel, opened by the back gesture. While it is open, the menu's own
     * buttons are neither drawn as pressed nor tested for taps.
     */
    private boolean panelOpen;
    /**
     * True only when the menu is entered from the loading screen. It gates the intro sequence, in
     * which animPhase steps through 0 to 3.
     */
    private boolean animating;
    /**
     * In phases 0 and 1 this holds a pixel offset that grows by 8 each frame. In phases 2 and 3 it
     * holds a scale factor that moves by 0.1 each frame. It counts frames, not deltaT, so the
     * intro runs faster on faster devices.
     */
    private float animTimer;
    private int animPhase;
    /**
     * Ten slots whose meaning depends on the state: slot 0 is the title in state 0 and the back
     * button in states 1 to 3. Slots 0 to 7 are the only ones setState assigns.
     */
    private RectF[] buttonRects;
    /**
     * quitButton and resumeButton serve both the main-menu panel and the pause confirm box;
     * setState(0) and setState(2) each place them differently.
     */
    private RectF quitButton;
    private RectF resumeButton;
    /**
     * startButton and loadButton belong to the pause panel, retryButton and nextButton to the
     * choice panel. All are set in setState(2).
     */
    private RectF startButton;
    private RectF retryButton;
    private RectF nextButton;
    private RectF loadButton;

    /**
     * renderSelection tests the overlay flags in the order help, score, choice, pause. Only the
     * first true one is drawn and handled, even when several are set.
     */
    boolean showingPause;
    /**
     * A sub-state of the pause overlay. It swaps the start/load panel for the quit/resume box and
     * only has an effect while showingPause is true.
     */
    private boolean confirmOpen;
    boolean showingScore;
    boolean levelSelectOpen;
    private boolean showingHelp;


    /**
     * The object starts active in state 0 with zero-sized rects. A caller must call setState
     * before the first useful frame.
     */
    public GameScreen() {
        load();
        active = true;
    }

    public final void setActive(boolean on) {
        active = on;
    }

    @Override
    public final void load() {
        // Allocates fresh carousels and rects. Calling load again drops all carousel items and
        // layouts, so setState has to run again afterwards.
        menuItems = new Carousel();
        stageItems = new Carousel();
        levelItems = new Carousel();
        buttonRects = new RectF[10];
        for (int i = 0; i < buttonRects.length; ++i) {
            buttonRects[i] = new RectF();
        }
        quitButton = new RectF();
        resumeButton = new RectF();
        startButton = new RectF();
        loadButton = new RectF();
        retryButton = new RectF();
        nextButton = new RectF();
    }
    /* init */

    /* Goes to a given state.
       Loads state related textures and resets flags.
       At the end of the switch the state is changed.
    */
    public final void setState(int s) {

        Frame[] f;

        // Every rect below is computed in the unflagged viewport. Case 2 switches to the flagged
        // viewport only briefly, for the retry and next buttons.
        viewport.updateViewport(Screen.width, Screen.height, false);

        switch (s) {

            case -1 /* Loading screen */ :
                // The loading screen and the menu background both use sheet 71, which is loaded
                // from menuAssets here.
                game.sprites.loadSheet(71, game.menuAssets);
                // Resetting both values makes the loading branch wait its full frame count again
                // on every entry.
                waitFrames = 0;
                loadingDone = false;
                break;

            case 0 /* Main menu */ :

                /* Reset values */

                if (state == -1) {
                    animating = true;
                    animPhase = 0;
                    animTimer = 0.0F;
                } else {
                    game.sprites.loadSheet(71, game.menuAssets);
                }

                f = game.sprites.getFrames();

            /* Option buttons */
                final float infoW = f[8].frames[14].width * viewport.pixelScale;
                final float infoH = f[8].frames[14].height * viewport.pixelScale;
                buttonRects[1].set(viewport.viewLeft, viewport.viewTop,
                        infoW + viewport.viewLeft, infoH + viewport.viewTop);

                final float musicW = f[8].frames[0].width * viewport.pixelScale;
                final float musicH = f[8].frames[0].height * viewport.pixelScale;
                buttonRects[2].set(viewport.viewRight - musicW, viewport.viewTop,
                        viewport.viewRight, musicH + viewport.viewTop);

            /* Title */
                final float titleW = f[1].frames[0].width * viewport.pixelScale;
                final float titleH = f[1].frames[0].height * viewport.pixelScale;
                // The title's top normally aligns with the vertical centre of slot 1. For a view
                // of 480 by 800 the ratio is 0.6, so the offset stays. At 600 by 800 the ratio is
                // 0.75 and the title sits at y 0 instead; the check uses 0, not viewTop.
                float yOffset = buttonRects[1].centerY();
                if (viewport.viewWidth / viewport.viewHeight >= 0.75F) {
                    yOffset = 0.0F;
                }
                buttonRects[0].set(viewport.centerX - titleW / 2.0F, yOffset,
                        titleW / 2.0F + viewport.centerX, titleH + yOffset);

            /* More button */
                final float moreW = f[8].frames[20].width * viewport.pixelScale;
                final float moreH = f[8].frames[20].height * viewport.pixelScale;
                // The more button is stacked directly under slot 1 at the left edge, so its top is
                // slot 1's bottom.
                buttonRects[3].set(viewport.viewLeft, buttonRects[1].bottom,
                        moreW + viewport.viewLeft, moreH + buttonRects[1].bottom);

                // The quit panel is always closed on entry, including after returning from another
                // state.
                panelOpen = false;

                /* Panel buttons */

                final float panelW = f[27].frames[0].width * viewport.pixelScale;
                final float panelH = f[27].frames[0].height * viewport.pixelScale;

                final float buttonW = f[5].frames[0].width * viewport.pixelScale;
                final float buttonH = f[5].frames[0].height * viewport.pixelScale;

                // Quit hugs the panel's left edge and resume its right edge, both one button
                // height below the panel top. With centerY 400, panelH 300 and buttonH 50, both
                // span y 300 to 350.
                quitButton.set(
                        viewport.centerX - panelW / 2.0F,
                        viewport.centerY - panelH / 2.0F + buttonH,
                        viewport.centerX - panelW / 2.0F + buttonW,
                        viewport.centerY - panelH / 2.0F + buttonH * 2.0F);
                resumeButton.set(
                        viewport.centerX + panelW / 2.0F - buttonW,
                        viewport.centerY - panelH / 2.0F + buttonH,
                        panelW / 2.0F + viewport.centerX,
                        buttonH * 2.0F + (viewport.centerY - panelH / 2.0F));

                break;


            case 1 :

                /* Reset values */

                game.menuAssets.unload();

            /* Buttons */
                f = game.sprites.getFrames();
                final float pagesBackW = f[8].frames[4].width * viewport.pixelScale;
                final float pagesBackH = f[8].frames[4].height * viewport.pixelScale;
                buttonRects[0].set(viewport.viewRight - pagesBackW, viewport.viewTop,
                        viewport.viewRight, pagesBackH + viewport.viewTop);

                // The page carousel is only rebuilt when coming from the menu. Arriving from state
                // 2 keeps its items and current index.
                if (state == 0) {
                    Carousel il = menuItems;
                    il.items.clear();
                    il.setWidth(viewport.viewWidth);
                    il.reset();
                    il.index = 0;
                    il.setIndex(0);
                    // Page snapping runs at 50, half the level carousel's 100.
                    il.snapSpeed = 50.0F;
                    final float pigW = game.sprites.getFrames()[2].frames[6].width * viewport.pixelScale;
                    final float pigH = game.sprites.getFrames()[2].frames[6].height * viewport.pixelScale;
                    // Five buttons of identical size, each given this screen. Page dots in
                    // renderPages are counted from this item list.
                    il.add(new ActionButton(this, pigW, pigH));
                    il.add(new ActionButton(this, pigW, pigH));
                    il.add(new ActionButton(this, pigW, pigH));
                    il.add(new ActionButton(this, pigW, pigH));
                    il.add(new ActionButton(this, pigW, pigH));
                    // The carousel is centred horizontally at half the view height.
                    il.setPosition(viewport.centerX, viewport.viewHeight / 2.0F);
                }

                break;


            case 2 /* Stage and level selection */ :

                // Every entry to the selection screen closes all overlays and returns to world 0.
                // Returning here therefore always shows the stage carousel with nothing on top.
                showingScore = false;
                showingHelp = false;
                showingPause = false;
                levelSelectOpen = false;
                confirmOpen = false;
                GameRenderer.currentWorld = 0;

                /* Buttons */

                f = game.sprites.getFrames();
                final float gridBackW = f[8].frames[4].width * viewport.pixelScale;
                final float gridBackH = f[8].frames[4].height * viewport.pixelScale;
                buttonRects[0].set(viewport.viewRight - gridBackW, viewport.viewTop,
                        viewport.viewRight, gridBackH + viewport.viewTop);

                final float btn2W = f[8].frames[18].width * viewport.pixelScale;
                final float btn2H = f[8].frames[18].height * viewport.pixelScale;
                buttonRects[1].set(viewport.viewLeft, viewport.viewTop,
                        btn2W + viewport.viewLeft, btn2H + viewport.viewTop);

                final float musW = f[8].frames[2].width * viewport.pixelScale;
                final float musH = f[8].frames[2].height * viewport.pixelScale;
                // Slot 2 is centred on one third of viewWidth measured from 0, not from viewLeft.
                buttonRects[2].set(viewport.viewWidth / 3.0F - musW / 2.0F, viewport.viewTop,
                        musW / 2.0F + viewport.viewWidth / 3.0F, musH + viewport.viewTop);

                final float cupW = f[8].frames[25].width * viewport.pixelScale;
                final float cupH = f[8].frames[25].height * viewport.pixelScale;
                buttonRects[3].set(viewport.centerX - cupW / 2.0F, viewport.viewTop,
                        cupW / 2.0F + viewport.centerX, cupH + viewport.viewTop);

                float helpW = f[3].frames[0].width * viewport.pixelScale;
                float helpH = f[3].frames[0].height * viewport.pixelScale;
                float exitW = f[3].frames[1].width * viewport.pixelScale;
                float exitH = f[3].frames[1].height * viewport.pixelScale;

                // Slot 6 is the full help image centred on screen, and slot 7 (the close button)
                // sits directly on top of it. With centerY 400, helpH 300 and closeH 40, slot 7
                // spans y 210 to 250.
                buttonRects[6].set(viewport.centerX - helpW / 2.0F, viewport.centerY - helpH / 2.0F,
                        helpW / 2.0F + viewport.centerX, viewport.centerY + helpH / 2.0F);

                float closeW = f[6].frames[0].width * viewport.pixelScale;
                float closeH = f[6].frames[0].height * viewport.pixelScale;
                buttonRects[7].set(
                        viewport.centerX - closeW / 2.0F,
                        viewport.centerY - helpH / 2.0F - closeH,
                        closeW / 2.0F + viewport.centerX,
                        viewport.centerY - helpH / 2.0F);

            /* Mode toggle buttons */
                final float playW = f[1].frames[2].width * viewport.pixelScale;
                final float playH = f[1].frames[2].height * viewport.pixelScale;
                float yOffset1 = 0.0F;
                // On screens at most 480 high, the toggle is lifted by 20 scaled units. With
                // viewHeight 800, playH 60 and no lift, slot 4 spans y 163.3 to 223.3. The trophy
                // (slot 5) always ends exactly at viewHeight/6, here 133.3.
                if (Screen.height <= 480) {
                    yOffset1 = 20.0F * viewport.pixelScale;
                }
                buttonRects[4].set(
                        viewport.centerX - playW / 2.0F,
                        viewport.viewHeight / 6.0F + playH / 2.0F - yOffset1,
                        playW / 2.0F + viewport.centerX,
                        playH / 2.0F + (viewport.viewHeight / 6.0F + playH) - yOffset1);

                final float trophyW = f[1].frames[4].width * viewport.pixelScale;
                final float trophyH = f[1].frames[4].height * viewport.pixelScale;

                buttonRects[5].set(viewport.centerX - trophyW / 2.0F, viewport.viewHeight / 6.0F - trophyH,
                        trophyW / 2.0F + viewport.centerX, viewport.viewHeight / 6.0F);

                /* Pause panel buttons */

                final float wheelW = f[37].frames[1].width * viewport.pixelScale;
                final float wheelH = f[37].frames[1].height * viewport.pixelScale;
                // The start rect is centred one wheel height below the view centre, and the load
                // rect one wheel height above it. With centerY 400 and wheelH 80 they span y 440
                // to 520 and y 280 to 360.
                startButton.set(viewport.centerX - wheelW / 2.0F, viewport.centerY + wheelH - wheelH / 2.0F,
                        viewport.centerX + wheelW / 2.0F, viewport.centerY + wheelH + wheelH / 2.0F);

                loadButton.set(viewport.centerX - wheelW / 2.0F, viewport.centerY - wheelH - wheelH / 2.0F,
                        wheelW / 2.0F + viewport.centerX, wheelH / 2.0F + (viewport.centerY - wheelH));

            /* Choice panel buttons */
                float choicePanelW = f[40].frames[0].width * viewport.pixelScale;
                float choicePanelH = f[40].frames[0].height * viewport.pixelScale;
                float c4W = f[40].frames[3].width * viewport.pixelScale;
                float c4H = f[40].frames[3].height * viewport.pixelScale;

                // Retry and next are laid out in the flagged viewport, which renderSelection also
                // switches to before drawing the choice panel. With c4H 50 at scale 1, retry is
                // centred at centerY+60 and next at centerY-40.
                viewport.updateViewport(Screen.width, Screen.height, true);
                retryButton.set(
                        viewport.centerX - c4W / 2.0F,
                        viewport.centerY - c4H / 2.0F + 60.0F * viewport.pixelScale,
                        viewport.centerX + c4W / 2.0F,
                        viewport.centerY + c4H / 2.0F + 60.0F * viewport.pixelScale
                );

                nextButton.set(
                        viewport.centerX - c4W / 2.0F,
                        viewport.centerY - c4H * 2.0F - c4H / 2.0F + 60.0F * viewport.pixelScale,
                        c4W / 2.0F + viewport.centerX,
                        c4H / 2.0F + (viewport.centerY - c4H * 2.0F) + 60.0F * viewport.pixelScale
                );

                // Restores the unflagged viewport so the remaining rects, and the viewport left
                // after setState, match the state at entry.
                viewport.updateViewport(Screen.width, Screen.height, false);

                float optPanelW = f[36].frames[0].width * viewport.pixelScale;
                float optPanelH = f[36].frames[0].height * viewport.pixelScale;
                float yesW = f[5].frames[0].width * viewport.pixelScale;
                float yesH = f[5].frames[0].height * viewport.pixelScale;

                // Quit sits left of the quarter-width line and resume right of it; both end a
                // quarter panel height above centre. With optPanelW 400 and yesW 80, quit spans x
                // centerX-180 to -100 and resume +100 to +180.
                quitButton.set(
                        viewport.centerX - optPanelW / 4.0F - yesW,
                        viewport.centerY - optPanelH / 4.0F - yesH,
                        viewport.centerX - optPanelW / 4.0F,
                        viewport.centerY - optPanelH / 4.0F
                );

                resumeButton.set(
                        viewport.centerX + optPanelW / 4.0F,
                        viewport.centerY - optPanelH / 4.0F - yesH,
                        optPanelW / 4.0F + viewport.centerX + yesW,
                        viewport.centerY - optPanelH / 4.0F
                );


            /* Stage carousel */
                float numStarW = f[2].frames[0].width * viewport.pixelScale;
                float numStarH = f[2].frames[0].height * viewport.pixelScale;
                // The grid background is 80% of view width with a 3:2 ratio; a 480-wide view gives
                // 384 by 256.
                float bgW = viewport.viewWidth * 4.0F / 5.0F;
                float bgH = bgW * 2.0F / 3.0F;

                StageList.setCount(25);
                stageItems.items.clear();
                stageItems.setWidth(viewport.viewWidth);
                stageItems.reset();
                stageItems.index = 0;
                stageItems.setIndex(0);
                stageItems.snapSpeed = 50.0F;

                // While each carousel holds only the one item added here, the size>1 guard in
                // renderSelection keeps it from dragging, and neither arrow is drawn.
                GridButton vs = new GridButton(
                        this,
                        bgW, bgH,
                        numStarW, numStarH
                );

                stageItems.add(vs);
                stageItems.setPosition(viewport.centerX, viewport.viewHeight * 11.0F / 20.0F);

            /* Level carousel */
                levelItems.items.clear();
                levelItems.setWidth(viewport.viewWidth);
                levelItems.reset();
                levelItems.index = 0;
                levelItems.setIndex(0);
                // The level carousel snaps twice as fast as the stage carousel.
                levelItems.snapSpeed = 100.0F;

                GridButton s3 = new GridButton(
                        this,
                        bgW, bgH,
                        numStarW, numStarH
                );

                levelItems.add(s3);
                // Both carousels sit at 11/20 of view height. renderSelection positions the level
                // arrows from stageItems.centerY, which gives the same y.
                levelItems.setPosition(viewport.centerX, viewport.viewHeight * 11.0F / 20.0F);
                break;


            case 3 :
                /* Reset values */

                f = game.sprites.getFrames();
                final float infoBackW = f[8].frames[4].width * viewport.pixelScale;
                final float infoBackH = f[8].frames[4].height * viewport.pixelScale;
                // State 3 only needs the back button, with the same size and anchor as in states 1
                // and 2.
                buttonRects[0].set(viewport.viewRight - infoBackW, viewport.viewTop,
                        viewport.viewRight, infoBackH + viewport.viewTop);

                break;

            default:
                break;
        }

        // The state is assigned last so the cases above can still compare against the previous
        // state, as cases 0 and 1 do.
        state = s;
        return;
    }
    /* setState */


    @Override
    public final void update(final float deltaT, Entity parent) {

        if (!active) return;

        // Bounds and the batch are set before the switch, so every state's drawing in this frame
        // goes into one batch.
        Painter.setBounds(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
        Painter.beginBatch(9001);


        switch (state) {

            case -1:

        /* Loading */

                Painter.drawFrame(71, 0, viewport.centerX, viewport.viewTop, 33, viewport.pixelScale);
                Painter.drawFrame(71, 1, viewport.centerX, viewport.viewTop, 33, viewport.pixelScale);

                if (!loadingDone) {

                    // Frames are only counted while the load state reads not loaded. After more
                    // than 40, the game asset group is loaded and the flag is marked.
                    if (!GP.renderer.loadState().loaded) ++waitFrames;
                    if (waitFrames > 40) {

                        game.sprites.loadGroup(game.gameAssets);
                        GP.renderer.loadState().loaded = true;
                        loadingDone = true;
                    }
                } else {

                    // Once loading is done, the move to the main menu happens only when the load
                    // state reads not loaded again.
                    if (!GP.renderer.loadState().loaded) {
                        GameRenderer.showScreen(0);
                    }
                }

                break;


            case 0:

         /* Main menu */

                TouchState touch = game.input.getTouch();
                Music music = game.music;

                Painter.drawFrame(71, 0, viewport.centerX, viewport.viewTop, 33, viewport.pixelScale);

            /* Animation */
                if (animating) {

                    // Phase 0 slides frame 1 upward by 8 units a frame until the offset reaches
                    // 44*pixelScale. At scale 2 that is 88 units, reached after 11 frames. The
                    // frame is then drawn at the clamped offset and phase 1 starts at 0.
                    if (animPhase == 0) {
                        if (!(animTimer < 44.0F * viewport.pixelScale)) {
                            animTimer = 44.0F * viewport.pixelScale;
                            Painter.drawFrame(71, 1,
                                    viewport.centerX, viewport.viewTop - animTimer,
                                    33, viewport.pixelScale);
                            animPhase = 1;
                            animTimer = 0.0F;
                        } else {
                            Painter.drawFrame(71, 1,
                                    viewport.centerX, viewport.viewTop - animTimer,
                                    33, viewport.pixelScale);
                            animTimer += 8.0F;
                        }
                    } else if (animPhase == 1) {
                        // Phase 1 drops the title from the view top by 8 a frame until it reaches
                        // buttonRects[0].bottom, then draws it once more at that position. Frame 1
                        // of sheet 71 is no longer drawn from here on.
                        if (!(animTimer < buttonRects[0].bottom)) {
                            animTimer = buttonRects[0].bottom;
                            Painter.drawFrame(1, 0,
                                    viewport.centerX, animTimer + viewport.viewTop,
                                    17, viewport.pixelScale);
                            animPhase = 2;
                            animTimer = 0.0F;
                        } else {
                            Painter.drawFrame(1, 0,
                                    viewport.centerX, animTimer + viewport.viewTop,
                                    17, viewport.pixelScale);
                            animTimer += 8.0F;
                        }
                    } else if (animPhase == 2) {
                        // Phase 2 draws the title in its final rect and grows the three corner
                        // buttons from scale 0 by 0.1 a frame, overshooting to 1.2 in about 12
                        // frames.
                        Painter.drawFrameIn(1, 0, buttonRects[0]);
                        if (!(animTimer < 1.2f)) {
                            animTimer = 1.2f;
                            Painter.drawFrame(8, 14,
                                    buttonRects[1].centerX(), buttonRects[1].centerY(),
                                    3, viewport.pixelScale * animTimer);
                            if (music.isOn())
                                Painter.drawFrame(8, 0,
                                        buttonRects[2].centerX(), buttonRects[2].centerY(),
                                        3, viewport.pixelScale * animTimer);
                            else
                                Painter.drawFrame(8, 6,
                                        buttonRects[2].centerX(), buttonRects[2].centerY(),
                                        3, viewport.pixelScale * animTimer);
                            Painter.drawFrame(8, 20,
                                    buttonRects[3].centerX(), buttonRects[3].centerY(),
                                    3, viewport.pixelScale * animTimer);
                            animPhase = 3;
                        } else {
                            Painter.drawFrame(8, 14,
                                    buttonRects[1].centerX(), buttonRects[1].centerY(),
                                    3, viewport.pixelScale * animTimer);
                            if (music.isOn())
                                Painter.drawFrame(8, 0,
                                        buttonRects[2].centerX(), buttonRects[2].centerY(),
                                        3, viewport.pixelScale * animTimer);
                            else
                                Painter.drawFrame(8, 6,
                                        buttonRects[2].centerX(), buttonRects[2].centerY(),
                                        3, viewport.pixelScale * animTimer);
                            Painter.drawFrame(8, 20,
                                    buttonRects[3].centerX(), buttonRects[3].centerY(),
                                    3, viewport.pixelScale * animTimer);
                            animTimer += 0.1f;
                        }
                    } else if (animPhase == 3) {
                        Painter.drawFrameIn(1, 0, buttonRects[0]);
                        // Phase 3 shrinks the buttons back from 1.2 by 0.1 a frame until the scale
                        // is no longer above 1. It then clamps the scale to 1 and ends the intro,
                        // so taps only work after the settle.
                        if (!(animTimer > 1)) {
                            animTimer = 1;
                            Painter.drawFrame(8, 14,
                                    buttonRects[1].centerX(), buttonRects[1].centerY(),
                                    3, viewport.pixelScale * animTimer);
                            if (music.isOn())
                                Painter.drawFrame(8, 0,
                                        buttonRects[2].centerX(), buttonRects[2].centerY(),
                                        3, viewport.pixelScale * animTimer);
                            else
                                Painter.drawFrame(8, 6,
                                       buttonRects[2].centerX(), buttonRects[2].centerY(),
                                        3, viewport.pixelScale * animTimer);
                            Painter.drawFrame(8, 20,
                                    buttonRects[3].centerX(), buttonRects[3].centerY(),
                                    3, viewport.pixelScale * animTimer);
                            animating = false;
                        } else {
                            Painter.drawFrame(8, 14,
                                    buttonRects[1].centerX(), buttonRects[1].centerY(),
                                    3, viewport.pixelScale * animTimer);
                            if (music.isOn())
                                Painter.drawFrame(8, 0,
                                        buttonRects[2].centerX(), buttonRects[2].centerY(),
                                        3, viewport.pixelScale * animTimer);
                            else
                                Painter.drawFrame(8, 6,
                                        buttonRects[2].centerX(), buttonRects[2].centerY(),
                                        3, viewport.pixelScale * animTimer);
                            Painter.drawFrame(8, 20,
                                    buttonRects[3].centerX(), buttonRects[3].centerY(),
                                    3, viewport.pixelScale * animTimer);
                            animTimer -= 0.1f;
                        }
                    }
                } else {

                    // While the panel is open, the menu is drawn unpressed under a dimming
                    // overlay, and only the two panel buttons react.
                    if (panelOpen) {

                        Painter.drawFrameIn(1, 0, buttonRects[0]);
                        Painter.drawFrameIn(8, 14, buttonRects[1]);
                        if (music.isOn()) {
                            Painter.drawFrameIn(8, 0, buttonRects[2]);
                        } else {
                            Painter.drawFrameIn(8, 6, buttonRects[2]);
                        }
                        Painter.drawFrameIn(8, 20, buttonRects[3]);
                        Painter.fillAlphaArea(viewport.viewLeft, viewport.viewTop, viewport.viewRight,
                                viewport.viewBottom, Colors.OVERLAY);
                        Painter.drawFrame(27, 0, viewport.centerX, viewport.centerY, 3, viewport.pixelScale);

                        // Each button's pressed look is the next frame index of the same sheet: 1
                        // after 0, 3 after 2.
                        if (touch.isDown(quitButton)) {
                            Painter.drawFrameIn(5, 1, quitButton);
                        } else {
                            Painter.drawFrameIn(5, 0, quitButton);
                        }
                        if (touch.isDown(resumeButton)) {
                            Painter.drawFrameIn(5, 3, resumeButton);
                        } else {
                            Painter.drawFrameIn(5, 2, resumeButton);
                        }

                        // Quit finishes the activity; resume only closes the panel and leaves the
                        // menu as it was.
                        if (touch.isTapped(quitButton)) {
                            GP.activity.finish();
                        } else if (touch.isTapped(resumeButton)) {
                            panelOpen = false;
                        }
                    } else {
                        // Pressed variants are again the following frame index: 1 after 0, 15
                        // after 14, 21 after 20.
                        if (touch.isDown(buttonRects[0])) {
                            Painter.drawFrameIn(1, 1, buttonRects[0]);
                        } else {
                            Painter.drawFrameIn(1, 0, buttonRects[0]);
                        }

                        if (touch.isDown(buttonRects[1])) {
                            Painter.drawFrameIn(8, 15, buttonRects[1]);
                        } else {
                            Painter.drawFrameIn(8, 14, buttonRects[1]);
                        }

                        // The music button shows one of two frame pairs depending on the current
                        // setting, each with its own pressed frame.
                        if (touch.isDown(buttonRects[2])) {
                            if (music.isOn()) {

                                Painter.drawFrameIn(8, 1, buttonRects[2]);
                            } else {

                                Painter.drawFrameIn(8, 7, buttonRects[2]);
                            }
                        } else if (music.isOn()) {

                            Painter.drawFrameIn(8, 0, buttonRects[2]);
                        } else {

                            Painter.drawFrameIn(8, 6, buttonRects[2]);
                        }

                        if (touch.isDown(buttonRects[3])) {
                            Painter.drawFrameIn(8, 21, buttonRects[3]);
                        } else {
                            Painter.drawFrameIn(8, 20, buttonRects[3]);
                        }

                        // Turning music off stops it at once. Turning it on only starts playback
                        // when the game is not paused, interrupted or suspended, the same gate
                        // used at the end of update.
                        if (touch.isTapped(buttonRects[2])) {
                            if (music.isOn()) {
                                music.setOn(false);
                                Music.stop();
                            } else {
                                music.setOn(true);

                                if (!GP.paused && !GameRenderer.interrupted && !GameRenderer.suspended) {
                                    Music.play();
                                }
                            }
                        }

                        // Opens a store search through ACTION_VIEW. Any exception, such as no
                        // activity able to handle the link, is printed and the menu stays as it
                        // is.
                        if (touch.isTapped(buttonRects[3])) {
                            try {
                                Uri uri = Uri.parse("market://search?q=pub:\"Example Games\"");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                GP.activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Taps are read after drawing, so a state change takes effect next frame.
                        // The title rect leads to state 1 and slot 1 leads to state 3.
                        if (touch.isTapped(buttonRects[0])) {
                            setState(1);
                        }

                        if (touch.isTapped(buttonRects[1])) {
                            setState(3);
                        }

                        // Back on the main menu opens the quit/resume panel instead of leaving
                        // straight away.
                        if (game.input.gesture().backPressed()) {
                            panelOpen = true;
                        }
                    }
                }

                break;


            case 1:

                renderPages();
                break;


            case 2:

                renderSelection();
                break;


            case 3:

                TouchState t = game.input.getTouch();
                Gesture g = game.input.gesture();

                // State 3 is a fixed picture: a background at the top and frame 6 of sheet 1
                // centred.
                Painter.drawFrame(0, 0,
                        viewport.centerX, viewport.viewTop,
                        33, viewport.pixelScale);

                Painter.drawFrame(1, 6,
                        viewport.centerX, viewport.centerY,
                        3, viewport.pixelScale);

                /* Back button */
                if (t.isDown(buttonRects[0])) {
                    Painter.drawFrameIn(8, 5, buttonRects[0]);
                } else {
                    Painter.drawFrameIn(8, 4, buttonRects[0]);
                }

                // A tap or back returns to the menu. Because the previous state is not -1,
                // setState(0) reloads the menu sheet and skips the intro.
                if (t.isTapped(buttonRects[0]) || g.backPressed()) {
                    setState(0);
                }

                break;

            default:
                break;
        }

        // Runs every active frame, so Music.play and Music.refresh are called repeatedly while
        // music is on and the game is not paused, interrupted or suspended.
        if (game.music.isOn()) {

            if (!GP.paused && !GameRenderer.interrupted && !GameRenderer.suspended) {

                Music.play();
                Music.refresh();
            }
        }

        return;
    }
    /* render */


    /* Screen 1: a carousel of pig pages with page dots */
    private void renderPages() {

        TouchState t = game.input.getTouch();
        Gesture g = game.input.gesture();
        Frame[] f = game.sprites.getFrames();

        // The whole unflagged view is clipped and cleared first, then the flagged viewport is used
        // for everything else. The viewport is left flagged when the method returns, and setState
        // resets it at its start.
        viewport.updateViewport(Screen.width, Screen.height, false);
        Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
        Painter.fill(0, viewport.viewLeft, viewport.viewRight, viewport.viewTop, viewport.viewBottom);
        viewport.updateViewport(Screen.width, Screen.height, true);
        Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);

        /* Background */

        Painter.drawFrame(9, 1, viewport.centerX, viewport.viewHeight * 9.0F / 10.0F,
                3, viewport.pixelScale);

        /* Back button */
        if (t.isDown(buttonRects[0])) {
            Painter.drawFrameIn(8, 5, buttonRects[0]);
        } else {
            Painter.drawFrameIn(8, 4, buttonRects[0]);
        }

        /* Page carousel */

        if (t.isDragging()) {
            menuItems.drag(t.current.x - t.start.x);
            menuItems.dragged = true;
        } else if (!t.isTouching()) {
            menuItems.settle();
        }
        menuItems.update();

        /* Page dots */

        int n = menuItems.items.size();
        // Dots are spaced 1.5 dot widths apart and centred. With 5 items, a dot width of 10 and
        // scale 2, the gap is 30 and the dots fall at centerX-60 to centerX+60.
        final float lvlgap1 = f[2].frames[4].width * viewport.pixelScale * 1.5F;

        final float lvlx =
                viewport.centerX -
                        (n - 1) * lvlgap1 / 2.0F;

        for (int ix = 0; ix < n; ++ix) {
            // The dot matching the carousel's current index uses frame 4; all others use frame 5.
            if (ix == menuItems.index) {
                Painter.drawFrame(2, 4,
                        lvlx + ix * lvlgap1, viewport.viewHeight / 6.0F,
                        3, viewport.pixelScale);
            } else {
                Painter.drawFrame(2, 5,
                        lvlx + ix * lvlgap1, viewport.viewHeight / 6.0F,
                        3, viewport.pixelScale);
            }
        }

        /* Input */

        if (t.isTapped(buttonRects[0]) || g.backPressed()) {
            if (!menuItems.isMoving()) setState(0);
        } else if (t.isReleased() && (!menuItems.isMoving())) {

            menuItems.tap(t.release.x, t.release.y);
        }
    }


    /* Screen 2: stage and level carousels with their panels */
    private void renderSelection() {

        // Draws the state 2 screen each frame: carousels, mode toggle, buttons, then at most one
        // overlay on top.
        TouchState t = game.input.getTouch();
        Gesture g = game.input.gesture();

        // The same clear-then-switch sequence as in renderPages. Each overlay below repeats the
        // switch so its dimming covers the unflagged view.
        viewport.updateViewport(Screen.width, Screen.height, false);
        Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
        Painter.fill(0, viewport.viewLeft, viewport.viewRight, viewport.viewTop, viewport.viewBottom);
        viewport.updateViewport(Screen.width, Screen.height, true);
        Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);

        /* Background */

        Painter.drawFrame(9, 0, viewport.centerX, viewport.viewHeight * 9.0F / 10.0F,
                3, viewport.pixelScale);

        /* Carousels */
        if (GameRenderer.currentWorld == 0) {
            // Dragging needs more than one item and no open dialog or overlay. The carousel still
            // updates every frame so it can finish a snap.
            if (stageItems.items.size() > 1
                    && !game.dialog.isOpen()
                    && !showingScore
                    && !showingPause
                    && !showingHelp
                    && !levelSelectOpen) {
                if (t.isDragging()) {
                    stageItems.drag(t.current.x - t.start.x);
                    stageItems.dragged = true;
                } else if (!t.isTouching()) {
                    stageItems.settle();
                }
            }
            stageItems.update();

            // Arrows appear only when the carousel has come to rest (index equals targetIndex):
            // left if not on the first item, right if not on the last. They sit at 1/12 and 11/12
            // of view width.
            if (stageItems.index == stageItems.targetIndex) {
                if (stageItems.index > 0) {
                    Painter.drawFrame(2, 8,
                            viewport.viewWidth / 12.0F, stageItems.centerY,
                            3, viewport.pixelScale);
                }
                if (stageItems.index < stageItems.items.size() - 1) {
                    Painter.drawFrame(2, 7,
                            viewport.viewWidth * 11.0F / 12.0F, stageItems.centerY,
                            3, viewport.pixelScale);
                }
            }
        } else if (GameRenderer.currentWorld == 1) {
            if (levelItems.items.size() > 1
                    && !game.dialog.isOpen()
                    && !showingScore
                    && !showingPause
                    && !showingHelp
                    && !levelSelectOpen) {
                if (t.isDragging()) {
                    levelItems.drag(t.current.x - t.start.x);
                    levelItems.dragged = true;
                } else if (!t.isTouching()) {
                    levelItems.settle();
                }
            }
            levelItems.update();

            if (levelItems.index == levelItems.targetIndex) {
                if (levelItems.index > 0) {
                    Painter.drawFrame(2, 8,
                            viewport.viewWidth / 12.0F, stageItems.centerY,
                            3, viewport.pixelScale);
                }
                if (levelItems.index < levelItems.items.size() - 1) {
                    Painter.drawFrame(2, 7,
                            viewport.viewWidth * 11.0F / 12.0F, stageItems.centerY,
                            3, viewport.pixelScale);
                }
            }
        }

        /* Mode toggle button */
        if (GameRenderer.currentWorld == 0) {

            // In world 0, tapping slot 5 switches to world 1; in world 1, tapping slot 4 switches
            // back. Each switch waits until the carousel has stopped and no dialog or overlay is
            // open.
            Painter.drawFrameIn(1, 3, buttonRects[4]);
            Painter.drawFrameIn(1, 4, buttonRects[5]);

            if (t.isTapped(buttonRects[5]) && !showingScore &&
                    !showingPause && !showingHelp && !levelSelectOpen) {
                if (!stageItems.isMoving() && !game.dialog.isOpen()) {
                    GameRenderer.currentWorld = 1;
                }
            }
        } else if (GameRenderer.currentWorld == 1) {

            Painter.drawFrameIn(1, 2, buttonRects[4]);
            Painter.drawFrameIn(1, 5, buttonRects[5]);
            if (t.isTapped(buttonRects[4]) && !showingScore
                    && !showingPause && !showingHelp &&
                    !levelSelectOpen) {
                if (!levelItems.isMoving() && !game.dialog.isOpen()) {
                    GameRenderer.currentWorld = 0;
                }
            }
        }

        /* Back button */
        if (t.isDown(buttonRects[0]) && !game.dialog.isOpen()
                && !showingScore && !showingPause && !showingHelp
                && !levelSelectOpen) {
            Painter.drawFrameIn(8, 5, buttonRects[0]);
        } else {
            Painter.drawFrameIn(8, 4, buttonRects[0]);
        }

        // The else-if chain allows one action per frame. Back goes to state 1, not the main menu;
        // slot 1 ends the session; slot 3 opens help; any other release is forwarded to the
        // carousel as a tap.
        if (GameRenderer.currentWorld == 0 && !game.dialog.isOpen() && !showingScore &&
                !showingPause && !showingHelp && !levelSelectOpen) {
            if (t.isTapped(buttonRects[0]) || g.backPressed()) {
                if (!stageItems.isMoving()) setState(1);
            }

            else if (t.isTapped(buttonRects[1])) {
                if (!stageItems.isMoving()) {
                    // The session is marked not running and the save slot marked pending before
                    // save is called. Message 3 is then posted to GP.handler.
                    game.session.running = false;
                    game.saveSlot.pending = true;
                    game.saveSlot.save();
                    GP.handler.sendEmptyMessage(3);
                }
            }

            /* Help button */
            else if (t.isTapped(buttonRects[3])) {
                showingHelp = true;
            } else if (t.isReleased()) {
                stageItems.tap(t.release.x, t.release.y);
            }
        } else if (GameRenderer.currentWorld == 1 && !game.dialog.isOpen() && !showingScore
                && !showingPause && !showingHelp && !levelSelectOpen) {
            if (t.isTapped(buttonRects[0]) || g.backPressed()) {
                // The world 1 chain mirrors world 0 but gates on levelItems motion and forwards
                // taps to levelItems.
                if (!levelItems.isMoving()) setState(1);
            }

            else if (t.isTapped(buttonRects[1])) {
                if (!levelItems.isMoving()) {
                    game.session.running = false;
                    game.saveSlot.pending = true;
                    game.saveSlot.save();
                    GP.handler.sendEmptyMessage(3);
                }
            }

            /* Help button */
            else if (t.isTapped(buttonRects[3])) {
                showingHelp = true;
            } else if (t.isReleased()) {
                levelItems.tap(t.release.x, t.release.y);
            }
        }

        /* Top buttons */

        if (t.isDown(buttonRects[1]) && !game.dialog.isOpen() &&
                !showingScore && !showingPause && !showingHelp
                && !levelSelectOpen) {
            Painter.drawFrameIn(8, 19, buttonRects[1]);
        } else {
            Painter.drawFrameIn(8, 18, buttonRects[1]);
        }

        if (t.isDown(buttonRects[3]) && !game.dialog.isOpen() && !showingScore
                && !showingPause && !showingHelp && !levelSelectOpen) {
            Painter.drawFrameIn(8, 26, buttonRects[3]);
        } else {
            Painter.drawFrameIn(8, 25, buttonRects[3]);
        }

        /* Help screen */

        if (showingHelp) {
            viewport.updateViewport(Screen.width, Screen.height, false);
            Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
            Painter.fillAlphaArea(viewport.viewLeft, viewport.viewTop, viewport.viewRight,
                    viewport.viewBottom, Colors.OVERLAY);
            viewport.updateViewport(Screen.width, Screen.height, true);
            Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
            Painter.drawFrame(3, 0, viewport.centerX, viewport.centerY,
                    3, viewport.pixelScale);
            // The second help layer is drawn only when GameRenderer reports the level as not
            // locked.
            if (!GameRenderer.isLevelLocked()) {
                Painter.drawFrame(3, 1, viewport.centerX, viewport.centerY,
                        10, viewport.pixelScale);
            }
            if (t.isDown(buttonRects[7])) {
                Painter.drawFrameIn(6, 0, buttonRects[7]);
            } else {
                Painter.drawFrameIn(6, 1, buttonRects[7]);
            }

            // A tap on the help image goes through GameRenderer.closeHelp, while the close button
            // clears the flag directly. Slot 7 sits above the image, so the two rects do not
            // overlap.
            if (t.isTapped(buttonRects[6])) {
                GameRenderer.closeHelp();
            } else if (t.isTapped(buttonRects[7])) {
                showingHelp = false;
            }

        } else if (showingScore) {

            /* Score screen */

            viewport.updateViewport(Screen.width, Screen.height, false);
            Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
            Painter.fillAlphaArea(viewport.viewLeft, viewport.viewTop, viewport.viewRight,
                    viewport.viewBottom, Colors.OVERLAY);
            viewport.updateViewport(Screen.width, Screen.height, true);
            Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
            Painter.drawFrame(35, 0, viewport.centerX, viewport.centerY,
                    3, viewport.pixelScale);
            // The panel's size comes from sheet 35 frame 0 and places the star icon and the tap
            // area.
            float starW = game.sprites.get(35).frames[0].width * viewport.pixelScale;
            float starH = game.sprites.get(35).frames[0].height * viewport.pixelScale;
            Painter.drawFrame(2, 13,
                    viewport.centerX - starW / 6.0F,
                    viewport.centerY - starH / 4.0F,
                    3, viewport.pixelScale);
            // Adds up the stars of indices 0 to 5 for the current world and mode. The text is that
            // sum, "a", and the threshold for the current mode and slot.
            int num = 0;

            for (int ix = 0; ix < 6; ++ix) {
                num += game.levels.getStars(GameRenderer.currentWorld, GameRenderer.mode, ix);
            }

            Painter.drawText(20,
                    String.valueOf(num) + "a" + GameConfig.starThresholds[GameRenderer.mode][GameRenderer.slot],
                    viewport.centerX, viewport.centerY - starH / 4.0F, 6);

            // A tap anywhere inside the panel's bounds closes the score overlay; the arguments are
            // left, right, top, bottom.
            if (t.isTappedIn(viewport.centerX - starW / 2.0F,
                    viewport.centerX + starW / 2.0F,
                    viewport.centerY - starH / 2.0F,
                    viewport.centerY + starH / 2.0F)) {
                showingScore = false;
            }
        } else if (levelSelectOpen) {
            viewport.updateViewport(Screen.width, Screen.height, false);
            Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
            Painter.fillAlphaArea(viewport.viewLeft, viewport.viewTop, viewport.viewRight,
                    viewport.viewBottom, Colors.OVERLAY);
            viewport.updateViewport(Screen.width, Screen.height, true);
            Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
            Painter.drawFrame(40, 0, viewport.centerX, viewport.centerY,
                    3, viewport.pixelScale);
            if (t.isDown(retryButton)) {
                Painter.drawFrame(40, 2,
                        retryButton.centerX(),
                        retryButton.centerY(),
                        3,
                        viewport.pixelScale);
            } else {
                Painter.drawFrame(40, 1,
                        retryButton.centerX(),
                        retryButton.centerY(),
                        3,
                        viewport.pixelScale);
            }
            if (t.isDown(nextButton)) {
                Painter.drawFrame(40, 4,
                        nextButton.centerX(),
                        nextButton.centerY(),
                        3,
                        viewport.pixelScale);
            } else {
                Painter.drawFrame(40, 3,
                        nextButton.centerX(),
                        nextButton.centerY(),
                        3,
                        viewport.pixelScale);
            }

            // Retry sets choice 0 and next sets choice 1. Both close the panel and start play,
            // with slot 0 of mode 0 going through startFirstLevel instead of startLevel. Back just
            // closes the panel.
            if (t.isTapped(retryButton)) {
                GameRenderer.choice = 0;
                levelSelectOpen = false;
                if (GameRenderer.slot == 0 && GameRenderer.mode == 0) {
                    GameRenderer.startFirstLevel();
                } else {
                    GameRenderer.startLevel();
                }
            } else if (t.isTapped(nextButton)) {
                GameRenderer.choice = 1;
                levelSelectOpen = false;
                if (GameRenderer.slot == 0 && GameRenderer.mode == 0) {
                    GameRenderer.startFirstLevel();
                } else {
                    GameRenderer.startLevel();
                }
            } else if (game.input.gesture().backPressed()) {
                levelSelectOpen = false;
            }
        } else if (showingPause) {

            viewport.updateViewport(Screen.width, Screen.height, false);
            Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
            Painter.fillAlphaArea(viewport.viewLeft, viewport.viewTop, viewport.viewRight,
                    viewport.viewBottom, Colors.OVERLAY);
            viewport.updateViewport(Screen.width, Screen.height, true);
            Painter.setClip(viewport.viewLeft, viewport.viewTop, viewport.viewRight, viewport.viewBottom);
        /* Pause box */
            if (confirmOpen) {

        /* Confirm */

                Painter.drawFrame(36, 0, viewport.centerX, viewport.centerY,
                        3, viewport.pixelScale);

                if (t.isDown(quitButton)) {
                    Painter.drawFrame(5, 1,
                            quitButton.centerX(), quitButton.centerY(),
                            3, viewport.pixelScale);
                } else {
                    Painter.drawFrame(5, 0,
                            quitButton.centerX(), quitButton.centerY(),
                            3, viewport.pixelScale);
                }
                if (t.isDown(resumeButton)) {
                    Painter.drawFrame(5, 3,
                            resumeButton.centerX(), resumeButton.centerY(),
                            3, viewport.pixelScale);
                } else {
                    Painter.drawFrame(5, 2,
                            resumeButton.centerX(), resumeButton.centerY(),
                            3, viewport.pixelScale);
                }

                // In world 0 the confirm action opens the choice panel while showingPause stays
                // true. Since the choice flag is tested first, the choice panel is the one shown.
                // In world 1 it disables events and starts the level directly.
                if (t.isTapped(quitButton)) {
                    if (GameRenderer.currentWorld == 0) {
                        levelSelectOpen = true;
                    } else if (GameRenderer.currentWorld == 1) {
                        game.events.setEnabled(false);
                        GameRenderer.startLevel();
                    }
                } else if (t.isTapped(resumeButton)) {
                    confirmOpen = false;
                }
            } else {

        /* Panel */

                Painter.drawFrame(37, 0, viewport.centerX, viewport.centerY,
                        3, viewport.pixelScale);

                if (t.isDown(startButton)) {
                    Painter.drawFrame(37, 1,
                            startButton.centerX(), startButton.centerY(),
                            3, viewport.pixelScale);
                } else {
                    Painter.drawFrame(37, 4,
                            startButton.centerX(), startButton.centerY(),
                            3, viewport.pixelScale);
                }
                if (t.isDown(loadButton)) {
                    Painter.drawFrame(37, 2,
                            loadButton.centerX(), loadButton.centerY(),
                            3, viewport.pixelScale);
                } else {
                    Painter.drawFrame(37, 3,
                            loadButton.centerX(), loadButton.centerY(),
                            3, viewport.pixelScale);
                }

                // Start opens the confirm box. Load reads the stored "stage" and "level" ints
                // (default 0) into mode and slot, then calls GameRenderer.resumeLevel.
                if (t.isTapped(startButton)) {
                    confirmOpen = true;
                } else if (t.isTapped(loadButton)) {
                    SharedPreferences prefs =
                            GP.activity.getSharedPreferences("savemark", 0);
                    GameRenderer.mode = prefs.getInt("stage", 0);
                    GameRenderer.slot = prefs.getInt("level", 0);
                    GameRenderer.resumeLevel();
                }
            }
        }
    }


    /* Closes the help overlay (GameRenderer.closeHelp) */
    public final void hideHelp() {
        // Only clears the flag; the help overlay disappears on the next selection-screen frame.
        showingHelp = false;
    }

    /* Opens the start panel (GameRenderer.closeHelp) */
    public final void openStartPanel() {
        // Sets the pause flag through the static helper. The overlay shows its start/load panel
        // unless confirmOpen is still set.
        showPause(this);
    }

    /* Opens the retry / next choice panel */
    static void showChoice(GameScreen screen) {
        // These package-level helpers take the screen explicitly so code outside this class can
        // raise overlays. The flags take effect only while the state is 2, and setState(2) clears
        // them.
        screen.levelSelectOpen = true;
    }

    /* Opens the score panel */
    static void showScore(GameScreen screen) {
        screen.showingScore = true;
    }

    /* Opens the pause panel */
    static void showPause(GameScreen screen) {
        screen.showingPause = true;
    }

}
