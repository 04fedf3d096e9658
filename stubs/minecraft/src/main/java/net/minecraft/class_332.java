// Stand-in for the game's DrawContext: a plain renderer that paints into an image and keeps each text it drew with its position.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final BufferedImage image;
    public final List<DrawnText> texts = new ArrayList<>();
    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();

    public class_332(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(sx(Math.min(x1, x2)), sy(Math.min(y1, y2)), sx(Math.abs(x2 - x1)), sy(Math.abs(y2 - y1)));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        // Text with no alpha bits is drawn opaque, as the game does.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        graphics.setFont(textRenderer.font.deriveFont(textRenderer.font.getSize2D() * matrices.scaleY()));
        graphics.setColor(new Color(argb, true));
        // Drawn without the shadow the game adds to this text.
        graphics.drawString(text, sx(x), sy(y + 8));
        texts.add(new DrawnText(text, sx(x), sy(y)));
        return x + textRenderer.method_1727(text);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    /** Item art is not available: a blank placeholder square. */
    public void method_51427(class_1799 stack, int x, int y) {
        method_25294(x, y, x + 16, y + 16, 0xFF8B8B8B);
        method_49601(x, y, 16, 16, 0xFF373737);
    }

    public void method_51432(class_327 textRenderer, class_1799 stack, int x, int y, String countLabel) {
        // The given label is always drawn and nothing else. The game draws a label only when one
        // is given or the count is not 1, falls back to the count, and also adds the durability
        // bar and cooldown.
        method_25303(textRenderer, countLabel, x + 17 - textRenderer.method_1727(countLabel), y + 9, 0xFFFFFFFF);
    }

    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        int width = lines.stream().mapToInt(line -> textRenderer.method_1727(line.getString())).max().orElse(0);
        method_25294(x + 9, y - 15, x + 15 + width, y - 9 + lines.size() * 10, 0xF0100010);
        method_49601(x + 9, y - 15, width + 6, lines.size() * 10 + 6, 0xFF5000FF);
        for (int i = 0; i < lines.size(); i++) {
            method_25303(textRenderer, lines.get(i).getString(), x + 12, y - 12 + i * 10, 0xFFFFFFFF);
        }
    }

    private int sx(float value) {
        return Math.round(value * matrices.scaleX());
    }

    private int sy(float value) {
        return Math.round(value * matrices.scaleY());
    }

    public record DrawnText(String text, int x, int y) {
    }
}
