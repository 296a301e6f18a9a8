// Stand-in for Minecraft's Options: the inventory key, bound to E.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69);
}
