// Stand-in for Cobblemon's Ability: one Pokemon's ability, with its template and forced flag.
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final AbilityTemplate template;
    private final boolean forced;

    Ability(AbilityTemplate template, boolean forced) {
        this.template = template;
        this.forced = forced;
    }

    public AbilityTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return template.getName();
    }

    public boolean getForced() {
        return forced;
    }
}
