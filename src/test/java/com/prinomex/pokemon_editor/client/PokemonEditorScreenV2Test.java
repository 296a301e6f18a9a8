/*
 * Drives the editor screen end to end. Each test starts the mod, joins a player, spawns a Pokémon
 * and opens the screen by interacting with it. It then types into fields and clicks widgets by
 * label through the example helpers. Results are read from the screen text, from the clipboard
 * after Copy JSON or Copy Showdown, from the entity's Pokémon after Save & Close, and from the
 * player's messages. open() sets the player and entity fields that the assertions later read.
 */
package com.prinomex.pokemon_editor.client;

import static com.prinomex.pokemon_editor.example.PokemonEditorExample.click;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.join;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.screenText;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.spawn;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.type;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.mark.Marks;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinomex.pokemon_editor.example.PokemonEditorExample;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class PokemonEditorScreenV2Test {
    /**
     * The client whose screen field holds the screen that interactOn opens and that closing
     * clears.
     */
    private final Minecraft minecraft = Minecraft.getInstance();
    private ServerPlayer player;
    private PokemonEntity entity;

    /**
     * Spawns the Pokémon 3 blocks away and returns the screen that the interaction opened.
     */
    private Screen open(String species, int level) throws ReflectiveOperationException {
        PokemonEditorExample.startMod();
        MinecraftServer server = new MinecraftServer(null);
        player = join(server, "Editor", 4);
        entity = spawn(server, species, level, 3);
        player.interactOn(entity, InteractionHand.MAIN_HAND);
        return minecraft.screen;
    }

    @Test
    void editsTypedOnTwoTabsAreSavedOnce() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        type(screen, "nickname", "Sprout");
        type(screen, "level", "16");
        click(screen, "Stats");
        type(screen, "ev1", "252");
        // The save runs while the Stats tab is showing, so the nickname and level typed on Basic
        // must still be in the draft.
        click(screen, "Save & Close");
        assertNull(player.containerMenu);
        // A second close after the save must not commit again: the message list below holds one
        // "Pokémon saved.".
        screen.onClose();

        Pokemon pokemon = entity.getPokemon();
        assertEquals("Sprout", pokemon.getNickname().getString());
        assertEquals(16, pokemon.getLevel());
        assertEquals(252, pokemon.getEvs().getOrDefault(Stats.ATTACK));
        assertNull(minecraft.screen);
        assertEquals(List.of("Pokémon saved."), player.getMessages());
    }

    @Test
    void escapeSavesAnUneditedPokemonUnchanged() throws ReflectiveOperationException {
        PokemonEditorExample.startMod();
        MinecraftServer server = new MinecraftServer(null);
        player = join(server, "Editor", 4);
        entity = spawn(server, "eevee", 20, 3);
        Pokemon pokemon = entity.getPokemon();
        // Sets fields that a round trip through the editor could lose (nickname, held item, mark,
        // trainer, minted nature, sleep status, raised PP, forced ability) before the NBT snapshot
        // is taken.
        pokemon.setNickname(Component.literal("Vee"));
        pokemon.setHeldItem$common(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:diamond"))));
        pokemon.setMarks(Set.of(Marks.getByIdentifier(ResourceLocation.parse("cobblemon:mark_dusk"))));
        pokemon.setActiveMark(pokemon.getMarks().iterator().next());
        pokemon.setOriginalTrainer(player.getUUID());
        pokemon.setOriginalTrainerName("Editor");
        pokemon.setMintedNature(Natures.getNature("timid"));
        pokemon.setStatus(new PersistentStatusContainer((PersistentStatus) Statuses.getStatus("slp"), 120));
        pokemon.getMoveSet().iterator().next().setRaisedPpStages(2);
        pokemon.getMoveSet().iterator().next().setCurrentPp(3);
        pokemon.updateAbility(Abilities.get("anticipation").create(true, Priority.NORMAL));
        CompoundTag before = pokemon.saveToNBT(null, new CompoundTag());

        player.interactOn(entity, InteractionHand.MAIN_HAND);
        // 256 is GLFW's Escape key code; escaping commits the unedited draft.
        minecraft.screen.keyPressed(256, 0, 0);

        CompoundTag after = entity.getPokemon().saveToNBT(null, new CompoundTag());
        // PersistentData is blanked in both tags, so the comparison covers every other field.
        before.put("PersistentData", new CompoundTag());
        after.put("PersistentData", new CompoundTag());
        assertEquals(before, after);
        assertEquals(List.of("Pokémon saved."), player.getMessages());
        assertNull(player.containerMenu);
    }

    @Test
    void inventoryKeyClosesOnlyWhileNoFieldIsFocused() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        // Clicking the nickname field focuses it, so 69 (GLFW's E key) goes to the field and the
        // screen stays open.
        click(screen, "nickname");
        screen.keyPressed(69, 0, 0);
        assertSame(screen, minecraft.screen);

        // Switching tab takes focus off the field, so the same key now closes the screen.
        click(screen, "Moves");
        screen.keyPressed(69, 0, 0);
        assertNull(minecraft.screen);
    }

    @Test
    void aResizeLaysOutTheWidgetsAsOpeningAtThatSizeDoes() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        // Each child's x, y and width, in child order, serve as the layout fingerprint.
        Supplier<List<String>> layout = () -> screen.children().stream()
                .map(widget -> widget.getX() + "," + widget.getY() + "," + widget.getWidth()).toList();
        screen.resize(minecraft, 640, 200);
        List<String> resized = layout.get();
        // Running init again at the same size gives the layout that a fresh open would; it must
        // match what the resize produced.
        screen.init(minecraft, 640, 200);
        assertEquals(layout.get(), resized);
    }

    @Test
    void everyTabShowsItsPage() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        assertTrue(screenText(screen).contains("Pokémon Editor — Basic"));
        for (String tab : List.of("Stats", "Moves", "Appearance", "Origin", "Evolution", "Tools")) {
            click(screen, tab);
            assertTrue(screenText(screen).contains("Pokémon Editor — " + tab), tab);
            // The button of the tab being shown is disabled.
            assertFalse(widget(screen, tab).active, tab);
        }
        click(screen, "Stats");
        String stats = screenText(screen);
        // The Stats page names the nature together with its effect.
        assertTrue(stats.contains("hardy") && stats.contains("Neutral"), stats);
        click(screen, "Evolution");
        assertTrue(screenText(screen).contains("1 requirement(s)"));
    }

    @Test
    void undoKeepsThirtyStepsAndSkipsTabSwitchesThatChangeNothing() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        click(screen, "Stats");
        // Going to Stats and back edits nothing, so undo must report that there is nothing to
        // undo.
        click(screen, "Basic");
        click(screen, "Undo");
        assertTrue(screenText(screen).contains("Nothing to undo."));

        type(screen, "nickname", "Bud");
        click(screen, "Stats");
        // Thirty recorded steps come after the nickname edit.
        for (int step = 0; step < 30; step++) {
            click(screen, "All IVs 31");
        }
        for (int step = 0; step < 30; step++) {
            click(screen, "Undo");
        }
        // After 30 undos the IVs are back where they started.
        assertEquals("0", ((EditBox) widget(screen, "iv3")).getValue());
        assertTrue(screenText(screen).contains("Undone."));
        // A 31st undo finds nothing, so the history holds 30 steps and the older nickname step was
        // dropped; "Bud" stays in the field.
        click(screen, "Undo");
        assertTrue(screenText(screen).contains("Nothing to undo."));
        click(screen, "Basic");
        assertEquals("Bud", ((EditBox) widget(screen, "nickname")).getValue());
    }

    @Test
    void numericFieldsTakeDigitsOnlyAndALevelChangeMovesExperienceToItsBase() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        // The expected "123" shows that non-digits are dropped and only three digits are kept;
        // level 123 is then exported as 100.
        type(screen, "level", "1a-2345");
        assertEquals("123", ((EditBox) widget(screen, "level")).getValue());
        click(screen, "Tools");
        click(screen, "Copy JSON");
        JsonObject json = JsonParser.parseString(minecraft.keyboardHandler.getClipboard()).getAsJsonObject();
        assertEquals(100, json.get("level").getAsInt());
        // Experience must follow the new level rather than stay at the level-12 value.
        assertEquals(1_059_860, json.get("experience").getAsInt());
    }

    @Test
    void catalogPopupFiltersWhileTypingAndFillsThePickedEntry() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        // Upper-case "SAUR" still lists Venusaur, so filtering ignores case; Eevee is filtered
        // out.
        type(screen, "species", "SAUR");
        String popup = screenText(screen);
        assertTrue(popup.contains("Venusaur  (cobblemon:venusaur)") && !popup.contains("Eevee"), popup);

        // Rendering into a fresh GuiGraphics records each drawn text with its position, so the
        // popup row can be clicked where it was drawn.
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0F);
        GuiGraphics.Text row = graphics.drawn.stream().filter(GuiGraphics.Text.class::isInstance).map(GuiGraphics.Text.class::cast)
                .filter(text -> text.text().equals("Ivysaur  (cobblemon:ivysaur)")).findFirst().orElseThrow();
        screen.mouseClicked(row.x(), row.y(), 0);
        assertEquals("cobblemon:ivysaur", ((EditBox) widget(screen, "species")).getValue());
        // Picking an entry closes the popup, so no catalog row text remains on screen.
        assertFalse(screenText(screen).contains("  (cobblemon:"));
        click(screen, "Save & Close");
        assertEquals("cobblemon:ivysaur", entity.getPokemon().getSpecies().getResourceIdentifier().toString());
    }

    @Test
    void presetsAndResetChangeTheDraftThatCopyJsonExports() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        click(screen, "Tools");
        click(screen, "Copy JSON");
        String original = minecraft.keyboardHandler.getClipboard();

        click(screen, "Physical attacker");
        click(screen, "Copy JSON");
        JsonObject physical = JsonParser.parseString(minecraft.keyboardHandler.getClipboard()).getAsJsonObject();
        // The physical preset spends 6 + 252 + 252 = 510 EVs and sets every IV to 31.
        assertEquals("[31,31,31,31,31,31] [6,252,0,0,0,252] adamant", physical.get("ivs") + " " + physical.get("evs") + " " + physical.get("nature").getAsString());
        click(screen, "Special attacker");
        click(screen, "Copy JSON");
        JsonObject special = JsonParser.parseString(minecraft.keyboardHandler.getClipboard()).getAsJsonObject();
        // The special preset moves the 252 from the second slot to the third and switches the
        // nature.
        assertEquals("[6,0,252,0,0,252] modest", special.get("evs") + " " + special.get("nature").getAsString());

        click(screen, "Reset session");
        click(screen, "Copy JSON");
        // Reset must bring back the JSON exported before any preset was applied.
        assertEquals(original, minecraft.keyboardHandler.getClipboard());
    }

    @Test
    void evolutionAndDevolutionHappenOnSave() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 16);
        click(screen, "Evolution");
        click(screen, "Ivysaur");
        // Picking a target only marks it; the species changes on save, which the next assertion
        // checks.
        assertTrue(screenText(screen).contains("✓ Ivysaur"));
        click(screen, "Save & Close");
        assertEquals("cobblemon:ivysaur", entity.getPokemon().getSpecies().getResourceIdentifier().toString());

        // Opening the editor again builds a new screen from the saved ivysaur.
        player.interactOn(entity, InteractionHand.MAIN_HAND);
        screen = minecraft.screen;
        click(screen, "Evolution");
        // The devolution button names the earlier species together with its form.
        click(screen, "Bulbasaur — Normal");
        click(screen, "Save & Close");
        assertEquals("cobblemon:bulbasaur", entity.getPokemon().getSpecies().getResourceIdentifier().toString());
    }

    @Test
    void showdownSetFromTheClipboardIsSaved() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        click(screen, "Tools");
        click(screen, "Copy Showdown");
        // The export opens with name and gender, then the ability line, then the level line.
        assertTrue(minecraft.keyboardHandler.getClipboard().startsWith("Bulbasaur (M)\nAbility: Overgrow\nLevel: 12\n"));

        // The set gives no IVs, yet Speed reads 31 after the save; "Apple" resolves to
        // minecraft:apple and "Petal Dance" to petaldance.
        minecraft.keyboardHandler.setClipboard("""
                Bulby (Ivysaur) (F) @ Apple
                Ability: Chlorophyll
                Level: 30
                EVs: 252 Atk / 4 SpD
                Modest Nature
                - Petal Dance
                - Hyper Beam
                """);
        click(screen, "Import Showdown");
        click(screen, "Save & Close");

        Pokemon pokemon = entity.getPokemon();
        assertEquals("Bulby", pokemon.getNickname().getString());
        assertEquals("cobblemon:ivysaur", pokemon.getSpecies().getResourceIdentifier().toString());
        assertEquals(Gender.FEMALE, pokemon.getGender());
        assertEquals(30, pokemon.getLevel());
        assertEquals("chlorophyll", pokemon.getAbility().getName());
        assertEquals(4, pokemon.getEvs().getOrDefault(Stats.SPECIAL_DEFENCE));
        assertEquals(31, pokemon.getIvs().getOrDefault(Stats.SPEED));
        assertEquals("modest", pokemon.getNature().getName().getPath());
        assertEquals("1 minecraft:apple", pokemon.getHeldItem$common().toString());
        assertEquals("petaldance", pokemon.getMoveSet().iterator().next().getName());
    }

    @Test
    void invalidClipboardJsonOnlyShowsANotice() throws ReflectiveOperationException {
        Screen screen = open("bulbasaur", 12);
        click(screen, "Tools");
        minecraft.keyboardHandler.setClipboard("[1, 2]");
        // "[1, 2]" parses as JSON but is not an object, and it still gets only the notice.
        click(screen, "Import JSON");
        assertTrue(screenText(screen).contains("Clipboard does not hold valid JSON."));

        // A partial object applies only the keys it holds; evs [6, 252] puts 252 on Attack.
        minecraft.keyboardHandler.setClipboard("{\"nickname\": \"Leafy\", \"level\": 40, \"evs\": [6, 252]}");
        click(screen, "Import JSON");
        click(screen, "Save & Close");
        assertEquals("Leafy", entity.getPokemon().getNickname().getString());
        assertEquals(40, entity.getPokemon().getLevel());
        assertEquals(252, entity.getPokemon().getEvs().getOrDefault(Stats.ATTACK));
    }

    @Test
    void appearanceFormSkinAndSizeAreSaved() throws ReflectiveOperationException {
        Screen screen = open("vulpix", 10);
        click(screen, "Appearance");
        type(screen, "form", "Alola");
        type(screen, "skin", "festive");
        // At the default scale the slider is found by its label "1.00×".
        AbstractWidget slider = widget(screen, "1.00×");
        screen.mouseClicked(slider.getX() + 4, slider.getY() + 2, 0);
        // Pressing near the left end and dragging to 4 px short of the right end sets the largest
        // scale, 2.0.
        screen.mouseDragged(slider.getX() + slider.getWidth() - 4, slider.getY() + 2, 0, 200, 0);
        click(screen, "Shiny: No");
        click(screen, "Save & Close");

        Pokemon pokemon = entity.getPokemon();
        assertEquals("Alola", pokemon.getForm().getName());
        // The Alola form brings the alolan aspect alongside the typed festive skin.
        assertEquals(Set.of("alolan", "festive"), pokemon.getForcedAspects());
        assertEquals(2.0F, pokemon.getScaleModifier());
        assertTrue(pokemon.getShiny());
    }
}
