/*
 * Spawns a per-player stack of TextDisplay entities for one hologram page, one display per line,
 * and keeps it laid out and clickable. Spawning goes through spawnForInternal: it loads the target
 * chunk if needed, then runs spawnOnMainThread on the server thread and returns a future. Lines
 * are stacked downward by layoutLineTranslations from each display's reported height, and
 * multi-column blocks are then lined up row by row. Click hitboxes are Interaction entities sized
 * from that layout: zone hitboxes win over a single page-wide hitbox, and each attach pass
 * schedules one delayed re-layout and re-measure. Every spawned entity is tagged and hidden from
 * all players but the owner.
 */
package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.animation.DisplayEntityAnimator;
import com.renlaza.speawaysdk.hologram.animation.PageTransitionType;
import com.renlaza.speawaysdk.hologram.api.HologramBillboard;
import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.placeholder.HologramPlaceholderContext;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;
import com.renlaza.speawaysdk.hologram.store.ZoneData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Spawns per-player TextDisplay stacks for holograms, with optional click hitboxes.
 */
public final class DisplayEntitySpawner {

    /**
     * Fallback height of one line at scale 1, used when a display reports no height yet; it is
     * also the minimum hitbox height before padding.
     */
    private static final float BASE_LINE_HEIGHT = 0.25f;
    /**
     * Alpha byte (64 of 255) used for the default background and for custom colours whose alpha is
     * zero.
     */
    private static final int DEFAULT_BACKGROUND_ALPHA = 0x40;

    /**
     * Owner of the scheduler tasks and of the per-player hiding done through
     * HologramEntity.hideFromOthers.
     */
    private final Plugin plugin;
    /**
     * Writes hologram id, line index, owner UUID and optional zone id onto each spawned entity so
     * it can be identified later.
     */
    private final HologramEntityTags tags;
    private final PlaceholderResolver placeholders;

    public DisplayEntitySpawner(
        @NotNull Plugin plugin,
        @NotNull HologramEntityTags tags,
        @NotNull PlaceholderResolver placeholders
    ) {
        this.plugin = plugin;
        this.tags = tags;
        this.placeholders = placeholders;
    }

    @NotNull
    public CompletableFuture<HologramEntity> spawnFor(
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @Nullable HologramPlaceholderContext context
    ) {
        // A plain spawn passes no transition, so spawnOnMainThread attaches click hitboxes right
        // away, and only the entity is kept from the result.
        return spawnForInternal(player, hologramId, page, transform, context, null)
            .thenApply(TransitionSpawnResult::entity);
    }

    @NotNull
    public CompletableFuture<TransitionSpawnResult> spawnForTransition(
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @Nullable HologramPlaceholderContext context,
        @NotNull PageTransitionType inTransition
    ) {
        // With a transition the displays start in their entry state and no hitboxes are attached;
        // the result also carries each line's resting translation for the animation to move
        // toward.
        return spawnForInternal(player, hologramId, page, transform, context, inTransition);
    }

    @NotNull
    private CompletableFuture<TransitionSpawnResult> spawnForInternal(
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @Nullable HologramPlaceholderContext context,
        @Nullable PageTransitionType inTransition
    ) {
        // The world is read from the transform's location; if it is not loaded the future fails at
        // once and nothing is spawned.
        Location location = transform.toLocation();
        World world = location.getWorld();
        if (world == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("World not loaded"));
        }
        // An arithmetic shift by 4 turns block coordinates into chunk coordinates and rounds
        // toward negative infinity; for example, block X -33 gives chunk -3 and block X 31 gives
        // chunk 1.
        int chunkX = location.getBlockX() >> 4;
        int chunkZ = location.getBlockZ() >> 4;

        // A loaded chunk lets the spawn run at once, or on the next tick if this is not the main
        // thread.
        if (world.isChunkLoaded(chunkX, chunkZ)) {
            return runOnMainThread(
                () -> spawnOnMainThread(player, hologramId, page, transform, location, context, inTransition)
            );
        }

