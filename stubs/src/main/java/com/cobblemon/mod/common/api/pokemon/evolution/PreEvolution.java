// Stand-in for Cobblemon's PreEvolution: the species and form a Pokemon evolved from.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

public interface PreEvolution {
    Species getSpecies();

    FormData getForm();
}
