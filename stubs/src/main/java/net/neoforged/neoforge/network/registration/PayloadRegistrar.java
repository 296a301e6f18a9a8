// Stand-in for NeoForge's PayloadRegistrar: keeps each server-bound payload's codec and handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> SERVERBOUND = new HashMap<>();

    /**
     * One process plays both sides here, so client and server always agree on the version.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
                                                                        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                        IPayloadHandler<T> handler) {
        if (SERVERBOUND.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        return this;
    }

    /**
     * Encodes the payload as its sender would, decodes it as the server would and runs its handler.
     */
    public static void receiveOnServer(CustomPacketPayload payload, Player sender) {
        Registration<?> registration = SERVERBOUND.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        registration.receive(payload, sender);
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                               IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void receive(CustomPacketPayload payload, Player sender) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), sender.level().registryAccess());
            codec.encode(buffer, (T) payload);
            handler.handle(codec.decode(buffer), new IPayloadContext() {
                @Override
                public Player player() {
                    return sender;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    // Runs the task at once on the calling thread; NeoForge schedules it on the
                    // game's main thread.
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            });
        }
    }
}
