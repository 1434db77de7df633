/*
 * Last chest reward a pig collected; INVALD until the first one.
 */
package net.brironix.app.greedypigs.full.pig;

enum ChestRewardType {
	INVALD,
	GOLD,
	ATTACK,
	LEVEL,
	SPEED
}
