// Stand-in for Cobblemon's PokemonStats (a Pokemon's IVs or EVs): a value per stat, 0 when unset.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public class PokemonStats {
    private final Map<Stat, Integer> values = new HashMap<>();

    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    void set(Stat stat, int value) {
        values.put(stat, value);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (Stats stat : Stats.values()) {
            tag.putInt(stat.name(), getOrDefault(stat));
        }
        return tag;
    }

    void load(CompoundTag tag) {
        for (Stats stat : Stats.values()) {
            set(stat, tag.getInt(stat.name()));
        }
    }
}
