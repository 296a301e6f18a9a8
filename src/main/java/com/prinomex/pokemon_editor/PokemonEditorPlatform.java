/*
 * Holds the single platform implementation that shared code calls for the menu type, opening the
 * editor, sending packets and finding the config path. install must run once before any call to
 * get, and it also loads the server config from the implementation's config directory.
 */
package com.prinomex.pokemon_editor;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.prinomex.pokemon_editor.network.PokemonEditorCommitPacket;

import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;

public final class PokemonEditorPlatform {
    private static Implementation implementation;

    private PokemonEditorPlatform() {
    }

    public static void install(Implementation value) {
        if (implementation != null) {
            throw new IllegalStateException("Pokemon Editor platform is already installed");
        }
        implementation = Objects.requireNonNull(value, "value");
        // Config loading happens here, so the config getters return their defaults until the
        // platform is installed.
        PokemonEditorConfig.load(value.configDirectory());
    }

    public static Implementation get() {
        if (implementation == null) {
            throw new IllegalStateException("Pokemon Editor platform has not been installed");
        }
        return implementation;
    }

    /**
     * Implemented by NeoForgePokemonEditorPlatform, which PokemonEditorMod installs at startup.
     */
    public interface Implementation {
        MenuType<PokemonEditorMenu> menuType();

        void openEditor(ServerPlayer player, PokemonEntity entity);

        void sendToServer(PokemonEditorCommitPacket packet);

        Path configDirectory();
    }
}
