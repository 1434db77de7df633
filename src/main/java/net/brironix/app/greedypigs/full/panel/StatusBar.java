/*
 * Draws an end-of-level results panel and three top buttons each frame, and steps through a small
 * state machine held in state. update picks a phone or HUD layout from GameRenderer.layoutMode,
 * draws the backdrop, then runs the drawing helpers for the current state. Each helper either
 * draws a finished value or, when passed true, advances a count-up or a countdown and may move
 * state forward, so the panel plays out over successive frames. The shown counters, energy, tick
 * counts and sound flags carry over between frames and are restored by reset, which the
 * constructor calls. layoutButtons must run before the button rectangles have any size.
 */
package net.brironix.app.greedypigs.full.panel;

import android.graphics.RectF;

import com.android.vending.billing.Myandroidmarketbilling;

import net.brironix.app.greedypigs.full.GP;
import net.brironix.app.greedypigs.full.entity.Entity;
import net.brironix.app.greedypigs.full.entity.Screen;
import net.brironix.app.greedypigs.full.graphics.Draw;
import net.brironix.app.greedypigs.full.graphics.Frame;
import net.brironix.app.greedypigs.full.input.TouchState;
import net.brironix.app.greedypigs.full.renderer.GameRenderer;

/**
 * Panel which displays the player's stats with a counting up effect and then changes to a
 * points counter.
 */
public final class StatusBar extends Entity {
    /**
     * State values in the order the panel passes through them: stat count-up, points counter, up
     * to three badge steps, and finally STATUS_POINTS, where every part is drawn static.
     */
    public final static int STATUS_PENALTY1 = 0;
    public final static int STATUS_PENALTY2 = 1;
    public final static int STATUS_PENALTY3 = 2;
    public final static int STATUS_GROOVY = 3;
    public final static int STATUS_AWESOME = 4;
    public final static int STATUS_POINTS = 5;

    /**
     * Compared against GameRenderer.layoutMode; with any other mode value update draws no panel
     * but still handles the buttons.
     */
    private final static int LAYOUT_PHONE = 0;
    private final static int LAYOUT_HUD = 1;

    /**
     * Current stage, set to STATUS_PENALTY1 by reset and moved forward by the helpers when they
     * are called with true.
     */
    public int state;
    /**
     * update draws nothing and ignores touches while this is false; the panel starts hidden.
     */
    public boolean visible = false;
    /**
     * Hit areas for the top buttons in screen pixels; they keep their zero-size initial value
     * until layoutButtons runs.
     */
    public RectF leftButton = new RectF();
    public RectF middleButton = new RectF();
    public RectF rightButton = new RectF();

    /**
     * Sounds posted to game.events; each stays null until its setter is called.
     */
    private SoundEffect tickSound = null;
    private SoundEffect tapSound = null;
    private SoundEffect upgradeSound = null;
    private SoundEffect endSound = null;
    private int spareCounter;
    /**
     * Values currently shown by the count-ups; each climbs toward its LevelStats field and is
     * clamped to it.
     */
    private int goldDisplay;
    private int gemDisplay;
    private int keyDisplay;
    private int powerDisplay;
    private int spareValue;
    private int scoreDisplay;
    private int levelDisplay;
    private int livesDisplay;
    /**
     * Frame budget shared by the count-ups: every ticking frame uses one unit, and at zero the
     * count-up moves on even if its targets are not yet shown.
     */
    private int energy;
    private int maxEnergy;
    /**
     * Vertical shift added to the stat rows and the status icon: 25 scaled pixels in phone layout,
     * 0 in HUD layout.
     */
    private int offsetY;

    public StatusBar() {
        super();
        // Calling reset here makes a new panel start in STATUS_PENALTY1 with a full energy budget.
        reset();
    }

