// Stand-in for Cobblemon's ModelWidget: a widget that shows a Pokemon model; the stand-in has no models and draws nothing.
package com.cobblemon.mod.common.client.gui.trade;

import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class ModelWidget extends AbstractWidget {
    public ModelWidget(int x, int y, int width, int height, RenderablePokemon pokemon, float baseScale, float rotationY, double offsetY) {
        super(x, y, width, height, Component.empty());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
