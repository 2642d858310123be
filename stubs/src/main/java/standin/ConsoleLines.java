// Stand-in runtime shared by the stand-in Paper server and the stand-in Velocity proxy: the console's printed lines.
package standin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public final class ConsoleLines {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final List<String> lines = new CopyOnWriteArrayList<>();

    /** Every line printed so far. */
    public List<String> all() {
        return new ArrayList<>(lines);
    }

    /** Prints "[HH:mm:ss LEVEL]: message" (and the stack trace) and keeps the line. */
    public void print(String level, String message, Throwable thrown) {
        StringBuilder text = new StringBuilder("[" + LocalTime.now().format(TIME) + " " + level + "]: " + message);
        if (thrown != null) {
            StringWriter trace = new StringWriter();
            thrown.printStackTrace(new PrintWriter(trace));
            text.append(System.lineSeparator()).append(trace.toString().stripTrailing());
        }
        String out = text.toString();
        lines.add(out);
        System.out.println(out);
    }

    /** ERROR, WARN or INFO for a java.util.logging level. */
    public static String levelName(Level level) {
        if (level.intValue() >= Level.SEVERE.intValue()) {
            return "ERROR";
        }
        return level.intValue() >= Level.WARNING.intValue() ? "WARN" : "INFO";
    }
}
