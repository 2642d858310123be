// Stand-in for the obfuscator's runtime class sdk.SDK: only the two members the project calls.
package sdk;

import net.openhft.hashing.LongHashFunction;

public final class SDK {

    private SDK() {
    }

    /** The decimal XXH3 of the string's chars. */
    public static String hash(String value) {
        return Long.toString(LongHashFunction.xx3().hashChars(value));
    }

    /** True when the XXH3, seeded with {@code seed}, of the internal name of the object's class or of any supertype equals {@code expected}. */
    public static boolean checkType(Object object, String expected, int seed) {
        if (object == null) return false;
        LongHashFunction hash = LongHashFunction.xx3(seed);
        java.util.ArrayDeque<Class<?>> todo = new java.util.ArrayDeque<>();
        java.util.Set<Class<?>> seen = new java.util.HashSet<>();
        todo.add(object.getClass());
        while (!todo.isEmpty()) {
            Class<?> type = todo.poll();
            if (!seen.add(type)) continue;
            if (Long.toString(hash.hashChars(type.getName().replace('.', '/'))).equals(expected)) return true;
            if (type.getSuperclass() != null) todo.add(type.getSuperclass());
            todo.addAll(java.util.Arrays.asList(type.getInterfaces()));
        }
        return false;
    }
}
