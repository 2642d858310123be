// Stand-in for the Velocity API type com.velocitypowered.api.proxy.ProxyServer: only the members the project calls (standin.velocity.StandInProxy implements them).
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public interface ProxyServer {

    Collection<Player> getAllPlayers();

    Optional<Player> getPlayer(UUID uuid);

    EventManager getEventManager();

    ChannelRegistrar getChannelRegistrar();

    Scheduler getScheduler();

    ProxyVersion getVersion();
}
