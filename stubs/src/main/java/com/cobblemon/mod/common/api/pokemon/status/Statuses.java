// Stand-in for Cobblemon's Statuses: the statuses of the data set in stubs/, by Showdown id.
package com.cobblemon.mod.common.api.pokemon.status;

import com.cobblemon.mod.common.api.StandInData;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class Statuses {
    private static final Map<String, Status> STATUSES = new HashMap<>();

    static {
        // Both sections map a status name to its Showdown id.
        JsonObject data = StandInData.get("statuses").getAsJsonObject();
        data.getAsJsonObject("persistent").asMap().forEach((name, showdown) ->
                STATUSES.put(showdown.getAsString(), new PersistentStatus(StandInData.id(name), showdown.getAsString())));
        data.getAsJsonObject("volatile").asMap().forEach((name, showdown) ->
                STATUSES.put(showdown.getAsString(), new Status(StandInData.id(name), showdown.getAsString())));
    }

    private Statuses() {
    }

    /**
     * By Showdown id, e.g. "brn"; null when unknown.
     */
    public static Status getStatus(String showdownName) {
        return STATUSES.get(showdownName);
    }
}
