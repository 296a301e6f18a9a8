/*
 * Client screen for editing one Pokémon entity. It copies the entity's Pokémon into a
 * PokemonEditorDraft and shows that draft as tabbed pages of edit boxes, dropdown catalogs and
 * toggle buttons. On save or close it sends the draft as JSON in a commit packet. Pages are always
 * rebuilt from the draft, so most actions first pull typed text in with captureCurrent, push an
 * undo copy with checkpoint, change the draft and then call rebuildWidgets. A model preview is
 * rebuilt from an NBT copy of the entity's Pokémon with draft values applied on top. All drawing
 * happens in a scaled space, and incoming mouse coordinates are divided back into that space.
 */
package com.prinomex.pokemon_editor.client;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.mark.Marks;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.cobblemon.mod.common.client.gui.trade.ModelWidget;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinomex.pokemon_editor.PokemonEditorMenu;
import com.prinomex.pokemon_editor.PokemonEditorPlatform;
import com.prinomex.pokemon_editor.network.PokemonEditorCommitPacket;

import java.io.BufferedReader;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.player.Inventory;

/**
 * The menu supplies the entity id used for lookup and commit, and the evolution snapshot JSON used
 * when local evolution data is empty. renderLabels is left empty, so the only text is what render
 * draws inside the scaled pose.
 */
public class PokemonEditorScreenV2 extends AbstractContainerScreen<PokemonEditorMenu> {

    /**
     * Unscaled layout in GUI pixels. WIDTH by HEIGHT is the drawn panel, SIDEBAR is the tab column
     * on the left and PREVIEW is the model column on the right. HEADER is the title bar height,
     * and SCREEN_MARGIN is the gap kept from each window edge when the panel is shrunk to fit.
     */
    private static final int WIDTH = 500;
    private static final int HEIGHT = 278;
    private static final int SIDEBAR = 74;
    private static final int PREVIEW = 116;
    private static final int HEADER = 28;
    private static final int SCREEN_MARGIN = 4;

    /**
     * Packed colours passed unchanged to GuiGraphics.fill and drawString for the panel, borders,
     * accents and text.
     */
    private static final int BACKDROP = -301264872;
    private static final int PANEL = -15393494;
    private static final int PANEL_LIGHT = -14668740;
    private static final int BORDER = -12890264;
    private static final int ACCENT = -10510360;
    private static final int ACCENT_DARK = -14333326;
    private static final int TEXT = -920070;
    private static final int MUTED = -6575427;
    private static final int GOOD = -9448566;
    private static final int BAD = -1217936;

    /**
     * Declaration order sets the order of the sidebar buttons in rebuildWidgets. The label is
     * resolved through tr each time it is asked for, so it follows the current client language.
     */
    private enum Tab {
        BASIC("gui.pokemon_editor.tab.basic"),
        STATS("gui.pokemon_editor.tab.stats"),
        MOVES("gui.pokemon_editor.tab.moves"),
        APPEARANCE("gui.pokemon_editor.tab.appearance"),
        ORIGIN("gui.pokemon_editor.tab.origin"),
        EVOLUTION("gui.pokemon_editor.tab.evolution"),
        TOOLS("gui.pokemon_editor.tab.tools");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }

