/*
 * Implements the shared editor platform for Fabric. It hands out the menu type registered in
 * PokemonEditorFabric, opens the editor for a server player from a snapshot of the clicked entity,
 * sends commit packets through a replaceable client sender, and reports Fabric's config directory.
 * The sender starts out throwing, so sendToServer only works after PokemonEditorFabricClient has
 * installed the real one during client setup.
 */
package com.prinomex.pokemon_editor.fabric;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.prinomex.pokemon_editor.PokemonEditorMenu;
import com.prinomex.pokemon_editor.PokemonEditorOpenData;
import com.prinomex.pokemon_editor.PokemonEditorPlatform;
import com.prinomex.pokemon_editor.network.PokemonEditorCommitPacket;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public final class FabricPokemonEditorPlatform implements PokemonEditorPlatform.Implementation {
	/**
	 * Static, so it is shared by every instance. Until installClientSender runs, any send throws
	 * IllegalStateException instead of silently doing nothing.
	 */
	private static Consumer<PokemonEditorCommitPacket> clientSender = packet -> {
		throw new IllegalStateException("Fabric client networking has not been initialized");
	};

	/**
	 * There is no null check, and a later call replaces the earlier sender.
	 */
	public static void installClientSender(Consumer<PokemonEditorCommitPacket> sender) {
		clientSender = sender;
	}

	@Override
	public class_3917<PokemonEditorMenu> menuType() {
		return PokemonEditorFabric.MENU;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void openEditor(class_3222 player, PokemonEntity entity) {
		// The snapshot is built once and captured. The same object is returned as the screen
		// opening data and passed to the menu built here, so both come from identical data.
		PokemonEditorOpenData data = PokemonEditorOpenData.from(entity.method_5628(), entity.getPokemon());
		player.method_17355(new ExtendedScreenHandlerFactory<PokemonEditorOpenData>() {
			@Override
			public PokemonEditorOpenData getScreenOpeningData(class_3222 ignored) {
				return data;
			}

			@Override
			public class_2561 method_5476() {
				// The name is read from the live entity each time the title is requested, not from
				// the captured snapshot.
				return class_2561.method_43469(
					"gui.pokemon_editor.title",
					entity.getPokemon().getDisplayName(false)
				);
			}

			@Override
			public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 ignored) {
				return new PokemonEditorMenu(syncId, inventory, data);
			}
		});
	}

	@Override
	public void sendToServer(PokemonEditorCommitPacket packet) {
		clientSender.accept(packet);
	}

	@Override
	public Path configDirectory() {
		return FabricLoader.getInstance().getConfigDir();
	}
}
