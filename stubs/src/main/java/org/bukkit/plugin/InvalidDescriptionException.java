// Stand-in for the Paper API type org.bukkit.plugin.InvalidDescriptionException: a plugin.yml that cannot be read.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(String message) {
        super(message);
    }
}
