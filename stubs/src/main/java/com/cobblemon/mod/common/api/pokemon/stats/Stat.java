// Stand-in for Cobblemon's Stat: a stat a Pokemon has a value, IV and EV for.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
}
