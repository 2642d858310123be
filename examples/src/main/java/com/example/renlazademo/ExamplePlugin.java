package com.example.renlazademo;

import com.renlaza.speawaysdk.RenlazaSDK;
import com.renlaza.speawaysdk.core.PluginBase;
import com.renlaza.speawaysdk.license.LicenseResult;

import org.bukkit.Location;
import org.bukkit.World;

/** A plugin built on RenlazaSDK: checks its licence once the server runs and shows a welcome hologram. */
public final class ExamplePlugin extends PluginBase {

    private static final String HOLOGRAM_ID = "example-welcome";

    @Override
    protected void onPluginEnable() {
        // The key comes from bbb_license.key in this jar; "renlaza-example" is the dashboard product id.
        initLicenseWhenReady("renlaza-example", 0, init -> {
            LicenseResult result = init.licenseResult();
            if (result.valid()) {
                logLicenseSuccess(result);
            } else {
                logLicenseFailure(result);
            }
        });

        World world = getServer().getWorlds().get(0);
        RenlazaSDK.holograms().builder()
                .id(HOLOGRAM_ID)
                .location(new Location(world, 0.5, 66, 0.5))
                .line("<gold>Welcome to the RenlazaSDK example")
                .line("<gray>Made by " + getName())
                .persistent(false)
                .build();
        log().info("Hologram '" + HOLOGRAM_ID + "' shown in " + world.getName());
    }

    @Override
    protected void onPluginDisable() {
        RenlazaSDK.holograms().remove(HOLOGRAM_ID);
    }
}
