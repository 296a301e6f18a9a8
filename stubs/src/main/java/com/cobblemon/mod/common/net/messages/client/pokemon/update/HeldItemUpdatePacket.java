// Stand-in for Cobblemon's HeldItemUpdatePacket: tells clients a Pokemon's held item changed; the stand-in syncs no clients.
package com.cobblemon.mod.common.net.messages.client.pokemon.update;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public class HeldItemUpdatePacket {
    private final Supplier<Pokemon> pokemon;
    private final ItemStack item;

    public HeldItemUpdatePacket(Supplier<Pokemon> pokemon, ItemStack item) {
        this.pokemon = pokemon;
        this.item = item;
    }
}
