/*
 * Decides whether a server player may use the editor, based on the loaded config. If the config
 * allows it, the singleplayer host is let through; otherwise the configured permission level is
 * checked. require also sends a chat message and logs a warning when access is denied.
 */
package com.prinomex.pokemon_editor;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PokemonEditorAccess {
    private PokemonEditorAccess() {
    }

    public static boolean canEdit(ServerPlayer player) {
        MinecraftServer server = player.getServer();

        // The host shortcut applies only when the config allows it and a server is present.
        if (PokemonEditorConfig.allowSingleplayerOwner()
                && server != null
                && server.isSingleplayerOwner(player.getGameProfile())) {
            return true;
        }

        return player.hasPermissions(PokemonEditorConfig.requiredPermissionLevel());
    }

    public static boolean require(ServerPlayer player) {
        if (canEdit(player)) {
            return true;
        }

        player.displayClientMessage(
                Component.translatable(
                        "message.pokemon_editor.permission_denied",
                        PokemonEditorConfig.requiredPermissionLevel()
                ),
                false
        );
        // Denials are logged by profile name, so refused attempts show in the server log.
        PokemonEditorConstants.LOGGER.warn(
                "Denied Pokemon Editor access to {}",
                player.getGameProfile().getName()
        );
        return false;
    }
}
