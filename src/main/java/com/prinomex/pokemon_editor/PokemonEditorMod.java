/*
 * Entry point for the mod on both sides. It installs the NeoForge platform and registers the
 * editor item, a creative tab that shows the item, the menu type, and the network payload that
 * carries edits from client to server. Constructor order matters: installing the platform also
 * loads the config, and the registers must be attached to the mod bus before the registration
 * events fire. Incoming commit packets are handed to the game thread and are processed only for
 * server players.
 */
package com.prinomex.pokemon_editor;

import com.prinomex.pokemon_editor.item.PokemonEditorItem;
import com.prinomex.pokemon_editor.network.PokemonEditorCommitPacket;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(PokemonEditorConstants.MOD_ID)
public final class PokemonEditorMod {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(PokemonEditorConstants.MOD_ID);

    public static final DeferredItem<Item> POKEMON_EDITOR = ITEMS.registerItem(
            "pokemon_editor",
            PokemonEditorItem::new
    );

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            PokemonEditorConstants.MOD_ID
    );

    /**
     * The icon and the display list look up the item through suppliers because the item is not
     * registered yet when this field is set up.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> POKEMON_EDITOR_TAB = CREATIVE_MODE_TABS.register(
            "pokemon_editor",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pokemon_editor"))
                    .icon(() -> POKEMON_EDITOR.get().getDefaultInstance())
                    .displayItems((parameters, output) -> output.accept(POKEMON_EDITOR.get()))
                    .build()
    );

    public PokemonEditorMod(IEventBus modEventBus, ModContainer modContainer) {
        // Installed first so that the config is loaded and PokemonEditorPlatform.get works for
        // anything built later; a second install throws.
        PokemonEditorPlatform.install(new NeoForgePokemonEditorPlatform());
        ITEMS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        PokemonEditorMenuTypes.register(modEventBus);
        modEventBus.addListener(this::registerPayloads);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar version labels this mod's payload set for negotiation between client and
        // server.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                PokemonEditorCommitPacket.TYPE,
                PokemonEditorCommitPacket.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    // The instanceof guard means a context without a server player is silently
                    // dropped.
                    if (context.player() instanceof ServerPlayer player) {
                        PokemonEditorCommitPacket.handle(packet, player);
                    }
                })
        );
    }
}
