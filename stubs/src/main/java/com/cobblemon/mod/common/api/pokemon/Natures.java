// Stand-in for Cobblemon's Natures: the 25 natures of the data set in stubs/.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.StandInData;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Natures {
    private static final Map<ResourceLocation, Nature> NATURES = new LinkedHashMap<>();

    static {
        // Each nature lists [raised stat, lowered stat], or nothing when neutral.
        StandInData.get("natures").getAsJsonObject().asMap().forEach((name, stats) -> {
            List<Stats> changed = StandInData.strings(stats).stream().map(stat -> Stats.valueOf(stat.toUpperCase(Locale.ROOT))).toList();
            ResourceLocation id = StandInData.id(name);
            NATURES.put(id, changed.isEmpty() ? new Nature(id, null, null) : new Nature(id, changed.get(0), changed.get(1)));
        });
    }

    private Natures() {
    }

    /**
     * Accepts "adamant" and "cobblemon:adamant"; null when unknown.
     */
    public static Nature getNature(String name) {
        return NATURES.get(StandInData.id(name));
    }

    public static Collection<Nature> all() {
        return Collections.unmodifiableCollection(NATURES.values());
    }
}
