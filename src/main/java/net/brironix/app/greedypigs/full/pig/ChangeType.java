/*
 * Direction of a shown change: ADD, MINUS, or INVALID when unset.
 */
package net.brironix.app.greedypigs.full.pig;

public enum ChangeType {
	INVALID,
	ADD,
	MINUS
}
