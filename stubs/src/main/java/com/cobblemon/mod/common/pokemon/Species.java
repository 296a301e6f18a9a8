// Stand-in for Cobblemon's Species: a species of the data set in stubs/, with its stats, learnset, forms and evolutions.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.StandInData;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final ResourceLocation resourceIdentifier;
    private final int nationalPokedexNumber;
    private final List<String> types;
    private final Map<Stat, Integer> baseStats = new HashMap<>();
    private final ExperienceGroup experienceGroup;
    private final List<String> abilities;
    private final boolean genderless;
    private final List<Map.Entry<Integer, MoveTemplate>> learnset = new ArrayList<>();
    private final FormData standardForm = new FormData(new JsonObject());
    private final List<FormData> forms = new ArrayList<>(List.of(standardForm));
    private final Set<Evolution> evolutions;
    private final PreEvolution preEvolution;

    /**
     * Reads one entry of the data set's "species" list.
     */
    public Species(JsonObject json) {
        this.resourceIdentifier = StandInData.id(json.get("name").getAsString());
        this.nationalPokedexNumber = json.get("nationalPokedexNumber").getAsInt();
        this.types = StandInData.strings(json.get("types"));
        json.getAsJsonObject("baseStats").asMap().forEach((stat, value) -> baseStats.put(Stats.valueOf(stat.toUpperCase(Locale.ROOT)), value.getAsInt()));
        this.experienceGroup = ExperienceGroup.valueOf(json.get("experienceGroup").getAsString().toUpperCase(Locale.ROOT));
        // Hidden abilities carry an "h:" prefix.
        this.abilities = StandInData.strings(json.get("abilities"));
        this.genderless = json.has("genderless") && json.get("genderless").getAsBoolean();
        // Learnset entries read "level:move", in level order.
        for (String entry : StandInData.strings(json.get("moves"))) {
            String[] parts = entry.split(":", 2);
            learnset.add(Map.entry(Integer.parseInt(parts[0]), Moves.getByName(parts[1])));
        }
        if (json.has("forms")) {
            for (JsonElement form : json.getAsJsonArray("forms")) {
                forms.add(new FormData(form.getAsJsonObject()));
            }
        }
        this.evolutions = FormData.evolutions(json);
        this.preEvolution = FormData.preEvolution(json);
    }

    public ResourceLocation getResourceIdentifier() {
        return resourceIdentifier;
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    /**
     * Every form, the standard form first.
     */
    public List<FormData> getForms() {
        return Collections.unmodifiableList(forms);
    }

    /**
     * Case-insensitive; null for an unknown, null or blank name.
     */
    public FormData getFormByName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        return forms.stream().filter(form -> form.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Set<Evolution> getEvolutions() {
        return evolutions;
    }

    public PreEvolution getPreEvolution() {
        return preEvolution;
    }

    public ExperienceGroup getExperienceGroup() {
        return experienceGroup;
    }

    public MutableComponent getTranslatedName() {
        return Component.translatable("cobblemon.species." + resourceIdentifier.getPath() + ".name");
    }

    /**
     * A new Pokemon of this species at the level (clamped to 1-100): standard form, first normal
     * ability, hardy nature, IVs and EVs 0, the last four moves learnt by that level at full PP,
     * full health.
     */
    public Pokemon create(int level) {
        Pokemon pokemon = new Pokemon(this);
        pokemon.setLevel(level);
        List<MoveTemplate> learnt = new ArrayList<>(movesUpTo(pokemon.getLevel()));
        learnt.subList(Math.max(0, learnt.size() - 4), learnt.size()).forEach(move -> pokemon.getMoveSet().add(move.create()));
        pokemon.setCurrentHealth(pokemon.getMaxHealth());
        return pokemon;
    }

    int getBaseStat(Stat stat) {
        return baseStats.getOrDefault(stat, 0);
    }

    /**
     * Learnset moves up to the level, in learnset order, each once.
     */
    Set<MoveTemplate> movesUpTo(int level) {
        Set<MoveTemplate> moves = new LinkedHashSet<>();
        learnset.stream().filter(entry -> entry.getKey() <= level).forEach(entry -> moves.add(entry.getValue()));
        return moves;
    }

    String firstAbility() {
        return abilities.stream().filter(name -> !name.startsWith("h:")).findFirst().orElse(null);
    }

    /**
     * The tera type id a new Pokemon gets: the first type's.
     */
    ResourceLocation firstType() {
        return StandInData.id(types.isEmpty() ? "normal" : types.get(0));
    }

    boolean isGenderless() {
        return genderless;
    }
}
