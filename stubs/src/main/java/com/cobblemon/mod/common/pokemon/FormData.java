// Stand-in for Cobblemon's FormData: a form of a species, with the aspects that select it and its own evolutions.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.StandInData;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FormData {
    private final String name;
    private final List<String> aspects;
    private final Set<Evolution> evolutions;
    private final PreEvolution preEvolution;

    /**
     * Reads "name", "aspects", "evolutions" and "preEvolution"; a missing name is the standard
     * form's, "Normal".
     */
    FormData(JsonObject json) {
        this.name = json.has("name") ? json.get("name").getAsString() : "Normal";
        this.aspects = List.copyOf(StandInData.strings(json.get("aspects")));
        this.evolutions = evolutions(json);
        this.preEvolution = preEvolution(json);
    }

    public String getName() {
        return name;
    }

    public List<String> getAspects() {
        return aspects;
    }

    /**
     * The form's own evolutions; empty when it uses its species'.
     */
    public Set<Evolution> getEvolutions() {
        return evolutions;
    }

    /**
     * The form's own pre-evolution; null when it uses its species'.
     */
    public PreEvolution getPreEvolution() {
        return preEvolution;
    }

    /**
     * Entries {"result": species, "requirements": [...]}, in data order.
     */
    static Set<Evolution> evolutions(JsonObject json) {
        Set<Evolution> evolutions = new LinkedHashSet<>();
        if (json.has("evolutions")) {
            for (JsonElement element : json.getAsJsonArray("evolutions")) {
                JsonObject entry = element.getAsJsonObject();
                PokemonProperties result = new PokemonProperties();
                result.setSpecies(entry.get("result").getAsString());
                Set<String> requirements = new LinkedHashSet<>(StandInData.strings(entry.get("requirements")));
                evolutions.add(new Evolution() {
                    @Override
                    public PokemonProperties getResult() {
                        return result;
                    }

                    @Override
                    public Set<String> getRequirements() {
                        return requirements;
                    }

                    @Override
                    public void applyTo(Pokemon pokemon) {
                        result.apply(pokemon);
                    }
                });
            }
        }
        return evolutions;
    }

    /**
     * "preEvolution" names a species; the pre-evolution is its standard form. Resolved on use,
     * since species load one after another.
     */
    static PreEvolution preEvolution(JsonObject json) {
        if (!json.has("preEvolution")) {
            return null;
        }
        String species = json.get("preEvolution").getAsString();
        return new PreEvolution() {
            @Override
            public Species getSpecies() {
                return PokemonSpecies.getByIdentifier(StandInData.id(species));
            }

            @Override
            public FormData getForm() {
                return getSpecies().getStandardForm();
            }
        };
    }
}
