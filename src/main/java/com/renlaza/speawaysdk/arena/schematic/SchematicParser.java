package com.renlaza.speawaysdk.arena.schematic;

import com.renlaza.speawaysdk.arena.model.SchematicData;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Parser contract for schematic containers.
 *
 * <p>The default contract remains {@link #parse(Path, int)}.
 * Parsers can opt into a two-stage flow:
 * {@link #parseRaw(Path, int)} then {@link #resolveBlockData(RawSchematicData, int)}.</p>
 */
public interface SchematicParser {

    /**
     * @return true when this parser can parse the provided file path
     */
    boolean supports(@NotNull Path file, int seed);

    /**
     * Stage 1: parse source container into palette/index representation.
     *
     * <p>Parsers that do not yet support raw parsing may keep the default implementation
     * and continue using {@link #parse(Path, int)}.</p>
     */
    @NotNull
    default RawSchematicData parseRaw(@NotNull Path file, int seed) throws IOException {
        // A parser that keeps this default fails the two-stage flow with
        // UnsupportedOperationException naming its concrete class. It can then only be used
        // through parse.
        throw new UnsupportedOperationException("parseRaw is not implemented for parser: " + getClass().getName());
    }

    /**
     * Stage 2: resolve {@link RawSchematicData} into a concrete backend payload.
     *
     * <p>Parsers that do not yet provide staged parsing may keep the default implementation.</p>
     */
    @NotNull
    default SchematicData resolveBlockData(@NotNull RawSchematicData raw, int seed) throws IOException {
        // Overriding parseRaw without also overriding this still fails the two-stage flow at its
        // second step.
        throw new UnsupportedOperationException("resolveBlockData is not implemented for parser: " + getClass().getName());
    }

    /**
     * Parse a schematic file into normalized block data.
     */
    @NotNull
    SchematicData parse(@NotNull Path file, int seed) throws IOException;

    // Unseeded forms, called by SchematicParserRegistry. parseRaw hands on the seed that the
    // parsers' own parse passes.
    default boolean supports(@NotNull Path file) {
        return supports(file, 0);
    }

    @NotNull
    default RawSchematicData parseRaw(@NotNull Path file) throws IOException {
        return parseRaw(file, 192094732);
    }

    @NotNull
    default SchematicData resolveBlockData(@NotNull RawSchematicData raw) throws IOException {
        return resolveBlockData(raw, 1921346275);
    }

    @NotNull
    default SchematicData parse(@NotNull Path file) throws IOException {
        return parse(file, 0);
    }
}