        // For an unloaded chunk the chunk is loaded (and generated if needed) asynchronously, and
        // the spawn is then handed back to the main thread; a failed chunk load fails the returned
        // future.
        return world.getChunkAtAsync(chunkX, chunkZ, true).thenCompose(chunk ->
            runOnMainThread(
                () -> spawnOnMainThread(player, hologramId, page, transform, location, context, inTransition)
            )
        );
    }

    public void applyTransform(
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @NotNull HologramEntity entity
    ) {
        // FIXED billboards take their yaw from fixedDisplayYaw with pitch cleared, so the text
        // keeps a set facing instead of turning toward the viewer.
        Location base = transform.toLocation();
        if (transform.billboard() == HologramBillboard.FIXED) {
            base.setYaw(HologramDisplayTransforms.fixedDisplayYaw(transform.yaw()));
            base.setPitch(0f);
        }
        if (base.getWorld() == null) {
            return;
        }

        // Displays are keyed by line index, so the counter advances for every line even when its
        // display is missing or invalid, which keeps later lines matched to their own entities.
        int index = 0;
        for (HologramLine line : page.getLines()) {
            Display display = entity.asMap().get(index);
            if (display != null && display.isValid()) {
                display.teleport(base);
                if (display instanceof TextDisplay textDisplay) {
                    // applyLineProperties resets the translation to the bare line offset, so the
                    // layout call below has to run afterwards to restore the stacking.
                    applyLineProperties(textDisplay, transform, line);
                }
            }
            index++;
        }
        layoutLineTranslations(entity, page, transform, 1f);
    }

    public void refreshClickHitbox(
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @NotNull HologramEntity entity,
        @Nullable HologramPlaceholderContext context
    ) {
        // Re-runs the whole attach pass, so hitboxes for zones or pages that lost their actions
        // are removed, and one delayed refresh is scheduled.
        attachClickHitboxes(entity, player, hologramId, page, transform, transform.toLocation(), context);
    }

    public void refreshLine(
        @NotNull Player player,
        @NotNull HologramTransform transform,
        @NotNull HologramLine line,
        @NotNull TextDisplay display,
        @Nullable HologramPlaceholderContext context
    ) {
        // Only text, shadow, alignment and background are updated; scale, translation and hitboxes
        // stay as they are, so a change in line height needs a separate relayout.
        applyText(player, line, display, context);
        applyTextDisplayBackground(display, line);
    }

    /** Re-apply vertical line spacing from the current line heights. */
    public void relayoutLineTranslations(
        @NotNull HologramEntity entity,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform
    ) {
        layoutLineTranslations(entity, page, transform, 1f);
    }

    /**
     * Re-apply vertical spacing with an extra scale factor applied to the logical line transforms.
     */
    public void relayoutLineTranslations(
        @NotNull HologramEntity entity,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        float hoverScaleMultiplier
    ) {
        // The multiplier only scales the layout pass; the transform's own scale is left unchanged.
        layoutLineTranslations(entity, page, transform, hoverScaleMultiplier);
    }

    public void applyText(
        @NotNull Player player,
        @NotNull HologramLine line,
        @NotNull TextDisplay display,
        @Nullable HologramPlaceholderContext context
    ) {
        // An animated line shows its animation's current frame instead of the raw content; if the
        // animation object is null the raw content is used.
        String content = line.getRawContent();
        if (line.hasAnimation() && line.getAnimation() != null) {
            content = line.getAnimation().getCurrentText();
        }
        // Placeholders are resolved for this viewer, so each player's copy of the hologram can
        // show different text.
        display.text(placeholders.resolve(content, player, context));
        applyTextStyle(line, display);
    }

    @NotNull
    private TransitionSpawnResult spawnOnMainThread(
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @NotNull Location base,
        @Nullable HologramPlaceholderContext context,
        @Nullable PageTransitionType inTransition
    ) {
        // Runs on the main thread only, after spawnForInternal has checked that the world is
        // present, which is why getWorld is not null-checked here.
        HologramEntity entity = new HologramEntity();
        int index = 0;
        for (HologramLine line : page.getLines()) {
            final int lineIndex = index;
            // The consumer configures the display before it is added to the world, so it never
            // appears with default facing, text or scale.
            TextDisplay display = base.getWorld().spawn(
                base,
                TextDisplay.class,
                spawned -> {
                    HologramDisplayTransforms.applyEntityFacing(spawned, transform);
                    applyLineProperties(spawned, transform, line);
                    applyText(player, line, spawned, context);
                    // The tag records this line's index and the owning player, tying the entity
                    // back to its hologram line.
                    tags.write(spawned, hologramId, lineIndex, player.getUniqueId());
                }
            );
            // Hiding happens after spawn because the entity has to exist before other players can
            // be denied sight of it.
            HologramEntity.hideFromOthers(display, player, plugin);
            entity.put(index, display);
            index++;
        }

        // Layout runs only after every line has spawned, because each offset depends on the
        // heights of the lines above it.
        layoutLineTranslations(entity, page, transform, 1f);

        Map<Integer, Vector3f> finalTranslations = Map.of();
        if (inTransition == null) {
            attachClickHitboxes(entity, player, hologramId, page, transform, base, context);
        } else {
            // During a transition no hitboxes are attached here, so the caller must attach them
            // once the animation ends, for example through refreshClickHitbox.
            finalTranslations = applyTransitionEntryState(entity, inTransition);
        }

        return new TransitionSpawnResult(entity, finalTranslations);
    }

    @NotNull
    private Map<Integer, Vector3f> applyTransitionEntryState(
        @NotNull HologramEntity entity,
        @NotNull PageTransitionType inTransition
    ) {
        // NONE returns an empty map, so the displays keep their laid-out positions and full
        // opacity.
        if (inTransition == PageTransitionType.NONE) {
            return Map.of();
        }

        Map<Integer, Vector3f> finalTranslations = new HashMap<>();
        for (Map.Entry<Integer, Display> entry : entity.asMap().entrySet()) {
            Display display = entry.getValue();
            // Invalid or non-text displays are skipped, so the returned map can lack keys for some
            // line indexes.
            if (!display.isValid() || !(display instanceof TextDisplay textDisplay)) {
                continue;
            }

            // The resting translation is captured after layout, before any entry offset is
            // applied, and stored as a separate copy for the animation to aim for.
            Vector3f finalTranslation = new Vector3f(display.getTransformation().getTranslation());
            finalTranslations.put(entry.getKey(), new Vector3f(finalTranslation));

            if (inTransition.usesBounceIn()) {
                Transformation shrunk = display.getTransformation();
                // Bounce-in starts from zero scale, and an interpolation duration of zero makes
                // the shrink take effect at once instead of animating.
                shrunk.getScale().set(0f, 0f, 0f);
                display.setInterpolationDuration(0);
                display.setTransformation(shrunk);
                textDisplay.setTextOpacity((byte) 0);
            } else {
                // Other transitions start at the resting position plus the transition's start
                // offset; for example, a resting Y of -0.25 and an offset Y of 0.5 start the line
                // at 0.25.
                DisplayEntityAnimator.applyInstantTranslation(
                    display,
                    new Vector3f(finalTranslation).add(inTransition.inStartOffset())
                );
                textDisplay.setTextOpacity((byte) 0);
            }
        }
        return finalTranslations;
    }

    private static boolean hasClickActions(@NotNull HologramPage page) {
        for (List<?> actions : page.getActions().values()) {
            if (actions != null && !actions.isEmpty()) {
                return true;
            }
        }
        for (ZoneData zone : page.getZones()) {
            if (page.hasZoneActions(zone.id())) {
                return true;
            }
        }
        return false;
    }

    private void attachClickHitboxes(
        @NotNull HologramEntity entity,
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @NotNull Location base,
        @Nullable HologramPlaceholderContext context
    ) {
        // External callers always get one delayed refresh; only that refresh itself passes false.
        attachClickHitboxes(entity, player, hologramId, page, transform, base, context, true);
    }

    private void attachClickHitboxes(
        @NotNull HologramEntity entity,
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @NotNull Location base,
        @Nullable HologramPlaceholderContext context,
        boolean scheduleRefresh
    ) {
        // The page hitbox is always removed first, so it survives only if this pass attaches it
        // again.
        clearPageClickHitbox(entity);
        // Zone hitboxes whose zone no longer has actions are removed; zones that still have
        // actions are kept and reused below.
        clearStaleZoneHitboxes(entity, page);

        boolean hasZoneHitboxes = false;
        for (ZoneData zone : page.getZones()) {
            if (!page.hasZoneActions(zone.id())) {
                continue;
            }
            if (attachZoneHitbox(entity, player, hologramId, page, transform, base, zone, context)) {
                hasZoneHitboxes = true;
            }
        }

        // Zone hitboxes take precedence: when at least one attaches, no page-wide hitbox is made,
        // even if the page has its own actions.
        if (hasZoneHitboxes) {
            if (scheduleRefresh) {
                // Scheduling only when the flag is set stops the delayed refresh from rescheduling
                // itself forever.
                scheduleHitboxRefresh(player, hologramId, page, transform, entity, context);
            }
            return;
        }

        // With no zone hitboxes and no non-empty page action list, the page is left with no hitbox
        // at all.
        if (!hasPageLevelClickActions(page)) {
            return;
        }

        attachPageClickHitbox(entity, player, hologramId, page, transform, base, context);
        if (scheduleRefresh) {
            scheduleHitboxRefresh(player, hologramId, page, transform, entity, context);
        }
    }

    private static boolean hasPageLevelClickActions(@NotNull HologramPage page) {
        // True when any action list is non-null and non-empty; zone actions are not counted here.
        for (List<?> actions : page.getActions().values()) {
            if (actions != null && !actions.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void clearPageClickHitbox(@NotNull HologramEntity entity) {
        Interaction existing = entity.clickHitbox();
        if (existing != null && existing.isValid()) {
            existing.remove();
        }
        // Clears the reference even when the entity was already invalid, so no stale hitbox stays
        // recorded.
        entity.setClickHitbox(null);
    }

    private void clearStaleZoneHitboxes(@NotNull HologramEntity entity, @NotNull HologramPage page) {
        Set<String> activeZones = new HashSet<>();
        for (ZoneData zone : page.getZones()) {
            if (page.hasZoneActions(zone.id())) {
                activeZones.add(zone.id());
            }
        }
        // The keys are copied because the loop updates the zone hitbox map through setZoneHitbox
        // while iterating.
        for (String zoneId : new ArrayList<>(entity.zoneHitboxes().keySet())) {
            if (activeZones.contains(zoneId)) {
                continue;
            }
            Interaction existing = entity.zoneHitbox(zoneId);
            if (existing != null && existing.isValid()) {
                existing.remove();
            }
            entity.setZoneHitbox(zoneId, null);
        }
    }

    private boolean attachZoneHitbox(
        @NotNull HologramEntity entity,
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @NotNull Location base,
        @NotNull ZoneData zone,
        @Nullable HologramPlaceholderContext context
    ) {
        // Zone line bounds are 1-based and inclusive, so lineFrom 2 and lineTo 4 cover display
        // indexes 1 to 3.
        int fromIndex = zone.lineFrom() - 1;
        int toIndex = zone.lineTo() - 1;
        float uniformScale = transform.scale();
        float minY = 0f;
        float maxY = 0f;
        boolean found = false;
        float translationXSum = 0f;
        float translationZSum = 0f;
        int translationCount = 0;

        // Indexes with no text display are skipped; when the whole range is empty, found stays
        // false and no hitbox is made.
        for (int i = fromIndex; i <= toIndex; i++) {
            Display display = entity.asMap().get(i);
            if (!(display instanceof TextDisplay text)) {
                continue;
            }
            Transformation t = text.getTransformation();
            float centerY = t.getTranslation().y();
            float lineHeight = lineHeight(text, uniformScale);
            translationXSum += t.getTranslation().x();
            translationZSum += t.getTranslation().z();
            translationCount++;
            if (!found) {
                // Each line spans half its height above and below its centre, and the zone keeps
                // the lowest bottom and highest top over all its lines.
                minY = centerY - lineHeight / 2f;
                maxY = centerY + lineHeight / 2f;
                found = true;
            } else {
                minY = Math.min(minY, centerY - lineHeight / 2f);
                maxY = Math.max(maxY, centerY + lineHeight / 2f);
            }
        }

        if (!found) {
            return false;
        }

        // The hitbox sits at the mean X and Z translation of the zone's lines, or 0 when none were
        // counted.
        float hitboxTranslationX = averageLineTranslation(translationXSum, translationCount);
        float hitboxTranslationZ = averageLineTranslation(translationZSum, translationCount);
        // An explicit width override is multiplied by the hologram scale; otherwise the width is
        // measured from the resolved text of the zone's lines.
        float hitboxWidth = zone.widthOverride() != null
            ? zone.widthOverride().floatValue() * uniformScale
            : TextDisplayHitboxMetrics.measureHitboxWidth(
            page,
            player,
            placeholders,
            entity,
            uniformScale,
            fromIndex,
            toIndex,
            context
        );
        // Height is the vertical span, raised to at least one base line height and padded by 0.30;
        // for example, two 0.25-high lines centred at 0 and -0.25 span -0.375 to 0.125, giving a
        // height of 0.8.
        float hitboxHeight = Math.max(maxY - minY, BASE_LINE_HEIGHT * uniformScale) + 0.30f;
        // The Y argument is the centre of the span, -0.125 in the example above, and the whole
        // offset is rotated by the layout yaw before being added to the base.
        Location hitboxLocation = hitboxLocationFromLocalOffset(
            base,
            hitboxTranslationX,
            (minY + maxY) / 2f,
            hitboxTranslationZ,
            transform
        );

        Interaction existing = entity.zoneHitbox(zone.id());
        // A live hitbox for this zone is moved and resized in place instead of being respawned.
        if (existing != null && existing.isValid()) {
            existing.teleport(hitboxLocation);
            existing.setInteractionWidth(hitboxWidth);
            existing.setInteractionHeight(hitboxHeight);
            return true;
        }

        Interaction hitbox = base.getWorld().spawn(
            hitboxLocation,
            Interaction.class,
            spawned -> {
                spawned.setInteractionWidth(hitboxWidth);
                spawned.setInteractionHeight(hitboxHeight);
                spawned.setResponsive(true);
                spawned.setInvulnerable(true);
                // Line index -1 marks the entity as a hitbox and not a line, and the zone id lets
                // a click be routed to that zone's actions.
                tags.write(spawned, hologramId, -1, player.getUniqueId(), zone.id());
            }
        );
        HologramEntity.hideFromOthers(hitbox, player, plugin);
        entity.setZoneHitbox(zone.id(), hitbox);
        return true;
    }

    private void attachPageClickHitbox(
        @NotNull HologramEntity entity,
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @NotNull Location base,
        @Nullable HologramPlaceholderContext context
    ) {
        float uniformScale = transform.scale();
        // minY and maxY start at 0, not at the first line, so the measured span always includes
        // the base height y = 0.
        float minY = 0f;
        float maxY = 0f;
        boolean found = false;
        for (Display display : entity.asMap().values()) {
            if (!(display instanceof TextDisplay text)) {
                continue;
            }
            found = true;
            float centerY = text.getTransformation().getTranslation().y();
            float lineHeight = lineHeight(text, uniformScale);
            minY = Math.min(minY, centerY - lineHeight / 2f);
            maxY = Math.max(maxY, centerY + lineHeight / 2f);
        }

        if (!found) {
            return;
        }

        // Width is measured across every line of the page, from index 0 to the last.
        float width = TextDisplayHitboxMetrics.measureHitboxWidth(
            page,
            player,
            placeholders,
            entity,
            uniformScale,
            0,
            page.getLines().size() - 1,
            context
        );
        float height = Math.max(maxY - minY, BASE_LINE_HEIGHT * uniformScale) + 0.30f;
        // The page hitbox has no sideways offset and only rises or drops to the centre of the span
        // before rotation.
        Location hitboxLocation = hitboxLocationFromLocalOffset(base, 0f, (minY + maxY) / 2f, 0f, transform);

        Interaction existing = entity.clickHitbox();
        if (existing != null && existing.isValid()) {
            existing.teleport(hitboxLocation);
            existing.setInteractionWidth(width);
            existing.setInteractionHeight(height);
            return;
        }

        Interaction hitbox = base.getWorld().spawn(
            hitboxLocation,
            Interaction.class,
            spawned -> {
                spawned.setInteractionWidth(width);
                spawned.setInteractionHeight(height);
                spawned.setResponsive(true);
                spawned.setInvulnerable(true);
                // Tagged with line -1 and no zone id, which marks it as the page-wide hitbox.
                tags.write(spawned, hologramId, -1, player.getUniqueId());
            }
        );
        HologramEntity.hideFromOthers(hitbox, player, plugin);
        entity.setClickHitbox(hitbox);
    }

    private void scheduleHitboxRefresh(
        @NotNull Player player,
        @NotNull String hologramId,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        @NotNull HologramEntity entity,
        @Nullable HologramPlaceholderContext context
    ) {
        // Runs once, 2 ticks later, so layout and hitbox sizes are worked out again from whatever
        // heights the displays report by then.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Nothing is redone for a player who has logged out in the meantime.
            if (!player.isOnline()) {
                return;
            }
            layoutLineTranslations(entity, page, transform, 1f);
            attachClickHitboxes(
                entity,
                player,
                hologramId,
                page,
                transform,
                transform.toLocation(),
                context,
                false
            );
        }, 2L);
    }

    private void layoutLineTranslations(
        @NotNull HologramEntity entity,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        float hoverScaleMultiplier
    ) {
        // The hover multiplier scales only the line layout, not the stored hologram scale.
        float uniformScale = transform.scale() * hoverScaleMultiplier;
        // The first valid line sits at Y 0; each later line moves down by half the previous height
        // plus half its own, so heights 0.25 then 0.5 put the second line at -0.375.
        float cumulativeY = 0f;
        TextDisplay previous = null;
        int index = 0;
        for (HologramLine line : page.getLines()) {
            Display lineDisplay = entity.asMap().get(index);
            // A missing or invalid display is skipped without becoming previous, so the next valid
            // line is spaced from the last valid one.
            if (!(lineDisplay instanceof TextDisplay current) || !lineDisplay.isValid()) {
                index++;
                continue;
            }
            if (previous != null) {
                float previousHeight = lineHeight(previous, uniformScale);
                float nextHeight = lineHeight(current, uniformScale);
                cumulativeY -= (previousHeight + nextHeight) / 2f;
            }
            applyLineTransform(current, transform, line, cumulativeY, uniformScale);
            previous = current;
            index++;
        }
        // Multi-column alignment runs last because it copies the Y values that the stacking pass
        // has just written.
        alignMultiColumnRowsIfPresent(entity, page, transform, uniformScale);
    }

    private void alignMultiColumnRowsIfPresent(
        @NotNull HologramEntity entity,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        float uniformScale
    ) {
        List<HologramLine> lines = page.getLines();
        int index = 0;
        // Lines outside a block are stepped past one at a time; after a block, scanning continues
        // at blockEnd.
        while (index < lines.size()) {
            HologramLineLayout.MultiColumnBlock block =
                HologramLineLayout.parseMultiColumnBlock(lines, index);
            if (block == null) {
                index++;
                continue;
            }
            alignColumnRowTranslations(
                entity,
                page,
                transform,
                block.blockStart(),
                block.columns(),
                block.rowsPerColumn(),
                block.refColumn(),
                uniformScale
            );
            index = block.blockEnd();
        }
    }

    private void alignColumnRowTranslations(
        @NotNull HologramEntity entity,
        @NotNull HologramPage page,
        @NotNull HologramTransform transform,
        int blockStart,
        int columns,
        int rowsPerColumn,
        int refColumn,
        float uniformScale
    ) {
        // Rows whose reference display is missing keep Y 0f, so the matching rows in other columns
        // are placed at the base height.
        float[] referenceRowY = new float[rowsPerColumn];
        for (int row = 0; row < rowsPerColumn; row++) {
            int refIndex = blockStart + refColumn * rowsPerColumn + row;
            Display refDisplay = entity.asMap().get(refIndex);
            if (refDisplay instanceof TextDisplay refText) {
                referenceRowY[row] = refText.getTransformation().getTranslation().y();
            }
        }

        for (int column = 0; column < columns; column++) {
            // The reference column keeps its stacked Y values; every other column takes the
            // reference row's Y, so the columns line up side by side.
            if (column == refColumn) {
                continue;
            }
            for (int row = 0; row < rowsPerColumn; row++) {
                int index = blockStart + column * rowsPerColumn + row;
                Display lineDisplay = entity.asMap().get(index);
                HologramLine line = page.getLines().get(index);
                if (lineDisplay instanceof TextDisplay display) {
                    applyLineTransform(display, transform, line, referenceRowY[row], uniformScale);
                }
            }
        }
    }

    private void applyLineProperties(
        @NotNull TextDisplay display,
        @NotNull HologramTransform transform,
        @NotNull HologramLine line
    ) {
        // Interpolation delay and duration are zeroed so the property and transform changes below
        // show at once instead of easing.
        display.setBillboard(transform.billboard().bukkit());
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(0);
        display.setSeeThrough(false);
        applyTextShadow(display, line);
        display.setAlignment(line.getTextAlignment());
        applyTextDisplayBackground(display, line);
        // Brightness is set only when both block and sky values are non-negative; otherwise the
        // display keeps the brightness it already has.
        if (line.getBrightnessBlock() >= 0 && line.getBrightnessSky() >= 0) {
            display.setBrightness(new Display.Brightness(
                line.getBrightnessBlock(),
                line.getBrightnessSky()
            ));
        }
        float uniformScale = transform.scale();
        // The translation here holds only the line's own offset, with no stacking;
        // layoutLineTranslations replaces it afterwards.
        display.setTransformation(new Transformation(
            new Vector3f(
                (float) line.getOffsetX(),
                (float) line.getOffsetY(),
                (float) line.getOffsetZ()
            ),
            rotationLeft(transform),
            new Vector3f(uniformScale, uniformScale, uniformScale),
            rotationRight(transform)
        ));
    }

    private void applyTextDisplayBackground(@NotNull TextDisplay display, @NotNull HologramLine line) {
        // A transparent background is all-zero ARGB, which is fully clear.
        if (line.isBackgroundTransparent()) {
            display.setDefaultBackground(false);
            display.setBackgroundColor(Color.fromARGB(0));
            return;
        }
        // A custom colour with alpha 0 is given the default alpha first, and the opacity
        // percentage is applied afterwards.
        if (line.getBackgroundColor() != null) {
            int argb = ensureBackgroundArgb(line.getBackgroundColor().value());
            int adjusted = applyOpacity(line, argb);
            display.setDefaultBackground(false);
            display.setBackgroundColor(Color.fromARGB(adjusted));
            return;
        }
        // With no colour set, the background is black at the default alpha, still changed by any
        // opacity percentage.
        int base = vanillaDefaultBackgroundArgb();
        int adjusted = applyOpacity(line, base);
        // Every branch turns off the default background so the explicit colour set here is the one
        // shown.
        display.setDefaultBackground(false);
        display.setBackgroundColor(Color.fromARGB(adjusted));
    }

    private static int applyOpacity(@NotNull HologramLine line, int argb) {
        int percent = line.getBackgroundOpacity();
        // Only percentages from 1 to 100 replace the alpha; 0 or anything outside that range keeps
        // the colour's own alpha.
        if (percent < 1 || percent > 100) {
            return argb;
        }
        // For example, 50 percent gives round(127.5) = 128, so the alpha byte becomes 0x80 and the
        // RGB bits are kept.
        int alpha = Math.round((percent / 100f) * 255f);
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    private static int vanillaDefaultBackgroundArgb() {
        // Shifting the alpha into the top byte with RGB left at zero gives a black colour at that
        // alpha.
        return DEFAULT_BACKGROUND_ALPHA << 24;
    }

    private static int ensureBackgroundArgb(int color) {
        // The unsigned shift and mask pull out the alpha byte; for example, 0x00FF0000 has alpha 0
        // and becomes 0x40FF0000.
        int alpha = (color >>> 24) & 0xFF;
        if (alpha == 0) {
            return (DEFAULT_BACKGROUND_ALPHA << 24) | (color & 0x00FFFFFF);
        }
        return color;
    }

    private void applyLineTransform(
        @NotNull TextDisplay display,
        @NotNull HologramTransform transform,
        @NotNull HologramLine line,
        float cumulativeY,
        float uniformScale
    ) {
        // Same build as in applyLineProperties, but with the stacked Y added to the line's Y
        // offset and the layout scale, which may include the hover multiplier, in place of the
        // stored scale.
        display.setTransformation(new Transformation(
            new Vector3f(
                (float) line.getOffsetX(),
                cumulativeY + (float) line.getOffsetY(),
                (float) line.getOffsetZ()
            ),
            rotationLeft(transform),
            new Vector3f(uniformScale, uniformScale, uniformScale),
            rotationRight(transform)
        ));
    }

    private static float lineHeight(@NotNull TextDisplay display, float uniformScale) {
        // A reported height is used when positive; otherwise the base height times the scale is
        // used, which covers displays that report no height yet.
        float raw = display.getDisplayHeight();
        if (raw > 0f) {
            float scaleY = display.getTransformation().getScale().y();
            // If the display is currently drawn at another scale, its height is rescaled in
            // proportion; for example, 0.5 at scale 1 asked for at 1.2 gives 0.6. Differences
            // under 0.0001 are ignored.
            if (scaleY > 0f && Math.abs(scaleY - uniformScale) > 0.0001f) {
                return raw * (uniformScale / scaleY);
            }
            return raw;
        }
        return BASE_LINE_HEIGHT * uniformScale;
    }

    @NotNull
    private static AxisAngle4f rotationLeft(@NotNull HologramTransform transform) {
        return HologramDisplayTransforms.rotationLeft(transform);
    }

    @NotNull
    private static AxisAngle4f rotationRight(@NotNull HologramTransform transform) {
        return HologramDisplayTransforms.rotationRight(transform);
    }

    private void applyTextShadow(@NotNull TextDisplay display, @NotNull HologramLine line) {
        boolean shadow = line.isTextShadow();
        display.setShadowed(shadow);
        if (shadow) {
            // With shadow on, only positive strength and radius values are applied; zero or less
            // leaves the display's current values.
            if (line.getShadowStrength() > 0f) {
                display.setShadowStrength(line.getShadowStrength());
            }
            if (line.getShadowRadius() > 0f) {
                display.setShadowRadius(line.getShadowRadius());
            }
        } else {
            // Turning the shadow off also zeroes strength and radius, so a later switch back on
            // does not reuse old values.
            display.setShadowStrength(0f);
            display.setShadowRadius(0f);
        }
    }

    private void applyTextStyle(@NotNull HologramLine line, @NotNull TextDisplay display) {
        // Only shadow and alignment are reapplied; background is handled by
        // applyTextDisplayBackground.
        applyTextShadow(display, line);
        display.setAlignment(line.getTextAlignment());
    }

    @NotNull
    private CompletableFuture<TransitionSpawnResult> runOnMainThread(
        @NotNull Callable<TransitionSpawnResult> task
    ) {
        CompletableFuture<TransitionSpawnResult> future = new CompletableFuture<>();
        // Any exception from the task fails the future instead of escaping into the scheduler.
        Runnable runnable = () -> {
            try {
                future.complete(task.call());
            } catch (Exception exception) {
                future.completeExceptionally(exception);
            }
        };
        // On the main thread the task runs right away, so the returned future is already complete;
        // from any other thread it runs on the next server tick.
        if (Bukkit.isPrimaryThread()) {
            runnable.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, runnable);
        }
        return future;
    }

    static float averageLineTranslation(float sum, int count) {
        // Zero lines give 0 instead of the NaN that 0/0 would produce.
        return count > 0 ? sum / count : 0f;
    }

    @NotNull
    private static Location hitboxLocationFromLocalOffset(
        @NotNull Location base,
        float localX,
        float y,
        float localZ,
        @NotNull HologramTransform transform
    ) {
        // The local X/Z offset and the Y are rotated by the layout yaw so the hitbox follows the
        // hologram's facing.
        Vector3f world = HologramPlacement.rotateLocalOffset(
            localX,
            y,
            localZ,
            HologramDisplayTransforms.layoutYaw(transform)
        );
        // The base is cloned so the caller's Location is not moved by the add.
        return base.clone().add(world.x(), world.y(), world.z());
    }
}
