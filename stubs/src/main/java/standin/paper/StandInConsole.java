// Stand-in runtime (Paper server): the console sender; what it is sent goes to the server log.
package standin.paper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public final class StandInConsole implements ConsoleCommandSender {

    private final StandInServer server;

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        // Legacy section colour codes are dropped, as a console without colours shows them.
        Component parsed = LegacyComponentSerializer.legacySection().deserialize(message);
        server.log("INFO", PlainTextComponentSerializer.plainText().serialize(parsed), null);
    }

    @Override
    public void sendMessage(Component message) {
        server.log("INFO", PlainTextComponentSerializer.plainText().serialize(message), null);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
