/*
 * Static factory whose createDefaultEditor returns a new SimpleInventoryKitEditor on each call;
 * the private constructor keeps other code from creating instances.
 */
package com.renlaza.speawaysdk.kit;

import com.renlaza.speawaysdk.kit.impl.SimpleInventoryKitEditor;

import java.util.Random;

public final class InventoryKitEditors {

    private static int editorSeed;

    static {
        editorSeed = 0x49ec8fd1 ^ new Random(-2598506560753486483L).nextInt();
    }

    private transient int editorMarker;

    private InventoryKitEditors() {
        editorMarker = 0x71332b5e ^ editorSeed;
    }

    public static InventoryKitEditor createDefaultEditor() {
        return new SimpleInventoryKitEditor();
    }
}
