/*
 * Tests PokemonEditorDraft in three ways: copy() must not share arrays or the aspect set with the
 * original, a draft written by toShowdown() and read back by importShowdown() must hold the same
 * set, and importShowdown() must ignore null, empty and non-set text. Each test drafts a freshly
 * created Pokémon through draftOf, then compares toJson() strings or single fields before and
 * after.
 */
package com.prinomex.pokemon_editor.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.prinomex.pokemon_editor.example.PokemonEditorExample;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class PokemonEditorDraftTest {
    /**
     * Starts the mod before any species lookup, then drafts a new level-20 Pokémon of the named
     * species in the cobblemon namespace.
     */
    private static PokemonEditorDraft draftOf(String species) throws ReflectiveOperationException {
        PokemonEditorExample.startMod();
        return PokemonEditorDraft.from(PokemonSpecies.getByIdentifier(ResourceLocation.fromNamespaceAndPath("cobblemon", species)).create(20));
    }

    @Test
    void copiesShareNoArraysOrAspects() throws ReflectiveOperationException {
        PokemonEditorDraft draft = draftOf("eevee");
        // The original's JSON is taken before the copy exists; every write to the copy below must
        // leave it unchanged.
        String before = draft.toJson().toString();
        PokemonEditorDraft copy = draft.copy();
        // Each write targets a different array or the aspect set, so sharing any one of them would
        // change the original's JSON.
        copy.ivs[0] = 31;
        copy.evs[1] = 252;
        copy.moves[0] = "swift";
        copy.movePp[0] = 1;
        copy.movePpUps[0] = 3;
        copy.forcedAspects.add("festive");
        assertEquals(before, draft.toJson().toString());
    }

    @Test
    void showdownTextReadsBackIntoTheSameSet() throws ReflectiveOperationException {
        PokemonEditorDraft draft = draftOf("bulbasaur");
        draft.species = "cobblemon:ivysaur";
        draft.nickname = "Ivy Leaf";
        draft.gender = "FEMALE";
        draft.heldItem = "minecraft:golden_apple";
        draft.ability = "chlorophyll";
        draft.level = 42;
        draft.shiny = true;
        draft.tera = "cobblemon:fire";
        draft.evs = new int[]{4, 252, 0, 0, 0, 252};
        draft.ivs = new int[]{31, 0, 31, 31, 30, 31};
        draft.nature = "adamant";
        // The blank second slot checks how an empty move is written and read back.
        draft.moves = new String[]{"razorleaf", "", "takedown", "growth"};

        PokemonEditorDraft read = new PokemonEditorDraft();
        read.importShowdown(draft.toShowdown());
        assertEquals(String.join("|", draft.species, draft.nickname, draft.gender, draft.heldItem, draft.ability,
                        Integer.toString(draft.level), Boolean.toString(draft.shiny), draft.tera, draft.nature),
                String.join("|", read.species, read.nickname, read.gender, read.heldItem, read.ability,
                        Integer.toString(read.level), Boolean.toString(read.shiny), read.tera, read.nature));
        assertArrayEquals(draft.evs, read.evs);
        assertArrayEquals(draft.ivs, read.ivs);
        // The blank slot comes back last: the three named moves keep their order and close the
        // gap.
        assertArrayEquals(new String[]{"razorleaf", "takedown", "growth", ""}, read.moves);
        // PP follows the compacted slots, with 0 for the empty fourth slot.
        assertArrayEquals(new int[]{25, 20, 20, 0}, read.movePp);
    }

    @Test
    void textThatIsNoSetChangesNothing() throws ReflectiveOperationException {
        PokemonEditorDraft draft = draftOf("vulpix");
        // Set.of gives an immutable set, so an import that tried to change the aspects would throw
        // instead of passing.
        draft.forcedAspects = Set.of("alolan");
        String before = draft.toJson().toString();
        draft.importShowdown(null);
        draft.importShowdown("");
        // This text opens with a JSON object rather than a Showdown header, so the Level and EVs
        // lines after it must not be applied either.
        draft.importShowdown("{\"species\": \"cobblemon:eevee\"}\nLevel: 5\nEVs: 252 Atk");
        assertEquals(before, draft.toJson().toString());
    }
}
