// Stand-in for Cobblemon's Pokemon: only the members this mod calls, backed by the data set in stubs/.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.mark.Marks;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.cobblemon.mod.common.net.messages.client.pokemon.update.HeldItemUpdatePacket;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Pokemon {
    public static final Companion Companion = new Companion();
    /**
     * The stand-in's fullness rule: every Pokemon can hold the same amount of food.
     */
    private static final int MAX_FULLNESS = 100;

    private Species species;
    private FormData form;
    private MutableComponent nickname;
    private int level = 1;
    private int experience;
    private int currentHealth;
    private int friendship = 50;
    private int currentFullness;
    private PersistentStatusContainer status;
    private ItemStack heldItem = ItemStack.EMPTY;
    private PokeBall caughtBall = PokeBalls.getPokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", "poke_ball"));
    private boolean tradeable = true;
    private final PokemonStats ivs = new PokemonStats();
    private final PokemonStats evs = new PokemonStats();
    /**
     * A new Pokemon in this stub is always hardy, while Cobblemon gives a new Pokemon a random
     * nature.
     */
    private Nature nature = Natures.getNature("hardy");
    private Nature mintedNature;
    private TeraType teraType;
    private int dmaxLevel;
    private boolean gmaxFactor;
    private Ability ability;
    private final MoveSet moveSet = new MoveSet();
    private Gender gender;
    private boolean shiny;
    private float scaleModifier = 1F;
    private Set<String> forcedAspects = new LinkedHashSet<>();
    private Set<String> aspects = new LinkedHashSet<>();
    private Set<Mark> marks = new LinkedHashSet<>();
    private Mark activeMark;
    private String originalTrainer;
    private String originalTrainerName;
    private CompoundTag persistentData = new CompoundTag();

    /**
     * A level 1 Pokemon with the species' defaults and no moves; see Species.create.
     */
    Pokemon(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
        TeraType firstType = TeraTypes.get(species.firstType());
        this.teraType = firstType != null ? firstType : TeraTypes.get(ResourceLocation.fromNamespaceAndPath("cobblemon", "normal"));
        // The stub always takes the species' first ability; Cobblemon picks one at random from the
        // species' abilities when it initializes a Pokemon.
        AbilityTemplate firstAbility = Abilities.get(species.firstAbility());
        this.ability = firstAbility == null ? null : firstAbility.create(false, Priority.NORMAL);
        // Any species that has genders starts male here, with no roll; Cobblemon draws the gender
        // from the species' male ratio.
        this.gender = species.isGenderless() ? Gender.GENDERLESS : Gender.MALE;
        updateAspects();
    }

    public Species getSpecies() {
        return species;
    }

    /**
     * Resets the form to the species' standard form and keeps health within the new maximum.
     */
    public void setSpecies(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
        capHealth();
    }

    public FormData getForm() {
        return form;
    }

    public void setForm(FormData form) {
        this.form = form;
    }

    /**
     * Null when the Pokemon has no nickname.
     */
    public MutableComponent getNickname() {
        return nickname;
    }

    public void setNickname(MutableComponent nickname) {
        this.nickname = nickname;
    }

    public MutableComponent getDisplayName(boolean showTitle) {
        return nickname != null ? Component.literal(nickname.getString()) : species.getTranslatedName();
    }

    public int getLevel() {
        return level;
    }

    /**
     * Clamps to 1-100, moves the experience to the start of that level and cuts health down to
     * the new maximum.
     */
    public void setLevel(int level) {
        // The top level is a fixed 100 in this stub; Cobblemon takes the highest level from its
        // configuration, which is 100 by default.
        this.level = Math.clamp(level, 1, 100);
        this.experience = species.getExperienceGroup().getExperience(this.level);
        capHealth();
    }

    public int getExperience() {
        return experience;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int currentHealth) {
        this.currentHealth = Math.clamp(currentHealth, 0, getMaxHealth());
    }

    private void capHealth() {
        currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    /**
     * floor((2 * base + IV + floor(EV / 4)) * level / 100) + level + 10.
     */
    public int getMaxHealth() {
        return scaled(Stats.HP) + level + 10;
    }

    public int getAttack() {
        return stat(Stats.ATTACK);
    }

    public int getDefence() {
        return stat(Stats.DEFENCE);
    }

    public int getSpecialAttack() {
        return stat(Stats.SPECIAL_ATTACK);
    }

    public int getSpecialDefence() {
        return stat(Stats.SPECIAL_DEFENCE);
    }

    public int getSpeed() {
        return stat(Stats.SPEED);
    }

    private int scaled(Stat stat) {
        return (2 * species.getBaseStat(stat) + ivs.getOrDefault(stat) + evs.getOrDefault(stat) / 4) * level / 100;
    }

    /**
     * floor(floor((2 * base + IV + floor(EV / 4)) * level / 100) + 5) times 1.1 or 0.9 (rounded
     * down) when the nature in effect, the minted one if any, raises or lowers the stat.
     */
    private int stat(Stat stat) {
        int value = scaled(stat) + 5;
        Nature effective = mintedNature != null ? mintedNature : nature;
        if (effective != null && stat == effective.getIncreasedStat()) {
            return value * 110 / 100;
        }
        if (effective != null && stat == effective.getDecreasedStat()) {
            return value * 90 / 100;
        }
        return value;
    }

    public PokemonStats getIvs() {
        return ivs;
    }

    public PokemonStats getEvs() {
        return evs;
    }

    public void setIV(Stat stat, int value) {
        ivs.set(stat, value);
        capHealth();
    }

    public void setEV(Stat stat, int value) {
        evs.set(stat, value);
        capHealth();
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    /**
     * Null when no mint was used.
     */
    public Nature getMintedNature() {
        return mintedNature;
    }

    public void setMintedNature(Nature mintedNature) {
        this.mintedNature = mintedNature;
    }

    public int getFriendship() {
        return friendship;
    }

    /**
     * With coerceSafe the value is clamped to 0-255; without it, an out-of-range value is
     * refused and false returned.
     */
    public boolean setFriendship(int value, boolean coerceSafe) {
        if (!coerceSafe && (value < 0 || value > 255)) {
            return false;
        }
        this.friendship = Math.clamp(value, 0, 255);
        return true;
    }

    public int getCurrentFullness() {
        return currentFullness;
    }

    public void setCurrentFullness(int currentFullness) {
        this.currentFullness = Math.clamp(currentFullness, 0, getMaxFullness());
    }

    public int getMaxFullness() {
        return MAX_FULLNESS;
    }

    /**
     * Null when the Pokemon has no persistent status.
     */
    public PersistentStatusContainer getStatus() {
        return status;
    }

    public void setStatus(PersistentStatusContainer status) {
        this.status = status;
    }

    public ItemStack getHeldItem$common() {
        return heldItem;
    }

    public void setHeldItem$common(ItemStack heldItem) {
        this.heldItem = heldItem;
    }

    /**
     * Cobblemon sends the packet to clients; the stand-in has none to sync.
     */
    public void onChange(HeldItemUpdatePacket packet) {
    }

    public PokeBall getCaughtBall() {
        return caughtBall;
    }

    public void setCaughtBall(PokeBall caughtBall) {
        this.caughtBall = caughtBall;
    }

    public boolean getTradeable() {
        return tradeable;
    }

    public void setTradeable(boolean tradeable) {
        this.tradeable = tradeable;
    }

    public TeraType getTeraType() {
        return teraType;
    }

    public void setTeraType(TeraType teraType) {
        this.teraType = teraType;
    }

    public int getDmaxLevel() {
        return dmaxLevel;
    }

    public void setDmaxLevel(int dmaxLevel) {
        this.dmaxLevel = dmaxLevel;
    }

    public boolean getGmaxFactor() {
        return gmaxFactor;
    }

    public void setGmaxFactor(boolean gmaxFactor) {
        this.gmaxFactor = gmaxFactor;
    }

    public Ability getAbility() {
        return ability;
    }

    public void updateAbility(Ability ability) {
        this.ability = ability;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    /**
     * The species' learnset moves up to the current level, in learnset order.
     */
    public Set<MoveTemplate> getAllAccessibleMoves() {
        return species.movesUpTo(level);
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
        updateAspects();
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
        updateAspects();
    }

    public float getScaleModifier() {
        return scaleModifier;
    }

    public void setScaleModifier(float scaleModifier) {
        this.scaleModifier = scaleModifier;
    }

    public Set<String> getForcedAspects() {
        return Collections.unmodifiableSet(forcedAspects);
    }

    public void setForcedAspects(Set<String> forcedAspects) {
        this.forcedAspects = new LinkedHashSet<>(forcedAspects);
        updateAspects();
    }

    /**
     * The forced aspects, "shiny" when shiny, and the gender's name in lower case.
     */
    public Set<String> getAspects() {
        return Collections.unmodifiableSet(aspects);
    }

    public void updateAspects() {
        Set<String> updated = new LinkedHashSet<>(forcedAspects);
        if (shiny) {
            updated.add("shiny");
        }
        updated.add(gender.name().toLowerCase(Locale.ROOT));
        aspects = updated;
    }

    /**
     * The first form whose aspects are all present (forms without aspects never match), else the
     * standard form.
     */
    public void updateForm() {
        form = species.getForms().stream()
                .filter(candidate -> !candidate.getAspects().isEmpty() && aspects.containsAll(candidate.getAspects()))
                .findFirst().orElse(species.getStandardForm());
    }

    /**
     * The form's own evolutions if it has any, else the species'.
     */
    public Set<Evolution> getEvolutions() {
        return form.getEvolutions().isEmpty() ? species.getEvolutions() : form.getEvolutions();
    }

    public PreEvolution getPreEvolution() {
        return form.getPreEvolution() != null ? form.getPreEvolution() : species.getPreEvolution();
    }

    public Set<Mark> getMarks() {
        return Collections.unmodifiableSet(marks);
    }

    public void setMarks(Set<Mark> marks) {
        this.marks = new LinkedHashSet<>(marks);
    }

    public Mark getActiveMark() {
        return activeMark;
    }

    public void setActiveMark(Mark activeMark) {
        this.activeMark = activeMark;
    }

    /**
     * UUID text or other text; null when there is no original trainer.
     */
    public String getOriginalTrainer() {
        return originalTrainer;
    }

    public void setOriginalTrainer(UUID originalTrainer) {
        this.originalTrainer = originalTrainer.toString();
    }

    public void setOriginalTrainer(String originalTrainer) {
        this.originalTrainer = originalTrainer;
    }

    public String getOriginalTrainerName() {
        return originalTrainerName;
    }

    public void setOriginalTrainerName(String originalTrainerName) {
        this.originalTrainerName = originalTrainerName;
    }

    public void removeOriginalTrainer() {
        this.originalTrainer = null;
        this.originalTrainerName = null;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPersistentData$common(CompoundTag persistentData) {
        this.persistentData = persistentData;
    }

    public RenderablePokemon asRenderablePokemon() {
        return new RenderablePokemon(species, aspects);
    }

    /**
     * Writes every field into the tag; Companion.loadFromNBT reads it back into a new Pokemon.
     */
    public CompoundTag saveToNBT(RegistryAccess registryAccess, CompoundTag tag) {
        tag.putString("Species", species.getResourceIdentifier().toString());
        tag.putString("Form", form.getName());
        if (nickname != null) {
            tag.putString("Nickname", nickname.getString());
        }
        tag.putInt("Level", level);
        tag.putInt("Experience", experience);
        tag.putInt("Health", currentHealth);
        tag.putInt("Friendship", friendship);
        tag.putInt("Fullness", currentFullness);
        if (status != null) {
            tag.putString("Status", status.getStatus().getShowdownName());
            tag.putInt("StatusSeconds", status.getSecondsLeft());
        }
        ResourceLocation item = heldItem.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(heldItem.getItem());
        if (item != null) {
            tag.putString("HeldItem", item.toString());
        }
        if (caughtBall != null) {
            tag.putString("CaughtBall", caughtBall.getName().toString());
        }
        tag.putBoolean("Tradeable", tradeable);
        tag.put("IVs", ivs.save());
        tag.put("EVs", evs.save());
        if (nature != null) {
            tag.putString("Nature", nature.getName().toString());
        }
        if (mintedNature != null) {
            tag.putString("MintedNature", mintedNature.getName().toString());
        }
        if (teraType != null) {
            tag.putString("TeraType", teraType.getId().toString());
        }
        tag.putInt("DmaxLevel", dmaxLevel);
        tag.putBoolean("GmaxFactor", gmaxFactor);
        if (ability != null) {
            tag.putString("Ability", ability.getName());
            tag.putBoolean("AbilityForced", ability.getForced());
        }
        CompoundTag moves = new CompoundTag();
        for (Move move : moveSet) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", move.getName());
            entry.putInt("RaisedPpStages", move.getRaisedPpStages());
            entry.putInt("CurrentPp", move.getCurrentPp());
            moves.put(Integer.toString(moves.getAllKeys().size()), entry);
        }
        tag.put("MoveSet", moves);
        tag.putString("Gender", gender.name());
        tag.putBoolean("Shiny", shiny);
        tag.putFloat("ScaleModifier", scaleModifier);
        tag.put("ForcedAspects", strings(forcedAspects));
        tag.put("Marks", strings(marks.stream().map(mark -> mark.getIdentifier().toString()).toList()));
        if (activeMark != null) {
            tag.putString("ActiveMark", activeMark.getIdentifier().toString());
        }
        if (originalTrainer != null) {
            tag.putString("OriginalTrainer", originalTrainer);
        }
        if (originalTrainerName != null) {
            tag.putString("OriginalTrainerName", originalTrainerName);
        }
        tag.put("PersistentData", persistentData.copy());
        return tag;
    }

    /**
     * A list of strings as a compound keyed "0", "1", ...
     */
    private static CompoundTag strings(Collection<String> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(value -> tag.putString(Integer.toString(tag.getAllKeys().size()), value));
        return tag;
    }

    private static List<String> strings(CompoundTag tag) {
        List<String> values = new ArrayList<>();
        for (int index = 0; tag.contains(Integer.toString(index)); index++) {
            values.add(tag.getString(Integer.toString(index)));
        }
        return values;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A new Pokemon from a tag written by saveToNBT; throws for an unknown species.
         */
        public Pokemon loadFromNBT(RegistryAccess registryAccess, CompoundTag tag) {
            Species species = PokemonSpecies.getByIdentifier(ResourceLocation.tryParse(tag.getString("Species")));
            if (species == null) {
                throw new IllegalArgumentException("Unknown species " + tag.getString("Species"));
            }
            Pokemon pokemon = new Pokemon(species);
            FormData form = species.getFormByName(tag.getString("Form"));
            pokemon.form = form != null ? form : species.getStandardForm();
            pokemon.nickname = tag.contains("Nickname") ? Component.literal(tag.getString("Nickname")) : null;
            pokemon.level = Math.clamp(tag.getInt("Level"), 1, 100);
            pokemon.experience = tag.getInt("Experience");
            pokemon.friendship = tag.getInt("Friendship");
            pokemon.currentFullness = tag.getInt("Fullness");
            pokemon.status = Statuses.getStatus(tag.getString("Status")) instanceof PersistentStatus status
                    ? new PersistentStatusContainer(status, tag.getInt("StatusSeconds")) : null;
            Item item = tag.contains("HeldItem") ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("HeldItem"))) : null;
            pokemon.heldItem = item != null ? new ItemStack(item) : ItemStack.EMPTY;
            pokemon.caughtBall = tag.contains("CaughtBall") ? PokeBalls.getPokeBall(ResourceLocation.parse(tag.getString("CaughtBall"))) : null;
            pokemon.tradeable = tag.getBoolean("Tradeable");
            pokemon.ivs.load(tag.getCompound("IVs"));
            pokemon.evs.load(tag.getCompound("EVs"));
            pokemon.nature = tag.contains("Nature") ? Natures.getNature(tag.getString("Nature")) : null;
            pokemon.mintedNature = tag.contains("MintedNature") ? Natures.getNature(tag.getString("MintedNature")) : null;
            pokemon.teraType = tag.contains("TeraType") ? TeraTypes.get(ResourceLocation.parse(tag.getString("TeraType"))) : null;
            pokemon.dmaxLevel = tag.getInt("DmaxLevel");
            pokemon.gmaxFactor = tag.getBoolean("GmaxFactor");
            AbilityTemplate ability = tag.contains("Ability") ? Abilities.get(tag.getString("Ability")) : null;
            pokemon.ability = ability == null ? null : ability.create(tag.getBoolean("AbilityForced"), Priority.NORMAL);
            CompoundTag moves = tag.getCompound("MoveSet");
            for (int index = 0; moves.contains(Integer.toString(index)); index++) {
                CompoundTag entry = moves.getCompound(Integer.toString(index));
                MoveTemplate template = Moves.getByName(entry.getString("Name"));
                if (template != null) {
                    Move move = template.create();
                    move.setRaisedPpStages(entry.getInt("RaisedPpStages"));
                    move.setCurrentPp(entry.getInt("CurrentPp"));
                    pokemon.moveSet.add(move);
                }
            }
            pokemon.gender = Gender.valueOf(tag.getString("Gender"));
            pokemon.shiny = tag.getBoolean("Shiny");
            pokemon.scaleModifier = tag.getFloat("ScaleModifier");
            pokemon.forcedAspects = new LinkedHashSet<>(strings(tag.getCompound("ForcedAspects")));
            strings(tag.getCompound("Marks")).forEach(id -> {
                Mark mark = Marks.getByIdentifier(ResourceLocation.tryParse(id));
                if (mark != null) {
                    pokemon.marks.add(mark);
                }
            });
            pokemon.activeMark = tag.contains("ActiveMark") ? Marks.getByIdentifier(ResourceLocation.tryParse(tag.getString("ActiveMark"))) : null;
            pokemon.originalTrainer = tag.contains("OriginalTrainer") ? tag.getString("OriginalTrainer") : null;
            pokemon.originalTrainerName = tag.contains("OriginalTrainerName") ? tag.getString("OriginalTrainerName") : null;
            pokemon.persistentData = tag.getCompound("PersistentData").copy();
            pokemon.currentHealth = Math.clamp(tag.getInt("Health"), 0, pokemon.getMaxHealth());
            pokemon.updateAspects();
            return pokemon;
        }
    }
}
