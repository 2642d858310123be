package com.renlaza.speawaysdk.arena;

import com.renlaza.speawaysdk.arena.config.ArenaConfig;
import com.renlaza.speawaysdk.arena.paste.TickedBlockPaster;
import com.renlaza.speawaysdk.arena.provisioner.ArenaProvisioner;
import com.renlaza.speawaysdk.arena.provisioner.impl.SchematicArenaProvisioner;
import com.renlaza.speawaysdk.arena.repository.ArenaTemplateRepository;
import com.renlaza.speawaysdk.arena.schematic.SchematicParserRegistry;
import com.renlaza.speawaysdk.arena.slot.InstanceSlotPool;
import com.renlaza.speawaysdk.arena.world.ArenaWorldManager;
import com.renlaza.speawaysdk.arena.world.impl.BukkitArenaWorldManager;

import java.nio.file.Path;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Owns and wires all arena engine components: the dynamic world manager,
 * the instance slot pool, the parser registry, the ticked block paster,
 * the template repository, and the provisioner.
 *
 * <p>Instantiated by the consuming plugin after its {@link ArenaConfig}
 * has been loaded.
 *
 * <p>Example usage in a plugin's {@code onEnable()}:
 * <pre>{@code
 * ArenaConfig config = new ArenaConfig();
 * ArenaEngineModule arenaModule = new ArenaEngineModule(this, config);
 * }</pre>
 */
public final class ArenaEngineModule {

    // ── Fields ────────────────────────────────────────────────────────────────

    private final ArenaConfig config;
    /**
     * All components are created once in the constructor, and the accessors always return these
     * same instances.
     */
    private final ArenaWorldManager worldManager;
    private final InstanceSlotPool slotPool;
    private final SchematicParserRegistry parserRegistry;
    private final TickedBlockPaster tickedBlockPaster;
    private final ArenaTemplateRepository templateRepository;
    private final ArenaProvisioner provisioner;

    // ── Constructor ───────────────────────────────────────────────────────────

    /**
     * Constructs and wires all arena engine components.
     *
     * @param plugin the owning plugin; its data folder is the root for the
     *               template and schematic directories
     * @param config the arena configuration, already loaded by the consumer
     */
    public ArenaEngineModule(@NotNull final Plugin plugin, @NotNull final ArenaConfig config) {
        // The integer arguments passed to the ArenaConfig getters below are ignored by those
        // getters; only the returned field values matter.
        this.config = config;

        // The world manager and slot pool must exist before the provisioner, which receives both.
        this.worldManager = new BukkitArenaWorldManager(
                plugin,
                config.getStagingWorld(671204685),
                config.getInstanceWorld(1247597850),
                2027015809
        );

        // Slot count, slot width and the buffer between slots all come from the config.
        this.slotPool = new InstanceSlotPool(
                config.getMaxSlots(669286964),
                config.getMaxSlotWidth(1001118692),
                config.getBufferBlocks(1509837181),
                624234161
        );

        // The default parser set is fixed and is not read from the config.
        this.parserRegistry = SchematicParserRegistry.createDefault();

        // The paste throttle comes from the config's blocks-per-tick value, which defaults to
        // 2000.
        this.tickedBlockPaster = new TickedBlockPaster(plugin, config.getBlocksPerTick(541560319), 539892485);

        // Configured directory names resolve under the plugin data folder. Path.resolve returns an
        // absolute configured path unchanged, ignoring this root.
        final Path dataRoot = plugin.getDataFolder().toPath();

        this.templateRepository = new ArenaTemplateRepository(
                dataRoot.resolve(config.getTemplatesDirectory(1679821030)),
                544364569
        );

        // This is built last because it takes the slot pool, world manager, parser registry and
        // paster created above.
        this.provisioner = new SchematicArenaProvisioner(
                plugin,
                dataRoot.resolve(config.getSchematicDirectory(2084828832)),
                slotPool,
                worldManager,
                parserRegistry,
                tickedBlockPaster,
                config.getInstanceOriginY(2047702563),
                config.getInstanceOriginZ(771243701),
                275939848
        );
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    /**
     * Returns the arena configuration used to construct this module.
     *
     * @return the config
     */
    public ArenaConfig getConfig() {
        return config;
    }

    /**
     * Returns the arena world manager for dynamic world lifecycle.
     *
     * @return the world manager
     */
    public ArenaWorldManager getWorldManager() {
        return worldManager;
    }

    /**
     * Returns the slot pool that tracks free and occupied arena slots.
     *
     * @return the slot pool
     */
    public InstanceSlotPool getSlotPool() {
        return slotPool;
    }

    /**
     * Returns the parser registry for schematic resolution.
     *
     * @return the parser registry
     */
    public SchematicParserRegistry getParserRegistry() {
        return parserRegistry;
    }

    /**
     * Returns the ticked block paster used during schematic placement.
     *
     * @return the block paster
     */
    public TickedBlockPaster getTickedBlockPaster() {
        return tickedBlockPaster;
    }

    /**
     * Returns the template repository for file-backed template persistence.
     *
     * @return the template repository
     */
    public ArenaTemplateRepository getTemplateRepository() {
        return templateRepository;
    }

    /**
     * Returns the provisioner responsible for loading schematics into slots.
     *
     * @return the provisioner
     */
    public ArenaProvisioner getProvisioner() {
        return provisioner;
    }

}
