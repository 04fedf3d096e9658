// Stand-in for the game's TextRenderer: one monospaced font for measuring and drawing.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class class_327 {
    public final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);

    /**
     * Widths come from an AWT font, so they differ from the game's.
     */
    public int method_1727(String text) {
        return metrics.stringWidth(text);
    }
}
