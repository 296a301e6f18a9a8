/*
 * Applies edits to a Pokemon entity on the server from a payload that carries an entity id and a
 * JSON text. handle drops the payload silently if access is denied, if the player has no editor
 * menu open for that id, if no Pokemon entity has that id or if the entity is too far away.
 * Otherwise it parses the JSON and runs the apply steps in a fixed order, then writes the Pokemon
 * back, may write an audit log line and tells the player. The order matters: species is set before
 * the form lookup, and level is set before health and caught level are clamped. The helpers at the
 * end read each key with a fallback, so a missing or unreadable field usually keeps the current
 * value.
 */
package com.prinomex.pokemon_editor.network;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.mark.Marks;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.pokemon.update.HeldItemUpdatePacket;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinomex.pokemon_editor.PokemonEditorAccess;
import com.prinomex.pokemon_editor.PokemonEditorConfig;
import com.prinomex.pokemon_editor.PokemonEditorConstants;
import com.prinomex.pokemon_editor.PokemonEditorMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public record PokemonEditorCommitPacket(int entityId, String json) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PokemonEditorCommitPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(PokemonEditorConstants.MOD_ID, "pokemon_editor_commit")
    );

    /**
     * The wire format is a var-int entity id followed by a UTF-8 JSON string of at most
     * Short.MAX_VALUE characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PokemonEditorCommitPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            PokemonEditorCommitPacket::entityId,
            ByteBufCodecs.stringUtf8(Short.MAX_VALUE),
            PokemonEditorCommitPacket::json,
            PokemonEditorCommitPacket::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final PokemonEditorCommitPacket packet, final ServerPlayer player) {
        if (!PokemonEditorAccess.require(player)) {
            return;
        }
        // The commit is tied to the editor menu the player has open, so a packet naming any other
        // entity id is ignored.
        if (!(player.containerMenu instanceof PokemonEditorMenu menu) || menu.getEntityId() != packet.entityId()) {
            return;
        }
        if (!(player.level().getEntity(packet.entityId()) instanceof PokemonEntity pokemonEntity)) {
            return;
        }
        // Reject edits of Pokemon farther than 8 blocks from the player's eyes
        if (pokemonEntity.getBoundingBox().inflate(1.0).distanceToSqr(player.getEyePosition()) > 64.0) {
            return;
        }
        try {
            // If the text is not a JSON object, getAsJsonObject throws and the catch below reports
            // an invalid payload.
            JsonObject data = JsonParser.parseString(packet.json()).getAsJsonObject();
            Pokemon pokemon = pokemonEntity.getPokemon();
            applyIdentity(pokemon, data);
            applyAppearance(pokemon, data);
            applyStats(pokemon, data);
            applyVitals(pokemon, data);
            applyBattle(pokemon, data);
            applyOrigin(pokemon, data);
            applyEvolution(pokemon, data);
            pokemonEntity.setPokemon(pokemon);
            if (PokemonEditorConfig.auditLog()) {
                PokemonEditorConstants.LOGGER.info("Pokemon Editor audit: player={} uuid={} entity={} species={}",
                        player.getGameProfile().getName(), player.getUUID(), packet.entityId(), pokemon.getSpecies().getResourceIdentifier());
            }
            player.displayClientMessage(Component.translatable("message.pokemon_editor.saved"), false);
        } catch (Exception exception) {
            PokemonEditorConstants.LOGGER.warn("Rejected malformed Pokemon editor commit from {}", player.getGameProfile().getName(), exception);
            player.displayClientMessage(Component.translatable("message.pokemon_editor.invalid_payload"), false);
        }
    }

    private static void applyIdentity(Pokemon pokemon, JsonObject data) {
        // An empty or unparsable id gives null, and an unknown id gives no species, so the current
        // species stays in both cases.
        ResourceLocation speciesId = ResourceLocation.tryParse(string(data, "species", ""));
        Species species = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);
        if (species != null && species != pokemon.getSpecies()) {
            pokemon.setSpecies(species);
        }
        String nickname = string(data, "nickname", "").trim();
        // A blank or all-space nickname clears the nickname.
        pokemon.setNickname(nickname.isBlank() ? null : Component.literal(nickname));
        try {
            // The name is upper-cased before valueOf, so "female" matches FEMALE. An unknown name
            // throws IllegalArgumentException, which is swallowed, and the gender stays as it was.
            pokemon.setGender(Gender.valueOf(string(data, "gender", pokemon.getGender().name()).toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException ignored) {
        }
        pokemon.setShiny(bool(data, "shiny", pokemon.getShiny()));
        // The scale is kept in 0.5 to 2.0, so a sent 3.7 becomes 2.0.
        pokemon.setScaleModifier(Math.clamp(decimal(data, "scale", pokemon.getScaleModifier()), 0.5F, 2.0F));
    }

    private static void applyVitals(Pokemon pokemon, JsonObject data) {
        // The level is set first, so the health clamp below uses the max health for the new level.
        int level = Math.clamp(integer(data, "level", pokemon.getLevel()), 1, 100);
        pokemon.setLevel(level);
        pokemon.setCurrentHealth(Math.clamp(integer(data, "health", pokemon.getCurrentHealth()), 0, pokemon.getMaxHealth()));
        pokemon.setFriendship(Math.clamp(integer(data, "friendship", pokemon.getFriendship()), 0, 255), true);
        pokemon.setCurrentFullness(Math.clamp(integer(data, "fullness", pokemon.getCurrentFullness()), 0, pokemon.getMaxFullness()));
        // A blank status clears the status. A name that does not resolve to a persistent status
        // leaves the current one alone. The duration in seconds defaults to 300 and is at least 1.
        String statusId = string(data, "status", "");
        if (statusId.isBlank()) {
            pokemon.setStatus(null);
        } else if (Statuses.getStatus(statusId) instanceof PersistentStatus status) {
            pokemon.setStatus(new PersistentStatusContainer(status, Math.max(1, integer(data, "statusSeconds", 300))));
        }
        String itemId = string(data, "heldItem", "");
        ResourceLocation itemResource = ResourceLocation.tryParse(itemId);
        // An empty or unknown item id becomes ItemStack.EMPTY, which removes the held item.
        ItemStack held = itemResource != null && BuiltInRegistries.ITEM.containsKey(itemResource) ? new ItemStack(BuiltInRegistries.ITEM.get(itemResource)) : ItemStack.EMPTY;
        // The item is replaced, and a held-item update is sent, only when the stack actually
        // differs.
        if (!ItemStack.matches(pokemon.getHeldItem$common(), held)) {
            pokemon.setHeldItem$common(held);
            pokemon.onChange(new HeldItemUpdatePacket(() -> pokemon, held));
        }
        ResourceLocation ballId = ResourceLocation.tryParse(string(data, "pokeBall", ""));
        PokeBall pokeBall = ballId == null ? null : PokeBalls.getPokeBall(ballId);
        if (pokeBall != null) {
            pokemon.setCaughtBall(pokeBall);
        }
        pokemon.setTradeable(bool(data, "tradeable", pokemon.getTradeable()));
    }

    private static void applyStats(Pokemon pokemon, JsonObject data) {
        // JSON array positions 0 to 5 map to HP, Attack, Sp. Atk, Defence, Sp. Def and Speed in
        // that order, so the client must send the values in the same order.
        Stats[] order = {Stats.HP, Stats.ATTACK, Stats.SPECIAL_ATTACK, Stats.DEFENCE, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        JsonArray ivs = array(data, "ivs");
        JsonArray evs = array(data, "evs");
        int evBudget = 510;
        for (int i = 0; i < order.length; i++) {
            // Missing positions keep the current IV or EV. A text that is not an integer also
            // keeps it. An element that cannot be read as a string makes getAsString throw, which
            // aborts the whole commit.
            int iv = i < ivs.size() ? safeInt(ivs.get(i).getAsString(), pokemon.getIvs().getOrDefault(order[i])) : pokemon.getIvs().getOrDefault(order[i]);
            int ev = i < evs.size() ? safeInt(evs.get(i).getAsString(), pokemon.getEvs().getOrDefault(order[i])) : pokemon.getEvs().getOrDefault(order[i]);
            pokemon.setIV(order[i], Math.clamp(iv, 0, 31));
            // Each EV is first limited to 0 to 252 and then to what remains of the 510 total, so
            // earlier stats win. Sending 252 for every stat gives HP 252, Attack 252, Sp. Atk 6
            // and 0 for the rest.
            ev = Math.min(Math.clamp(ev, 0, 252), evBudget);
            pokemon.setEV(order[i], ev);
            evBudget -= ev;
        }
        Nature nature = Natures.getNature(string(data, "nature", ""));
        if (nature != null) {
            pokemon.setNature(nature);
        }
        String mintedNature = string(data, "mintedNature", "");
        // A blank name clears the minted nature. Otherwise the lookup result is stored as it is.
        pokemon.setMintedNature(mintedNature.isBlank() ? null : Natures.getNature(mintedNature));
        ResourceLocation teraId = ResourceLocation.tryParse(string(data, "tera", ""));
        TeraType tera = teraId == null ? null : TeraTypes.get(teraId);
        if (tera != null) {
            pokemon.setTeraType(tera);
        }
        // The Dynamax level is kept in 0 to 10.
        pokemon.setDmaxLevel(Math.clamp(integer(data, "dmaxLevel", pokemon.getDmaxLevel()), 0, 10));
        pokemon.setGmaxFactor(bool(data, "gmaxFactor", pokemon.getGmaxFactor()));
    }

    private static void applyBattle(Pokemon pokemon, JsonObject data) {
        AbilityTemplate ability = Abilities.get(string(data, "ability", ""));
        if (ability != null) {
            // The ability is replaced only when the name resolves. hiddenAbility defaults to
            // false.
            pokemon.updateAbility(ability.create(bool(data, "hiddenAbility", false), Priority.NORMAL));
        }
        JsonArray moves = array(data, "moves");
        // The move set is cleared before any move is added, so a missing or empty moves array
        // leaves the Pokemon with no moves.
        pokemon.getMoveSet().clear();
        Set<MoveTemplate> accessible = new HashSet<>();
        pokemon.getAllAccessibleMoves().forEach(accessible::add);
        // Only the first four entries are examined. A skipped entry still uses up one of the four
        // slots.
        for (int i = 0; i < Math.min(4, moves.size()); i++) {
            if (!moves.get(i).isJsonObject()) {
                continue;
            }
            JsonObject moveData = moves.get(i).getAsJsonObject();
            String moveName = string(moveData, "name", "").trim();
            if (moveName.isBlank()) {
                continue;
            }
            MoveTemplate move = Moves.getByName(moveName);
            // A move is added only if it resolves and the Pokemon can access it.
            if (move == null || !accessible.contains(move)) {
                continue;
            }
            Move created = move.create();
            // PP ups are set before current PP, so getMaxPp already includes the raised stages. PP
            // then defaults to that maximum and is clamped to it.
            created.setRaisedPpStages(Math.clamp(integer(moveData, "ppUps", 0), 0, 3));
            created.setCurrentPp(Math.clamp(integer(moveData, "pp", created.getMaxPp()), 0, created.getMaxPp()));
            pokemon.getMoveSet().add(created);
        }
    }

    private static void applyAppearance(Pokemon pokemon, JsonObject data) {
        // Forced aspects are replaced only when the key holds an array. Blank and non-primitive
        // entries are dropped, and duplicates collapse in first-seen order. The aspects and the
        // form are then recalculated.
        if (data.has("forcedAspects") && data.get("forcedAspects").isJsonArray()) {
            Set<String> aspects = new LinkedHashSet<>();
            for (JsonElement element : data.getAsJsonArray("forcedAspects")) {
                if (element.isJsonPrimitive() && !element.getAsString().isBlank()) {
                    aspects.add(element.getAsString());
                }
            }
            pokemon.setForcedAspects(aspects);
            pokemon.updateAspects();
            pokemon.updateForm();
        }
        String formName = string(data, "form", "");
        if (!formName.isBlank()) {
            // The form is looked up on the species that applyIdentity may have just set. An
            // unknown form name is ignored.
            FormData form = pokemon.getSpecies().getFormByName(formName);
            if (form != null) {
                pokemon.setForm(form);
            }
        }
        ResourceLocation markId = ResourceLocation.tryParse(string(data, "mark", ""));
        Mark mark = markId == null ? null : Marks.getByIdentifier(markId);
        // A resolved mark is added to the marks the Pokemon already owns and becomes the active
        // one. An absent or unknown mark only clears the active mark and leaves owned marks in
        // place.
        if (mark != null) {
            LinkedHashSet<Mark> marks = new LinkedHashSet<>(pokemon.getMarks());
            marks.add(mark);
            pokemon.setMarks(marks);
            pokemon.setActiveMark(mark);
        } else {
            pokemon.setActiveMark(null);
        }
    }

    private static void applyOrigin(Pokemon pokemon, JsonObject data) {
        String trainerId = string(data, "originalTrainerId", "").trim();
        if (trainerId.isBlank()) {
            // A blank trainer id removes the original trainer. A text that parses as a UUID is
            // stored as one, and any other text is stored as the raw string.
            pokemon.removeOriginalTrainer();
        } else {
            try {
                pokemon.setOriginalTrainer(UUID.fromString(trainerId));
            } catch (IllegalArgumentException ignored) {
                pokemon.setOriginalTrainer(trainerId);
            }
        }
        pokemon.setOriginalTrainerName(string(data, "originalTrainer", "").trim());
        // Catch details are kept in the Pokemon's persistent data under the editor's own tag
        CompoundTag persistentData = pokemon.getPersistentData();
        // The existing editor tag is reused, so keys in it that are not written below are kept.
        CompoundTag editor = persistentData.contains("poke_elements_editor") ? persistentData.getCompound("poke_elements_editor") : new CompoundTag();
        // Absent fields are written as empty or false, so a commit without them resets those catch
        // details.
        editor.putString("caughtLocation", string(data, "caughtLocation", ""));
        editor.putString("caughtDate", string(data, "caughtDate", ""));
        // The caught level defaults to the level applyVitals just set and is kept in 1 to 100.
        editor.putInt("caughtLevel", Math.clamp(integer(data, "caughtLevel", pokemon.getLevel()), 1, 100));
        editor.putBoolean("fromEgg", bool(data, "fromEgg", false));
        editor.putBoolean("traded", bool(data, "traded", false));
        persistentData.put("poke_elements_editor", editor);
        pokemon.setPersistentData$common(persistentData);
    }

    private static void applyEvolution(Pokemon pokemon, JsonObject data) {
        // -1, the default, does nothing. -2 reverts to the pre-evolution. 0 or more picks that
        // index in the evolution list, and an index past its end is ignored. Other negative values
        // also do nothing.
        int action = integer(data, "forceEvolution", -1);
        if (action == -2) {
            PreEvolution preEvolution = pokemon.getPreEvolution();
            if (preEvolution == null) {
                return;
            }
            LinkedHashSet<String> aspects = new LinkedHashSet<>(pokemon.getForcedAspects());
            // The current form's aspects are swapped out of the forced aspects for the
            // pre-evolution form's aspects before the species changes.
            aspects.removeAll(pokemon.getForm().getAspects());
            aspects.addAll(preEvolution.getForm().getAspects());
            pokemon.setSpecies(preEvolution.getSpecies());
            pokemon.setForcedAspects(aspects);
            pokemon.updateAspects();
            pokemon.updateForm();
            pokemon.setForm(preEvolution.getForm());
            // Max health can drop with the species, so health is lowered to fit. 120 health with a
            // new maximum of 80 becomes 80.
            pokemon.setCurrentHealth(Math.min(pokemon.getCurrentHealth(), pokemon.getMaxHealth()));
        } else if (action >= 0) {
            ArrayList<Evolution> evolutions = new ArrayList<>();
            pokemon.getEvolutions().forEach(evolutions::add);
            if (action < evolutions.size()) {
                evolutions.get(action).applyTo(pokemon);
            }
        }
    }

    private static String string(JsonObject object, String key, String fallback) {
        try {
            // A missing key or JSON null gives the fallback. An array or object makes getAsString
            // throw, and the catch also returns the fallback.
            return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static int integer(JsonObject object, String key, int fallback) {
        // The fallback is turned into text so that a missing key parses back to the same number.
        // Text such as "12.5" or a value outside the int range also falls back.
        return safeInt(string(object, key, Integer.toString(fallback)), fallback);
    }

    private static float decimal(JsonObject object, String key, float fallback) {
        try {
            return Float.parseFloat(string(object, key, Float.toString(fallback)));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject object, String key, boolean fallback) {
        try {
            // A value that makes getAsBoolean throw, such as JSON null or an object, gives the
            // fallback.
            return object.has(key) ? object.get(key).getAsBoolean() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        // An absent or non-array value yields a new empty array, so callers can read size()
        // without a null check.
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static int safeInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
