/*
 * Client entry point: it installs ClientPlayNetworking::send as the commit sender, which makes
 * sendToServer usable, and binds MENU to the PokemonEditorScreenV2 constructor.
 */
package com.prinomex.pokemon_editor.fabric;

import com.prinomex.pokemon_editor.client.PokemonEditorScreenV2;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3929;

public final class PokemonEditorFabricClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		FabricPokemonEditorPlatform.installClientSender(ClientPlayNetworking::send);
		class_3929.method_17542(PokemonEditorFabric.MENU, PokemonEditorScreenV2::new);
	}
}
