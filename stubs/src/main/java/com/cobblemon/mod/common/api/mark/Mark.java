// Stand-in for Cobblemon's Mark: a mark a Pokemon can own, known by its identifier.
package com.cobblemon.mod.common.api.mark;

import net.minecraft.resources.ResourceLocation;

public class Mark {
    private final ResourceLocation identifier;

    Mark(ResourceLocation identifier) {
        this.identifier = identifier;
    }

    public ResourceLocation getIdentifier() {
        return identifier;
    }
}
