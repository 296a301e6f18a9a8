/*
 * Tests the mod through the example helpers: start-up registration, the server config file,
 * opening and closing the editor menu, edit rights, and the evolution data sent when the menu
 * opens. Each test builds its own server and players. startMod runs only once per JVM, so its
 * registrations carry over between tests and are checked, never repeated. After each test the
 * config is reloaded from a directory without the file, so that test's config values do not carry
 * into the next.
 */
package com.prinomex.pokemon_editor;

import static com.prinomex.pokemon_editor.example.PokemonEditorExample.click;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.join;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.screenText;
import static com.prinomex.pokemon_editor.example.PokemonEditorExample.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.prinomex.pokemon_editor.client.PokemonEditorScreenV2;
import com.prinomex.pokemon_editor.example.PokemonEditorExample;
import com.prinomex.pokemon_editor.item.PokemonEditorItem;
import com.prinomex.pokemon_editor.network.PokemonEditorCommitPacket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokemonEditorModTest {
    /**
     * The item, creative tab and menu are all registered under this one id.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("pokemon_editor", "pokemon_editor");

    /**
     * A fresh directory for each test; files written here take effect only through
     * PokemonEditorConfig.load.
     */
    @TempDir
    Path configDirectory;

    @AfterEach
    void restoreDefaultConfig() throws IOException {
        Files.deleteIfExists(configDirectory.resolve("pokemon_editor-server.properties"));
        PokemonEditorConfig.load(configDirectory);
    }

    @Test
    void startRegistersTheItemTabMenuPayloadAndScreenOnce() throws Exception {
        // Returns at once if an earlier test already started the mod.
        PokemonEditorExample.startMod();
        assertInstanceOf(PokemonEditorItem.class, BuiltInRegistries.ITEM.get(ID));
        assertEquals("Pokémon Editor", BuiltInRegistries.CREATIVE_MODE_TAB.get(ID).getDisplayName().getString());
        // The tab lists one editor item and uses it as its icon.
        assertEquals("[1 pokemon_editor:pokemon_editor]", BuiltInRegistries.CREATIVE_MODE_TAB.get(ID).getDisplayItems().toString());
        assertEquals("1 pokemon_editor:pokemon_editor", BuiltInRegistries.CREATIVE_MODE_TAB.get(ID).getIconItem().toString());
        assertEquals(PokemonEditorPlatform.get().menuType(), BuiltInRegistries.MENU.get(ID));
        // A second registration of the screen, the payload or the platform throws
        // IllegalStateException, which shows that start-up already did each of them.
        assertThrows(IllegalStateException.class, () -> MenuScreens.register(PokemonEditorMenuTypes.POKEMON_EDITOR.get(), PokemonEditorScreenV2::new));
        assertThrows(IllegalStateException.class, () -> new PayloadRegistrar("1")
                .playToServer(PokemonEditorCommitPacket.TYPE, PokemonEditorCommitPacket.STREAM_CODEC, (packet, context) -> {}));
        // Read from the game's config directory, not configDirectory: start-up writes the default
        // file there, with level 2.
        String config = Files.readString(FMLPaths.CONFIGDIR.get().resolve("pokemon_editor-server.properties"));
        assertTrue(config.contains("required_permission_level=2"), config);
        assertThrows(IllegalStateException.class, () -> PokemonEditorPlatform.install(new NeoForgePokemonEditorPlatform()));
    }

    @Test
    void theConfigFileIsReadClampedAndRewritten() throws IOException {
        Path file = configDirectory.resolve("pokemon_editor-server.properties");
        // Level 9 is clamped to 4, and both "no" and "yes" read as false.
        Files.writeString(file, "required_permission_level=9\nallow_singleplayer_owner=no\naudit_log=yes\n");
        PokemonEditorConfig.load(configDirectory);
        assertEquals(4, PokemonEditorConfig.requiredPermissionLevel());
        assertFalse(PokemonEditorConfig.allowSingleplayerOwner() || PokemonEditorConfig.auditLog());
        // The file is written back with the values as they were read.
        String rewritten = Files.readString(file);
        assertTrue(rewritten.contains("required_permission_level=4") && rewritten.contains("allow_singleplayer_owner=false")
                && rewritten.contains("audit_log=false"), rewritten);

        // A non-numeric level falls back to 2, and keys absent from the file take their defaults,
        // which are true here.
        Files.writeString(file, "required_permission_level=high\n");
        PokemonEditorConfig.load(configDirectory);
        assertEquals(2, PokemonEditorConfig.requiredPermissionLevel());
        assertTrue(PokemonEditorConfig.allowSingleplayerOwner() && PokemonEditorConfig.auditLog());
        assertTrue(Files.readString(file).contains("audit_log=true"));
    }

    @Test
    void anOperatorOpensTheEditorScreenOnAPokemon() throws ReflectiveOperationException {
        PokemonEditorExample.startMod();
        MinecraftServer server = new MinecraftServer(null);
        // Level 2 meets the default required level.
        ServerPlayer player = join(server, "Operator", 2);
        PokemonEntity entity = spawn(server, "bulbasaur", 5, 2);
        assertEquals(InteractionResult.SUCCESS, player.interactOn(entity, InteractionHand.MAIN_HAND));

        // The server-side menu records which entity it was opened on.
        assertEquals(entity.getId(), assertInstanceOf(PokemonEditorMenu.class, player.containerMenu).getEntityId());
        PokemonEditorScreenV2 screen = assertInstanceOf(PokemonEditorScreenV2.class, Minecraft.getInstance().screen);
        assertEquals("Pokémon Editor — Bulbasaur", screen.getTitle().getString());
        click(screen, "Evolution");
        assertTrue(screenText(screen).contains("1 requirement(s)"));
        // While the entity exists and rights remain, a tick leaves the screen open.
        server.tick();
        assertEquals(screen, Minecraft.getInstance().screen);
    }

    @Test
    void theMenuClosesWhenThePokemonIsGoneOrEditRightsAreLost() throws ReflectiveOperationException {
        PokemonEditorExample.startMod();
        MinecraftServer server = new MinecraftServer(null);
        ServerPlayer player = join(server, "Operator", 2);
        PokemonEntity entity = spawn(server, "bulbasaur", 5, 2);
        player.interactOn(entity, InteractionHand.MAIN_HAND);
        // The next tick closes both the menu and the client screen once the entity is gone.
        entity.discard();
        server.tick();
        assertNull(player.containerMenu);
        assertNull(Minecraft.getInstance().screen);

        player.interactOn(spawn(server, "eevee", 5, 2), InteractionHand.MAIN_HAND);
        // Losing operator status closes the editor on the next tick as well.
        server.removeOperator(player.getGameProfile());
        server.tick();
        assertNull(player.containerMenu);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void editRightsFollowOperatorLevelAndSingleplayerOwnership() throws Exception {
        PokemonEditorExample.startMod();
        GameProfile owner = new GameProfile(UUID.nameUUIDFromBytes("Owner".getBytes(StandardCharsets.UTF_8)), "Owner");
        // This server has a singleplayer owner whose name-based UUID matches the one join builds,
        // so Owner has rights at operator level 0.
        MinecraftServer server = new MinecraftServer(owner);
        ServerPlayer ownerPlayer = join(server, "Owner", 0);
        ServerPlayer guest = join(server, "Guest", 1);
        ServerPlayer operator = join(server, "Operator", 2);
        PokemonEntity entity = spawn(server, "eevee", 5, 2);

        // Level 1 is below the required 2, so the interaction fails with a chat message and opens
        // no menu.
        assertEquals(InteractionResult.FAIL, guest.interactOn(entity, InteractionHand.MAIN_HAND));
        assertEquals(List.of("You need permission level 2 to use the Pokémon Editor."), guest.getMessages());
        assertNull(guest.containerMenu);
        assertEquals(InteractionResult.SUCCESS, operator.interactOn(entity, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.SUCCESS, ownerPlayer.interactOn(entity, InteractionHand.MAIN_HAND));

        // Turning this off removes the owner's only source of edit rights.
        Files.writeString(configDirectory.resolve("pokemon_editor-server.properties"), "allow_singleplayer_owner=false\n");
        PokemonEditorConfig.load(configDirectory);
        // The earlier menu is closed so that the null check below tests only the refused attempt.
        ownerPlayer.closeContainer();
        assertEquals(InteractionResult.FAIL, ownerPlayer.interactOn(entity, InteractionHand.MAIN_HAND));
        assertNull(ownerPlayer.containerMenu);
    }

    @Test
    void openDataCarriesEvolutionsAndThePreviousStage() throws ReflectiveOperationException {
        PokemonEditorExample.startMod();
        MinecraftServer server = new MinecraftServer(null);
        // Entity ids 7 and 8 are passed directly, and only the evolution JSON is checked.
        JsonObject eevee = JsonParser.parseString(PokemonEditorOpenData.from(7, spawn(server, "eevee", 5, 2).getPokemon()).evolutionsJson()).getAsJsonObject();
        JsonObject ivysaur = JsonParser.parseString(PokemonEditorOpenData.from(8, spawn(server, "ivysaur", 20, 2).getPokemon()).evolutionsJson()).getAsJsonObject();

        // Eevee's Normal form lists two entries, the second with one requirement, and no previous
        // stage; Ivysaur's previous stage names bulbasaur.
        assertEquals(2, eevee.getAsJsonObject("forms").getAsJsonArray("Normal").size());
        assertEquals(1, eevee.getAsJsonObject("forms").getAsJsonArray("Normal").get(1).getAsJsonObject().get("requirements").getAsInt());
        assertEquals(0, eevee.getAsJsonObject("previous").size());
        assertTrue(ivysaur.getAsJsonObject("previous").get("Normal").toString().contains("cobblemon:bulbasaur"));
    }
}
