/*
 * Runs the editor mod end to end. startMod wires the mod onto a new event bus once. join and spawn
 * put a player holding the editor item and a Pokémon into the server's overworld, and the player's
 * interaction opens the editor screen on the shared Minecraft instance. The helpers act on that
 * screen only through its own mouse and key methods, finding widgets by their displayed message,
 * and screenText reads back the text that a render draws. The client's level, player and screen
 * are static state on Minecraft.getInstance(), so each join replaces what the previous one set.
 */
package com.prinomex.pokemon_editor.example;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import com.prinomex.pokemon_editor.PokemonEditorMod;
import com.prinomex.pokemon_editor.PokemonEditorModClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays the host's part through the stand-ins: NeoForge loads the mod, a server holds an operator and a
 * Pokémon, and the player edits that Pokémon in the editor screen as a player would.
 */
public final class PokemonEditorExample {
    /**
     * Key code passed to keyPressed; each press removes one character from the focused box, which
     * is how type empties a field.
     */
    private static final int BACKSPACE = 259;
    /**
     * Set before any work in startMod, so the mod's constructors and events run at most once per
     * JVM, even when main and several tests each call it, and even if a first start throws.
     */
    private static boolean started;

    private PokemonEditorExample() {
    }

    public static void main(String[] args) throws Exception {
        startMod();
        // Files.readString throws if the file is absent, so this relies on startMod having
        // produced it.
        Path config = FMLPaths.CONFIGDIR.get().resolve("pokemon_editor-server.properties");
        System.out.println("== Config " + config + "\n" + Files.readString(config, StandardCharsets.UTF_8));

        MinecraftServer server = new MinecraftServer(null);
        // Operator level 4 is above the required level 2 that the tests find in the default
        // config.
        ServerPlayer player = join(server, "Prinomex", 4);
        // Bulbasaur at level 12, placed 3 blocks along x.
        PokemonEntity entity = spawn(server, "bulbasaur", 12, 3);
        System.out.println("== Before: " + describe(entity.getPokemon()));

        // Using the editor item in the main hand opens the menu and the client screen; the
        // InteractionResult is printed.
        System.out.println("== Using the editor item: " + player.interactOn(entity, InteractionHand.MAIN_HAND));
        // Read back from the shared client, and null if the interaction failed, in which case the
        // next line throws.
        Screen screen = Minecraft.getInstance().screen;
        System.out.println("== Screen " + screen.getTitle().getString() + "\n" + screenText(screen));

        // Field keys are matched against widget messages, so "nickname" must be the exact message
        // of that box.
        type(screen, "nickname", "Sprout");
        type(screen, "level", "16");
        // After the tab switch, ev1 is looked up among the screen's new children.
        click(screen, "Stats");
        type(screen, "ev1", "252");
        System.out.println("== Stats tab after typing\n" + screenText(screen));
        click(screen, "Save & Close");

        System.out.println("== After: " + describe(entity.getPokemon()));
        System.out.println("== Chat: " + player.getMessages());
    }

