/*
 * Sends PokemonEditorCommitPacket JSON to the server and checks what gets applied to the entity's
 * Pokémon. openEditor spawns an entity at a chosen distance and opens the editor on it, which the
 * commit checks need. commit then posts a raw JSON string for that entity's id. Tests cover access
 * checks, rejection of malformed data, clamping, parsing of moves and fields, stored catch
 * details, forced evolution, audit logging, and the order in which the steps run.
 */
package com.prinomex.pokemon_editor.network;

import static com.prinomex.pokemon_editor.example.PokemonEditorExample.join;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.prinomex.pokemon_editor.PokemonEditorConfig;
import com.prinomex.pokemon_editor.example.PokemonEditorExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokemonEditorCommitPacketTest {
    private MinecraftServer server;
    private ServerPlayer player;

    /**
     * Sets the server and player fields and leaves the editor open on the returned entity;
     * distance places the entity that far from the player.
     */
    private PokemonEntity openEditor(String species, int level, double distance) throws ReflectiveOperationException {
        PokemonEditorExample.startMod();
        server = new MinecraftServer(null);
        player = join(server, "Committer", 2);
        PokemonEntity entity = spawn(server, species, level, distance);
        player.interactOn(entity, InteractionHand.MAIN_HAND);
        return entity;
    }

    private void commit(PokemonEntity entity, String json) {
        PacketDistributor.sendToServer(new PokemonEditorCommitPacket(entity.getId(), json));
    }

    @Test
    void commitsNeedTheEditorOpenOnANearbyEntityAndEditRights() throws ReflectiveOperationException {
        // With the entity 20 away, an open editor is not enough: the commit is dropped.
        PokemonEntity far = openEditor("bulbasaur", 12, 20);
        commit(far, "{\"level\": 50}");
        // The editor was never opened on this entity, so its commit is dropped too.
        PokemonEntity other = spawn(server, "eevee", 12, 2);
        commit(other, "{\"level\": 50}");
        assertEquals(12, far.getPokemon().getLevel());
        assertEquals(12, other.getPokemon().getLevel());
        // Neither of the dropped commits sends the player a message.
        assertEquals(List.of(), player.getMessages());

        PokemonEntity near = spawn(server, "bulbasaur", 12, 2);
        player.interactOn(near, InteractionHand.MAIN_HAND);
        // Taking away operator rights after opening the editor makes the commit fail with the
        // permission message.
        server.removeOperator(player.getGameProfile());
        commit(near, "{\"level\": 50}");
        assertEquals(12, near.getPokemon().getLevel());
        assertEquals(List.of("You need permission level 2 to use the Pokémon Editor."), player.getMessages());
    }

    @Test
    void malformedDataIsRejectedAfterTheStepsAlreadyApplied() throws ReflectiveOperationException {
        PokemonEntity entity = openEditor("bulbasaur", 12, 3);
        commit(entity, "not json");
        // The nickname is applied before the bad ivs entry {} stops the commit, so the later level
        // 60 never lands; each of the two commits yields one invalid-data message.
        commit(entity, "{\"nickname\": \"Kept\", \"ivs\": [{}], \"level\": 60}");
        assertEquals("Kept", entity.getPokemon().getNickname().getString());
        assertEquals(12, entity.getPokemon().getLevel());
        assertEquals(2, player.getMessages().stream().filter(message -> message.startsWith("The editor sent invalid data")).count());
    }

    @Test
    void valuesAreClampedAndEvsShareOneBudget() throws ReflectiveOperationException {
        PokemonEntity entity = openEditor("bulbasaur", 12, 3);
        commit(entity, """
                {"ivs": [40, -3, "x", 31], "evs": [252, 252, 252, 252, 252, 252], "scale": 3.0,
                 "level": 150, "health": 9999, "friendship": 300, "fullness": -4, "dmaxLevel": 11}""");
        Pokemon pokemon = entity.getPokemon();
        // The asserted IV and EV lists follow this order.
        Stats[] order = {Stats.HP, Stats.ATTACK, Stats.SPECIAL_ATTACK, Stats.DEFENCE, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        List<Integer> ivs = new ArrayList<>();
        List<Integer> evs = new ArrayList<>();
        for (Stats stat : order) {
            ivs.add(pokemon.getIvs().getOrDefault(stat));
            evs.add(pokemon.getEvs().getOrDefault(stat));
        }
        // 40 caps at 31, while -3 and "x" become 0; 31 stays, and positions past the array's end
        // come out as 0.
        assertEquals(List.of(31, 0, 0, 31, 0, 0), ivs);
        // EVs share one budget of 510: 252 + 252 = 504 leaves 6 for the third stat and nothing for
        // the rest.
        assertEquals(List.of(252, 252, 6, 0, 0, 0), evs);
        // Further clamps: scale 3.0 becomes 2.0, level 150 becomes 100, health 9999 becomes max
        // health, friendship 300 becomes 255, fullness -4 becomes 0 and dmaxLevel 11 becomes 10.
        assertEquals(2.0F, pokemon.getScaleModifier());
        assertEquals(100, pokemon.getLevel());
        assertEquals(pokemon.getMaxHealth(), pokemon.getCurrentHealth());
        assertEquals(255, pokemon.getFriendship());
        assertEquals(0, pokemon.getCurrentFullness());
        assertEquals(10, pokemon.getDmaxLevel());
    }

    @Test
    void onlyTheFirstFourLearnableMovesAreKeptWithTheirPp() throws ReflectiveOperationException {
        PokemonEntity entity = openEditor("bulbasaur", 12, 3);
        commit(entity, """
                {"moves": [{"name": "vinewhip", "ppUps": 3, "pp": 99}, {"name": "petaldance"}, "growl",
                           {"name": " tackle ", "pp": 5}, {"name": "growl"}]}""");
        List<String> moves = new ArrayList<>();
        for (Move move : entity.getPokemon().getMoveSet()) {
            moves.add(move.getName() + " " + move.getCurrentPp() + "/" + move.getMaxPp());
        }
        // Vinewhip with three PP Ups caps pp 99 at 40, and " tackle " is trimmed and keeps pp 5 of
        // 35; petaldance and both growl entries leave no move.
        assertEquals(List.of("vinewhip 40/40", "tackle 5/35"), moves);
    }

    @Test
    void blankValuesClearWhileUnknownOnesKeepTheCurrentValue() throws ReflectiveOperationException {
        PokemonEntity entity = openEditor("eevee", 20, 3);
        commit(entity, """
                {"nickname": "Vee", "mark": "cobblemon:mark_dusk", "heldItem": "minecraft:stick", "status": "brn",
                 "statusSeconds": 0, "mintedNature": "timid", "nature": "adamant", "ability": "adaptability", "hiddenAbility": true}""");
        // In the second commit a blank nickname, mark and minted nature each clear their value,
        // and so does the unknown item id; an unknown status, nature or ability keeps the first
        // commit's value.
        commit(entity, """
                {"nickname": " ", "mark": "", "heldItem": "minecraft:nothing", "status": "confusion",
                 "mintedNature": "", "nature": "unknown", "ability": "unknown"}""");
        Pokemon pokemon = entity.getPokemon();
        assertNull(pokemon.getNickname());
        assertNull(pokemon.getActiveMark());
        // Clearing the active mark leaves the mark among those the Pokémon owns.
        assertEquals("cobblemon:mark_dusk", pokemon.getMarks().iterator().next().getIdentifier().toString());
        assertTrue(pokemon.getHeldItem$common().isEmpty());
        assertEquals("brn", pokemon.getStatus().getStatus().getShowdownName());
        // statusSeconds 0 was stored as 1 second left.
        assertEquals(1, pokemon.getStatus().getSecondsLeft());
        assertNull(pokemon.getMintedNature());
        assertEquals("adamant", pokemon.getNature().getName().getPath());
        assertTrue(pokemon.getAbility().getForced());

        // A commit with no status key clears the status.
        commit(entity, "{}");
        assertNull(entity.getPokemon().getStatus());
    }

    @Test
    void originalTrainerAndCatchDetailsAreStored() throws ReflectiveOperationException {
        PokemonEntity entity = openEditor("bulbasaur", 12, 3);
        CompoundTag editorTag = new CompoundTag();
        editorTag.putString("note", "kept");
        // A key already in the editor's persistent tag must survive the commit.
        entity.getPokemon().getPersistentData().put("poke_elements_editor", editorTag);
        commit(entity, """
                {"originalTrainerId": " 0f8fad5b-d9cb-469f-a165-70867728950e ", "originalTrainer": " Ash ",
                 "caughtLocation": "Route 1", "caughtLevel": 0, "fromEgg": true}""");
        Pokemon pokemon = entity.getPokemon();
        // The padded id and name are stored trimmed.
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", pokemon.getOriginalTrainer());
        assertEquals("Ash", pokemon.getOriginalTrainerName());
        CompoundTag stored = pokemon.getPersistentData().getCompound("poke_elements_editor");
        // caughtLevel 0 is stored as 1; traded, absent from the JSON, reads false, and note is
        // kept.
        assertEquals("kept Route 1 1 true false", stored.getString("note") + " " + stored.getString("caughtLocation") + " "
                + stored.getInt("caughtLevel") + " " + stored.getBoolean("fromEgg") + " " + stored.getBoolean("traded"));

        // An id that is not a UUID is stored as given, and an empty id clears the trainer.
        commit(entity, "{\"originalTrainerId\": \"Gary\"}");
        assertEquals("Gary", pokemon.getOriginalTrainer());
        commit(entity, "{\"originalTrainerId\": \"\"}");
        assertNull(pokemon.getOriginalTrainer());
    }

    @Test
    void forcedEvolutionFollowsTheEvolutionOrder() throws ReflectiveOperationException {
        PokemonEntity entity = openEditor("eevee", 20, 3);
        // Neither 2 nor -3 changes eevee, while 1 gives jolteon.
        commit(entity, "{\"forceEvolution\": 2}");
        commit(entity, "{\"forceEvolution\": -3}");
        assertEquals("cobblemon:eevee", entity.getPokemon().getSpecies().getResourceIdentifier().toString());
        commit(entity, "{\"forceEvolution\": 1}");
        assertEquals("cobblemon:jolteon", entity.getPokemon().getSpecies().getResourceIdentifier().toString());
    }

    @Test
    void aSavedCommitIsLoggedForAuditUnlessTheConfigTurnsItOff(@TempDir Path configDirectory) throws Exception {
        PokemonEntity entity = openEditor("bulbasaur", 12, 3);
        PrintStream console = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The audit line goes to stderr, so stderr is captured for the length of the try.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            commit(entity, "{\"level\": 20}");
            // Audit logging is turned off before the second commit, so only the first commit
            // should log.
            Files.writeString(configDirectory.resolve("pokemon_editor-server.properties"), "audit_log=false\n");
            PokemonEditorConfig.load(configDirectory);
            commit(entity, "{\"level\": 30}");
        } finally {
            System.setErr(console);
            Files.delete(configDirectory.resolve("pokemon_editor-server.properties"));
            PokemonEditorConfig.load(configDirectory);
        }
        assertEquals(30, entity.getPokemon().getLevel());
        assertEquals(List.of("Pokémon saved.", "Pokémon saved."), player.getMessages());
        String audit = "Pokemon Editor audit: player=Committer uuid=" + player.getUUID() + " entity=" + entity.getId() + " species=cobblemon:bulbasaur";
        // Exactly one line ends with the audit text; the captured log is shown if the count
        // differs.
        assertEquals(1, log.toString(StandardCharsets.UTF_8).lines().filter(line -> line.endsWith(audit)).count(), log.toString(StandardCharsets.UTF_8));
    }

    @Test
    void aNewSpeciesIsInPlaceBeforeItsFormIsLookedUp() throws ReflectiveOperationException {
        PokemonEntity entity = openEditor("bulbasaur", 12, 3);
        // The form is looked up on vulpix, the new species, not on bulbasaur.
        commit(entity, "{\"species\": \"cobblemon:vulpix\", \"form\": \"Alola\"}");
        assertEquals("cobblemon:vulpix Alola", entity.getPokemon().getSpecies().getResourceIdentifier() + " " + entity.getPokemon().getForm().getName());
    }

    @Test
    void revertingSwapsTheFormAspectsAndCapsHealth() throws ReflectiveOperationException {
        PokemonEntity entity = openEditor("ninetales", 40, 3);
        // Ninetales reverts to Normal vulpix: the alolan aspect is dropped, festive is kept, and
        // health 9999 is capped at the new maximum.
        commit(entity, "{\"forcedAspects\": [\"alolan\", \"festive\"], \"health\": 9999, \"forceEvolution\": -2}");
        Pokemon pokemon = entity.getPokemon();
        assertEquals("cobblemon:vulpix Normal", pokemon.getSpecies().getResourceIdentifier() + " " + pokemon.getForm().getName());
        assertEquals(Set.of("festive"), pokemon.getForcedAspects());
        assertEquals(pokemon.getMaxHealth(), pokemon.getCurrentHealth());

        // A second revert leaves vulpix as it is.
        commit(entity, "{\"forceEvolution\": -2}");
        assertEquals("cobblemon:vulpix", pokemon.getSpecies().getResourceIdentifier().toString());
    }
}
