// Stand-in for the Paper API type io.papermc.paper.registry.RegistryBuilderFactory: hands out the builder of a registry entry.
package io.papermc.paper.registry;

@FunctionalInterface
public interface RegistryBuilderFactory<T, B> {

    B empty();
}
