/*
 * Supplies the NeoForge side of the platform interface: the registered menu type, opening the
 * editor menu for a player, sending commit packets to the server and finding the config folder.
 * Opening the editor builds the snapshot once and uses it both for the server-side menu and for
 * the bytes written to the client, so both sides start from the same data.
 */
package com.prinomex.pokemon_editor;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.prinomex.pokemon_editor.network.PokemonEditorCommitPacket;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

public final class NeoForgePokemonEditorPlatform implements PokemonEditorPlatform.Implementation {
    @Override
    public MenuType<PokemonEditorMenu> menuType() {
        return PokemonEditorMenuTypes.POKEMON_EDITOR.get();
    }

    @Override
    public void openEditor(ServerPlayer player, PokemonEntity entity) {
        // The snapshot is computed once here and captured by the lambda below, so the server menu
        // and the encoded client copy match.
        PokemonEditorOpenData data = PokemonEditorOpenData.from(entity.getId(), entity.getPokemon());

        // The second argument writes extra open data with the same codec that the client-side menu
        // constructor decodes, so changing one side without the other breaks menu opening.
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inventory, ignored) -> new PokemonEditorMenu(id, inventory, data),
                        Component.translatable("gui.pokemon_editor.title", entity.getPokemon().getDisplayName(false))
                ),
                buffer -> PokemonEditorOpenData.STREAM_CODEC.encode(buffer, data)
        );
    }

    @Override
    public void sendToServer(PokemonEditorCommitPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    @Override
    public Path configDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }
}
