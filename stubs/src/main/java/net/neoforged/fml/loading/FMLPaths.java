// Stand-in for NeoForge's FMLPaths: the game directory comes from the minecraft.gameDir system property and
// defaults to the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("minecraft.gameDir", "")).toAbsolutePath().resolve(relative);
    }
}
