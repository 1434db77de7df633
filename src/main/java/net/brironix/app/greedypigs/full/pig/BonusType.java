/*
 * Bonus kinds a chest can grant; INVALID marks an unset kind.
 */
package net.brironix.app.greedypigs.full.pig;

public enum BonusType { INVALID, GOLD, ATTACK, LEVEL, SPEED }
