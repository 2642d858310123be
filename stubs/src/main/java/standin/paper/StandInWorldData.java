// Stand-in runtime (Paper server): what a stand-in world keeps besides its entities: blocks, loaded chunks, game rules, autosave.
package standin.paper;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public final class StandInWorldData {

    private static final BlockData AIR = StandInBlockData.parse("minecraft:air");

    private final World world;
    private final Map<Pos, BlockData> blocks = new ConcurrentHashMap<>();
    private final Set<Long> loadedChunks = ConcurrentHashMap.newKeySet();
    private final Map<GameRule<?>, Object> gameRules = new ConcurrentHashMap<>();
    private volatile boolean autoSave = true;

    public StandInWorldData(World world) {
        this.world = world;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    /** Loads (and, with generate, creates) the chunk; the stand-in completes at once. */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) {
        loadedChunks.add(((long) x << 32) | (z & 0xFFFFFFFFL));
        return CompletableFuture.completedFuture(new StandInChunk(x, z));
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(((long) x << 32) | (z & 0xFFFFFFFFL));
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        if (rule == null || value == null) {
            return false;
        }
        gameRules.put(rule, value);
        return true;
    }

    public <T> T getGameRuleValue(GameRule<T> rule) {
        Object value = gameRules.get(rule);
        return value == null ? rule.getDefaultValue() : rule.getType().cast(value);
    }

    public void setAutoSave(boolean value) {
        autoSave = value;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    private record Pos(int x, int y, int z) {
    }

    private final class StandInChunk implements Chunk {
        private final int x;
        private final int z;

        private StandInChunk(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override public int getX() { return x; }
        @Override public int getZ() { return z; }
        @Override public World getWorld() { return world; }
        @Override public boolean isLoaded() { return isChunkLoaded(x, z); }
    }

    private final class StandInBlock implements Block {
        private final Pos pos;

        private StandInBlock(int x, int y, int z) {
            this.pos = new Pos(x, y, z);
        }

        @Override public World getWorld() { return world; }
        @Override public int getX() { return pos.x(); }
        @Override public int getY() { return pos.y(); }
        @Override public int getZ() { return pos.z(); }

        @Override
        public Material getType() {
            return Material.matchMaterial(((StandInBlockData) getBlockData()).key());
        }

        @Override
        public BlockData getBlockData() {
            return blocks.getOrDefault(pos, AIR).clone();
        }

        @Override
        public void setType(Material type, boolean applyPhysics) {
            setBlockData(StandInBlockData.parse("minecraft:" + type.name().toLowerCase(Locale.ROOT)), applyPhysics);
        }

        /**
         * This stub ignores applyPhysics; on Paper, passing true also applies physics updates to
         * neighbouring blocks.
         */
        @Override
        public void setBlockData(BlockData data, boolean applyPhysics) {
            Objects.requireNonNull(data, "data");
            if (data.equals(AIR)) {
                blocks.remove(pos);
            } else {
                blocks.put(pos, data.clone());
            }
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof StandInBlock block && block.pos.equals(pos) && block.getWorld() == world;
        }

        @Override
        public int hashCode() {
            return pos.hashCode();
        }
    }
}
