/*
 * Static entry point that builds the default SimpleSetupSessionManager bound to a plugin, so
 * callers only depend on the SetupSessionManager interface.
 */
package com.renlaza.speawaysdk.setup;

import com.renlaza.speawaysdk.setup.impl.SimpleSetupSessionManager;

import org.bukkit.plugin.Plugin;

/** ------------------------------------------------------------------------------------
 *  NAMESPACE PUBLIC
 * ----------------------------------------------------------------------------------- */
public final class SetupSessions {
	/**
	 * The private constructor prevents instantiation, so the class is used only through its static
	 * factory.
	 */
	private SetupSessions() {
	}

	/**
	 * Création du gestionnaire par défaut (scheduler de Bukkit compris).
	 */
	public static <T extends SetupSession> SetupSessionManager<T> createDefaultManager(Plugin plugin) {
		return new SimpleSetupSessionManager<T>(plugin, 231526354);
	}
}
