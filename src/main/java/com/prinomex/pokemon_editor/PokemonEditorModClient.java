/*
 * Client-only entry point that binds the editor menu type to its screen class, so opening the menu
 * on the client shows the editor screen. It loads only on the physical client, which keeps screen
 * classes off dedicated servers.
 */
package com.prinomex.pokemon_editor;

import com.prinomex.pokemon_editor.client.PokemonEditorScreenV2;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = PokemonEditorConstants.MOD_ID, value = Dist.CLIENT)
@Mod(value = PokemonEditorConstants.MOD_ID, dist = Dist.CLIENT)
public final class PokemonEditorModClient {
    @SubscribeEvent
    static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        event.register(
                PokemonEditorMenuTypes.POKEMON_EDITOR.get(),
                PokemonEditorScreenV2::new
        );
    }
}
