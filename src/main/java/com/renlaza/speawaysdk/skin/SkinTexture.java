package com.renlaza.speawaysdk.skin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

/**
 * A skin as a profile carries it: the base64 "textures" property value, its signature (null when
 * unsigned) and the skin URL read from the value.
 */
public record SkinTexture(String value, String signature, String url) {

    /** An unsigned texture whose value names only this skin URL. */
    public static SkinTexture fromUrl(String textureUrl) {
        JsonObject skin = new JsonObject();
        skin.addProperty("url", textureUrl);
        JsonObject textures = new JsonObject();
        textures.add("SKIN", skin);
        JsonObject root = new JsonObject();
        root.add("textures", textures);
        String value = Base64.getEncoder().encodeToString(root.toString().getBytes(StandardCharsets.UTF_8));
        return new SkinTexture(value, null, textureUrl);
    }

    /** The texture of a "textures" property; empty when the value is not base64 JSON with a skin URL. */
    public static Optional<SkinTexture> fromProperty(String value, String signature) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        try {
            String json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            JsonObject skin = JsonParser.parseString(json).getAsJsonObject()
                    .getAsJsonObject("textures").getAsJsonObject("SKIN");
            String url = skin.get("url").getAsString();
            return Optional.of(new SkinTexture(value, signature == null || signature.isEmpty() ? null : signature, url));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }
}
