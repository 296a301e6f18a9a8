// Stand-in for Cobblemon's AbilityTemplate: a named ability that creates Ability instances.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.Priority;

public class AbilityTemplate {
    private final String name;

    AbilityTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * forced marks an ability the Pokemon keeps even when it is not one of its species' normal
     * abilities (the editor passes its hidden-ability flag).
     */
    public Ability create(boolean forced, Priority priority) {
        // Priority is ignored here; Cobblemon's Ability keeps it.
        return new Ability(this, forced);
    }
}