    /**
     * Sizes each button from its sheet 8 frame scaled by CameraView.pixelScale and pins it to the
     * top of the view: left edge, centred, and right edge. The rectangles keep the view bounds
     * from the time of the call.
     */
    public final void layoutButtons() {
        Frame[] textures = game.sprites.getFrames();
        float width = textures[8].frames[16].width * CameraView.pixelScale;
        float height = textures[8].frames[16].height * CameraView.pixelScale;
        leftButton.set(CameraView.viewLeft, CameraView.viewTop,
                CameraView.viewLeft + width, CameraView.viewTop + height);
        width = textures[8].frames[8].width * CameraView.pixelScale;
        height = textures[8].frames[8].height * CameraView.pixelScale;
        middleButton.set(CameraView.centerX - (width / 2), CameraView.viewTop,
                CameraView.centerX + (width / 2), CameraView.viewTop + height);
        width = textures[8].frames[22].width * CameraView.pixelScale;
        height = textures[8].frames[22].height * CameraView.pixelScale;
        rightButton.set(CameraView.viewRight - width, CameraView.viewTop,
                CameraView.viewRight, CameraView.viewTop + height);
    }

    @Override
    public final void update(float deltaSeconds, Entity parent) {
        if (visible) {
            // Phone layout shifts the stat rows down by offsetY and also draws the header and the
            // status icon.
            if (GameRenderer.layoutMode == LAYOUT_PHONE) {
                offsetY = (int) (25.0f * CameraView.pixelScale);
                Draw.setLayer(9000);
                // The top backdrop is drawn after updating the viewport with false; the viewport
                // is then updated with true and the clip reset, so the rest of the panel is
                // clipped to those second bounds.
                CameraView.updateViewport(Screen.width, Screen.height, false);
                Draw.setClip(CameraView.viewLeft, CameraView.viewTop,
                        CameraView.viewRight, CameraView.viewBottom);
                Draw.drawSprite(0, 0, CameraView.centerX, CameraView.viewTop, 33,
                        CameraView.pixelScale);
                CameraView.updateViewport(Screen.width, Screen.height, true);
                Draw.setClip(CameraView.viewLeft, CameraView.viewTop,
                        CameraView.viewRight, CameraView.viewBottom);
                // Wide screens use a different bottom sprite frame.
                if (GameRenderer.isWide()) {
                    Draw.drawSprite(9, 2, CameraView.centerX, CameraView.viewBottom
                            - (CameraView.viewHeight / 10) + offsetY, 3, CameraView.pixelScale);
                } else {
                    Draw.drawSprite(9, 3, CameraView.centerX, CameraView.viewBottom
                            - (CameraView.viewHeight / 10) + offsetY, 3, CameraView.pixelScale);
                }
                // Each state redraws the earlier stages static (false) and animates only the
                // current one (true); for example, in STATUS_GROOVY the first badge is static
                // while the second counts down.
                switch (state) {
                    case STATUS_PENALTY1:
                        drawStatCounters(true);
                        drawHeader();
                        break;
                    case STATUS_PENALTY2:
                        drawStatCounters(false);
                        drawHeader();
                        drawPointsCounter(true);
                        break;
                    case STATUS_PENALTY3:
                        drawStatCounters(false);
                        drawHeader();
                        drawPointsCounter(false);
                        drawStatusIcon();
                        handleFirstDecrement(true);
                        break;
                    case STATUS_GROOVY:
                        drawStatCounters(false);
                        drawHeader();
                        drawPointsCounter(false);
                        drawStatusIcon();
                        handleFirstDecrement(false);
                        handleSecondDecrement(true);
                        break;
                    case STATUS_AWESOME:
                        drawStatCounters(false);
                        drawHeader();
                        drawPointsCounter(false);
                        drawStatusIcon();
                        handleFirstDecrement(false);
                        handleSecondDecrement(false);
                        handleThirdDecrement(true);
                        break;
                    case STATUS_POINTS:
                        drawStatCounters(false);
                        drawHeader();
                        drawPointsCounter(false);
                        drawStatusIcon();
                        handleFirstDecrement(false);
                        handleSecondDecrement(false);
                        handleThirdDecrement(false);
                        break;
                }
            } else if (GameRenderer.layoutMode == LAYOUT_HUD) {
                offsetY = 0;
                Draw.setLayer(9000);
                CameraView.updateViewport(Screen.width, Screen.height, false);
                Draw.setClip(CameraView.viewLeft, CameraView.viewTop,
                        CameraView.viewRight, CameraView.viewBottom);
                Draw.drawSprite(0, 0, CameraView.centerX, CameraView.viewTop, 33,
                        CameraView.pixelScale);
                CameraView.updateViewport(Screen.width, Screen.height, true);
                Draw.setClip(CameraView.viewLeft, CameraView.viewTop,
                        CameraView.viewRight, CameraView.viewBottom);
                Draw.drawSprite(9, 4, CameraView.centerX, CameraView.viewBottom
                        - (CameraView.viewHeight / 10), 3, CameraView.pixelScale);
                switch (state) {
                    case STATUS_PENALTY1:
                        drawLevelCounters(true);
                        break;
                    case STATUS_PENALTY2:
                        drawLevelCounters(false);
                        drawPointsCounter(true);
                        break;
                    case STATUS_PENALTY3:
                        drawLevelCounters(false);
                        drawPointsCounter(false);
                        handleFirstDecrement(true);
                        break;
                    case STATUS_GROOVY:
                        drawLevelCounters(false);
                        drawPointsCounter(false);
                        handleFirstDecrement(false);
                        handleSecondDecrement(true);
                        break;
                    case STATUS_AWESOME:
                        drawLevelCounters(false);
                        drawPointsCounter(false);
                        handleFirstDecrement(false);
                        handleSecondDecrement(false);
                        handleThirdDecrement(true);
                        break;
                    case STATUS_POINTS:
                        drawLevelCounters(false);
                        drawPointsCounter(false);
                        handleFirstDecrement(false);
                        handleSecondDecrement(false);
                        handleThirdDecrement(false);
                        break;
                }
            }
            // Buttons are handled in every layout; an open dialog suppresses both the pressed
            // frame and the tap action.
            TouchState mouse;
            mouse = game.input.getTouch();
            if (mouse.isDownIn(leftButton) && !game.dialog.isOpen()) {
                // The pressed frame is the one after the idle frame in sheet 8.
                Draw.drawFrameIn(8, 17, leftButton);
            } else {
                Draw.drawFrameIn(8, 16, leftButton);
            }
            if (mouse.isTappedIn(leftButton) && !game.dialog.isOpen()) {
                // The cell index is mode*6+slot, six cells per page; for example, mode 2 and slot
                // 3 select cell 15.
                GP.renderer.selectCell(GameRenderer.mode * 6 + GameRenderer.slot);
            }
            if (mouse.isDownIn(middleButton) && !game.dialog.isOpen()) {
                Draw.drawFrameIn(8, 9, middleButton);
            } else {
                Draw.drawFrameIn(8, 8, middleButton);
            }
            if (mouse.isTappedIn(middleButton) && !game.dialog.isOpen()) {
                GP.renderer.setAction(0);
            }
            // The right button is drawn and handled only on wide screens.
            if (GameRenderer.isWide()) {
                if (mouse.isDownIn(rightButton) && !game.dialog.isOpen()) {
                    Draw.drawFrameIn(8, 23, rightButton);
                } else {
                    Draw.drawFrameIn(8, 22, rightButton);
                }
                // 0 here is the same value as LAYOUT_PHONE.
                if (GameRenderer.layoutMode == 0) {
                    if (mouse.isTappedIn(rightButton) && !game.dialog.isOpen()) {
                        int index = (GameRenderer.mode * 6) + GameRenderer.slot;
                        // Index 29 or a false d takes action 2 without moving; otherwise the
                        // selection advances one cell.
                        if (index == 29) {
                            GP.renderer.setAction(2);
                        } else if (!Myandroidmarketbilling.d) {
                            GP.renderer.setAction(2);
                        } else {
                            // Move on to the next cell, turning the page every 6 cells
                            index += 1;
                            // Worked: index 11 becomes 12, giving mode 2 and slot 0, so the page
                            // turns; index 13 becomes 14, giving mode 2 and slot 2, so action 2
                            // runs instead.
                            GameRenderer.mode = index / 6;
                            GameRenderer.slot = index % 6;
                            if ((index % 6) == 0) {
                                GP.renderer.nextPage();
                            } else {
                                GP.renderer.setAction(2);
                            }
                        }
                    }
                } else if (GameRenderer.layoutMode == LAYOUT_HUD) {
                    if (mouse.isTappedIn(rightButton) && !game.dialog.isOpen()) {
                        GP.renderer.setAction(2);
                    }
                }
            }
        }
    }

