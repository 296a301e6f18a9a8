// Stand-in for Cobblemon's PokemonProperties: a species, form and aspects to describe or apply to a Pokemon.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.StandInData;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * In this stub the properties hold only a species, a form and aspects, and only those are saved,
 * printed and applied; Cobblemon's PokemonProperties also carries level, shininess, gender, nature
 * and many other values.
 */
public class PokemonProperties {
    private String species;
    private String form;
    private Set<String> aspects = new LinkedHashSet<>();

    /**
     * "ivysaur" or "cobblemon:ivysaur"; null when unset.
     */
    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public void setAspects(Set<String> aspects) {
        this.aspects = aspects;
    }

    public JsonObject saveToJSON() {
        JsonObject json = new JsonObject();
        if (species != null) {
            json.addProperty("species", species);
        }
        if (form != null) {
            json.addProperty("form", form);
        }
        if (aspects != null && !aspects.isEmpty()) {
            JsonArray array = new JsonArray();
            aspects.forEach(array::add);
            json.add("aspects", array);
        }
        return json;
    }

    public PokemonProperties loadFromJSON(JsonObject json) {
        species = json.has("species") ? json.get("species").getAsString() : null;
        form = json.has("form") ? json.get("form").getAsString() : null;
        aspects = new LinkedHashSet<>(StandInData.strings(json.get("aspects")));
        return this;
    }

    /**
     * e.g. "species=cobblemon:ivysaur form=Alola aspects=alolan" for the separator " ".
     */
    public String asString(String separator) {
        List<String> parts = new ArrayList<>();
        if (species != null) {
            parts.add("species=" + species);
        }
        if (form != null) {
            parts.add("form=" + form);
        }
        if (aspects != null && !aspects.isEmpty()) {
            parts.add("aspects=" + String.join(",", aspects));
        }
        return String.join(separator, parts);
    }

    /**
     * Gives the Pokemon this species (a bare name is a cobblemon one), adds the aspects to its
     * forced aspects and picks the form they select; an explicit form name wins.
     */
    public void apply(Pokemon pokemon) {
        Species target = PokemonSpecies.getByIdentifier(StandInData.id(species));
        if (target != null && target != pokemon.getSpecies()) {
            pokemon.setSpecies(target);
        }
        if (aspects != null && !aspects.isEmpty()) {
            Set<String> forced = new LinkedHashSet<>(pokemon.getForcedAspects());
            forced.addAll(aspects);
            pokemon.setForcedAspects(forced);
        }
        pokemon.updateAspects();
        pokemon.updateForm();
        FormData explicit = pokemon.getSpecies().getFormByName(form);
        if (explicit != null) {
            pokemon.setForm(explicit);
        }
    }
}
