/*
 * Compares component pools by the full class name of their type. This gives the order that a
 * sorted EntityList relies on for its binary search with a probe entry.
 */
package net.brironix.app.greedypigs.full.entity;

import java.util.Comparator;

/**
 * Orders the component pools (TypeEntry) by their class name, so the table can be sorted once and
 * searched by class.
 */
public final class ComponentFactory implements Comparator<TypeEntry> {
    @Override
    public int compare(TypeEntry a, TypeEntry b) {
        return a.type.getName().compareTo(b.type.getName());
    }
}
