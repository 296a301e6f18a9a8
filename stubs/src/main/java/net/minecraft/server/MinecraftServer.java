// Stand-in for Minecraft's server: one level, its players, the operator list and a singleplayer owner (or none).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final GameProfile singleplayerOwner;
    private final Level overworld = new Level();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    /**
     * A null owner makes a dedicated server.
     */
    public MinecraftServer(GameProfile singleplayerOwner) {
        this.singleplayerOwner = singleplayerOwner;
    }

    public Level overworld() {
        return overworld;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerOwner != null && singleplayerOwner.getId().equals(profile.getId());
    }

    public void addOperator(GameProfile profile, int permissionLevel) {
        operators.put(profile.getId(), permissionLevel);
    }

    public void removeOperator(GameProfile profile) {
        operators.remove(profile.getId());
    }

    public int getProfilePermissions(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /**
     * One server tick: a player's open menu is closed once it is no longer valid.
     */
    public void tick() {
        // Only open menus are checked on a tick here; a Minecraft server tick also runs its
        // levels, entities and network.
        for (ServerPlayer player : players) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
                player.closeContainer();
            }
        }
    }
}
