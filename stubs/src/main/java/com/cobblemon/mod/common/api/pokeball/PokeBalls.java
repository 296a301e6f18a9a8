// Stand-in for Cobblemon's PokeBalls: the balls of the data set in stubs/, by name.
package com.cobblemon.mod.common.api.pokeball;

import com.cobblemon.mod.common.api.StandInData;
import com.cobblemon.mod.common.pokeball.PokeBall;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class PokeBalls {
    private static final Map<ResourceLocation, PokeBall> BALLS = new LinkedHashMap<>();

    static {
        for (String name : StandInData.strings(StandInData.get("pokeBalls"))) {
            ResourceLocation id = StandInData.id(name);
            BALLS.put(id, new PokeBall(id));
        }
    }

    private PokeBalls() {
    }

    public static PokeBall getPokeBall(ResourceLocation name) {
        return BALLS.get(name);
    }

    public static Collection<PokeBall> all() {
        return Collections.unmodifiableCollection(BALLS.values());
    }
}
