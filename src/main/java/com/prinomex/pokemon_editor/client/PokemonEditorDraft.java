/*
 * Holds an editable snapshot of a Pokémon. from fills it from a live Pokémon, and copy makes
 * independent snapshots for undo and reset. toJson writes every field for the server's commit, and
 * toShowdown and importShowdown convert to and from Pokémon Showdown's text format. IVs, EVs and
 * the Showdown stat labels share one index order, and moves, movePp and movePpUps share slots 0 to
 * 3. The import checks names against Cobblemon's registries and keeps a field's old value when a
 * name in the text does not resolve.
 */
package com.prinomex.pokemon_editor.client;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side copy of every value the editor screen edits. It is read from the live Pokémon when the
 * screen opens and sent to the server as JSON on save, so a save changes only what was edited.
 */
final class PokemonEditorDraft implements Cloneable {
    /**
     * Order of ivs, evs and the commit's arrays; special attack comes before defence.
     */
    static final Stats[] STATS = {Stats.HP, Stats.ATTACK, Stats.SPECIAL_ATTACK, Stats.DEFENCE, Stats.SPECIAL_DEFENCE, Stats.SPEED};
    /**
     * Showdown's stat labels, index for index with STATS, used both to write and to read the EV
     * and IV lines.
     */
    private static final String[] SHOWDOWN_STATS = {"HP", "Atk", "SpA", "Def", "SpD", "Spe"};

    /**
     * A full resource location such as "cobblemon:bulbasaur"; from and readNameLine both store it
     * with its namespace.
     */
    String species = "";
    String nickname = "";
    int level = 1;
    int experience;
    int health;
    int friendship;
    int fullness;
    /**
     * Item registry key as text, or "" for no held item.
     */
    String heldItem = "";
    String pokeBall = "";
    /**
     * nature and mintedNature hold only the path of the nature's id; "" in mintedNature means
     * none.
     */
    String nature = "";
    String mintedNature = "";
    String tera = "";
    int dmaxLevel;
    boolean gmaxFactor;
    /**
     * Six entries in STATS order. importShowdown clamps EVs to 0–252 and IVs to 0–31, but from
     * copies the values as they are.
     */
    int[] ivs = new int[6];
    int[] evs = new int[6];
    String ability = "";
    boolean hiddenAbility;
    /**
     * Four slots, with "" for an empty slot; movePp and movePpUps use the same slot index.
     */
    String[] moves = {"", "", "", ""};
    int[] movePp = new int[4];
    int[] movePpUps = new int[4];
    /**
     * Enum constant name of the gender; toShowdown writes a marker only for MALE and FEMALE.
     */
    String gender = "MALE";
    boolean shiny;
    float scale = 1F;
    String form = "";
    String mark = "";
    /**
     * Keeps the order in which aspects were added, and toJson writes them in that order.
     */
    Set<String> forcedAspects = new LinkedHashSet<>();
    String originalTrainer = "";
    String originalTrainerId = "";
    String caughtLocation = "";
    String caughtDate = "";
    int caughtLevel = 1;
    boolean fromEgg;
    boolean traded;
    boolean tradeable = true;
    /**
     * -2 reverts to the previous stage, -1 keeps the species, 0 or more picks that evolution.
     */
    int forceEvolution = -1;
    /**
     * The screen does not edit the status; it is echoed so that saving does not heal the Pokémon.
     */
    String status = "";
    /**
     * Copied together with status; it stays 0 when the Pokémon has no status.
     */
    int statusSeconds;

