package com.renlaza.speawaysdk.action;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** One kind of config action, e.g. {@code GIVE} or {@code BROADCAST}, run with its payload text. */
public interface ConfigActionHandler {

    /** The action token used in configs, upper case. */
    @NotNull
    String identifier();

    void execute(@NotNull Player player, @NotNull String payload, @NotNull ActionExecutionContext context);
}
