// Stand-in for the Paper API type org.bukkit.persistence.PersistentDataAdapterContext: makes new containers for tag values.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
}
