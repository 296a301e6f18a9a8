// Stand-in for Minecraft's BuiltInRegistries: the item, menu and creative tab registries, with a few vanilla items.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<MenuType<?>> MENU = new Registry<>();
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>();
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(
            Registries.ITEM, ITEM,
            Registries.MENU, MENU,
            Registries.CREATIVE_MODE_TAB, CREATIVE_MODE_TAB
    );

    static {
        // This stub holds only these four vanilla items, while Minecraft registers every vanilla
        // item, air included.
        for (String name : new String[]{"stick", "apple", "diamond", "golden_apple"}) {
            ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
        }
    }

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> lookup(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.get(key);
    }
}
