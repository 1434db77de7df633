package net.brironix.app.greedypigs.full.panel;

/**
 * End-of-level figures that StatusBar counts up to: gold, gems and keys collected, power as a
 * fraction (shown as a percentage), points, shots (0 to 3 options shown), and score, level and
 * lives for the HUD layout.
 */
public final class LevelStats {
    public int gold;
    public int gems;
    public int keys;
    public float power;
    public int points;
    public int shots;
    public int score;
    public int level;
    public int lives;
}
