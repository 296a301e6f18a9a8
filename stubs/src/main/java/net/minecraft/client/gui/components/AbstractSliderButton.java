// Stand-in for Minecraft's AbstractSliderButton: a click or drag sets the value (0 to 1) from the mouse x.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        double previous = value;
        value = Math.clamp((mouseX - (getX() + 4)) / (getWidth() - 8), 0.0, 1.0);
        if (previous != value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only a flat box and the message, unlike Minecraft, which also draws a handle at
        // the value's position.
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF2C2C2C);
        graphics.drawString(Minecraft.getInstance().font, getMessage().getString(), getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF, true);
    }
}
