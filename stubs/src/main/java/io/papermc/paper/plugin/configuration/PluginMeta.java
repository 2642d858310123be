// Stand-in for the Paper API type io.papermc.paper.plugin.configuration.PluginMeta: the plugin.yml fields the project and the stand-in loader read.
package io.papermc.paper.plugin.configuration;

import java.util.List;

public interface PluginMeta {

    String getName();

    String getVersion();

    String getMainClass();

    List<String> getAuthors();

    String getDescription();

    List<String> getPluginDependencies();

    List<String> getPluginSoftDependencies();

    default String getDisplayName() {
        return getName() + " v" + getVersion();
    }
}
