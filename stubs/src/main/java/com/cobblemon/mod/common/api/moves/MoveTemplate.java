// Stand-in for Cobblemon's MoveTemplate: a move of the data set in stubs/, with its base PP.
package com.cobblemon.mod.common.api.moves;

public class MoveTemplate {
    private final String name;
    private final int pp;

    MoveTemplate(String name, int pp) {
        this.name = name;
        this.pp = pp;
    }

    public String getName() {
        return name;
    }

    /**
     * Base PP, before any PP Ups.
     */
    public int getPp() {
        return pp;
    }

    /**
     * A new move with no raised stages, at full PP.
     */
    public Move create() {
        return new Move(this);
    }
}