        private String label() {
            return tr(this.translationKey);
        }
    }

    /**
     * Edit boxes of the current page, keyed by names such as "level", "iv3" or "move2". They are
     * refilled on every rebuild, so value() and intValue() return their fallback for keys that
     * belong to other tabs.
     */
    private final Map<String, EditBox> fields = new HashMap<>();
    /**
     * Plain text drawn by render after the widgets; every page builder fills this list again after
     * rebuildWidgets clears it.
     */
    private final List<FieldLabel> labels = new ArrayList<>();
    private final Map<EditBox, CatalogBinding> catalogs = new HashMap<>();
    /**
     * Undo stack of whole draft copies, newest at the head through push. checkpoint removes from
     * the tail, so the oldest snapshots are dropped first.
     */
    private final Deque<PokemonEditorDraft> history = new ArrayDeque<>();

    /**
     * draft is the working copy that every page reads and writes. original is the snapshot taken
     * when the screen opened; it is used by "reset session" and by isDirty.
     */
    private PokemonEditorDraft draft;
    private PokemonEditorDraft original;
    private Tab tab = Tab.BASIC;
    /**
     * At most one dropdown is open at a time. Each instance is immutable, so scrolling or
     * refiltering replaces it with a new one.
     */
    private CatalogPopup popup;
    private ModelWidget previewWidget;
    private Pokemon previewPokemon;
    private SizeSlider sizeSlider;
    private String notice = "";
    /**
     * Set after the first commit, so the packet is sent once even though both saveAndClose and
     * onClose call commit.
     */
    private boolean committed;
    /**
     * Factor of at most 1 applied to the pose in render; every incoming mouse coordinate is
     * divided by it.
     */
    private float uiScale = 1f;

    public PokemonEditorScreenV2(PokemonEditorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Provisional size; updateAdaptiveLayout resets and enlarges these fields on every
        // rebuild.
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
    }

    @Override
    protected void init() {
        // rebuildWidgets() fits the layout before it builds the widgets, because every widget
        // position comes from leftPos/topPos.
        super.init();
        // The draft is built only on the first init, so a later init keeps the edits. When the
        // entity cannot be found, a default draft is used and the commit still targets the menu's
        // entity id.
        if (this.draft == null) {
            Pokemon pokemon = targetPokemon();
            if (pokemon != null) {
                this.draft = PokemonEditorDraft.from(pokemon);
                // restoreVisibleSkin runs before original is copied, so a skin the entity already
                // shows is part of the baseline and does not make the screen dirty.
                restoreVisibleSkin(pokemon);
                this.original = this.draft.copy();
            } else {
                this.draft = new PokemonEditorDraft();
                this.original = this.draft.copy();
            }
        }
        rebuildWidgets();
    }

    // Shrinks the fixed-size layout to fit small windows; coordinates are then handled in the unscaled space.
    private void updateAdaptiveLayout() {
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        // Example for a 400 by 300 window: fitWidth is 392/500 = 0.784 and fitHeight is 292/278 ≈
        // 1.05, so uiScale is 0.784. The virtual size is then max(500, 510) by max(278, 382),
        // which is 510 by 382. That centres the panel at leftPos 5 and topPos 52.
        float fitWidth = Math.max(1, width - SCREEN_MARGIN * 2) / (float) WIDTH;
        float fitHeight = Math.max(1, height - SCREEN_MARGIN * 2) / (float) HEIGHT;
        this.uiScale = Math.min(1f, Math.min(fitWidth, fitHeight));
        int virtualWidth = Math.max(WIDTH, (int) Math.floor(width / uiScale));
        int virtualHeight = Math.max(HEIGHT, (int) Math.floor(height / uiScale));
        leftPos = (virtualWidth - imageWidth) / 2;
        topPos = (virtualHeight - imageHeight) / 2;
        // The container's own bounds are stretched from the panel corner to the far virtual edges,
        // while every fill and widget still uses the WIDTH and HEIGHT constants. In the example
        // above this gives 505 by 330.
        imageWidth = virtualWidth - leftPos;
        imageHeight = virtualHeight - topPos;
    }

    /**
     * Maps a window coordinate into the scaled layout. At scale 0.784, window x 100 becomes about
     * 127.6. A scale of 1 leaves values unchanged.
     */
    private double toVirtual(double coordinate) {
        return coordinate / uiScale;
    }

    /**
     * Looks the entity up again on each call. It returns null when there is no client level, the
     * id is not loaded or the entity is not a PokemonEntity; callers such as the preview, the move
     * catalog and the experience fallback must handle that null.
     */
    private Pokemon targetPokemon() {
        if (Minecraft.getInstance().level == null) {
            return null;
        }
        return Minecraft.getInstance().level.getEntity(this.menu.getEntityId()) instanceof PokemonEntity entity
                ? entity.getPokemon()
                : null;
    }

    /**
     * Throws away and recreates every widget for the current tab, after fitting the layout to the
     * window again, as a resize calls this in place of init(). Field values always come from
     * the draft, so anything still being typed has to be captured before this is called.
     */
    protected void rebuildWidgets() {
        updateAdaptiveLayout();
        this.clearWidgets();
        this.fields.clear();
        this.labels.clear();
        this.catalogs.clear();
        this.popup = null;
        this.previewWidget = null;
        this.sizeSlider = null;

        // Tab buttons are stacked 25 pixels apart under the header. The button of the open tab is
        // made inactive and serves as the selection marker.
        int buttonX = this.leftPos + 5;
        int buttonY = this.topPos + HEADER + 6;
        for (Tab tab : Tab.values()) {
            Button button = Button.builder(
                            Component.translatable(tab.translationKey),
                            ignored -> changeTab(tab))
                    .bounds(buttonX, buttonY, SIDEBAR - 10, 22)
                    .build();
            button.active = this.tab != tab;
            addRenderableWidget(button);
            buttonY += 25;
        }

        // Undo and save are pinned with HEIGHT and WIDTH rather than imageHeight and imageWidth,
        // so they stay inside the drawn panel when the container bounds grow.
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.pokemon_editor.undo"),
                        ignored -> undo())
                .bounds(this.leftPos + 5, this.topPos + HEIGHT - 24, SIDEBAR - 10, 18)
                .build());
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.pokemon_editor.save"),
                        ignored -> saveAndClose())
                .bounds(this.leftPos + WIDTH - PREVIEW + 7, this.topPos + HEIGHT - 24, PREVIEW - 14, 18)
                .build());

        switch (this.tab) {
            case BASIC -> buildBasicPage();
            case STATS -> buildStatsPage();
            case MOVES -> buildMovesPage();
            case APPEARANCE -> buildAppearancePage();
            case ORIGIN -> buildOriginPage();
            case EVOLUTION -> buildEvolutionPage();
            case TOOLS -> buildToolsPage();
        }

        // Runs after the page builder, so the model widget is added last and the page's own
        // widgets come before it.
        rebuildPreview();
    }

    private void buildBasicPage() {
        int x = contentX();
        int y = this.topPos + HEADER + 15;
        catalogField("species", tr("gui.pokemon_editor.field.species"), x, y, 278, this.draft.species, speciesCatalog());
        field("nickname", tr("gui.pokemon_editor.field.nickname"), x, y + 28, 278, this.draft.nickname, null);
        // Number boxes only take digits up to the given length. Range limits are applied later:
        // level is clamped to 1–100 in captureCurrent, and friendship and fullness are clamped
        // only for the preview text.
        field("level", tr("gui.pokemon_editor.field.level"), x, y + 56, 96, Integer.toString(this.draft.level), digits(3));
        field("health", tr("gui.pokemon_editor.field.health"), x + 136, y + 56, 142, Integer.toString(this.draft.health), digits(6));
        field("friendship", tr("gui.pokemon_editor.field.friendship"), x, y + 84, 96, Integer.toString(this.draft.friendship), digits(3));
        field("fullness", tr("gui.pokemon_editor.field.fullness"), x + 136, y + 84, 142, Integer.toString(this.draft.fullness), digits(4));
        catalogField("heldItem", tr("gui.pokemon_editor.field.held_item"), x, y + 112, 278, this.draft.heldItem, itemCatalog());
        catalogField("pokeBall", tr("gui.pokemon_editor.field.poke_ball"), x, y + 140, 278, this.draft.pokeBall, pokeBallCatalog());
    }

    private void buildStatsPage() {
        int x = contentX();
        int y = this.topPos + HEADER + 15;
        catalogField("nature", tr("gui.pokemon_editor.field.nature"), x, y, 135, this.draft.nature, natureCatalog());
        // The minted-nature catalog starts with an empty entry; a blank value means no mint in the
        // preview and in renderNatureEffect.
        catalogField("mintedNature", tr("gui.pokemon_editor.field.minted_nature"), x + 143, y, 135, this.draft.mintedNature, natureCatalogWithEmpty());
        catalogField("tera", tr("gui.pokemon_editor.field.tera_type"), x, y + 42, 135, this.draft.tera, teraCatalog());
        field("dmaxLevel", tr("gui.pokemon_editor.field.dmax_level"), x + 188, y + 42, 90, Integer.toString(this.draft.dmaxLevel), digits(2));
        toggleButton(tr("gui.pokemon_editor.field.gmax_factor"), this.draft.gmaxFactor, x, y + 66, 86,
                value -> this.draft.gmaxFactor = value);
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.pokemon_editor.action.all_iv_31"),
                        ignored -> {
                            // Capturing first keeps values typed in other boxes on this page,
                            // because the rebuild refills every box from the draft.
                            captureCurrent(false);
                            checkpoint();
                            Arrays.fill(this.draft.ivs, 31);
                            rebuildWidgets();
                        })
                .bounds(x + 94, y + 66, 102, 20)
                .build());
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.pokemon_editor.action.ev_zero"),
                        ignored -> {
                            captureCurrent(false);
                            checkpoint();
                            Arrays.fill(this.draft.evs, 0);
                            rebuildWidgets();
                        })
                .bounds(x + 204, y + 66, 74, 20)
                .build());

        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.label.stat"), x, y + 90, MUTED));
        this.labels.add(new FieldLabel("IV", x + 126, y + 90, ACCENT));
        this.labels.add(new FieldLabel("EV", x + 197, y + 90, ACCENT));
        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.label.total"), x + 257, y + 90, GOOD));

        // Row order is HP, ATK, SpATK, DEF, SpDEF, speed. Index i is draft.ivs[i], draft.evs[i]
        // and PokemonEditorDraft.STATS[i], and applyPreset and renderStatsPreview depend on the
        // same order.
        String[] statNames = {"HP", "ATK", "SpATK", "DEF", "SpDEF", tr("gui.pokemon_editor.stat.speed")};
        for (int index = 0; index < statNames.length; index++) {
            // With y = topPos + 43, row 0 sits at topPos + 143 and its label at topPos + 149. That
            // is the same height and 20-pixel step that renderStatsPreview uses for the totals
            // column.
            int rowY = y + 100 + index * 20;
            this.labels.add(new FieldLabel(statNames[index], x, rowY + 6, TEXT));
            rawField("iv" + index, x + 105, rowY, 54, Integer.toString(this.draft.ivs[index]), digits(2));
            rawField("ev" + index, x + 176, rowY, 54, Integer.toString(this.draft.evs[index]), digits(3));
        }
    }

    private void buildMovesPage() {
        int x = contentX();
        int y = this.topPos + HEADER + 15;
        catalogField("ability", tr("gui.pokemon_editor.field.ability"), x, y, 278, this.draft.ability, abilityCatalog());
        toggleButton(tr("gui.pokemon_editor.field.hidden_ability"), this.draft.hiddenAbility, x, y + 27, 170,
                value -> this.draft.hiddenAbility = value);
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.pokemon_editor.action.fill_pp"),
                        ignored -> fillMovePp())
                .bounds(x + 178, y + 27, 100, 20)
                .build());

        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.field.move"), x, y + 55, MUTED));
        this.labels.add(new FieldLabel("PP", x + 178, y + 55, MUTED));
        this.labels.add(new FieldLabel("PP Up", x + 222, y + 55, MUTED));
        // Built once and shared by all four move boxes.
        List<String> moves = moveCatalog();
        // Each slot has a catalog box, a PP box and a PP Up box. The arrow buttons swap a slot
        // with its neighbour, so the first row has no up arrow and the last row has no down arrow.
        for (int index = 0; index < 4; index++) {
            int rowY = y + 67 + index * 31;
            catalogField("move" + index, "", x, rowY, 166, this.draft.moves[index], moves);
            rawField("movePp" + index, x + 178, rowY, 38, Integer.toString(this.draft.movePp[index]), digits(3));
            rawField("moveUp" + index, x + 222, rowY, 32, Integer.toString(this.draft.movePpUps[index]), digits(1));
            // Copy of the loop index, because the button lambdas need an effectively final value.
            int moveIndex = index;
            if (index > 0) {
                addRenderableWidget(Button.builder(Component.literal("↑"),
                                ignored -> moveSlot(moveIndex, moveIndex - 1))
                        .bounds(x + 256, rowY, 16, 20).build());
            }
            if (index < 3) {
                addRenderableWidget(Button.builder(Component.literal("↓"),
                                ignored -> moveSlot(moveIndex, moveIndex + 1))
                        .bounds(x + 274, rowY, 16, 20).build());
            }
        }

        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.hint.available_moves"), x, y + 195, MUTED));
    }

    private void buildAppearancePage() {
        int x = contentX();
        int y = this.topPos + HEADER + 15;
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.pokemon_editor.field.gender_value", genderLabel(this.draft.gender)),
                        ignored -> {
                            captureCurrent(false);
                            checkpoint();
                            // Cycles MALE, FEMALE, GENDERLESS and back to MALE. Any other stored
                            // string also moves to MALE, and genderLabel shows such a string as
                            // male.
                            this.draft.gender = switch (this.draft.gender) {
                                case "MALE" -> "FEMALE";
                                case "FEMALE" -> "GENDERLESS";
                                default -> "MALE";
                            };
                            rebuildWidgets();
                        })
                .bounds(x, y, 135, 20)
                .build());
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.pokemon_editor.field.shiny_value", yesNo(this.draft.shiny)),
                        ignored -> {
                            captureCurrent(false);
                            checkpoint();
                            this.draft.shiny = !this.draft.shiny;
                            rebuildWidgets();
                        })
                .bounds(x + 143, y, 135, 20)
                .build());
        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.field.size"), x, y + 28, MUTED));
        // The slider keeps its own position. applyValue writes draft.scale while dragging, and
        // captureCurrent reads it again when the page is left.
        this.sizeSlider = addRenderableWidget(new SizeSlider(x, y + 39, 278, 16));
        catalogField("form", tr("gui.pokemon_editor.field.form"), x, y + 68, 278, this.draft.form, formCatalog());
        // Shows the first forced aspect that is also in the skin catalog, or an empty box when
        // there is none.
        String skin = selectedSkin();
        catalogField("skin", tr("gui.pokemon_editor.field.skin"), x, y + 100, 278, skin, skinCatalog());
        catalogField("mark", tr("gui.pokemon_editor.field.mark"), x, y + 132, 278, this.draft.mark, markCatalog());

        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.hint.skin"), x, y + 164, MUTED));
        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.hint.mark"), x, y + 179, MUTED));
    }

    /**
     * Swaps all three parallel arrays, so a move keeps its PP and PP Ups when it changes slot.
     */
    private void moveSlot(int from, int to) {
        captureCurrent(false);
        checkpoint();
        String move = this.draft.moves[from];
        this.draft.moves[from] = this.draft.moves[to];
        this.draft.moves[to] = move;
        int pp = this.draft.movePp[from];
        this.draft.movePp[from] = this.draft.movePp[to];
        this.draft.movePp[to] = pp;
        int ups = this.draft.movePpUps[from];
        this.draft.movePpUps[from] = this.draft.movePpUps[to];
        this.draft.movePpUps[to] = ups;
        rebuildWidgets();
    }

    /**
     * For each non-blank slot, creates a fresh Move from the template, applies the slot's PP Up
     * count clamped to 0–3 and stores that move's maximum PP. Names with no template keep their
     * current PP.
     */
    private void fillMovePp() {
        captureCurrent(false);
        checkpoint();
        for (int index = 0; index < this.draft.moves.length; index++) {
            if (this.draft.moves[index] == null || this.draft.moves[index].isBlank()) {
                continue;
            }
            MoveTemplate template = Moves.getByName(this.draft.moves[index]);
            if (template != null) {
                Move move = template.create();
                move.setRaisedPpStages(Math.clamp(this.draft.movePpUps[index], 0, 3));
                this.draft.movePp[index] = move.getMaxPp();
            }
        }
        this.notice = tr("gui.pokemon_editor.notice.pp_restored");
        rebuildWidgets();
    }

    private void buildOriginPage() {
        int x = contentX();
        int y = this.topPos + HEADER + 15;
        field("originalTrainer", tr("gui.pokemon_editor.field.original_trainer"), x, y, 278, this.draft.originalTrainer, null);
        field("originalTrainerId", tr("gui.pokemon_editor.field.original_trainer_id"), x, y + 28, 278, this.draft.originalTrainerId, null);
        field("caughtLocation", tr("gui.pokemon_editor.field.caught_location"), x, y + 56, 278, this.draft.caughtLocation, null);
        field("caughtDate", tr("gui.pokemon_editor.field.caught_date"), x, y + 84, 278, this.draft.caughtDate, null);
        field("caughtLevel", tr("gui.pokemon_editor.field.caught_level"), x, y + 112, 96, Integer.toString(this.draft.caughtLevel), digits(3));

        toggleButton(tr("gui.pokemon_editor.field.from_egg"), this.draft.fromEgg, x, y + 141, 86,
                value -> this.draft.fromEgg = value);
        toggleButton(tr("gui.pokemon_editor.field.traded"), this.draft.traded, x + 94, y + 141, 86,
                value -> this.draft.traded = value);
        toggleButton(tr("gui.pokemon_editor.field.tradeable"), this.draft.tradeable, x + 188, y + 141, 90,
                value -> this.draft.tradeable = value);
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.pokemon_editor.action.today"),
                        ignored -> {
                            captureCurrent(false);
                            checkpoint();
                            // LocalDate.toString gives the ISO year-month-day form, taken from the
                            // client's default clock and zone.
                            this.draft.caughtDate = LocalDate.now().toString();
                            rebuildWidgets();
                        })
                .bounds(x, y + 169, 80, 20)
                .build());

        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.hint.origin_storage"), x, y + 197, MUTED));
        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.hint.trainer_warning"), x, y + 212, BAD));
    }

    /**
     * Evolution buttons set draft.forceEvolution: -2 for the previous stage, -1 for nothing, or an
     * index into draftEvolutions. There is no captureCurrent call here, because this page has no
     * edit boxes and captureCurrent ignores this tab.
     */
    private void buildEvolutionPage() {
        int x = contentX();
        int y = this.topPos + HEADER + 15;
        int availableLabelY = y + 36;
        int firstEvolutionY = y + 49;
        ResourceLocation speciesId = ResourceLocation.tryParse(this.draft.species);
        Species species = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);
        // An unknown form name falls back to the standard form, the same rule that draftEvolutions
        // and draftPreviousEvolution apply.
        FormData selectedForm = species == null ? null : species.getFormByName(this.draft.form);
        if (selectedForm == null && species != null) {
            selectedForm = species.getStandardForm();
        }

        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.evolution.previous"), x, y, MUTED));
        EvolutionView previous = draftPreviousEvolution();
        if (previous == null) {
            this.labels.add(new FieldLabel(tr("gui.pokemon_editor.none"), x, y + 15, TEXT));
        } else {
            String previousLabel = (this.draft.forceEvolution == -2 ? "✓ " : "")
                    + evolutionResultLabel(previous);
            addRenderableWidget(Button.builder(Component.literal(previousLabel), ignored -> {
                checkpoint();
                // The previous-stage button toggles between -2 and -1. Selecting it also clears
                // any chosen forward evolution, because both share the single forceEvolution
                // field.
                this.draft.forceEvolution = this.draft.forceEvolution == -2 ? -1 : -2;
                this.notice = tr(this.draft.forceEvolution == -2
                        ? "gui.pokemon_editor.notice.devolution_scheduled"
                        : "gui.pokemon_editor.notice.evolution_cancelled");
                rebuildWidgets();
            }).bounds(x, y + 13, 196, 20).build());
        }

        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.evolution.available"), x, availableLabelY, MUTED));
        // When the species id does not resolve, no form exists and the list stays empty without
        // the "unavailable" note or the warning.
        if (selectedForm == null) {
            return;
        }
        List<EvolutionView> evolutions = draftEvolutions();
        if (evolutions.isEmpty()) {
            this.labels.add(new FieldLabel(tr("gui.pokemon_editor.evolution.unavailable"), x, firstEvolutionY + 6, MUTED));
        }
        // At most six results are shown, 23 pixels apart. Button index i becomes forceEvolution i,
        // and selectedEvolutionResult later looks it up in a fresh draftEvolutions call.
        int limit = Math.min(6, evolutions.size());
        for (int index = 0; index < limit; index++) {
            EvolutionView evolution = evolutions.get(index);
            int selectedIndex = index;
            int rowY = firstEvolutionY + index * 23;
            String label = (this.draft.forceEvolution == selectedIndex ? "✓ " : "")
                    + evolutionResultLabel(evolution);
            addRenderableWidget(Button.builder(Component.literal(label), ignored -> {
                checkpoint();
                // Clicking the selected row clears it to -1; clicking any other row selects that
                // row and replaces a pending -2.
                this.draft.forceEvolution = this.draft.forceEvolution == selectedIndex ? -1 : selectedIndex;
                this.notice = tr(this.draft.forceEvolution < 0
                        ? "gui.pokemon_editor.notice.evolution_cancelled"
                        : "gui.pokemon_editor.notice.evolution_scheduled");
                rebuildWidgets();
            }).bounds(x, rowY, 196, 20).build());
            // The requirement count comes from EvolutionView and is filled into the translated
            // text next to each button.
            this.labels.add(new FieldLabel(
                    tr("gui.pokemon_editor.evolution.requirements", evolution.requirements),
                    x + 205,
                    rowY + 6,
                    MUTED));
        }
        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.evolution.warning"), x, y + 194, BAD));
    }

    private void buildToolsPage() {
        int x = contentX();
        int y = this.topPos + HEADER + 15;
        // The Showdown and JSON copies are serialised from the draft, so only values already in
        // the draft are copied.
        toolButton(tr("gui.pokemon_editor.tool.copy_showdown"), x, y, () -> {
            captureCurrent(false);
            if (this.minecraft != null) {
                this.minecraft.keyboardHandler.setClipboard(this.draft.toShowdown());
            }
            this.notice = tr("gui.pokemon_editor.notice.showdown_copied");
        });
        toolButton(tr("gui.pokemon_editor.tool.import_showdown"), x + 146, y, () -> {
            if (this.minecraft == null) {
                return;
            }
            checkpoint();
            // checkpoint runs before the import, so one undo returns to the pre-import draft.
            this.draft.importShowdown(this.minecraft.keyboardHandler.getClipboard());
            this.notice = tr("gui.pokemon_editor.notice.showdown_imported");
            rebuildWidgets();
        });
        toolButton(tr("gui.pokemon_editor.tool.copy_json"), x, y + 27, () -> {
            captureCurrent(false);
            if (this.minecraft != null) {
                this.minecraft.keyboardHandler.setClipboard(this.draft.toJson().toString());
            }
            this.notice = tr("gui.pokemon_editor.notice.json_copied");
        });
        toolButton(tr("gui.pokemon_editor.tool.import_json"), x + 146, y + 27, this::importJsonFromClipboard);
        toolButton(tr("gui.pokemon_editor.tool.perfect_iv"), x, y + 58, () -> {
            checkpoint();
            Arrays.fill(this.draft.ivs, 31);
            this.notice = tr("gui.pokemon_editor.notice.iv_perfect");
            rebuildWidgets();
        });
        toolButton(tr("gui.pokemon_editor.tool.clear_ev"), x + 146, y + 58, () -> {
            checkpoint();
            Arrays.fill(this.draft.evs, 0);
            this.notice = tr("gui.pokemon_editor.notice.ev_cleared");
            rebuildWidgets();
        });
        toolButton(tr("gui.pokemon_editor.tool.physical_attacker"), x, y + 85, () -> applyPreset(false));
        toolButton(tr("gui.pokemon_editor.tool.special_attacker"), x + 146, y + 85, () -> applyPreset(true));
        // Copies original instead of assigning it, so later edits to the draft cannot change the
        // baseline used by isDirty and by the next reset. The checkpoint makes the reset undoable.
        toolButton(tr("gui.pokemon_editor.tool.reset_session"), x, y + 116, () -> {
            checkpoint();
            this.draft = this.original.copy();
            this.notice = tr("gui.pokemon_editor.notice.session_reset");
            rebuildWidgets();
        });
        toolButton(tr("gui.pokemon_editor.tool.undo"), x + 146, y + 116, this::undo);

        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.hint.import_local"), x, y + 151, MUTED));
        this.labels.add(new FieldLabel(tr("gui.pokemon_editor.hint.server_snapshot"), x, y + 166, GOOD));
    }

    private void toolButton(String label, int x, int y, Runnable action) {
        addRenderableWidget(Button.builder(Component.literal(label), ignored -> action.run())
                .bounds(x, y, 138, 22)
                .build());
    }

    /**
     * Example for the physical preset: every IV becomes 31, the EVs become HP 6, ATK 252 and speed
     * 252 for a total of 510, and the nature becomes adamant. The special preset puts the 252 into
     * SpATK instead and uses modest. Indices follow the stats page row order.
     */
    private void applyPreset(boolean special) {
        checkpoint();
        Arrays.fill(this.draft.ivs, 31);
        Arrays.fill(this.draft.evs, 0);
        this.draft.evs[special ? 2 : 1] = 252;
        this.draft.evs[5] = 252;
        this.draft.evs[0] = 6;
        this.draft.nature = special ? "modest" : "adamant";
        this.notice = tr(special ? "gui.pokemon_editor.notice.special_preset" : "gui.pokemon_editor.notice.physical_preset");
        rebuildWidgets();
    }

    /**
     * Only keys present in the clipboard JSON are applied, and they are applied to a copy. If any
     * value fails to convert, the exception leaves the draft as it was and only the notice
     * changes. Example: {"level":50,"ivs":[31,31]} sets level 50 and the first two IVs. Arrays are
     * read up to six entries.
     */
    private void importJsonFromClipboard() {
        if (this.minecraft == null) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(this.minecraft.keyboardHandler.getClipboard()).getAsJsonObject();
            checkpoint();
            PokemonEditorDraft imported = this.draft.copy();
            if (json.has("species")) imported.species = json.get("species").getAsString();
            if (json.has("nickname")) imported.nickname = json.get("nickname").getAsString();
            if (json.has("level")) imported.level = json.get("level").getAsInt();
            if (json.has("ability")) imported.ability = json.get("ability").getAsString();
            if (json.has("nature")) imported.nature = json.get("nature").getAsString();
            if (json.has("ivs") && json.get("ivs").isJsonArray()) {
                for (int i = 0; i < Math.min(6, json.getAsJsonArray("ivs").size()); i++) {
                    imported.ivs[i] = json.getAsJsonArray("ivs").get(i).getAsInt();
                }
            }
            if (json.has("evs") && json.get("evs").isJsonArray()) {
                for (int i = 0; i < Math.min(6, json.getAsJsonArray("evs").size()); i++) {
                    imported.evs[i] = json.getAsJsonArray("evs").get(i).getAsInt();
                }
            }
            this.draft = imported;
            this.notice = tr("gui.pokemon_editor.notice.json_imported");
            rebuildWidgets();
        } catch (Exception exception) {
            this.notice = tr("gui.pokemon_editor.notice.json_invalid");
        }
    }

    private void field(String key, String label, int x, int y, int width, String value,
                       Predicate<String> filter) {
        // Field labels sit 10 pixels above their box.
        this.labels.add(new FieldLabel(label, x, y - 10, MUTED));
        rawField(key, x, y, width, value, filter);
    }

    /**
     * Every box is 16 pixels high and a null value shows as empty. It is registered in fields
     * under its key before being added as a widget, and the key also serves as the box's message.
     */
    private EditBox rawField(String key, int x, int y, int width, String value, Predicate<String> filter) {
        EditBox box = new EditBox(this.font, x, y, width, 16, Component.literal(key));
        box.setValue(value == null ? "" : value);
        box.setTextColor(TEXT);
        box.setBordered(true);
        if (filter != null) {
            box.setFilter(filter);
        }
        this.fields.put(key, box);
        addRenderableWidget(box);
        return box;
    }

    private void catalogField(String key, String label, int x, int y, int width, String value, List<String> options) {
        this.labels.add(new FieldLabel(label, x, y - 10, MUTED));
        // The text box is 22 pixels narrower than the given width, which leaves room for the
        // 21-pixel dropdown button at its right edge.
        EditBox box = rawField(key, x, y, width - 22, value, null);
        CatalogBinding binding = new CatalogBinding(key, box, options);
        this.catalogs.put(box, binding);
        // The responder is attached after rawField has set the starting text, so building a page
        // opens no popup and does not rewrite the draft. Afterwards, every change to a focused box
        // opens a filtered popup at scroll 0. Species, form and skin boxes also update the draft
        // and the preview immediately.
        box.setResponder(text -> {
            if (box.isFocused()) {
                this.popup = new CatalogPopup(binding, filtered(binding, text), 0);
            }
            if ("species".equals(key)) {
                refreshSpeciesPreview(text);
            }
            if ("form".equals(key) || "skin".equals(key)) {
                refreshAppearancePreview(key, text);
            }
        });
        // Toggles the dropdown: if the open popup already belongs to this box it closes, otherwise
        // the popup opens with the unfiltered options.
        addRenderableWidget(Button.builder(Component.literal("▼"), ignored -> this.popup =
                        this.popup != null && this.popup.binding == binding
                                ? null
                                : new CatalogPopup(binding, options, 0))
                .bounds(x + width - 21, y, 21, 16)
                .build());
    }

    /**
     * The label shows the value from build time, and a click stores its inverse. This stays
     * correct because every click rebuilds the button from the updated draft.
     */
    private void toggleButton(String label, boolean value, int x, int y, int width, Consumer<Boolean> setter) {
        addRenderableWidget(Button.builder(
                        Component.literal((value ? "✓ " : "□ ") + label),
                        ignored -> {
                            captureCurrent(false);
                            checkpoint();
                            setter.accept(!value);
                            rebuildWidgets();
                        })
                .bounds(x, y, width, 20)
                .build());
    }

    /**
     * Example for digits(3): "", "7" and "255" pass, while "1000" and "-1" are rejected. The empty
     * string passes, so a box can be cleared, and intValue then falls back to the draft value.
     */
    private Predicate<String> digits(int maximumLength) {
        return text -> text.length() <= maximumLength && text.matches("\\d*");
    }

    private int contentX() {
        return this.leftPos + SIDEBAR + 18;
    }

    /**
     * captureCurrent(true) adds an undo entry only when the boxes on the page being left actually
     * changed the draft.
     */
    private void changeTab(Tab next) {
        if (next == this.tab) {
            return;
        }
        captureCurrent(true);
        this.tab = next;
        rebuildWidgets();
    }

    /**
     * Reads only the boxes of the current tab. The copy taken first lets recordHistory push the
     * pre-capture state. BASIC reads species before level, so a level change resets experience to
     * the start of the new level on the new species' curve: for example, changing level 10 to 20
     * sets experience to the base for level 20.
     */
    private void captureCurrent(boolean recordHistory) {
        if (this.draft == null) {
            return;
        }
        PokemonEditorDraft before = this.draft.copy();
        switch (this.tab) {
            case BASIC -> {
                this.draft.species = value("species", this.draft.species);
                this.draft.nickname = value("nickname", this.draft.nickname);
                int level = Math.clamp(intValue("level", this.draft.level), 1, 100);
                if (level != this.draft.level) {
                    this.draft.experience = experienceBase(this.draft.species, level);
                }
                this.draft.level = level;
                this.draft.health = intValue("health", this.draft.health);
                this.draft.friendship = intValue("friendship", this.draft.friendship);
                this.draft.fullness = intValue("fullness", this.draft.fullness);
                this.draft.heldItem = value("heldItem", this.draft.heldItem);
                this.draft.pokeBall = value("pokeBall", this.draft.pokeBall);
            }
            case STATS -> {
                this.draft.nature = value("nature", this.draft.nature);
                this.draft.mintedNature = value("mintedNature", this.draft.mintedNature);
                this.draft.tera = value("tera", this.draft.tera);
                this.draft.dmaxLevel = intValue("dmaxLevel", this.draft.dmaxLevel);
                for (int index = 0; index < 6; index++) {
                    this.draft.ivs[index] = Math.clamp(intValue("iv" + index, this.draft.ivs[index]), 0, 31);
                    this.draft.evs[index] = Math.clamp(intValue("ev" + index, this.draft.evs[index]), 0, 252);
                }
            }
            case MOVES -> {
                this.draft.ability = value("ability", this.draft.ability);
                for (int index = 0; index < 4; index++) {
                    this.draft.moves[index] = value("move" + index, this.draft.moves[index]);
                    this.draft.movePp[index] = Math.max(0, intValue("movePp" + index, this.draft.movePp[index]));
                    this.draft.movePpUps[index] = Math.clamp(intValue("moveUp" + index, this.draft.movePpUps[index]), 0, 3);
                }
            }
            case APPEARANCE -> {
                this.draft.form = value("form", this.draft.form);
                this.draft.mark = value("mark", this.draft.mark);
                // Removes every catalog skin from the forced aspects, then adds the typed text
                // only when it is a known skin. Unknown text therefore leaves the draft with no
                // skin.
                Set<String> availableSkins = new HashSet<>(skinCatalog());
                this.draft.forcedAspects.removeIf(availableSkins::contains);
                String skin = value("skin", "");
                if (!skin.isBlank() && availableSkins.contains(skin)) {
                    this.draft.forcedAspects.add(skin);
                }
                if (this.sizeSlider != null) {
                    this.draft.scale = this.sizeSlider.currentScale();
                }
            }
            case ORIGIN -> {
                this.draft.originalTrainer = value("originalTrainer", this.draft.originalTrainer);
                this.draft.originalTrainerId = value("originalTrainerId", this.draft.originalTrainerId);
                this.draft.caughtLocation = value("caughtLocation", this.draft.caughtLocation);
                this.draft.caughtDate = value("caughtDate", this.draft.caughtDate);
                this.draft.caughtLevel = intValue("caughtLevel", this.draft.caughtLevel);
            }
            default -> {}
        }
        // The JSON comparison keeps tab switches without edits from adding undo entries.
        if (recordHistory && !before.toJson().equals(this.draft.toJson())) {
            this.history.push(before);
        }
    }

    /**
     * Trimmed text of the named box, or the fallback when the current page has no such box.
     */
    private String value(String key, String fallback) {
        EditBox box = this.fields.get(key);
        return box == null ? fallback : box.getValue().trim();
    }

    /**
     * An empty box or unparsable text returns the fallback. For example, a cleared level box keeps
     * the draft's level instead of becoming 0.
     */
    private int intValue(String key, int fallback) {
        try {
            return Integer.parseInt(value(key, Integer.toString(fallback)));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Keeps the 30 newest snapshots by removing from the tail.
     */
    private void checkpoint() {
        this.history.push(this.draft.copy());
        while (this.history.size() > 30) {
            this.history.removeLast();
        }
    }

    /**
     * Typed values are captured without recording history before the snapshot replaces the draft.
     * When the stack is empty, only the notice changes and the widgets are not rebuilt.
     */
    private void undo() {
        captureCurrent(false);
        if (this.history.isEmpty()) {
            this.notice = tr("gui.pokemon_editor.notice.undo_empty");
            return;
        }
        this.draft = this.history.pop();
        this.notice = tr("gui.pokemon_editor.notice.undo_done");
        rebuildWidgets();
    }

    private void saveAndClose() {
        commit();
        if (this.minecraft != null) {
            onClose();
        }
    }

    /**
     * Text still in the boxes is captured before the draft is serialised, so it is included in the
     * packet. onClose also calls this method, so closing the screen by any route sends the draft
     * once.
     */
    private void commit() {
        if (this.committed || this.draft == null) {
            return;
        }
        captureCurrent(false);
        PokemonEditorPlatform.get().sendToServer(
                new PokemonEditorCommitPacket(
                        this.menu.getEntityId(),
                        this.draft.toJson().toString()));
        this.committed = true;
    }

    @Override
    public void onClose() {
        commit();
        super.onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Swallows the inventory key while an edit box has focus, so typing that key's character
        // does not close the container screen.
        if (getFocused() instanceof EditBox && this.minecraft != null
                && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Builds a separate Pokémon through an NBT save and load of the entity's Pokémon, so preview
     * changes do not touch the entity itself. If anything throws, previewPokemon falls back to the
     * entity's own Pokémon and no model widget is added.
     */
    private void rebuildPreview() {
        Pokemon source = targetPokemon();
        if (source == null || this.minecraft == null || this.minecraft.level == null) {
            return;
        }
        try {
            CompoundTag tag = source.saveToNBT(this.minecraft.level.registryAccess(), new CompoundTag());
            this.previewPokemon = Pokemon.Companion.loadFromNBT(this.minecraft.level.registryAccess(), tag);
            boolean showingEvolutionResult = false;
            // A selected evolution is applied first, and the later species, forced-aspect and form
            // steps are skipped, so the preview shows the result's species and aspects. Shiny,
            // scale, level, stats, nature and gender are still applied on top.
            if (this.tab == Tab.EVOLUTION && this.draft.forceEvolution != -1) {
                EvolutionView selectedEvolution = selectedEvolutionResult();
                if (selectedEvolution != null) {
                    selectedEvolution.result.apply(this.previewPokemon);
                    this.previewPokemon.updateAspects();
                    this.previewPokemon.updateForm();
                    showingEvolutionResult = true;
                }
            }
            ResourceLocation speciesId = ResourceLocation.tryParse(this.draft.species);
            Species species = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);
            if (!showingEvolutionResult && species != null) {
                this.previewPokemon.setSpecies(species);
            }
            this.previewPokemon.setShiny(this.draft.shiny);
            this.previewPokemon.setScaleModifier(this.draft.scale);
            this.previewPokemon.setLevel(Math.clamp(this.draft.level, 1, 100));
            this.previewPokemon.setDmaxLevel(Math.clamp(this.draft.dmaxLevel, 0, 10));
            this.previewPokemon.setGmaxFactor(this.draft.gmaxFactor);
            for (int index = 0; index < PokemonEditorDraft.STATS.length; index++) {
                this.previewPokemon.setIV(PokemonEditorDraft.STATS[index], Math.clamp(this.draft.ivs[index], 0, 31));
                this.previewPokemon.setEV(PokemonEditorDraft.STATS[index], Math.clamp(this.draft.evs[index], 0, 252));
            }
            Nature previewNature = Natures.getNature(this.draft.nature);
            if (previewNature != null) {
                this.previewPokemon.setNature(previewNature);
            }
            Nature previewMint = this.draft.mintedNature == null || this.draft.mintedNature.isBlank()
                    ? null
                    : Natures.getNature(this.draft.mintedNature);
            this.previewPokemon.setMintedNature(previewMint);
            // Gender.valueOf throws for names outside the enum; the gender copied from the entity
            // then stays.
            try {
                this.previewPokemon.setGender(Gender.valueOf(this.draft.gender));
            } catch (Exception ignored) {
            }
            if (!showingEvolutionResult) {
                // A new set is passed, so later changes to the draft's forced aspects do not reach
                // the preview.
                this.previewPokemon.setForcedAspects(new LinkedHashSet<>(this.draft.forcedAspects));
                this.previewPokemon.updateAspects();
                this.previewPokemon.updateForm();

                if (this.draft.form != null && !this.draft.form.isBlank()) {
                    FormData form = this.previewPokemon.getSpecies().getFormByName(this.draft.form);

                    if (form != null) {
                        this.previewPokemon.setForm(form);
                    }
                }
            }
            this.previewWidget = new ModelWidget(
                    this.leftPos + WIDTH - PREVIEW + 8,
                    this.topPos + 42,
                    PREVIEW - 16,
                    92,
                    this.previewPokemon.asRenderablePokemon(),
                    1f, 0f, 0D);
            addRenderableWidget(this.previewWidget);
        } catch (Exception ignored) {
            this.previewPokemon = source;
        }
    }

    /**
     * Called on every keystroke in the species box, and it acts only once the text resolves to a
     * known species. The level is kept and the progress into it carries over. Example: an old base
     * of 20000 and a total of 20500 give a progress of 500; with a new base of 24000 and a
     * next-level gap of 1500, the limit is 1499 and experience becomes 24500.
     */
    private void refreshSpeciesPreview(String value) {
        ResourceLocation speciesId = ResourceLocation.tryParse(value == null ? "" : value.trim());
        Species species = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);
        if (species == null) {
            return;
        }
        String normalized = species.getResourceIdentifier().toString();
        if (!normalized.equals(this.draft.species)) {
            int progress = experienceProgress(this.draft.species, this.draft.level, this.draft.experience);
            this.draft.species = normalized;
            this.draft.experience = experienceBase(normalized, this.draft.level)
                    + Math.min(progress, experienceLimit(normalized, this.draft.level));
            // A new species resets the form to its standard form and clears every forced aspect,
            // the skin included.
            this.draft.form = species.getStandardForm().getName();
            this.draft.forcedAspects.clear();
        }
        // Only rebuildWidgets clears all widgets, so the old model widget is removed here before
        // rebuildPreview adds a new one.
        if (this.previewWidget != null) {
            removeWidget(this.previewWidget);
        }
        this.previewWidget = null;
        rebuildPreview();
    }

    /**
     * Text that is not an exact catalog entry is ignored, so partial typing neither changes the
     * draft nor rebuilds the preview.
     */
    private void refreshAppearancePreview(String key, String value) {
        String normalized = value == null ? "" : value.trim();
        if ("form".equals(key)) {
            if (!formCatalog().contains(normalized)) {
                return;
            }
            this.draft.form = normalized;
            synchronizeFormAspects(normalized);
        } else {
            if (!skinCatalog().contains(normalized)) {
                return;
            }
            Set<String> availableSkins = new HashSet<>(skinCatalog());
            this.draft.forcedAspects.removeIf(availableSkins::contains);
            if (!normalized.isBlank()) {
                this.draft.forcedAspects.add(normalized);
            }
        }
        if (this.previewWidget != null) {
            removeWidget(this.previewWidget);
        }
        this.previewWidget = null;
        rebuildPreview();
    }

    /**
     * Removes the aspects of every form of the species before adding the chosen form's aspects, so
     * switching forms leaves no aspect from the previous form.
     */
    private void synchronizeFormAspects(String formName) {
        ResourceLocation id = ResourceLocation.tryParse(this.draft.species);
        Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
        if (species == null) {
            return;
        }
        Set<String> allFormAspects = new HashSet<>();
        species.getForms().forEach(form -> allFormAspects.addAll(form.getAspects()));
        this.draft.forcedAspects.removeIf(allFormAspects::contains);
        FormData selectedForm = species.getFormByName(formName);
        if (selectedForm != null) {
            this.draft.forcedAspects.addAll(selectedForm.getAspects());
        }
    }

    /**
     * Total experience needed to reach the level in the species' experience group. An unresolved
     * species falls back to the entity's species, and the result is 0 when neither exists.
     */
    private int experienceBase(String speciesName, int level) {
        ResourceLocation speciesId = ResourceLocation.tryParse(speciesName == null ? "" : speciesName);
        Species species = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);
        if (species == null) {
            Pokemon pokemon = targetPokemon();
            species = pokemon == null ? null : pokemon.getSpecies();
        }
        return species == null ? 0 : species.getExperienceGroup().getExperience(Math.clamp(level, 1, 100));
    }

    /**
     * The most experience that can be gained inside a level without reaching the next one. For
     * example, bases of 1000 and 1331 give 330. Level 100 gives 0.
     */
    private int experienceLimit(String speciesName, int level) {
        int safeLevel = Math.clamp(level, 1, 100);
        if (safeLevel >= 100) {
            return 0;
        }
        return Math.max(0,
                experienceBase(speciesName, safeLevel + 1) - experienceBase(speciesName, safeLevel) - 1);
    }

    /**
     * Experience earned beyond the level's base, clamped to 0 and the in-level limit, so a total
     * below the base counts as no progress.
     */
    private int experienceProgress(String speciesName, int level, int totalExperience) {
        return Math.clamp(totalExperience - experienceBase(speciesName, level), 0,
                experienceLimit(speciesName, level));
    }

    /**
     * Drawn with the WIDTH and HEIGHT constants, not the stretched image size. The order matters:
     * backdrop, header, column separators, content and preview panels, the sidebar strip, and
     * finally the accent line over the last two pixels of the header.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(this.leftPos, this.topPos, this.leftPos + WIDTH, this.topPos + HEIGHT, BACKDROP);
        graphics.fill(this.leftPos + 1, this.topPos + 1, this.leftPos + WIDTH - 1,
                this.topPos + HEADER, PANEL_LIGHT);
        graphics.fill(this.leftPos + SIDEBAR, this.topPos + HEADER, this.leftPos + SIDEBAR + 1,
                this.topPos + HEIGHT, BORDER);
        graphics.fill(this.leftPos + WIDTH - PREVIEW, this.topPos + HEADER,
                this.leftPos + WIDTH - PREVIEW + 1, this.topPos + HEIGHT, BORDER);
        graphics.fill(this.leftPos + SIDEBAR + 8, this.topPos + HEADER + 8,
                this.leftPos + WIDTH - PREVIEW - 8, this.topPos + HEIGHT - 29, PANEL);
        graphics.fill(this.leftPos + WIDTH - PREVIEW + 8, this.topPos + HEADER + 8,
                this.leftPos + WIDTH - 8, this.topPos + HEIGHT - 29, PANEL);
        graphics.fill(this.leftPos + 5, this.topPos + HEADER + 4,
                this.leftPos + SIDEBAR - 5, this.topPos + HEIGHT - 29, -15722718);
        graphics.fill(this.leftPos + 1, this.topPos + HEADER - 2, this.leftPos + WIDTH - 1,
                this.topPos + HEADER, ACCENT);
    }

    /**
     * Left empty so that the default title and inventory labels are not drawn; the heading is
     * drawn in render instead.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /**
     * The mouse is converted before super.render, so widget hover matches the scaled drawing. The
     * popup is drawn after the labels and panels, and tooltips come last. The notice switches
     * colour while isDirty reports a difference from the opening state.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int virtualMouseX = (int) Math.floor(toVirtual(mouseX));
        int virtualMouseY = (int) Math.floor(toVirtual(mouseY));

        graphics.pose().pushPose();
        graphics.pose().scale(uiScale, uiScale, 1f);
        super.render(graphics, virtualMouseX, virtualMouseY, partialTick);
        String heading = tr("gui.pokemon_editor.title", this.tab.label());
        graphics.drawString(this.font, heading, this.leftPos + SIDEBAR + 18, this.topPos + 11, TEXT, false);
        for (FieldLabel label : this.labels) {
            graphics.drawString(this.font, label.text, label.x, label.y, label.colour, false);
        }
        renderStatsPreview(graphics);
        renderNatureEffect(graphics);
        renderPreviewInfo(graphics);
        graphics.drawString(this.font, this.notice, this.leftPos + SIDEBAR + 12,
                this.topPos + HEIGHT - 20, isDirty() ? -14739 : MUTED, false);

        if (this.popup != null) {
            renderCatalogPopup(graphics, virtualMouseX, virtualMouseY);
        }
        renderTooltip(graphics, virtualMouseX, virtualMouseY);

        graphics.pose().popPose();
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // Mouse events come in window coordinates and are converted so widgets, which sit in the
        // virtual layout, see matching positions.
        super.mouseMoved(toVirtual(mouseX), toVirtual(mouseY));
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(toVirtual(mouseX), toVirtual(mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX,
                                double dragY) {
        // Drag deltas are converted too, so the size slider follows the pointer at any scale.
        return super.mouseDragged(toVirtual(mouseX), toVirtual(mouseY), button,
                toVirtual(dragX), toVirtual(dragY));
    }

    /**
     * Syncs the preview from the boxes every frame; the setters only run when a value differs.
     * Totals are drawn at topPos + 149 with a 20-pixel step, in line with the IV and EV rows.
     */
    private void renderStatsPreview(GuiGraphics graphics) {
        if (this.tab != Tab.STATS || this.previewPokemon == null) {
            return;
        }
        syncStatsPreviewFromFields();
        int x = contentX() + 252;
        int y = this.topPos + 149;
        int[] values = {
                this.previewPokemon.getMaxHealth(),
                this.previewPokemon.getAttack(),
                this.previewPokemon.getSpecialAttack(),
                this.previewPokemon.getDefence(),
                this.previewPokemon.getSpecialDefence(),
                this.previewPokemon.getSpeed()
        };
        for (int index = 0; index < values.length; index++) {
            graphics.drawString(this.font, Integer.toString(values[index]),
                    x, y + index * 20, GOOD, false);
        }
    }

    private void renderNatureEffect(GuiGraphics graphics) {
        if (this.tab != Tab.STATS) {
            return;
        }
        String minted = value("mintedNature", this.draft.mintedNature);
        // A non-blank minted nature is shown in place of the base nature.
        String effective = minted.isBlank() ? value("nature", this.draft.nature) : minted;
        graphics.drawString(this.font, natureEffect(effective), contentX(),
                this.topPos + 65, MUTED, false);
    }

    // Pushes the unsaved field values into the preview so the totals column follows typing; EVs are capped at 510 overall.
    private void syncStatsPreviewFromFields() {
        int remainingEv = 510;
        for (int index = 0; index < PokemonEditorDraft.STATS.length; index++) {
            Stats stat = PokemonEditorDraft.STATS[index];
            int iv = Math.clamp(intValue("iv" + index, this.draft.ivs[index]), 0, 31);
            // Example: EV boxes of 252, 252, 252, 0, 0, 0 give 252, 252, 6, 0, 0, 0. The third
            // stat only receives the 6 that remain of the 510, and later stats get 0.
            int ev = Math.min(Math.clamp(intValue("ev" + index, this.draft.evs[index]), 0, 252), remainingEv);
            remainingEv -= ev;
            if (this.previewPokemon.getIvs().getOrDefault(stat) != iv) {
                this.previewPokemon.setIV(stat, iv);
            }
            if (this.previewPokemon.getEvs().getOrDefault(stat) != ev) {
                this.previewPokemon.setEV(stat, ev);
            }
        }

        Nature nature = Natures.getNature(value("nature", this.draft.nature));
        if (nature != null && this.previewPokemon.getNature() != nature) {
            this.previewPokemon.setNature(nature);
        }
        String mintedName = value("mintedNature", this.draft.mintedNature);
        Nature minted = mintedName.isBlank() ? null : Natures.getNature(mintedName);
        if (this.previewPokemon.getMintedNature() != minted) {
            this.previewPokemon.setMintedNature(minted);
        }

        int dmax = Math.clamp(intValue("dmaxLevel", this.draft.dmaxLevel), 0, 10);
        if (this.previewPokemon.getDmaxLevel() != dmax) {
            this.previewPokemon.setDmaxLevel(dmax);
        }
        if (this.previewPokemon.getGmaxFactor() != this.draft.gmaxFactor) {
            this.previewPokemon.setGmaxFactor(this.draft.gmaxFactor);
        }
    }

    private void renderPreviewInfo(GuiGraphics graphics) {
        int x = this.leftPos + WIDTH - PREVIEW + 12;
        int y = this.topPos + 140;

        // Uses the entity's Pokémon when no preview copy exists, and draws nothing when that is
        // also missing.
        Pokemon pokemon = this.previewPokemon == null ? targetPokemon() : this.previewPokemon;
        if (pokemon == null) {
            return;
        }

        boolean showingEvolutionResult = this.tab == Tab.EVOLUTION && this.draft.forceEvolution != -1;
        // With an evolution selected on the evolution tab, the result species' name is shown.
        // Otherwise the nickname is shown, or the species name when the nickname is blank.
        String name = showingEvolutionResult
                ? pokemon.getSpecies().getTranslatedName().getString()
                : this.draft.nickname == null || this.draft.nickname.isBlank()
                ? pokemon.getSpecies().getTranslatedName().getString()
                : this.draft.nickname;
        graphics.drawString(this.font, trim(name, PREVIEW - 24), x, y, TEXT, false);
        String shownSpecies = showingEvolutionResult
                ? pokemon.getSpecies().getResourceIdentifier().toString()
                : this.draft.species;
        graphics.drawString(this.font,
                trim(shownSpecies, PREVIEW - 24), x, y + 13, MUTED, false);

        // Values are read live from the boxes and clamped only for display, so the panel follows
        // typing before captureCurrent runs.
        int shownLevel = Math.clamp(intValue("level", this.draft.level), 1, 100);
        int shownHealth = Math.max(0, intValue("health", this.draft.health));
        int shownFriendship = Math.clamp(intValue("friendship", this.draft.friendship), 0, 255);
        int shownFullness = Math.clamp(intValue("fullness", this.draft.fullness), 0, pokemon.getMaxFullness());
        graphics.drawString(this.font,
                trim(tr("gui.pokemon_editor.preview.level", shownLevel), PREVIEW - 24), x, y + 27, ACCENT, false);
        graphics.drawString(this.font,
                trim("HP " + shownHealth + "/" + pokemon.getMaxHealth(), PREVIEW - 24), x, y + 40, GOOD, false);
        graphics.drawString(this.font, trim(tr("gui.pokemon_editor.preview.friendship", shownFriendship), PREVIEW - 24),
                x, y + 55, ACCENT, false);
        graphics.drawString(this.font, trim(tr("gui.pokemon_editor.preview.fullness", shownFullness,
                pokemon.getMaxFullness()), PREVIEW - 24), x, y + 70, ACCENT, false);
        if (this.tab == Tab.STATS) {
            int shownDmax = Math.clamp(intValue("dmaxLevel", this.draft.dmaxLevel), 0, 10);
            graphics.drawString(this.font, "Dmax " + shownDmax + "/10", x, y + 85, ACCENT, false);
            graphics.drawString(this.font,
                    tr("gui.pokemon_editor.preview.gmax", yesNo(this.draft.gmaxFactor)), x, y + 100,
                    this.draft.gmaxFactor ? GOOD : MUTED, false);
        }
    }

    /**
     * Shows up to 7 rows of 19 pixels, at least 180 pixels wide. The top is raised so the last row
     * stays above topPos + HEIGHT - 28; with 7 rows it can start no lower than topPos + HEIGHT -
     * 161. The z translation draws it above the widgets.
     */
    private void renderCatalogPopup(GuiGraphics graphics, int mouseX, int mouseY) {
        if (this.popup.filtered.isEmpty()) {
            return;
        }
        int rows = Math.min(7, this.popup.filtered.size());
        int x = this.popup.binding.box.getX();
        int width = Math.max(180, this.popup.binding.box.getWidth() + 22);
        int desiredY = this.popup.binding.box.getY() + 17;
        int y = Math.min(desiredY, this.topPos + HEIGHT - 28 - rows * 19);

        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 1000.0F);
        graphics.fill(x - 1, y - 1, x + width + 1, y + rows * 19 + 1, BORDER);
        for (int row = 0; row < rows; row++) {
            // scroll never exceeds size minus 7, so scroll plus row stays within the filtered
            // list.
            String option = this.popup.filtered.get(this.popup.scroll + row);
            int rowY = y + row * 19;
            boolean hovered = mouseX >= x && mouseX < x + width
                    && mouseY >= rowY && mouseY < rowY + 19;
            graphics.fill(x, rowY, x + width, rowY + 19,
                    hovered ? ACCENT_DARK : -15722718);
            graphics.drawString(this.font,
                    trim(catalogDisplay(this.popup.binding.key, option), width - 10), x + 5,
                    rowY + 6, TEXT, false);
        }
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        // The row geometry repeats renderCatalogPopup, and the two must change together. Right
        // clicks, or an open popup with no matches, go straight to the widgets.
        if (this.popup != null && button == 0 && !this.popup.filtered.isEmpty()) {
            int rows = Math.min(7, this.popup.filtered.size());
            int x = this.popup.binding.box.getX();
            int width = Math.max(180, this.popup.binding.box.getWidth() + 22);
            int y = Math.min(this.popup.binding.box.getY() + 17,
                    this.topPos + HEIGHT - 28 - rows * 19);
            for (int row = 0; row < rows; row++) {
                int rowY = y + row * 19;
                if (mouseX >= x && mouseX < x + width && mouseY >= rowY
                        && mouseY < rowY + 19) {
                    // setValue fires the box responder, which reopens a popup while the box has
                    // focus. Clearing popup after it makes sure the choice closes the list.
                    this.popup.binding.box.setValue(this.popup.filtered.get(
                            this.popup.scroll + row));
                    this.popup = null;
                    return true;
                }
            }
            // A click outside both the list and its box closes the popup. A click inside the box
            // keeps it open, and in both cases the click still reaches the widgets.
            if (!this.popup.binding.box.isMouseOver(mouseX, mouseY)) {
                this.popup = null;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX,
                                 double scrollY) {
        // While an open popup has more than 7 entries, it takes every wheel event wherever the
        // pointer is. Scrolling up moves one row towards the top. Example: 10 entries allow scroll
        // 0 to 3.
        if (this.popup != null && this.popup.filtered.size() > 7) {
            int maximum = this.popup.filtered.size() - 7;
            this.popup = new CatalogPopup(this.popup.binding, this.popup.filtered,
                    Math.clamp(this.popup.scroll - (int) Math.signum(scrollY), 0, maximum));
            return true;
        }
        return super.mouseScrolled(toVirtual(mouseX), toVirtual(mouseY), scrollX, scrollY);
    }

    /**
     * Case-insensitive match on either the stored value or its display text. A blank query returns
     * the full option list, and a non-blank one returns at most 200 matches.
     */
    private List<String> filtered(CatalogBinding binding, String query) {
        String normalized = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        if (normalized.isBlank()) {
            return binding.options;
        }
        return binding.options.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).contains(normalized)
                        || catalogDisplay(binding.key, value)
                                .toLowerCase(Locale.ROOT).contains(normalized))
                .limit(200)
                .toList();
    }

    /**
     * Example display texts are "Name  (id)" for species, the translated nature followed by its
     * effect, and the translated mark followed by its id. A blank value shows the translated
     * "none", and other keys show the raw value.
     */
    private String catalogDisplay(String key, String value) {
        if (value == null || value.isBlank()) {
            return tr("gui.pokemon_editor.none");
        }
        if ("species".equals(key)) {
            ResourceLocation id = ResourceLocation.tryParse(value);
            Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
            if (species != null) {
                return species.getTranslatedName().getString() + "  (" + value + ")";
            }
        }
        if ("nature".equals(key) || "mintedNature".equals(key)) {
            Nature nature = Natures.getNature(value);
            if (nature != null) {
                return Component.translatable(nature.getDisplayName()).getString()
                        + "  " + natureEffect(value);
            }
        }
        if ("mark".equals(key)) {
            ResourceLocation id = ResourceLocation.tryParse(value);
            Mark mark = id == null ? null : Marks.getByIdentifier(id);
            if (mark != null) {
                return Component.translatable(
                                "cobblemon.mark." + id.getPath()).getString()
                        + "  (" + value + ")";
            }
        }
        return value;
    }

    private String natureEffect(String natureName) {
        Nature nature = Natures.getNature(natureName == null ? "" : natureName);
        // An unknown name, or a nature that raises and lowers the same stat, is shown as neutral.
        if (nature == null
                || nature.getIncreasedStat() == nature.getDecreasedStat()) {
            return tr("gui.pokemon_editor.nature.neutral");
        }
        return tr("gui.pokemon_editor.nature.effect",
                localizedStat(nature.getIncreasedStat()),
                localizedStat(nature.getDecreasedStat()));
    }

    /**
     * Any stat other than the five listed is shown as "HP".
     */
    private String localizedStat(Stat stat) {
        if (stat == Stats.ATTACK) {
            return tr("gui.pokemon_editor.stat.attack");
        }
        if (stat == Stats.DEFENCE) {
            return tr("gui.pokemon_editor.stat.defence");
        }
        if (stat == Stats.SPECIAL_ATTACK) {
            return tr("gui.pokemon_editor.stat.special_attack");
        }
        if (stat == Stats.SPECIAL_DEFENCE) {
            return tr("gui.pokemon_editor.stat.special_defence");
        }
        if (stat == Stats.SPEED) {
            return tr("gui.pokemon_editor.stat.speed");
        }
        return "HP";
    }

    private List<String> speciesCatalog() {
        return PokemonSpecies.getImplemented().stream()
                .map(species -> species.getResourceIdentifier().toString())
                .sorted().toList();
    }

    /**
     * The leading empty string stands for no held item, followed by every registered item id in
     * sorted order.
     */
    private List<String> itemCatalog() {
        List<String> values = new ArrayList<>();
        values.add("");
        BuiltInRegistries.ITEM.keySet().stream()
                .map(ResourceLocation::toString).sorted().forEach(values::add);
        return values;
    }

    private List<String> pokeBallCatalog() {
        return PokeBalls.all().stream().map(ball -> ball.getName().toString()).sorted().toList();
    }

    /**
     * Only the path of each nature id is kept, the same form that applyPreset writes, such as
     * "adamant".
     */
    private List<String> natureCatalog() {
        return Natures.all().stream()
                .map(Nature::getName).map(ResourceLocation::getPath)
                .sorted().toList();
    }

    private List<String> natureCatalogWithEmpty() {
        List<String> values = new ArrayList<>();
        values.add("");
        values.addAll(natureCatalog());
        return values;
    }

    private List<String> teraCatalog() {
        List<String> values = new ArrayList<>();
        TeraTypes.INSTANCE.forEach(type -> values.add(type.getId().toString()));
        values.sort(String::compareTo);
        return values;
    }

    private List<String> abilityCatalog() {
        return Abilities.all().stream()
                .map(AbilityTemplate::getName)
                .sorted().toList();
    }

    /**
     * Combines "", the moves the entity's Pokémon can access and the draft's current moves, so
     * moves already set stay selectable. The set removes duplicates, nulls are dropped and sorting
     * puts "" first. Accessible moves come from the entity, not from the draft's species.
     */
    private List<String> moveCatalog() {
        Pokemon pokemon = targetPokemon();
        LinkedHashSet<String> values = new LinkedHashSet<>();
        values.add("");
        if (pokemon != null) {
            pokemon.getAllAccessibleMoves().forEach(move -> values.add(move.getName()));
        }
        values.addAll(Arrays.asList(this.draft.moves));
        return values.stream().filter(Objects::nonNull).sorted().toList();
    }

    // Only forms whose aspects are covered by the species' model resolvers are offered.
    private List<String> formCatalog() {
        ResourceLocation id = ResourceLocation.tryParse(this.draft.species);
        Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
        if (species == null) {
            return List.of("");
        }

        // Forms without aspects are always offered, and unnamed forms are listed as "".
        Set<String> modelledAspects = resolverAspects(species);

        return species.getForms().stream()
                .filter(form -> form.getAspects().isEmpty()
                        || modelledAspects.containsAll(form.getAspects()))
                .map(form -> form.getName() == null ? "" : form.getName())
                .distinct()
                .sorted()
                .toList();
    }

    // Falls back to the evolution snapshot sent with the menu when the client has no local evolution data.
    private List<EvolutionView> draftEvolutions() {
        ResourceLocation speciesId = ResourceLocation.tryParse(this.draft.species);
        Species species = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);
        FormData form = species == null ? null : species.getFormByName(this.draft.form);
        if (form == null && species != null) {
            form = species.getStandardForm();
        }
        // Evolutions of the chosen form are used, or those of the species when the form has none.
        Set<Evolution> localEvolutions =
                form == null ? Set.of()
                        : form.getEvolutions().isEmpty()
                                ? species.getEvolutions() : form.getEvolutions();
        if (!localEvolutions.isEmpty()) {
            List<EvolutionView> values = new ArrayList<>();
            localEvolutions.forEach(evolution -> values.add(new EvolutionView(
                    evolution.getResult(), evolution.getRequirements().size())));
            return values;
        }
        try {
            JsonObject snapshot = JsonParser.parseString(
                    this.menu.getEvolutionsJson()).getAsJsonObject();
            // Accepts either {"forms": {name: [...]}} or the name map at the top level. Each list
            // entry needs a "result" object and may carry a "requirements" count; anything
            // malformed yields an empty list.
            JsonObject forms = snapshot.has("forms")
                            && snapshot.get("forms").isJsonObject()
                    ? snapshot.getAsJsonObject("forms") : snapshot;
            String formName = form != null && form.getName() != null
                    ? form.getName() : this.draft.form;
            JsonElement formElement = forms.get(formName == null ? "" : formName);
            if (formElement == null || !formElement.isJsonArray()) {
                return List.of();
            }
            List<EvolutionView> values = new ArrayList<>();
            for (JsonElement element : formElement.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject entry = element.getAsJsonObject();
                if (entry.has("result") && entry.get("result").isJsonObject()) {
                    PokemonProperties result = new PokemonProperties();
                    result.loadFromJSON(entry.getAsJsonObject("result"));
                    values.add(new EvolutionView(result,
                            entry.has("requirements")
                                    ? entry.get("requirements").getAsInt() : 0));
                }
            }
            return values;
        } catch (Exception ignored) {
            return List.of();
        }
    }

    private EvolutionView draftPreviousEvolution() {
        ResourceLocation speciesId = ResourceLocation.tryParse(this.draft.species);
        Species species = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);
        FormData form = species == null ? null : species.getFormByName(this.draft.form);
        if (form == null && species != null) {
            form = species.getStandardForm();
        }
        // The form's pre-evolution comes first, then the species' pre-evolution. The result
        // carries the previous species id, its non-blank form name and that form's aspects.
        PreEvolution preEvolution =
                form == null ? null : form.getPreEvolution();
        if (preEvolution == null && species != null) {
            preEvolution = species.getPreEvolution();
        }
        if (preEvolution != null) {
            PokemonProperties result = new PokemonProperties();
            result.setSpecies(preEvolution.getSpecies()
                    .getResourceIdentifier().toString());
            String previousFormName = preEvolution.getForm().getName();
            if (previousFormName != null && !previousFormName.isBlank()) {
                result.setForm(previousFormName);
            }
            result.setAspects(new LinkedHashSet<>(preEvolution.getForm().getAspects()));
            return new EvolutionView(result, 0);
        }
        try {
            JsonObject snapshot = JsonParser.parseString(
                    this.menu.getEvolutionsJson()).getAsJsonObject();
            // The snapshot's "previous" object maps form names to properties JSON, and a missing
            // or malformed entry means no previous stage.
            if (!snapshot.has("previous") || !snapshot.get("previous").isJsonObject()) {
                return null;
            }
            JsonObject previousForms = snapshot.getAsJsonObject("previous");
            String formName = form != null && form.getName() != null
                    ? form.getName() : this.draft.form;
            JsonElement previous = previousForms.get(formName == null ? "" : formName);
            if (previous == null || !previous.isJsonObject()) {
                return null;
            }
            PokemonProperties result = new PokemonProperties();
            result.loadFromJSON(previous.getAsJsonObject());
            return new EvolutionView(result, 0);
        } catch (Exception ignored) {
            return null;
        }
    }

    // forceEvolution: -2 selects the previous stage, -1 means none, otherwise an index into the evolution list.
    private EvolutionView selectedEvolutionResult() {
        if (this.draft.forceEvolution == -2) {
            return draftPreviousEvolution();
        }
        if (this.draft.forceEvolution < 0) {
            return null;
        }
        List<EvolutionView> evolutions = draftEvolutions();
        return this.draft.forceEvolution < evolutions.size()
                ? evolutions.get(this.draft.forceEvolution) : null;
    }

    private String evolutionResultLabel(EvolutionView evolution) {
        PokemonProperties result = evolution.result;
        String speciesName = result.getSpecies();
        // A species with no namespace is looked up under "cobblemon". When no species resolves,
        // the label falls back to the properties string. A form and any aspects are appended after
        // a dash, joined by commas, with duplicates removed.
        ResourceLocation id = speciesName == null || speciesName.isBlank()
                ? null
                : speciesName.contains(":")
                ? ResourceLocation.tryParse(speciesName)
                : ResourceLocation.fromNamespaceAndPath("cobblemon", speciesName);
        Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
        String label = species == null ? result.asString(" ")
                : species.getTranslatedName().getString();
        LinkedHashSet<String> variants = new LinkedHashSet<>();
        if (result.getForm() != null && !result.getForm().isBlank()) {
            variants.add(result.getForm());
        }
        if (result.getAspects() != null) {
            variants.addAll(result.getAspects());
        }
        if (!variants.isEmpty()) {
            label += " — " + String.join(", ", variants);
        }
        return label;
    }

    // Skins are resolver aspects that are neither form aspects nor shiny/gender aspects.
    private List<String> skinCatalog() {
        ResourceLocation id = ResourceLocation.tryParse(this.draft.species);
        Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
        if (species == null) {
            return List.of("");
        }
        Set<String> formAspects = new HashSet<>();
        species.getForms().forEach(form -> formAspects.addAll(form.getAspects()));
        Set<String> systemAspects = Set.of("shiny", "male", "female", "genderless");
        List<String> values = new ArrayList<>();
        values.add("");
        // The leading "" entry lets the box clear the skin.
        values.addAll(resolverAspects(species).stream()
                .filter(aspect -> !systemAspects.contains(aspect))
                .filter(aspect -> !formAspects.contains(aspect))
                .sorted().toList());
        return values;
    }

    private String selectedSkin() {
        Set<String> available = new HashSet<>(skinCatalog());
        return this.draft.forcedAspects.stream()
                .filter(available::contains).findFirst().orElse("");
    }

    /**
     * Adds only the first catalog skin, in sorted order, that the entity currently shows.
     */
    private void restoreVisibleSkin(Pokemon pokemon) {
        Set<String> activeAspects = pokemon.getAspects();
        for (String candidate : skinCatalog()) {
            if (!candidate.isBlank() && activeAspects.contains(candidate)) {
                this.draft.forcedAspects.add(candidate);
                return;
            }
        }
    }

    private Set<String> resolverAspects(Species species) {
        Set<String> aspects = new HashSet<>();
        // Example: national dex number 25 with path "pikachu" gives "0025_pikachu", so every .json
        // file under bedrock/pokemon/resolvers/0025_pikachu is read again on each call. Files that
        // fail to open or parse are skipped.
        String directory = String.format(Locale.ROOT, "%04d_%s",
                species.getNationalPokedexNumber(), species.getResourceIdentifier().getPath());
        String resolverPath = "bedrock/pokemon/resolvers/" + directory;
        for (Resource resource : Minecraft.getInstance().getResourceManager()
                .listResources(resolverPath,
                        location -> location.getPath().endsWith(".json")).values()) {
            try (BufferedReader reader = resource.openAsReader()) {
                collectResolverAspects(JsonParser.parseReader(reader), aspects);
            } catch (Exception ignored) {
            }
        }
        return aspects;
    }

    /**
     * Walks the whole JSON tree and collects every string inside any "aspects" array at any depth.
     * Non-string entries and other primitives are ignored.
     */
    private void collectResolverAspects(JsonElement element, Set<String> aspects) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectResolverAspects(child, aspects);
            }
            return;
        }
        if (!element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("aspects") && object.get("aspects").isJsonArray()) {
            for (JsonElement aspect : object.getAsJsonArray("aspects")) {
                if (aspect.isJsonPrimitive() && aspect.getAsJsonPrimitive().isString()) {
                    aspects.add(aspect.getAsString());
                }
            }
        }
        for (JsonElement child : object.asMap().values()) {
            collectResolverAspects(child, aspects);
        }
    }

    private List<String> markCatalog() {
        List<String> values = new ArrayList<>();
        values.add("");
        // The leading "" entry lets the box clear the mark.
        Marks.identifiers().stream().sorted().forEach(values::add);
        return values;
    }

    private String statLabel(Stat stat) {
        if (stat == Stats.ATTACK) {
            return "ATK";
        }
        if (stat == Stats.DEFENCE) {
            return "DEF";
        }
        if (stat == Stats.SPECIAL_ATTACK) {
            return "SpATK";
        }
        if (stat == Stats.SPECIAL_DEFENCE) {
            return "SpDEF";
        }
        if (stat == Stats.SPEED) {
            return "Speed";
        }
        return "HP";
    }

    private String genderLabel(String gender) {
        return switch (gender) {
            case "FEMALE" -> tr("gui.pokemon_editor.gender.female");
            case "GENDERLESS" -> tr("gui.pokemon_editor.gender.genderless");
            default -> tr("gui.pokemon_editor.gender.male");
        };
    }

    private String yesNo(boolean value) {
        return tr(value ? "gui.pokemon_editor.yes" : "gui.pokemon_editor.no");
    }

    /**
     * Resolves the key right away in the client's current language.
     */
    private static String tr(String key, Object... arguments) {
        return Component.translatable(key, arguments).getString();
    }

    private boolean isDirty() {
        // Compares the JSON forms on every frame, because render calls it for the notice colour.
        return this.draft != null && this.original != null
                && !this.draft.toJson().equals(this.original.toJson());
    }

    /**
     * Removes one character at a time until the text plus "…" fits the width. At least one
     * character is kept, so a very narrow width can still overflow.
     */
    private String trim(String value, int maximumWidth) {
        if (value == null) {
            return "";
        }
        if (this.font.width(value) <= maximumWidth) {
            return value;
        }
        String shortened = value;
        while (shortened.length() > 1 && this.font.width(shortened + "…") > maximumWidth) {
            shortened = shortened.substring(0, shortened.length() - 1);
        }
        return shortened + "…";
    }

    private record FieldLabel(String text, int x, int y, int colour) {
    }

    private record CatalogBinding(String key, EditBox box, List<String> options) {
    }

    /**
     * Immutable: scrolling or refiltering creates a new instance with the same binding.
     */
    private record CatalogPopup(CatalogBinding binding, List<String> filtered, int scroll) {
    }

    /**
     * The result properties plus a requirement count, which is 0 for the previous stage.
     */
    private record EvolutionView(PokemonProperties result, int requirements) {
    }

    /**
     * Maps the slider's 0–1 value linearly onto a scale of 0.5–2.0. It is an inner class, so it
     * reads and writes the screen's current draft.
     */
    private final class SizeSlider extends AbstractSliderButton {
        private SizeSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(),
                    (Math.clamp(draft.scale, 0.5F, 2.0F) - 0.5F) / 1.5F);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(String.format(Locale.ROOT, "%.2f×", currentScale())));
        }

        @Override
        protected void applyValue() {
            draft.scale = currentScale();
        }

        private float currentScale() {
            // Example: a slider value of 0.5 gives 0.5 + 0.75 = 1.25, shown as "1.25×".
            return (float) (0.5D + this.value * 1.5D);
        }
    }
}
