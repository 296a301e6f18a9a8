// Stand-in for Cobblemon's Abilities: the ability templates of the data set in stubs/, by lower-case name.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.StandInData;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Abilities {
    private static final Map<String, AbilityTemplate> ABILITIES = new LinkedHashMap<>();

    static {
        for (String name : StandInData.strings(StandInData.get("abilities"))) {
            ABILITIES.put(name, new AbilityTemplate(name));
        }
    }

    private Abilities() {
    }

    public static AbilityTemplate get(String name) {
        return name == null ? null : ABILITIES.get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<AbilityTemplate> all() {
        return Collections.unmodifiableCollection(ABILITIES.values());
    }
}
