// Stand-in for NeoForge's RegisterEvent: posted once, it lets deferred registers fill the registries.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    /**
     * NeoForge ignores keys of other registries; this stub registers them all.
     */
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id, Supplier<T> value) {
        BuiltInRegistries.lookup(registryKey).register(id, value.get());
    }
}
