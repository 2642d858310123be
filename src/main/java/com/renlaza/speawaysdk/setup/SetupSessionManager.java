package com.renlaza.speawaysdk.setup;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Une session de configuration par joueur, qui expire après {@link SetupSession#timeout(int)}.
 */
public interface SetupSessionManager<T extends SetupSession> {

	/**
	 * Démarre (ou remplace) la session du joueur.
	 */
	void begin(Player p, T s);

	/**
	 * Session en cours, vide si absente ou expirée.
	 */
	Optional<T> getSession(UUID idJoueur);

	void cancel(UUID idJoueur);
}