    public final void setTickSound(SoundEffect tickSound) {
        this.tickSound = tickSound;
    }

    /**
     * Only gates update; counters and state are not reset, so showing the panel again resumes
     * where it stopped.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final void reset() {
        // Returns to the first stage and refills the frame budgets: energy to 50 and each badge
        // step's ticks to 10. It also clears the once-only sound flags so the upgrade sound can
        // play again.
        state = STATUS_PENALTY1;
        spareCounter = 0;
        goldDisplay = 0;
        gemDisplay = 0;
        keyDisplay = 0;
        powerDisplay = 0;
        spareValue = 0;
        scoreDisplay = 0;
        levelDisplay = 0;
        livesDisplay = 0;
        energy = 50;
        maxEnergy = 50;
        firstOptionTicks = 10;
        secondOptionTicks = 10;
        thirdOptionTicks = 10;
        unusedFlag = false;
        // Reset sound flags
        firstOptionSoundPlayed = false;
        secondOptionSoundPlayed = false;
        thirdOptionSoundPlayed = false;
    }

    public final void setTapSound(SoundEffect tapSound) {
        this.tapSound = tapSound;
    }

    public final void setUpgradeSound(SoundEffect upgradeSound) {
        this.upgradeSound = upgradeSound;
    }

    public final void setEndSound(SoundEffect endSound) {
        this.endSound = endSound;
    }

    /**
     * Draws one badge. Step 0, 1 or 2 puts it one badge width left of centre, at centre, or one
     * width right, because offset*(1-step) is +w, 0 or -w. The icon frame is 1 in HUD layout and 0
     * otherwise. With isLast true it writes nextState and posts upgradeSound the first time that
     * step runs after reset; with false it only draws.
     */
    private void applyOption(boolean isLast, int step, int nextState) {
        LevelStats stats = game.levelStats;
        int i = GameRenderer.layoutMode == 1 ? 1 : 0;
        float statusBarSmallOffset = game.sprites.get(33).frames[2].width * CameraView.pixelScale;
        Draw.drawSprite(33, 2, CameraView.centerX - statusBarSmallOffset * (1- step), CameraView.centerY - (CameraView.viewHeight * 4 / 12) - (5 * CameraView.pixelScale), 3, CameraView.pixelScale);
        Draw.drawSprite(25, i, CameraView.centerX - statusBarSmallOffset * (1 - step) - (2 * CameraView.pixelScale), CameraView.centerY - (CameraView.viewHeight * 4 / 12), 3, CameraView.pixelScale);
        if (isLast) {
            state = nextState;
            // The flag is checked on every call, so the sound plays on the first animated frame of
            // a step, not when its ticks run out.
            if (step == 0 && !firstOptionSoundPlayed) {
                game.events.post(upgradeSound);
                firstOptionSoundPlayed = true;
            } else if (step == 1 && !secondOptionSoundPlayed) {
                game.events.post(upgradeSound);
                secondOptionSoundPlayed = true;
            } else if (step == 2 && !thirdOptionSoundPlayed) {
                game.events.post(upgradeSound);
                thirdOptionSoundPlayed = true;
            }
        }
    }

