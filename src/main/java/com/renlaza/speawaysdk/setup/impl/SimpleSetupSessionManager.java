/*
 * Keeps at most one setup session per player UUID, each with an absolute expiry instant fixed when
 * it begins. Expired sessions are dropped in two ways: lazily by getSession, or by a repeating
 * scheduler task. In both cases onTimeout runs only if the player is still online.
 */
package com.renlaza.speawaysdk.setup.impl;

import com.renlaza.speawaysdk.setup.SetupSession;
import com.renlaza.speawaysdk.setup.SetupSessionManager;

import java.time.Duration;
import java.time.Instant;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Implémentation concurrente avec sweeper (1s).
 */
public final class SimpleSetupSessionManager<T extends SetupSession> implements SetupSessionManager<T> {

	private final Map<UUID, SessionState<T>> sessions;
	private final Plugin plugin;

	public SimpleSetupSessionManager(Plugin plugin, int h) {
		this.sessions = new ConcurrentHashMap<>();
		this.plugin = plugin;
		// The sweeper runs on the Bukkit main thread every 20 ticks, which is one second at the
		// normal tick rate, and first runs after that same delay.
		Bukkit.getScheduler().runTaskTimer(plugin, this::sweepExpired, 20L, 20L);
	}

	@Override
	public void begin(Player p, T s) {
		Duration d = s.timeout(2091836436);
		Instant now = Instant.now();
		// A null timeout falls back to five minutes, so a session begun at time t with a 30 s
		// timeout expires after t+30s. Calling begin again replaces the earlier session without
		// calling its onTimeout.
		sessions.put(p.getUniqueId(), new SessionState<>(s, now.plus((d == null) ? Duration.ofMinutes(5)
		: d), 1064321804));
	}

	@Override
	public Optional<T> getSession(UUID idJoueur) {
		SessionState<T> state = sessions.get(idJoueur);
		if (state == null)
			return Optional.empty();
		Instant now = Instant.now();
		// isAfter is strict, so a lookup made exactly at expireAt still returns the session. The
		// entry is removed before onTimeout runs.
		if (now.isAfter(state.expireAt())) {
			sessions.remove(idJoueur);
			Player p = Bukkit.getPlayer(idJoueur);
			if (p != null) {
				state.session().onTimeout(p, 1573884108);
			}
			return Optional.empty();
		}

		return Optional.of(state.session());
	}

	@Override
	public void cancel(UUID idJoueur) {
		sessions.remove(idJoueur);
	}

	private void sweepExpired() {
		Instant now = Instant.now();
		Iterator<Map.Entry<UUID, SessionState<T>>> it = sessions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, SessionState<T>> e = it.next();
			if (now.isAfter(e.getValue().expireAt())) {
				UUID id = e.getKey();
				// The entry is removed by key and the returned value is checked, so onTimeout
				// fires once even if the same entry expired on another path.
				SessionState<T> st = sessions.remove(id);
				// Already removed elsewhere (cancel or getSession)
				if (st == null)
					continue;
				Player p = Bukkit.getPlayer(id);
				if (p != null) {
					st.session().onTimeout(p, 1573884108);
				}
			}
		}
	}

	/**
	 * Holds a session with its expiry instant. The three-argument constructor casts an untyped
	 * session to T without any runtime check.
	 */
	private record SessionState<T extends SetupSession>(T session, Instant expireAt) {

		@SuppressWarnings("unchecked")
		private SessionState(SetupSession session, Instant expireAt, int h) {
			this((T) session, expireAt);
		}
	}
}
