// Stand-in for Minecraft's client: its level, player, current screen, clipboard, key bindings and resources.
// Nothing is drawn; the window only has a GUI size.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public Player player;
    public Screen screen;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Options options = new Options();
    public final Font font = new Font();
    public int guiWidth = 640;
    public int guiHeight = 360;
    private final ResourceManager resourceManager = new ResourceManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * The old screen is removed; the new one gets the window's GUI size and runs its init.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        // A null screen just clears it here; Minecraft opens the title or death screen instead.
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }
}
