// Stand-in for Minecraft's ClientLevel: the client's view of the server level's entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /**
     * Built from the server's level here; Minecraft's ClientLevel takes its data from the
     * connection instead.
     */
    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
    }
}