    /**
     * forceEvolution is not read here and stays at -1, so a save without edits keeps the species.
     */
    static PokemonEditorDraft from(Pokemon pokemon) {
        PokemonEditorDraft draft = new PokemonEditorDraft();
        draft.species = pokemon.getSpecies().getResourceIdentifier().toString();
        // A missing nickname becomes "", which toShowdown treats as no nickname.
        draft.nickname = pokemon.getNickname() == null ? "" : pokemon.getNickname().getString();
        draft.level = pokemon.getLevel();
        draft.experience = pokemon.getExperience();
        draft.health = pokemon.getCurrentHealth();
        draft.friendship = pokemon.getFriendship();
        draft.fullness = pokemon.getCurrentFullness();
        ItemStack held = pokemon.getHeldItem$common();
        // An empty stack gives "", and an unregistered item's null key also becomes "" through
        // Objects.toString.
        draft.heldItem = held.isEmpty() ? "" : Objects.toString(BuiltInRegistries.ITEM.getKey(held.getItem()), "");
        draft.pokeBall = pokemon.getCaughtBall().getName().toString();
        draft.nature = pokemon.getNature().getName().getPath();
        draft.mintedNature = pokemon.getMintedNature() == null ? "" : pokemon.getMintedNature().getName().getPath();
        draft.tera = pokemon.getTeraType().getId().toString();
        draft.dmaxLevel = pokemon.getDmaxLevel();
        draft.gmaxFactor = pokemon.getGmaxFactor();
        // Read in STATS order, so index 2 is special attack, not defence.
        for (int index = 0; index < STATS.length; index++) {
            draft.ivs[index] = pokemon.getIvs().getOrDefault(STATS[index]);
            draft.evs[index] = pokemon.getEvs().getOrDefault(STATS[index]);
        }
        draft.ability = pokemon.getAbility().getName();
        draft.hiddenAbility = pokemon.getAbility().getForced();
        int slot = 0;
        // Only the first four moves are copied; slot counts them so later moves are skipped
        // instead of overrunning the arrays. Slots past the move set stay "" with 0 PP.
        for (Move move : pokemon.getMoveSet()) {
            if (slot < draft.moves.length) {
                draft.moves[slot] = move.getName();
                draft.movePp[slot] = move.getCurrentPp();
                draft.movePpUps[slot] = move.getRaisedPpStages();
                slot++;
            }
        }
        draft.gender = pokemon.getGender().name();
        draft.shiny = pokemon.getShiny();
        draft.scale = pokemon.getScaleModifier();
        draft.form = pokemon.getForm().getName();
        draft.mark = pokemon.getActiveMark() == null ? "" : pokemon.getActiveMark().getIdentifier().toString();
        draft.forcedAspects = new LinkedHashSet<>(pokemon.getForcedAspects());
        draft.originalTrainer = Objects.requireNonNullElse(pokemon.getOriginalTrainerName(), "");
        draft.originalTrainerId = Objects.requireNonNullElse(pokemon.getOriginalTrainer(), "");
        // Catch details live under the editor's own persistent-data tag, written by the commit.
        CompoundTag editor = pokemon.getPersistentData().getCompound("poke_elements_editor");
        draft.caughtLocation = editor.getString("caughtLocation");
        draft.caughtDate = editor.getString("caughtDate");
        // contains is checked because getInt gives 0 for a missing key; a level 12 Pokémon without
        // the key gets caughtLevel 12.
        draft.caughtLevel = editor.contains("caughtLevel") ? editor.getInt("caughtLevel") : pokemon.getLevel();
        draft.fromEgg = editor.getBoolean("fromEgg");
        draft.traded = editor.getBoolean("traded");
        draft.tradeable = pokemon.getTradeable();
        PersistentStatusContainer status = pokemon.getStatus();
        if (status != null) {
            draft.status = status.getStatus().getShowdownName();
            draft.statusSeconds = status.getSecondsLeft();
        }
        return draft;
    }

    /**
     * Deep copy: undo and reset keep snapshots that later in-place edits must not reach.
     */
    PokemonEditorDraft copy() {
        try {
            // super.clone copies fields shallowly, so the arrays and the set are replaced to keep
            // the two drafts apart; strings are immutable and can be shared.
            PokemonEditorDraft copy = (PokemonEditorDraft) super.clone();
            copy.ivs = this.ivs.clone();
            copy.evs = this.evs.clone();
            copy.moves = this.moves.clone();
            copy.movePp = this.movePp.clone();
            copy.movePpUps = this.movePpUps.clone();
            copy.forcedAspects = new LinkedHashSet<>(this.forcedAspects);
            return copy;
        } catch (CloneNotSupportedException exception) {
            // Not reachable, because the class implements Cloneable.
            throw new AssertionError(exception);
        }
    }

