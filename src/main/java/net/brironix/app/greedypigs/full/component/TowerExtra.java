package net.brironix.app.greedypigs.full.component;

import net.brironix.app.greedypigs.full.pig.Behavior;

/**
 * Marks a tower entity's extra part set (top, gun and tip animations). It holds no state of its
 * own: the parts are components of the tower and run by themselves.
 */
public class TowerExtra extends Behavior {
}
