// Stand-in for Cobblemon's TeraType: a type a Pokemon can terastallize into.
package com.cobblemon.mod.common.api.types.tera;

import net.minecraft.resources.ResourceLocation;

public interface TeraType {
    ResourceLocation getId();
}
