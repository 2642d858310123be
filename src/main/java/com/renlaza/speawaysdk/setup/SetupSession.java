package com.renlaza.speawaysdk.setup;

import java.time.Duration;

import org.bukkit.entity.Player;

/**
 * API multi-etapes : un SetupSession décrit l'expérience (player -> handler).
 */
public interface SetupSession {

	/**
	 * Durée max de la session (null => par défaut 5 minutes)
	 */
	Duration timeout(int h);

	/**
	 * Optionnel : appelé quand la session expire
	 */
	default void onTimeout(Player p, int code) {
	}
}
