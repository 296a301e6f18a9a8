/*
 * Builds and carries the data the editor client needs when it opens: the target entity id and a
 * JSON snapshot of the species' evolution paths for each form. from walks the standard form and
 * every listed form, recording each form's evolutions and its pre-evolution. The stream codec
 * sends the result as a var-int followed by a string.
 */
package com.prinomex.pokemon_editor;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record PokemonEditorOpenData(int entityId, String evolutionsJson) {
    /**
     * The string must fit within 1,048,576 characters when it is encoded and decoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PokemonEditorOpenData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            PokemonEditorOpenData::entityId,
            ByteBufCodecs.stringUtf8(1_048_576),
            PokemonEditorOpenData::evolutionsJson,
            PokemonEditorOpenData::new
    );

    /**
     * The snapshot has the shape {"forms": {formName: [{"result": properties, "requirements":
     * count}]}, "previous": {formName: properties}}. Only the number of requirements is sent, not
     * the requirements themselves.
     */
    public static PokemonEditorOpenData from(int entityId, Pokemon pokemon) {
        JsonObject snapshot = new JsonObject();
        JsonObject forms = new JsonObject();
        JsonObject previousForms = new JsonObject();
        // The linked set keeps the standard form first and drops a repeated entry if getForms
        // returns an equal one, so forms are written in a stable order.
        LinkedHashSet<FormData> allForms = new LinkedHashSet<>();
        allForms.add(pokemon.getSpecies().getStandardForm());
        allForms.addAll(pokemon.getSpecies().getForms());

        allForms.forEach(form -> {
            JsonArray evolutions = new JsonArray();
            // A form with no evolutions of its own inherits the species list, so an alternate form
            // without overrides shows the same evolutions as the base species.
            Set<Evolution> effectiveEvolutions = form.getEvolutions().isEmpty()
                    ? pokemon.getSpecies().getEvolutions()
                    : form.getEvolutions();

            effectiveEvolutions.forEach(evolution -> {
                JsonObject entry = new JsonObject();
                entry.add("result", evolution.getResult().saveToJSON());
                entry.addProperty("requirements", evolution.getRequirements().size());
                evolutions.add(entry);
            });

            // A null form name is stored under the empty key, and forms that resolve to the same
            // name overwrite each other in the JSON object.
            String formName = form.getName() == null ? "" : form.getName();
            forms.add(formName, evolutions);
            // The pre-evolution follows the same fallback rule: the form's own if present,
            // otherwise the species'.
            PreEvolution preEvolution = form.getPreEvolution() == null
                    ? pokemon.getSpecies().getPreEvolution()
                    : form.getPreEvolution();
            if (preEvolution != null) {
                PokemonProperties result = new PokemonProperties();
                result.setSpecies(preEvolution.getSpecies().getResourceIdentifier().toString());
                String previousFormName = preEvolution.getForm().getName();
                // A blank or null previous form name is left unset, so the saved properties name
                // only the species and aspects.
                if (previousFormName != null && !previousFormName.isBlank()) {
                    result.setForm(previousFormName);
                }
                result.setAspects(new LinkedHashSet<>(preEvolution.getForm().getAspects()));
                previousForms.add(formName, result.saveToJSON());
            }
        });

        snapshot.add("forms", forms);
        snapshot.add("previous", previousForms);

        return new PokemonEditorOpenData(entityId, snapshot.toString());
    }
}
