package chat;

import java.awt.Canvas;
import java.awt.Graphics;

public class ScrollableCanvas extends Canvas
{
    /**
     * Shift a horizontal band of the canvas by copying it, and
     * return a Graphics clipped to the strip that was uncovered.
     *
     * @param displacement vertical offset of the copy; zero copies nothing
     */
    public final Graphics scrollArea(int startY,
                                     int width,
                                     int height,
                                     int displacement)
    {
        Graphics graphics;

        graphics = getGraphics();
        // getGraphics gives null before the canvas is displayable, so callers must handle a null
        // result.
        if (graphics == null)
            return null;
        // Negative displacement moves the band up. With startY 10, height 100 and displacement -5,
        // rows 15..110 move to 10..105, and the clip covers 105..111.
        if (displacement < 0) {
            startY -= displacement;
            height += displacement;
            graphics.copyArea(0, startY, width, height, 0, displacement);
            graphics.clipRect(0, startY + height + displacement,
                              width, -displacement + 1);
        } else if (displacement > 0) {

            // Positive displacement moves the band down and clips to the top displacement + 1
            // rows.
            graphics.copyArea(0, startY,
                              width, height - (displacement - 1),
                              0, displacement);
            graphics.clipRect(0, startY,
                              width, displacement + 1);
        }

        // A zero displacement returns an unclipped Graphics.
        return graphics;
    }
}