    /**
     * Every key the server's commit reads, and the experience, which the commit leaves alone. Equal drafts
     * give equal JSON.
     */
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("species", this.species);
        json.addProperty("nickname", this.nickname);
        json.addProperty("gender", this.gender);
        json.addProperty("shiny", this.shiny);
        json.addProperty("scale", this.scale);
        JsonArray aspects = new JsonArray();
        this.forcedAspects.forEach(aspects::add);
        json.add("forcedAspects", aspects);
        json.addProperty("form", this.form);
        json.addProperty("mark", this.mark);
        json.add("ivs", array(this.ivs));
        json.add("evs", array(this.evs));
        json.addProperty("nature", this.nature);
        json.addProperty("mintedNature", this.mintedNature);
        json.addProperty("tera", this.tera);
        json.addProperty("dmaxLevel", this.dmaxLevel);
        json.addProperty("gmaxFactor", this.gmaxFactor);
        json.addProperty("level", this.level);
        json.addProperty("experience", this.experience);
        json.addProperty("health", this.health);
        json.addProperty("friendship", this.friendship);
        json.addProperty("fullness", this.fullness);
        json.addProperty("status", this.status);
        json.addProperty("statusSeconds", this.statusSeconds);
        json.addProperty("heldItem", this.heldItem);
        json.addProperty("pokeBall", this.pokeBall);
        json.addProperty("tradeable", this.tradeable);
        json.addProperty("ability", this.ability);
        json.addProperty("hiddenAbility", this.hiddenAbility);
        JsonArray moveList = new JsonArray();
        // Always four move objects; a null name is written as "" so an emptied slot still appears
        // in the list.
        for (int index = 0; index < this.moves.length; index++) {
            JsonObject move = new JsonObject();
            move.addProperty("name", Objects.requireNonNullElse(this.moves[index], ""));
            move.addProperty("pp", this.movePp[index]);
            move.addProperty("ppUps", this.movePpUps[index]);
            moveList.add(move);
        }
        json.add("moves", moveList);
        json.addProperty("originalTrainerId", this.originalTrainerId);
        json.addProperty("originalTrainer", this.originalTrainer);
        json.addProperty("caughtLocation", this.caughtLocation);
        json.addProperty("caughtDate", this.caughtDate);
        json.addProperty("caughtLevel", this.caughtLevel);
        json.addProperty("fromEgg", this.fromEgg);
        json.addProperty("traded", this.traded);
        json.addProperty("forceEvolution", this.forceEvolution);
        return json;
    }

    /**
     * Keeps the array's order, which for ivs and evs is STATS order.
     */
    private static JsonArray array(int[] values) {
        JsonArray array = new JsonArray();
        for (int value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * The draft as a Pokémon Showdown set. EVs list only non-zero values and IVs only those below 31.
     */
    String toShowdown() {
        // The name falls back in steps: the translated name if the species is known, else the id's
        // path in title case, else the raw text when it is not a valid id. For example, an unknown
        // "cobblemon:mr_mime" gives "Mr Mime".
        ResourceLocation speciesId = ResourceLocation.tryParse(this.species);
        Species known = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);
        String speciesName = known != null ? known.getTranslatedName().getString()
                : speciesId != null ? displayName(speciesId.getPath()) : this.species;
        // A nickname comes first with the species in parentheses, e.g. "Sprout (Bulbasaur) (M) @
        // Oran Berry".
        StringBuilder text = new StringBuilder(this.nickname == null || this.nickname.isBlank()
                ? speciesName : this.nickname + " (" + speciesName + ")");
        // Any other gender value adds no marker.
        if ("MALE".equals(this.gender)) {
            text.append(" (M)");
        } else if ("FEMALE".equals(this.gender)) {
            text.append(" (F)");
        }
        ResourceLocation itemId = ResourceLocation.tryParse(this.heldItem);
        // Only the path of the item id is shown, so its namespace is dropped.
        if (!this.heldItem.isBlank() && itemId != null) {
            text.append(" @ ").append(displayName(itemId.getPath()));
        }
        text.append('\n').append("Ability: ").append(displayName(this.ability)).append('\n');
        text.append("Level: ").append(this.level).append('\n');
        if (this.shiny) {
            text.append("Shiny: Yes\n");
        }
        ResourceLocation teraId = ResourceLocation.tryParse(this.tera);
        if (!this.tera.isBlank() && teraId != null) {
            text.append("Tera Type: ").append(displayName(teraId.getPath())).append('\n');
        }
        // Only values that differ from Showdown's defaults appear. evs {0,252,0,0,4,252} give
        // "EVs: 252 Atk / 4 SpD / 252 Spe".
        appendStats(text, "EVs: ", this.evs, 0);
        appendStats(text, "IVs: ", this.ivs, 31);
        if (!this.nature.isBlank()) {
            text.append(displayName(this.nature)).append(" Nature\n");
        }
        // Null or blank slots are skipped, so a set may list fewer than four moves.
        for (String move : this.moves) {
            if (move != null && !move.isBlank()) {
                text.append("- ").append(displayName(move)).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * Writes nothing, not even the prefix, when every value equals omitted.
     */
    private static void appendStats(StringBuilder text, String prefix, int[] values, int omitted) {
        List<String> parts = new ArrayList<>();
        for (int index = 0; index < values.length; index++) {
            if (values[index] != omitted) {
                parts.add(values[index] + " " + SHOWDOWN_STATS[index]);
            }
        }
        if (!parts.isEmpty()) {
            text.append(prefix).append(String.join(" / ", parts)).append('\n');
        }
    }

    /**
     * Reads a Showdown set into this draft. Text whose first line names no known species changes nothing;
     * lines that are not understood are skipped. As in Showdown, unlisted EVs are 0 and unlisted IVs 31.
     */
    void importShowdown(String text) {
        // Lines are trimmed and blank ones dropped, so the name line is the first non-blank line.
        List<String> lines = text == null ? List.of() : text.lines().map(String::trim).filter(line -> !line.isEmpty()).toList();
        if (lines.isEmpty() || !readNameLine(lines.get(0))) {
            return;
        }
        // The reset happens only after the species is accepted. Stats that are not listed then
        // become 31 or 0, and a set without a Shiny line clears shiny.
        Arrays.fill(this.ivs, 31);
        Arrays.fill(this.evs, 0);
        this.shiny = false;
        List<String> setMoves = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            // Takes the text after the first colon; on a line without one, indexOf gives -1 and
            // value is the whole line.
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (line.startsWith("Ability:")) {
                AbilityTemplate template = Abilities.get(toId(value));
                this.ability = template == null ? this.ability : template.getName();
            } else if (line.startsWith("Level:")) {
                try {
                    // Clamped to 1–100, so "Level: 150" gives 100; a value that is not a number
                    // leaves the level as it was.
                    this.level = Math.clamp(Integer.parseInt(value), 1, 100);
                } catch (NumberFormatException ignored) {
                }
            } else if (line.startsWith("Shiny:")) {
                this.shiny = value.equalsIgnoreCase("yes");
            } else if (line.startsWith("Tera Type:")) {
                // Reduced to id form and put in the cobblemon namespace, so "Fire" is looked up as
                // cobblemon:fire.
                ResourceLocation id = ResourceLocation.tryParse("cobblemon:" + toId(value));
                this.tera = id == null || TeraTypes.get(id) == null ? this.tera : id.toString();
            } else if (line.startsWith("EVs:")) {
                readStats(value, this.evs, 252);
            } else if (line.startsWith("IVs:")) {
                readStats(value, this.ivs, 31);
            } else if (line.endsWith(" Nature")) {
                Nature read = Natures.getNature(toId(line.substring(0, line.length() - " Nature".length())));
                this.nature = read == null ? this.nature : read.getName().getPath();
            } else if (line.startsWith("- ") && setMoves.size() < this.moves.length) {
                MoveTemplate move = Moves.getByName(toId(line.substring(2)));
                if (move != null) {
                    setMoves.add(move.getName());
                }
            }
        }
        // With no recognised move line, the old moves and PP stay; otherwise slots past the listed
        // moves are cleared.
        if (!setMoves.isEmpty()) {
            for (int slot = 0; slot < this.moves.length; slot++) {
                String move = slot < setMoves.size() ? setMoves.get(slot) : "";
                // A slot that keeps its move keeps its PP; a new move starts at full PP without PP Ups.
                if (!move.equals(this.moves[slot])) {
                    this.moves[slot] = move;
                    this.movePpUps[slot] = 0;
                    // getByName succeeds here because the name came from a template that already
                    // resolved.
                    this.movePp[slot] = move.isEmpty() ? 0 : Moves.getByName(move).create().getMaxPp();
                }
            }
        }
    }

    /**
     * "Nickname (Species) (M) @ Item"; nickname, gender and item may be left out.
     */
    private boolean readNameLine(String line) {
        String rest = line;
        String item = null;
        // Parsed from the right: the item after the last " @ ", then a gender marker, then a
        // nickname before the last " (". "Sprout (Bulbasaur) (F) @ Leftovers" gives item
        // Leftovers, gender FEMALE, nickname Sprout and species Bulbasaur.
        int at = rest.lastIndexOf(" @ ");
        if (at >= 0) {
            item = rest.substring(at + 3).trim();
            rest = rest.substring(0, at).trim();
        }
        String readGender = rest.endsWith(" (M)") ? "MALE" : rest.endsWith(" (F)") ? "FEMALE" : null;
        if (readGender != null) {
            // 4 is the length of " (M)" and of " (F)".
            rest = rest.substring(0, rest.length() - 4).trim();
        }
        String readNickname = "";
        int open = rest.lastIndexOf(" (");
        // Without a closing parenthesis, all of rest is taken as the species and the nickname
        // stays empty.
        if (open > 0 && rest.endsWith(")")) {
            readNickname = rest.substring(0, open).trim();
            rest = rest.substring(open + 2, rest.length() - 1);
        }
        ResourceLocation speciesId = ResourceLocation.tryParse("cobblemon:" + toId(rest));
        // Returns before any field is set, so an unknown species changes nothing.
        if (speciesId == null || PokemonSpecies.getByIdentifier(speciesId) == null) {
            return false;
        }
        this.species = speciesId.toString();
        // Set even when blank, so a set without a nickname clears the existing one.
        this.nickname = readNickname;
        this.gender = readGender == null ? this.gender : readGender;
        // A line without " @ " clears the held item, while an item name that matches no registry
        // path keeps the old one.
        if (item == null) {
            this.heldItem = "";
        } else {
            String itemId = toId(item);
            // Compares the id form of each registered item's path and ignores the namespace; the
            // first match in registry order wins.
            BuiltInRegistries.ITEM.keySet().stream()
                    .filter(id -> toId(id.getPath()).equals(itemId))
                    .findFirst()
                    .ifPresent(id -> this.heldItem = id.toString());
        }
        return true;
    }

    private static void readStats(String value, int[] target, int maximum) {
        // Each part split on "/" must be exactly a number and a label, and labels match ignoring
        // case; malformed parts are skipped. With maximum 252, "252 Atk / 4 spd / x Spe" sets
        // index 1 to 252 and index 4 to 4.
        for (String part : value.split("/")) {
            String[] words = part.trim().split("\\s+");
            for (int index = 0; index < SHOWDOWN_STATS.length && words.length == 2; index++) {
                if (SHOWDOWN_STATS[index].equalsIgnoreCase(words[1])) {
                    try {
                        target[index] = Math.clamp(Integer.parseInt(words[0]), 0, maximum);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Showdown's id form: lower case letters and digits only, so "Vine Whip" and "vinewhip" match.
     */
    private static String toId(String name) {
        // Letters outside a–z are dropped as well, so "Flabébé" becomes "flabb".
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * "choice_band" becomes "Choice Band".
     */
    private static String displayName(String id) {
        StringBuilder name = new StringBuilder();
        // Empty words from doubled or edge underscores are skipped, and the rest of each word
        // keeps its case.
        for (String word : id.split("_")) {
            if (!word.isEmpty()) {
                name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return name.toString();
    }
}
