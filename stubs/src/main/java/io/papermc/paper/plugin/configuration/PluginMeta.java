// Stand-in for the Paper API type io.papermc.paper.plugin.configuration.PluginMeta: the plugin.yml fields the project and the stand-in loader read.
package io.papermc.paper.plugin.configuration;


public interface PluginMeta {

    String getName();

    String getVersion();
}
