/*
 * Collects play constants as statics, together with a lookup into the upgrade price table.
 */
package net.brironix.app.greedypigs.full.gameplay;

/**
 * Balance values of play. Distances are in world units; "updates" count game frames, "seconds"
 * are seconds of play.
 */
public final class Balance {

    /** Side of a map tile. */
    public static final int tileSize = 64;

    /** Chest kinds (0 gold, 1 attack, 2 level, 3 speed) a killed enemy drops, picked at random. */
    public static final int[] dropTypes = { 0, 0, 0, 0, 1, 1, 2, 3, 3, 0 };

    /** Gold a magnet costs, the updates it stays active, and the reach of its glow. */
    public static final float magnetCost = 50f;
    public static final int magnetDuration = 300;
    public static final float magnetRange = 160f;

    /** While time is stopped, enemies this close to a hero or an active magnet keep moving. */
    public static final float guardRadius = 160f;

    /** Seconds the hold, windup and release animations of an enemy stay shown. */
    public static final float holdDuration = 2.0f;
    public static final float windupDuration = 1.0f;
    public static final float releaseDuration = 0.5f;

    /**
     * World points the camera starts on: in stage 1's first level the pig spot beside the road
     * (map1 cell 4, 6), in stage 3's third level the tree (map1 cell 6, 13).
     */
    public static final float pigX = 288f;
    public static final float pigY = 416f;
    public static final float qtreeX = 416f;
    public static final float qtreeY = 864f;

    /** PlayerStats.lockTarget works only while the pigs' health is below this (half of 200). */
    public static final float healthLimit = 100f;

    /** New pigs (totems) a level allows: PlayerStats.pigLimit, against which pigCount counts. */
    public static final int pigLimit = 5;

    /** The default animation sequence of a pig. */
    public static final int ANIM_DEFAULT = 0;

    /** Money for the next upgrade of a pig type (0 basic, 1 special, 2 heavy) from its level 0..5. */
    private static final int[][] upgradeCosts = {
            { 120, 200, 300, 420, 540, 600 },
            { 110, 190, 280, 400, 520, 580 },
            { 130, 210, 320, 440, 560, 620 } };

    private Balance() {
    }

    /** The price UnitSpawner charges for the next upgrade. */
    public static float getUpgradeCost(int type, int level) {
        // type must be 0..2 and level 0..5, since they index the table directly. Other values
        // throw ArrayIndexOutOfBoundsException.
        return upgradeCosts[type][level];
    }
}
