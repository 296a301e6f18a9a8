// Stand-in helper with no Cobblemon counterpart: reads the stand-in data set data/cobblemon/standin.json once, on first use.
package com.cobblemon.mod.common.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class StandInData {
    private static final JsonObject DATA = load();

    private StandInData() {
    }

    /**
     * One top-level section of the data set, or null when absent.
     */
    public static JsonElement get(String key) {
        return DATA.get(key);
    }

    /**
     * The strings of a JSON array; empty for null.
     */
    public static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        if (array != null) {
            array.getAsJsonArray().forEach(element -> values.add(element.getAsString()));
        }
        return values;
    }

    /**
     * "name" reads as cobblemon:name and "ns:name" as given; null for null or an invalid id.
     */
    public static ResourceLocation id(String text) {
        return text == null ? null : ResourceLocation.tryParse(text.contains(":") ? text : "cobblemon:" + text);
    }

    private static JsonObject load() {
        try (Reader reader = new InputStreamReader(Objects.requireNonNull(StandInData.class.getResourceAsStream("/data/cobblemon/standin.json"),
                "data/cobblemon/standin.json is missing from the classpath"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
