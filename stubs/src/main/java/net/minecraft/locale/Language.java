// Stand-in for Minecraft's Language: the en_us.json of every namespace on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static Language instance;

    private final Map<String, String> translations = new HashMap<>();

    private Language() {
        // Only en_us.json is read here, while Minecraft loads the selected language on top of
        // en_us.
        for (Resource resource : new ResourceManager().listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values()) {
            try (BufferedReader reader = resource.openAsReader()) {
                JsonParser.parseReader(reader).getAsJsonObject().asMap().forEach((key, value) -> translations.put(key, value.getAsString()));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /**
     * The key itself when no language file holds it.
     */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