    /**
     * HUD count-up: with isLast true each call raises the shown score, level and lives by one
     * toward LevelStats, clamping at the target; with false it draws the LevelStats values
     * directly. For example, a score of 200 stops near 51 when energy runs out, and the next state
     * then draws 200.
     */
    private void drawLevelCounters(boolean isLast) {
        LevelStats stats = game.levelStats;
        Draw.drawSprite(33, 0, CameraView.centerX, CameraView.centerY + (((CameraView.viewHeight * 1) / 12)) + 30, 3, CameraView.pixelScale);
        Draw.drawSprite(25, 9, CameraView.centerX - (CameraView.viewWidth / 3) - (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 3) / 12)), 6, CameraView.pixelScale);
        Draw.drawSprite(33, 4, CameraView.centerX - (CameraView.viewWidth / 10) + (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 3) / 12)), 6, CameraView.pixelScale);
        int scoreDone = 0;
        int scoreIncrement = 0;
        if (isLast) {
            scoreDisplay += 1;
            if (scoreDisplay > stats.score) {
                scoreDisplay = stats.score;
                scoreDone = 1;
            }
            scoreIncrement = scoreDisplay;
        } else {
            scoreIncrement = stats.score;
        }
        Draw.drawText(22, "" + scoreIncrement, CameraView.centerX + (30 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 3) / 12)), 3);
        Draw.drawSprite(25, 2, CameraView.centerX - (CameraView.viewWidth / 3) - (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 2) / 12) - (10 * CameraView.pixelScale)), 6, CameraView.pixelScale);
        Draw.drawSprite(33, 5,  CameraView.centerX - (CameraView.viewWidth / 10) + (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 2) / 12) - (10 * CameraView.pixelScale)), 6, CameraView.pixelScale);
        int levelDone = 0;
        int levelIncrement = 0;
        if (isLast) {
            levelDisplay += 1;
            if (levelDisplay > stats.level) {
                levelDisplay = stats.level;
                levelDone = 1;
            }
            levelIncrement = levelDisplay;
        } else {
            levelIncrement = stats.level;
        }
        Draw.drawText(22, "" + levelIncrement, CameraView.centerX + (30 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 2) / 12) - (10 * CameraView.pixelScale)), 3);
        Draw.drawSprite(25, 10, CameraView.centerX - (CameraView.viewWidth / 3) - (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12) - (15 * CameraView.pixelScale)), 6, CameraView.pixelScale);
        Draw.drawSprite(33, 6, CameraView.centerX - (CameraView.viewWidth / 10) + (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12) - (15 * CameraView.pixelScale)), 6, CameraView.pixelScale);
        int livesDone = 0;
        int livesIncrement = 0;
        if (isLast) {
            livesDisplay += 1;
            if (livesDisplay > stats.lives) {
                livesDisplay = stats.lives;
                livesDone = 1;
            }
            livesIncrement = livesDisplay;
        } else {
            livesIncrement = stats.lives;
        }
        Draw.drawText(22, "" + livesIncrement, CameraView.centerX + (30 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12) - (15 * CameraView.pixelScale)), 3);
        if (isLast) {
            // Moves on when all three counters are done or the budget is spent; otherwise it uses
            // one unit of energy and posts a tick, once per frame.
            if (scoreDone == 1 && levelDone == 1 && livesDone == 1 || energy <= 0) {
                state = STATUS_PENALTY2;
            } else {
                energy--;
                game.events.post(tickSound);
            }
        }
    }

    /**
     * Static title plate plus a title frame that depends on the world: frame 11 for world 0, frame
     * 12 for any other world.
     */
    private static void drawHeader() {
        Draw.drawSprite(33, 7, CameraView.centerX, CameraView.centerY - (((CameraView.viewHeight * 2) / 12)) - (CameraView.pixelScale * 10) + (60 * CameraView.pixelScale), 3, CameraView.pixelScale);
        Draw.drawSprite(25, (GameRenderer.currentWorld == 0) ? 11 : 12, CameraView.centerX, CameraView.centerY - (((CameraView.viewHeight * 2) / 12)) - (CameraView.pixelScale * 10) + (52 * CameraView.pixelScale), 3, CameraView.pixelScale);
    }

    /**
     * Phone count-up for gold, gems, keys and power, each stepping by 10 per frame and clamped to
     * its target. For example, gold 35 shows 10, 20, 30, then 35 and is done.
     */
    private void drawStatCounters(boolean isLast) {
        LevelStats stats = game.levelStats;
        int goldDone = 0;
        int gemsDone = 0;
        int keysDone = 0;
        int powerDone = 0;
        int goldShown = 0;
        int gemsShown = 0;
        int powerShown = 0;
        Draw.drawSprite(33, 0, CameraView.centerX, CameraView.centerY + (((CameraView.viewHeight * 1) / 12)) + 30 + offsetY, 3, CameraView.pixelScale);
        Draw.drawSprite(25, 5, CameraView.centerX - (CameraView.viewWidth / 3) - (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 3) / 12)) + offsetY, 6, CameraView.pixelScale);
        // The icon frame for this row depends on the world: 5 for world 0, 8 for any other.
        Draw.drawSprite(33, (GameRenderer.currentWorld == 0) ? 5 : 8, CameraView.centerX - (CameraView.viewWidth / 10) + (10 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 3) / 12)) + offsetY, 6, CameraView.pixelScale);
        if (isLast) {
            goldDisplay += 10;
            if (goldDisplay > stats.gold) {
                goldDisplay = stats.gold;
                goldDone = 1;
            }
            goldShown = goldDisplay;
        } else {
            goldShown = stats.gold;
        }
        Draw.drawText(22, "" + goldShown, CameraView.centerX - (CameraView.viewWidth / 10) + (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 3) / 12)) + offsetY, 6);
        Draw.drawSprite(25, 4, CameraView.centerX - (CameraView.viewWidth / 3) - (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 2) / 12)) + offsetY, 6, CameraView.pixelScale);
        Draw.drawSprite(33, (GameRenderer.currentWorld == 0) ? 6 : 9, CameraView.centerX - (CameraView.viewWidth / 10) + (10 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 2) / 12)) + offsetY, 6, CameraView.pixelScale);
        if (isLast) {
            gemDisplay += 10;
            if (gemDisplay > stats.gems) {
                gemDisplay = stats.gems;
                gemsDone = 1;
            }
            gemsShown = gemDisplay;
        } else {
            gemsShown = stats.gems;
        }
        Draw.drawText(22, "" + gemsShown, CameraView.centerX - (CameraView.viewWidth / 10) + (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 2) / 12)) + offsetY, 6);
        Draw.drawSprite(25, 3, CameraView.centerX - (CameraView.viewWidth / 3) - (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12)) + offsetY, 6, CameraView.pixelScale);
        Draw.drawSprite(33, 5, CameraView.centerX - (CameraView.viewWidth / 10) + (10 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12)) + offsetY, 6, CameraView.pixelScale);
        if (isLast) {
            keyDisplay += 10;
            if (keyDisplay > stats.keys) {
                keyDisplay = stats.keys;
                keysDone = 1;
            }
        }
        Draw.drawText(22, "b" + keyDisplay, CameraView.centerX - (CameraView.viewWidth / 10) + (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12)) + offsetY, 6);
        Draw.drawSprite(25, 2, CameraView.centerX - (CameraView.viewWidth / 3) - (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 0) / 12)) + offsetY, 6, CameraView.pixelScale);
        Draw.drawSprite(33, 3, CameraView.centerX - (CameraView.viewWidth / 10) + (10 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 0) / 12)) + offsetY, 6, CameraView.pixelScale);
        if (isLast) {
            powerDisplay += 10;
            // Power is LevelStats.power times 100, truncated to an int; for example, 0.456 gives
            // 45.
            if (powerDisplay > (int)(stats.power * 100)) {
                powerDisplay = (int)(stats.power * 100);
                powerDone = 1;
            }
            powerShown = powerDisplay;
        } else {
            powerShown = (int)(stats.power * 100);
        }
        Draw.drawText(22, "" + powerShown + "a", CameraView.centerX - (CameraView.viewWidth / 10) + (20 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 0) / 12)) + offsetY, 6);
        if (isLast) {
            // Same exit rule as drawLevelCounters. With a budget of 50 and steps of 10, targets up
            // to about 500 finish counting before the budget runs out.
            if (goldDone == 1 && gemsDone == 1 && keysDone == 1 && powerDone == 1 || energy <= 0) {
                state = STATUS_PENALTY2;
            } else {
                energy--;
                game.events.post(tickSound);
            }
        }
    }

    private void drawStatusIcon() {
        // Wide screens only. The icon depends on the key count: frame 6 for 0 keys, frame 7 for
        // fewer than 15 (negatives included), frame 8 for 15 or more.
        if (GameRenderer.isWide()) {
            LevelStats stats = game.levelStats;
            if (stats.keys == 0) {
                Draw.drawSprite(25, 6, CameraView.centerX - (CameraView.viewWidth / 12) + (105 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12)) + offsetY, 6, CameraView.pixelScale);
            } else if (stats.keys < 15) {
                Draw.drawSprite(25, 7, CameraView.centerX - (CameraView.viewWidth / 12) + (105 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12)) + offsetY, 6, CameraView.pixelScale);
            } else {
                Draw.drawSprite(25, 8, CameraView.centerX - (CameraView.viewWidth / 12) + (105 * CameraView.pixelScale), CameraView.centerY + (((CameraView.viewHeight * 1) / 12)) + offsetY, 6, CameraView.pixelScale);
            }
        }
    }

    /**
     * Draws the points plate and stats.points. With isLast true it moves to STATUS_PENALTY3 after
     * a single frame.
     */
    private void drawPointsCounter(boolean isLast) {
        LevelStats stats = game.levelStats;
        Draw.drawSprite(33, 1, CameraView.centerX, CameraView.centerY - (((CameraView.viewHeight * 2) / 12)) - (10 * CameraView.pixelScale), 3, CameraView.pixelScale);
        // A negative value is written back as 0 into the shared LevelStats, not only clamped for
        // display.
        if (stats.points < 0) {
            stats.points = 0;
        }
        Draw.drawText(16, "" + stats.points, CameraView.centerX, CameraView.centerY - (((CameraView.viewHeight * 2) / 12)) - (14 * CameraView.pixelScale), 3);
        if (isLast) {
            state = STATUS_PENALTY3;
        }
    }

    /**
     * First badge step. When animating, ticks drop by one per frame from 10, and state stays
     * STATUS_PENALTY3 until they reach 0. It then becomes STATUS_GROOVY, or STATUS_POINTS if shots
     * is exactly 1, so one shot means ten frames and then STATUS_POINTS. Zero or fewer shots jumps
     * straight to STATUS_POINTS with no badge.
     */
    private void handleFirstDecrement(boolean isLast) {
        LevelStats stats = game.levelStats;
        if (!isLast) {
            if (stats.shots > 0) {
                applyOption(isLast, 0, STATUS_POINTS);
            }
        } else {
            firstOptionTicks -= 1;
            if (stats.shots > 0) {
                int nextState = firstOptionTicks <= 0 ? STATUS_GROOVY : STATUS_PENALTY3;
                applyOption(isLast, 0, (stats.shots == 1 && firstOptionTicks <= 0) ? STATUS_POINTS : nextState);
            } else {
                state = STATUS_POINTS;
            }
        }
    }

    /**
     * Second step, same pattern with a threshold of 2 shots: after ten frames it goes to
     * STATUS_AWESOME, or to STATUS_POINTS when shots is exactly 2. Fewer than 2 shots ends at
     * STATUS_POINTS at once.
     */
    private void handleSecondDecrement(boolean isLast) {
        LevelStats stats = game.levelStats;
        if (!isLast) {
            if (stats.shots >= 2) {
                applyOption(isLast, 1, STATUS_POINTS);
            }
        } else {
            secondOptionTicks -= 1;
            if (stats.shots >= 2) {
                int nextState = secondOptionTicks <= 0 ? STATUS_AWESOME : STATUS_GROOVY;
                applyOption(isLast, 1, (stats.shots == 2 && secondOptionTicks <= 0) ? STATUS_POINTS : nextState);
            } else {
                state = STATUS_POINTS;
            }
        }
    }

    /**
     * Third step has no countdown. When animating with 3 or more shots, it sets STATUS_POINTS and
     * plays the sound on its first frame, so STATUS_AWESOME lasts a single frame.
     */
    private void handleThirdDecrement(boolean isLast) {
        LevelStats stats = game.levelStats;
        if (stats.shots >= 3) {
            applyOption(isLast, 2, STATUS_POINTS);
        }
    }

    /**
     * Once-per-step guards for the upgrade sound, cleared by reset.
     */
    private boolean firstOptionSoundPlayed;
    private boolean secondOptionSoundPlayed;
    private boolean thirdOptionSoundPlayed;
    /**
     * Frame countdowns for the badge steps, set to 10 by reset; the first two are decremented by
     * their handlers while animating.
     */
    private int firstOptionTicks;
    private int secondOptionTicks;
    private int thirdOptionTicks;
    private boolean unusedFlag;

}
