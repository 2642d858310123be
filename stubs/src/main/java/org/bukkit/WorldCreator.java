// Stand-in for the Paper API type org.bukkit.WorldCreator: the name of a world to load or create with Bukkit.createWorld.
package org.bukkit;

public class WorldCreator {

    private final String name;

    public WorldCreator(String name) {
        if (name == null) {
            throw new IllegalArgumentException("World name cannot be null");
        }
        this.name = name;
    }

    public String name() {
        return name;
    }

    public World createWorld() {
        return Bukkit.createWorld(this);
    }
}
