/*
 * Fabric entry point for both sides. It registers the editor item, the menu type and a creative
 * tab under one id, then installs the Fabric platform. It also registers the client-to-server
 * commit payload codec and a global receiver for that payload. The static fields are built when
 * the class loads, before onInitialize registers them.
 */
package com.prinomex.pokemon_editor.fabric;

import com.prinomex.pokemon_editor.PokemonEditorMenu;
import com.prinomex.pokemon_editor.PokemonEditorOpenData;
import com.prinomex.pokemon_editor.PokemonEditorPlatform;
import com.prinomex.pokemon_editor.item.PokemonEditorItem;
import com.prinomex.pokemon_editor.network.PokemonEditorCommitPacket;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

public final class PokemonEditorFabric implements ModInitializer {
	public static final class_2960 ITEM_ID = id("pokemon_editor");

	public static final class_1792 POKEMON_EDITOR = new PokemonEditorItem(new class_1792.class_1793());

	/**
	 * This factory rebuilds the menu from open data decoded with STREAM_CODEC, the same codec that
	 * carries the snapshot sent from openEditor.
	 */
	@SuppressWarnings("deprecation")
	public static final class_3917<PokemonEditorMenu> MENU = new ExtendedScreenHandlerType<>(
		(syncId, inventory, data) -> new PokemonEditorMenu(syncId, inventory, data),
		PokemonEditorOpenData.STREAM_CODEC
	);

	@Override
	public void onInitialize() {
		// All three registrations reuse ITEM_ID, so the item, the menu and the tab share one
		// identifier.
		class_2378.method_10230(class_7923.field_41178, ITEM_ID, POKEMON_EDITOR);
		class_2378.method_10230(class_7923.field_41187, ITEM_ID, MENU);
		class_2378.method_10230(class_7923.field_44687, ITEM_ID, createCreativeTab());

		PokemonEditorPlatform.install(new FabricPokemonEditorPlatform());
		// The payload codec is registered before the receiver that uses the same TYPE.
		PayloadTypeRegistry.playC2S().register(PokemonEditorCommitPacket.TYPE, PokemonEditorCommitPacket.STREAM_CODEC);
		ServerPlayNetworking.registerGlobalReceiver(
			PokemonEditorCommitPacket.TYPE,
			(packet, context) -> context.server().execute(() -> PokemonEditorCommitPacket.handle(packet, context.player()))
		);
	}

	/**
	 * The tab uses the translation key itemGroup.pokemon_editor, takes its icon from
	 * POKEMON_EDITOR, and its entries callback adds only that item.
	 */
	private static class_1761 createCreativeTab() {
		return FabricItemGroup.builder()
			.method_47321(class_2561.method_43471("itemGroup.pokemon_editor"))
			.method_47320(POKEMON_EDITOR::method_7854)
			.method_47317((parameters, output) -> output.method_45421(POKEMON_EDITOR))
			.method_47324();
	}

	/**
	 * Prefixes the path with the fixed namespace string pokemon_editor.
	 */
	private static class_2960 id(String path) {
		return class_2960.method_60655("pokemon_editor", path);
	}
}
