/*
 * Loads and pastes schematics through WorldEdit classes found by reflection at run time, falling
 * back to the parent NativeSchematicLoader when those classes are absent, when no format matches
 * the file, or when the schematic's handle fails the class-name hash check. A loaded Schematic
 * keeps the WorldEdit clipboard object as its handle, along with its x, y and z sizes. Paste later
 * hands that handle back to WorldEdit through an edit session.
 */
package com.renlaza.speawaysdk.schematic.impl;

import com.renlaza.speawaysdk.schematic.Schematic;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

import sdk.SDK;

public final class FAWESchematicLoader extends NativeSchematicLoader {

    public FAWESchematicLoader(Plugin plugin) {
        this(plugin, 0);
    }

    public FAWESchematicLoader(Plugin plugin, int i) {
        super(plugin, 1064727392);
    }

    /**
     * The result is not cached, so each load call checks again; it is false if either class cannot
     * be found by Class.forName.
     */
    public static boolean isFaweAvailable() {
        try {
            Class.forName("com.sk89q.worldedit.WorldEdit");
            Class.forName("com.sk89q.worldedit.extent.clipboard.Clipboard");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    @Override
    public Schematic load(Path path, int i) throws IOException {
        if (!isFaweAvailable()) {
            return super.load(path, 2017192212);
        }
        try {
            Class<?> formatsClass = Class.forName("com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats");
            Method findByFile = formatsClass.getMethod("findByFile", java.io.File.class);
            Object format = findByFile.invoke(null, path.toFile());
            // No clipboard format recognised the file, so the parent loader reads it instead.
            if (format == null) return super.load(path, 2017192212);

            Method getReader = format.getClass().getMethod("getReader", java.io.InputStream.class);
            Object clipboard;
            try (java.io.InputStream in = Files.newInputStream(path)) {
                Object reader = getReader.invoke(format, in);
                // The clipboard is read while the stream is open. The reader's own close is then
                // called reflectively, and the try-with-resources still closes the input stream
                // afterwards.
                clipboard = reader.getClass().getMethod("read").invoke(reader);
                try {
                    reader.getClass().getMethod("close").invoke(reader);
                } catch (NoSuchMethodException ignored) {
                    // readers without a close() method need no closing
                }
            }

            Class<?> vectorCls = Class.forName("com.sk89q.worldedit.math.BlockVector3");
            // The dimensions come back as a BlockVector3, read through its x(), y() and z()
            // accessors as Number values; for example, a 16 by 5 by 8 clipboard gives x=16, y=5,
            // z=8.
            Object dims = clipboard.getClass().getMethod("getDimensions").invoke(clipboard);
            Method xAccessor = vectorCls.getMethod("x");
            Method yAccessor = vectorCls.getMethod("y");
            Method zAccessor = vectorCls.getMethod("z");
            int x = ((Number) xAccessor.invoke(dims)).intValue();
            int y = ((Number) yAccessor.invoke(dims)).intValue();
            int z = ((Number) zAccessor.invoke(dims)).intValue();
            return new Schematic(path, clipboard, x, y, z, 1363651919);
        } catch (Exception ex) {
            // Exceptions that SDK.checkType accepts are rethrown unchanged; every other failure,
            // including reflective invocation errors, is wrapped with the path in the message.
            if (SDK.checkType(ex, "2441140508725021143", 669204440)) throw (IOException) ex;
            throw new IOException("Failed to load schematic via FAWE reflection: " + path, ex);
        }
    }

    @Override
    public CompletableFuture<Void> paste(Schematic schematic, Location origin, int i) {
        Object handle = schematic.handle(388015990);
        // Only a handle whose class name hashes to the stored value takes the WorldEdit route; a
        // null handle or any other class goes to the parent paste.
        if (handle != null && SDK.hash(handle.getClass().getName()).equals("-8253977208006826791")) {
            // The WorldEdit paste is handed to runSync, and its future is returned to the caller.
            return runSync(() -> pasteWithFawe(handle, origin), 41228416);
        }
        return super.paste(schematic, origin, 154757423);
    }

    private void pasteWithFawe(Object clipboard, Location origin) {
        try {
            Class<?> adapterCls = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            Class<?> worldCls = Class.forName("com.sk89q.worldedit.world.World");
            Class<?> editSessionCls = Class.forName("com.sk89q.worldedit.EditSession");
            Class<?> vectorCls = Class.forName("com.sk89q.worldedit.math.BlockVector3");
            Class<?> operationsCls = Class.forName("com.sk89q.worldedit.function.operation.Operations");

            Method adaptWorld = adapterCls.getMethod("adapt", org.bukkit.World.class);
            // A location without a world fails here with a NullPointerException naming the origin
            // world, which the catch below wraps.
            Object weWorld = adaptWorld.invoke(null, Objects.requireNonNull(origin.getWorld(), "origin world"));

            Object we = Class.forName("com.sk89q.worldedit.WorldEdit").getMethod("getInstance").invoke(null);
            Object sessionBuilder = we.getClass().getMethod("newEditSessionBuilder").invoke(we);
            sessionBuilder.getClass().getMethod("world", worldCls).invoke(sessionBuilder, weWorld);
            Object editSession = sessionBuilder.getClass().getMethod("build").invoke(sessionBuilder);

            try {
                // The origin's block coordinates become the paste target; for example, a location
                // at 10.7, 64.2, -3.5 gives block 10, 64, -4.
                Object to = vectorCls.getMethod("at", int.class, int.class, int.class)
                        .invoke(null, origin.getBlockX(), origin.getBlockY(), origin.getBlockZ());

                Object pasteBuilder = clipboard.getClass().getMethod("createPaste", editSessionCls)
                        .invoke(clipboard, editSession);
                pasteBuilder.getClass().getMethod("to", vectorCls).invoke(pasteBuilder, to);
                // Operations.complete runs the built paste operation to the end before the finally
                // block closes the session.
                operationsCls.getMethod("complete", Class.forName("com.sk89q.worldedit.function.operation.Operation"))
                        .invoke(null, pasteBuilder.getClass().getMethod("build").invoke(pasteBuilder));
            } finally {
                // Closed also when building or completing the paste fails.
                editSession.getClass().getMethod("close").invoke(editSession);
            }
        } catch (Exception ex) {
            // Any reflective failure, including one from closing the session, leaves this method
            // as an unchecked RuntimeException.
            throw new RuntimeException("Failed to paste schematic via FAWE reflection", ex);
        }
    }
}
