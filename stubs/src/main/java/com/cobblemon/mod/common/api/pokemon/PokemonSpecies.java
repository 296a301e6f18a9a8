// Stand-in for Cobblemon's PokemonSpecies: the species of the data set in stubs/, by identifier.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.StandInData;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class PokemonSpecies {
    private static final Map<ResourceLocation, Species> SPECIES = new LinkedHashMap<>();

    static {
        for (JsonElement element : StandInData.get("species").getAsJsonArray()) {
            Species species = new Species(element.getAsJsonObject());
            SPECIES.put(species.getResourceIdentifier(), species);
        }
    }

    private PokemonSpecies() {
    }

    public static Species getByIdentifier(ResourceLocation identifier) {
        return SPECIES.get(identifier);
    }

    /**
     * Every loaded species is returned here; Cobblemon returns only the species its data marks as
     * implemented.
     */
    public static Collection<Species> getImplemented() {
        return Collections.unmodifiableCollection(SPECIES.values());
    }
}
