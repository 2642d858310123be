package com.renlaza.speawaysdk.arena.config;

import com.renlaza.speawaysdk.config.PluginConfig;

import de.exlll.configlib.Configuration;

/**
 * Base configuration for the arena engine subsystem.
 *
 * <p>Contains the shared arena fields: world names, slot tuning, and
 * schematic, template and setup session directory configuration.
 *
 * <p>Example usage:
 * <pre>{@code
 * ArenaConfig config = new ArenaConfig();
 * }</pre>
 */
@Configuration
public final class ArenaConfig implements PluginConfig {

    // ── Fields ────────────────────────────────────────────────────────────────

    private String stagingWorld;
    /**
     * Fields are non-final so ConfigLib can overwrite them with the values from the loaded file.
     */
    private String instanceWorld;
    private int bufferBlocks;
    private int blocksPerTick;
    private int maxSlots;
    private int maxSlotWidth;
    private int sessionTimeoutMinutes;
    private int instanceOriginY;
    private int instanceOriginZ;
    private String schematicDirectory;
    private String templatesDirectory;
    private String setupSessionsDirectory;

    // ── Constructor ───────────────────────────────────────────────────────────

    /**
     * No-arg constructor required by ConfigLib.
     * All fields are set to their standard defaults.
     */
    public ArenaConfig() {
        // These defaults are what a freshly constructed config carries until ConfigLib replaces
        // them with file values.
        this.stagingWorld = "arena_staging";
        this.instanceWorld = "arena_instances";
        this.bufferBlocks = 100;
        // At 20 ticks per second, 2000 per tick allows at most 40,000 blocks per second.
        this.blocksPerTick = 2000;
        this.maxSlots = 64;
        this.maxSlotWidth = 300;
        this.sessionTimeoutMinutes = 10;
        // Slots are built at Y 64 and Z 0 unless configured otherwise.
        this.instanceOriginY = 64;
        this.instanceOriginZ = 0;
        // Directory names are relative; ArenaEngineModule resolves the schematic and template ones
        // under the plugin data folder.
        this.schematicDirectory = "schematics";
        this.templatesDirectory = "arena-templates";
        this.setupSessionsDirectory = "arena-setup-sessions";
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    /**
     * Returns the staging world name used during slot provisioning.
     *
     * @param key unused
     * @return the staging world name
     */
    public String getStagingWorld(int key) {
        // The key argument is never read; every getter taking one returns the field as is.
        return this.stagingWorld;
    }

    /**
     * Returns the instance world name that hosts all arena slots.
     *
     * @param key unused
     * @return the instance world name
     */
    public String getInstanceWorld(int key) {
        return this.instanceWorld;
    }

    /**
     * Returns the number of buffer blocks between adjacent slots.
     *
     * @param key unused
     * @return the buffer block count
     */
    public int getBufferBlocks(int key) {
        return this.bufferBlocks;
    }

    /**
     * Returns the maximum number of blocks placed per server tick during paste operations.
     *
     * @param key unused
     * @return the blocks-per-tick throttle value
     */
    public int getBlocksPerTick(int key) {
        return this.blocksPerTick;
    }

    /**
     * Returns the maximum number of arena slots.
     *
     * @param key unused
     * @return the max slot count
     */
    public int getMaxSlots(int key) {
        return this.maxSlots;
    }

    /**
     * Returns the maximum width of a single slot in blocks.
     *
     * @param key unused
     * @return the max slot width
     */
    public int getMaxSlotWidth(int key) {
        return this.maxSlotWidth;
    }

    /**
     * Returns the setup session timeout in minutes.
     *
     * @return the session timeout in minutes
     */
    public int getSessionTimeoutMinutes() {
        // Unlike most getters here, this one takes no key argument.
        return this.sessionTimeoutMinutes;
    }

    /**
     * Returns the Y coordinate at which arena slots are built.
     *
     * @param key unused
     * @return the Y origin
     */
    public int getInstanceOriginY(int key) {
        return this.instanceOriginY;
    }

    /**
     * Returns the Z coordinate at which arena slots are built.
     *
     * @param key unused
     * @return the Z origin
     */
    public int getInstanceOriginZ(int key) {
        return this.instanceOriginZ;
    }

    /**
     * Returns the directory name containing arena schematic files.
     *
     * @param key unused
     * @return the schematic directory name
     */
    public String getSchematicDirectory(int key) {
        return this.schematicDirectory;
    }

    /**
     * Returns the directory name for arena templates.
     *
     * @param key unused
     * @return the templates directory name
     */
    public String getTemplatesDirectory(int key) {
        return this.templatesDirectory;
    }

    /**
     * Returns the directory name for arena setup session files.
     *
     * @return the setup sessions directory name
     */
    public String getSetupSessionsDirectory() {
        // Like the session timeout getter, this takes no key argument.
        return this.setupSessionsDirectory;
    }

}