    /**
     * NeoForge's part at start-up: constructs the mod's classes, registers the declared event subscriber and
     * posts the registration, payload and menu-screen events. Runs once.
     */
    public static synchronized void startMod() throws ReflectiveOperationException {
        if (started) {
            return;
        }
        started = true;
        IEventBus modBus = new EventBus();
        for (Class<?> type : new Class<?>[]{PokemonEditorMod.class, PokemonEditorModClient.class}) {
            try {
                // Prefers the constructor that takes the mod bus and a container named by the @Mod
                // value; a class without it falls back to the no-argument constructor.
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(type.getAnnotation(Mod.class).value()));
            } catch (NoSuchMethodException withoutBus) {
                type.getConstructor().newInstance();
            }
            // Only classes marked @EventBusSubscriber have their handlers registered on the bus.
            if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                modBus.register(type);
            }
        }
        // Registries are posted first, then payloads, then menu screens, so the menu type exists
        // before a screen is bound to it.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
    }

    /**
     * A player joins the server, with that operator level (0 for none), as the client's player, holding the
     * editor item.
     */
    public static ServerPlayer join(MinecraftServer server, String name, int permissionLevel) {
        // A name-based UUID, so the same name always gives the same id; the ownership test relies
        // on this to match a profile it builds itself.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        // A level of 0 or below adds no operator entry.
        if (permissionLevel > 0) {
            server.addOperator(profile, permissionLevel);
        }
        ServerPlayer player = new ServerPlayer(server, profile);
        Minecraft minecraft = Minecraft.getInstance();
        // Each join replaces the client's level, player and screen, so the last player to join is
        // the client's player.
        minecraft.level = new ClientLevel(server.overworld());
        minecraft.player = player;
        minecraft.screen = null;
        // POKEMON_EDITOR only resolves once startMod has posted the registration event.
        player.setItemInHand(InteractionHand.MAIN_HAND, PokemonEditorMod.POKEMON_EDITOR.get().getDefaultInstance());
        return player;
    }

    public static PokemonEntity spawn(MinecraftServer server, String species, int level, double distance) {
        // Names are looked up in the cobblemon namespace, so "bulbasaur" becomes
        // cobblemon:bulbasaur.
        Pokemon pokemon = PokemonSpecies.getByIdentifier(ResourceLocation.fromNamespaceAndPath("cobblemon", species)).create(level);
        PokemonEntity entity = new PokemonEntity(server.overworld(), pokemon);
        // The distance is along x only; y and z stay 0.
        entity.setPos(distance, 0, 0);
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    /**
     * Returns the first child whose message equals the given text exactly, or throws
     * IllegalArgumentException naming it, so a wrong key fails at once instead of doing nothing.
     */
    public static AbstractWidget widget(Screen screen, String message) {
        return screen.children().stream()
                .filter(widget -> widget.getMessage().getString().equals(message))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No widget " + message));
    }

    public static void click(Screen screen, String message) {
        AbstractWidget target = widget(screen, message);
        // Presses and releases left button 0 at the widget's centre through the screen's own
        // dispatch, so focus moves as for a player's click; a widget at x 10 with width 50 is hit
        // at x 35.0.
        screen.mouseClicked(target.getX() + target.getWidth() / 2.0, target.getY() + target.getHeight() / 2.0, 0);
        screen.mouseReleased(target.getX() + target.getWidth() / 2.0, target.getY() + target.getHeight() / 2.0, 0);
    }

    /**
     * Clicks the field whose key is given, deletes its text and types the new text.
     */
    public static void type(Screen screen, String field, String text) {
        click(screen, field);
        // The click must have focused an EditBox; a key naming any other widget fails this cast.
        EditBox box = (EditBox) screen.getFocused();
        while (!box.getValue().isEmpty()) {
            screen.keyPressed(BACKSPACE, 0, 0);
        }
        // Each character goes through charTyped, as typed input would.
        text.chars().forEach(character -> screen.charTyped((char) character, 0));
    }

    /**
     * What the screen draws, one line a row, left to right.
     */
    public static String screenText(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0F);
        // Keeps only non-blank text and groups it by y in ascending order through the TreeMap.
        // Items on one row are joined left to right with three spaces, and each row is indented by
        // two. For example, "B" at (40,10), "A" at (5,10) and "C" at (5,20) give "  A   B" and
        // then "  C".
        return graphics.drawn.stream()
                .filter(GuiGraphics.Text.class::isInstance)
                .map(GuiGraphics.Text.class::cast)
                .filter(text -> !text.text().isBlank())
                .sorted(Comparator.comparingInt(GuiGraphics.Text::y).thenComparingInt(GuiGraphics.Text::x))
                .collect(Collectors.groupingBy(GuiGraphics.Text::y, TreeMap::new, Collectors.mapping(GuiGraphics.Text::text, Collectors.joining("   "))))
                .values().stream().map(line -> "  " + line).collect(Collectors.joining("\n"));
    }

    /**
     * EVs are listed in Stats.values() order, with getOrDefault filling in stats that were never
     * set.
     */
    private static String describe(Pokemon pokemon) {
        return pokemon.getDisplayName(false).getString() + " (" + pokemon.getSpecies().getResourceIdentifier() + "), level "
                + pokemon.getLevel() + ", HP " + pokemon.getCurrentHealth() + "/" + pokemon.getMaxHealth() + ", attack "
                + pokemon.getAttack() + ", EVs " + Arrays.stream(Stats.values()).map(stat -> pokemon.getEvs().getOrDefault(stat)).toList();
    }
}
