/*
 * Two static flags, false unless code assigns them.
 */
package com.android.vending.billing;

/**
 * Stand-in for the outside billing code (Android Market in-app billing) that the game links
 * against and that cannot be had. It holds only the two flags the game reads, both false: the
 * game runs unpaid. Only a test's own call may set them.
 */
public final class Myandroidmarketbilling {

    /** True once the premium purchase is owned. */
    public static boolean premium = false;

    /** True once the full game (all stages) is owned. */
    public static boolean d = false;

    private Myandroidmarketbilling() {
    }
}
