/*
 * Lets a player open the Pokemon editor by using this item on a Pokemon entity. Only the
 * server-side call checks the player's editor access, and only then does it ask the platform layer
 * to open the editor for that entity.
 */
package com.prinomex.pokemon_editor.item;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.prinomex.pokemon_editor.PokemonEditorAccess;
import com.prinomex.pokemon_editor.PokemonEditorPlatform;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Editor item: right-click a Pokemon to open the Pokemon Editor.
 */
public class PokemonEditorItem extends Item {

    public PokemonEditorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Client-side calls, players that are not server players and targets that are not Pokemon
        // stop here with SUCCESS. The access check is reached only on the server.
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer) || !(target instanceof PokemonEntity pokemon)) {
            return InteractionResult.SUCCESS;
        }
        // When the access check turns the player away, FAIL is returned and no editor is opened.
        if (!PokemonEditorAccess.require(serverPlayer)) {
            return InteractionResult.FAIL;
        }
        PokemonEditorPlatform.get().openEditor(serverPlayer, pokemon);
        return InteractionResult.SUCCESS;
    }
}
