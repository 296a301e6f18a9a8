/*
 * Holds the mod id used for registries and annotations, and the shared logger used across the
 * mod's classes.
 */
package com.prinomex.pokemon_editor;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class PokemonEditorConstants {
    public static final String MOD_ID = "pokemon_editor";
    public static final Logger LOGGER = LogUtils.getLogger();

    private PokemonEditorConstants() {
    }
}
