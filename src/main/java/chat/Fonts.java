/*
 * Holds four shared 12-point fonts, sans and dialog in plain and bold, assigned once when the
 * class loads. On a Mac with runtimeType 1 the sans pair becomes Helvetica. On a Mac with any
 * other runtimeType the dialog pair drops to 10-point Geneva.
 */
package chat;

import java.awt.Font;

public final class Fonts {

    public static Font sansPlain;
    public static Font sansBold;

    public static Font dialogPlain;
    public static Font dialogBold;

    static {
        sansPlain = new Font("SansSerif", Font.PLAIN, 12);
        sansBold = new Font("SansSerif", Font.BOLD, 12);

        dialogPlain = new Font("Dialog", Font.PLAIN, 12);
        dialogBold = new Font("Dialog", Font.BOLD, 12);

        // Any failure while reading DisplayState or creating the fonts is swallowed, leaving the
        // fonts already assigned above.
        try {
            if (DisplayState.isMac && DisplayState.runtimeType == 1) {
                sansPlain = new Font("Helvetica", Font.PLAIN, 12);
                sansBold = new Font("Helvetica", Font.BOLD, 12);

            } else if (DisplayState.isMac && DisplayState.runtimeType != 1) {
                sansPlain = new Font("SansSerif", Font.PLAIN, 12);
                sansBold = new Font("SansSerif", Font.BOLD, 12);

                dialogPlain = new Font("Geneva", Font.PLAIN, 10);
                dialogBold = new Font("Geneva", Font.BOLD, 10);
            }
        } catch (Throwable t) {
        }
    }
}
