// Stand-in for Minecraft's RegistryAccess: passed along to saving and loading, nothing is read from it.
package net.minecraft.core;

/**
 * Holds no registries here, unlike Minecraft, which looks registries up through it.
 */
public class RegistryAccess {
}
