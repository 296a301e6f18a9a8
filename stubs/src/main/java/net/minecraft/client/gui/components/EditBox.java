// Stand-in for Minecraft's EditBox: typed characters are appended and Backspace deletes, when the filter allows
// the new text; the responder hears every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private int textColor = 0xFFE0E0E0;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text;
            if (responder != null) {
                responder.accept(text);
            }
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!isFocused() || !active) {
            return false;
        }
        // This stub appends at the end, with no cursor and no length cap, while Minecraft inserts
        // at the cursor and caps text at 32 characters by default.
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled here, while Minecraft's EditBox also handles Delete, arrows,
        // Home, End and selection shortcuts.
        if (!isFocused() || !active || keyCode != BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + getWidth() + 1, getY() + getHeight() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        graphics.drawString(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, textColor, true);
    }
}
