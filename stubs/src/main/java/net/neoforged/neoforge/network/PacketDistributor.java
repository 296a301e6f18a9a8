// Stand-in for NeoForge's PacketDistributor: the client's player sends to the server in the same process.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // The handler runs at once on this thread, not later on a server.
        PayloadRegistrar.receiveOnServer(payload, Minecraft.getInstance().player);
    }
}
