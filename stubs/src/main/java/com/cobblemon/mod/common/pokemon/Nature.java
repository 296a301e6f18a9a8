// Stand-in for Cobblemon's Nature: raises one stat by 10% and lowers another by 10%; neutral natures change none.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import net.minecraft.resources.ResourceLocation;

public class Nature {
    private final ResourceLocation name;
    private final Stat increasedStat;
    private final Stat decreasedStat;

    public Nature(ResourceLocation name, Stat increasedStat, Stat decreasedStat) {
        this.name = name;
        this.increasedStat = increasedStat;
        this.decreasedStat = decreasedStat;
    }

    public ResourceLocation getName() {
        return name;
    }

    /**
     * The translation key of the name, e.g. cobblemon.nature.adamant.
     */
    public String getDisplayName() {
        return "cobblemon.nature." + name.getPath();
    }

    /**
     * Null for a neutral nature.
     */
    public Stat getIncreasedStat() {
        return increasedStat;
    }

    /**
     * Null for a neutral nature.
     */
    public Stat getDecreasedStat() {
        return decreasedStat;
    }
}
