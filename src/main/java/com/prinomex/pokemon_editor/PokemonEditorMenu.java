/*
 * Container menu for the editor that has no slots and holds only the target entity id and the
 * evolution snapshot JSON. The server builds it straight from PokemonEditorOpenData. The client
 * rebuilds the same data by decoding the buffer sent when the menu opens.
 */
package com.prinomex.pokemon_editor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class PokemonEditorMenu extends AbstractContainerMenu {
    private final int entityId;
    private final String evolutionsJson;

    public PokemonEditorMenu(int id, Inventory inventory, PokemonEditorOpenData data) {
        super(PokemonEditorPlatform.get().menuType(), id);
        this.entityId = data.entityId();
        this.evolutionsJson = data.evolutionsJson();
    }

    public PokemonEditorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, PokemonEditorOpenData.STREAM_CODEC.decode(buffer));
    }

    public int getEntityId() {
        return entityId;
    }

    public String getEvolutionsJson() {
        return evolutionsJson;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the entity is no longer in the player's level. On the server,
        // permission is checked again on every call, so a revoked level also closes it;
        // client-side players skip the permission check.
        return player.level().getEntity(entityId) != null
                && (!(player instanceof ServerPlayer serverPlayer) || PokemonEditorAccess.canEdit(serverPlayer));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-click transfer has nothing to move, so it always returns an empty
        // stack.
        return ItemStack.EMPTY;
    }
}
