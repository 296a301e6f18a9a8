// Stand-in for Cobblemon's Marks: the marks of the data set in stubs/, by identifier.
package com.cobblemon.mod.common.api.mark;

import com.cobblemon.mod.common.api.StandInData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Marks {
    private static final Map<ResourceLocation, Mark> MARKS = new LinkedHashMap<>();

    static {
        for (String name : StandInData.strings(StandInData.get("marks"))) {
            ResourceLocation id = StandInData.id(name);
            MARKS.put(id, new Mark(id));
        }
    }

    private Marks() {
    }

    public static Mark getByIdentifier(ResourceLocation identifier) {
        return MARKS.get(identifier);
    }

    /**
     * The identifiers as "namespace:path" strings.
     */
    public static Collection<String> identifiers() {
        return MARKS.keySet().stream().map(ResourceLocation::toString).toList();
    }
}
