// Stand-in for the SkinsRestorer API type net.skinsrestorer.api.SkinsRestorerProvider: the API instance while SkinsRestorer runs.
package net.skinsrestorer.api;

public final class SkinsRestorerProvider {

    private static SkinsRestorer api;

    private SkinsRestorerProvider() {
    }

    public static SkinsRestorer get() {
        if (api == null) {
            throw new IllegalStateException("SkinsRestorer API is not initialized yet");
        }
        return api;
    }

    /** Set by the SkinsRestorer plugin on enable, cleared (null) on disable. */
    public static void setApi(SkinsRestorer api) {
        SkinsRestorerProvider.api = api;
    }
}
