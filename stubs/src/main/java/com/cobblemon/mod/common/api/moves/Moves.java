// Stand-in for Cobblemon's Moves: the moves of the data set in stubs/, by case-insensitive name.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.StandInData;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    private static final Map<String, MoveTemplate> MOVES = new LinkedHashMap<>();

    static {
        StandInData.get("moves").getAsJsonObject().asMap()
                .forEach((name, pp) -> MOVES.put(name, new MoveTemplate(name, pp.getAsInt())));
    }

    private Moves() {
    }

    public static MoveTemplate getByName(String name) {
        return name == null ? null : MOVES.get(name.toLowerCase(Locale.ROOT));
    }
}
