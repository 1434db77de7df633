/*
 * A plain holder of the figures that GameRenderer.finish fills when a level ends; nothing here
 * computes them, and they keep their values until the next finish.
 */
package net.brironix.app.greedypigs.full.panel;

/**
 * End-of-level figures that StatusBar counts up to: gold (the money left), gems (the kills), keys
 * (the boss kills), power as a fraction (shown as a percentage), points, shots (the stars won, 0
 * to 3: one option shown per star), and score, level and lives for the HUD layout.
 */
public final class LevelStats {
    public int gold;
    public int gems;
    public int keys;
    /**
     * Health left as a fraction from 0 to 1, so 0.6 shows as 60 percent.
     */
    public float power;
    public int points;
    public int shots;
    public int score;
    public int level;
    public int lives;
}
