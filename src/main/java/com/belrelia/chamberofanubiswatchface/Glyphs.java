/*
 * Draws short strings of digits, '/' and ':' from a one-row font bitmap, scaling each character's
 * cell to a fixed glyph size. Callers use getTrueWidth to centre text and then call drawString at
 * the left edge they computed.
 */
package com.belrelia.chamberofanubiswatchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A bitmap font: the font strip holds 12 cells side by side, one for each of CHARACTERS, and each
 * character is drawn as its cell scaled to glyphWidth x glyphHeight.
 */
public class Glyphs {

    /**
     * A character's index in this string is its cell number in the strip, counted from the left.
     */
    private static final String CHARACTERS = "0123456789/:";

    private final Bitmap font;
    private final int glyphWidth;
    private final int glyphHeight;
    /**
     * Bitmap filtering smooths the cell when it is scaled up or down to the glyph size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** The screen's width and height do not change where text goes: callers place it. */
    public Glyphs(Bitmap font, int screenWidth, int screenHeight, int glyphWidth, int glyphHeight) {
        this.font = font;
        this.glyphWidth = glyphWidth;
        this.glyphHeight = glyphHeight;
    }

    public int getHeight() {
        return glyphHeight;
    }

    /** The width that drawString covers: every glyph, with spacing between each two. */
    public int getTrueWidth(String text, int spacing) {
        if (text.isEmpty()) {
            return 0;
        }
        // For example, "3:15" with glyphWidth 10 and spacing 2 covers 4 * 10 + 3 * 2 = 46 pixels.
        // The spacing after the last glyph is not counted.
        return text.length() * glyphWidth + (text.length() - 1) * spacing;
    }

    /** Draws text left to right from (x, y); a character without a cell leaves a gap. */
    public void drawString(Canvas canvas, String text, int x, int y, int spacing) {
        // Integer division: a 96-pixel strip gives 8-pixel cells. A width that is not a multiple
        // of 12 leaves the rightmost columns unused.
        int cellWidth = font.getWidth() / CHARACTERS.length();
        for (int i = 0; i < text.length(); i++) {
            int cell = CHARACTERS.indexOf(text.charAt(i));
            if (cell >= 0) {
                // The position comes from i, not from the glyphs drawn so far. A skipped character
                // still takes up its slot, so the text stays as wide as getTrueWidth says.
                int left = x + i * (glyphWidth + spacing);
                // Every cell uses the strip's full height; only the horizontal slice differs.
                Rect source = new Rect(cell * cellWidth, 0, (cell + 1) * cellWidth, font.getHeight());
                Rect target = new Rect(left, y, left + glyphWidth, y + glyphHeight);
                canvas.drawBitmap(font, source, target, paint);
            }
        }
    }
}
