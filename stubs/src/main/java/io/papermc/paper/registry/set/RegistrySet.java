// Stand-in for the Paper API type io.papermc.paper.registry.set.RegistrySet: a set of registry values, kept in order.
package io.papermc.paper.registry.set;

import io.papermc.paper.registry.RegistryKey;
import java.util.ArrayList;
import java.util.List;

public final class RegistrySet<T> {

    private final RegistryKey<T> registryKey;
    private final List<T> values;

    private RegistrySet(RegistryKey<T> registryKey, List<T> values) {
        this.registryKey = registryKey;
        this.values = values;
    }

    public static <T> RegistrySet<T> valueSet(RegistryKey<T> registryKey, Iterable<? extends T> values) {
        List<T> copy = new ArrayList<>();
        values.forEach(copy::add);
        return new RegistrySet<>(registryKey, List.copyOf(copy));
    }

    public RegistryKey<T> registryKey() {
        return registryKey;
    }

    public List<T> values() {
        return values;
    }
}
