// Stand-in for Cobblemon's Evolution: what a Pokemon can evolve into, and under how many requirements.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Set;

public interface Evolution {
    PokemonProperties getResult();

    /**
     * The requirements, e.g. "level 16"; the editor only counts them.
     */
    Set<String> getRequirements();

    /**
     * Turns the Pokemon into the result.
     */
    void applyTo(Pokemon pokemon);
}
