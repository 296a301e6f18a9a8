/*
 * Registers the editor menu type through a deferred register that is attached to the mod event
 * bus.
 */
package com.prinomex.pokemon_editor;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PokemonEditorMenuTypes {
    public static final DeferredRegister<MenuType<?>> TYPES = DeferredRegister.create(
            Registries.MENU,
            PokemonEditorConstants.MOD_ID
    );

    /**
     * IMenuTypeExtension.create uses the buffer-reading constructor, so the client menu is built
     * from the data the server writes when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PokemonEditorMenu>> POKEMON_EDITOR = TYPES.register(
            "pokemon_editor",
            () -> IMenuTypeExtension.create(PokemonEditorMenu::new)
    );

    /**
     * Must be called during mod construction, before the registry events fire; otherwise the
     * holder never gets a value.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
