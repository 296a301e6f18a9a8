// Stand-in for Cobblemon's TeraTypes: the 18 types and stellar of the data set in stubs/.
package com.cobblemon.mod.common.api.types.tera;

import com.cobblemon.mod.common.api.StandInData;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class TeraTypes implements Iterable<TeraType> {
    public static final TeraTypes INSTANCE = new TeraTypes();
    private static final Map<ResourceLocation, TeraType> TYPES = new LinkedHashMap<>();

    static {
        for (String name : StandInData.strings(StandInData.get("teraTypes"))) {
            ResourceLocation id = StandInData.id(name);
            TYPES.put(id, () -> id);
        }
    }

    private TeraTypes() {
    }

    public static TeraType get(ResourceLocation id) {
        return TYPES.get(id);
    }

    @Override
    public Iterator<TeraType> iterator() {
        return Collections.unmodifiableCollection(TYPES.values()).iterator();
    }
}
