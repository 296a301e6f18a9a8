// Stand-in for Cobblemon's Move: a known move with its current PP and PP Up stages.
package com.cobblemon.mod.common.api.moves;

public class Move {
    private final MoveTemplate template;
    private int raisedPpStages;
    private int currentPp;

    Move(MoveTemplate template) {
        this.template = template;
        this.currentPp = getMaxPp();
    }

    public MoveTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return template.getName();
    }

    public int getCurrentPp() {
        return currentPp;
    }

    public void setCurrentPp(int currentPp) {
        this.currentPp = currentPp;
    }

    public int getRaisedPpStages() {
        return raisedPpStages;
    }

    /**
     * Stages run from 0 to 3; each adds a fifth of the base PP.
     */
    public void setRaisedPpStages(int raisedPpStages) {
        this.raisedPpStages = Math.clamp(raisedPpStages, 0, 3);
    }

    /**
     * Base PP times (5 + stages) / 5, rounded down: 5 base PP with 3 stages gives 8.
     */
    public int getMaxPp() {
        return template.getPp() * (5 + raisedPpStages) / 5;
    }
}
