// Stand-in for Minecraft's GuiGraphics: no pixels; fills and text are kept in drawing order, so a run can read
// what a screen shows.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<Record> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    /**
     * Corners are kept as given; Minecraft swaps reversed ones.
     */
    public void fill(int x1, int y1, int x2, int y2, int colour) {
        drawn.add(new Fill(x1, y1, x2, y2, colour));
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        drawn.add(new Text(text, x, y, colour));
        return x + font.width(text);
    }

    public record Fill(int x1, int y1, int x2, int y2, int colour) {
    }

    public record Text(String text, int x, int y, int colour) {
    }
}
