// Stand-in for Cobblemon's Status: a status condition, with its Showdown id.
package com.cobblemon.mod.common.api.pokemon.status;

import net.minecraft.resources.ResourceLocation;

public class Status {
    private final ResourceLocation name;
    private final String showdownName;

    public Status(ResourceLocation name, String showdownName) {
        this.name = name;
        this.showdownName = showdownName;
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getShowdownName() {
        return showdownName;
    }
}
