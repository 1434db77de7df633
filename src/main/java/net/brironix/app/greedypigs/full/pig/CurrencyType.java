/*
 * What a floating amount counts: MONEY, PEOPLE, or INVALID when unset.
 */
package net.brironix.app.greedypigs.full.pig;

public enum CurrencyType {
	INVALID,
	MONEY,
	PEOPLE
}
