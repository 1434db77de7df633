/*
 * Selects the removal path in ProjectileBehavior. Only ENEMY and TOWER take their own branches.
 */
package net.brironix.app.greedypigs.full.pig;

public enum Role {
	INVALID,
	BULLET,
	ENEMY,
	MINE,
	TOWER
}
