// Stand-in for Cobblemon's PersistentStatus: a status that stays on a Pokemon outside battle.
package com.cobblemon.mod.common.pokemon.status;

import com.cobblemon.mod.common.api.pokemon.status.Status;

import net.minecraft.resources.ResourceLocation;

public class PersistentStatus extends Status {
    public PersistentStatus(ResourceLocation name, String showdownName) {
        super(name, showdownName);
    }
}
