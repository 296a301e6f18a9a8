/*
 * Loads the server settings from a properties file in the config folder into static fields, then
 * rewrites the file with the values actually in effect. A missing or unreadable file falls back to
 * the defaults. A successful write leaves all three keys present with valid values. Read and write
 * failures are only logged, and the parsed or default values stay in use.
 */
package com.prinomex.pokemon_editor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class PokemonEditorConfig {
    private static final String FILE_NAME = "pokemon_editor-server.properties";

    /**
     * These defaults match the fallbacks passed in load and stay in effect until load runs.
     */
    private static int requiredPermissionLevel = 2;
    private static boolean allowSingleplayerOwner = true;
    private static boolean auditLog = true;

    private PokemonEditorConfig() {
    }

    public static int requiredPermissionLevel() {
        return requiredPermissionLevel;
    }

    public static boolean allowSingleplayerOwner() {
        return allowSingleplayerOwner;
    }

    public static boolean auditLog() {
        return auditLog;
    }

    /**
     * Called from PokemonEditorPlatform.install, so the getters return the field defaults before
     * the platform is installed.
     */
    public static void load(Path configDirectory) {
        Path file = configDirectory.resolve(FILE_NAME);
        Properties properties = new Properties();

        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException exception) {
                PokemonEditorConstants.LOGGER.warn("Could not read {}", file, exception);
            }
        }

        // Out-of-range numbers are clamped rather than rejected: 7 becomes 4 and -1 becomes 0,
        // while a missing or non-numeric value gives 2.
        requiredPermissionLevel = parseInt(
                properties.getProperty("required_permission_level"),
                2,
                0,
                4
        );
        allowSingleplayerOwner = parseBoolean(
                properties.getProperty("allow_singleplayer_owner"),
                true
        );
        auditLog = parseBoolean(properties.getProperty("audit_log"), true);

        // Writing the parsed values back normalises the file and adds any missing keys; for
        // example, a stored 9 is saved again as 4.
        properties.setProperty(
                "required_permission_level",
                Integer.toString(requiredPermissionLevel)
        );
        properties.setProperty(
                "allow_singleplayer_owner",
                Boolean.toString(allowSingleplayerOwner)
        );
        properties.setProperty("audit_log", Boolean.toString(auditLog));

        try {
            Files.createDirectories(configDirectory);
            try (Writer writer = Files.newBufferedWriter(file)) {
                properties.store(writer, "Pokemon Editor server configuration");
            }
        } catch (IOException exception) {
            PokemonEditorConstants.LOGGER.warn("Could not write {}", file, exception);
        }
    }

    private static int parseInt(String value, int fallback, int minimum, int maximum) {
        // Integer.parseInt(null) throws NumberFormatException, so an absent key also lands in the
        // fallback branch.
        try {
            return Math.clamp(Integer.parseInt(value), minimum, maximum);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static boolean parseBoolean(String value, boolean fallback) {
        // Any text other than "true" (case ignored) reads as false, so "yes" turns the setting
        // off; only an absent key uses the fallback.
        return value == null ? fallback : Boolean.parseBoolean(value);
    }
}
