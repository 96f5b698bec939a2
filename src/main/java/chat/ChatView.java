/*
 * Computes the wrapped layout of chat entries held in MessageHighlighter objects and paints them.
 * layoutLine must run before paintLine: it splits mhl.text into at most 30 rows, writes rowOffsets
 * and rowCount, and sets mhl.height. paintLine reads those fields together with the color ranges
 * in mergedRanges. It draws the background or frame, the avatar, the sender row with an optional
 * icon and badge, and each text row with colored ranges, links and inline smileys. Both methods
 * are synchronized on the view, so a layout and a paint of the same view never interleave.
 */
package chat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

public final class ChatView extends MessageView implements Labeler
{
        /**
         * Draws one entry whose top is at y, using the rows laid out by layoutLine. Vertical
         * positions go from yi (top of the sender row) to yu (sender baseline) to yd (baseline of
         * the current text row), and parts outside the clip band are skipped. Any exception
         * silently ends painting of the entry, and whatever was drawn so far stays.
         */
        public final synchronized void paintLine( final MessageHighlighter mhl,
                                                     final int y,
                                                     final Graphics g )
    {
            try
            {
                // getClipRect can return null when no clip is set; then the whole component height
                // counts as visible.
                Rectangle r = g.getClipRect();
                int clipY;
                int clipHeight;
                if ( r != null )
                {
                    clipY = r.y - 1;
                    clipHeight = r.height;
                }
                else
                {
                    Dimension d = size();
                    clipY = -1;
                    clipHeight = d.height;
                }
                // We allow for some entries beyond the clipping region,
                // so we don't have partial display when scrolling.
                clipHeight = clipY + clipHeight + 2;

				// From here on clipHeight holds the bottom edge of the visible band, not a height:
				// a clip at y 100 with height 50 gives clipY 99 and clipHeight 151.
				Dimension d = size();

                // Draw frame
                Font f;
                if ( mhl.style > 0 )
                {
                    // style is the font style + 1, so 1..4 select styles 0..3. Larger values fall
                    // back to plain, and the size always comes from the style.
                    int fs = mhl.style - 1;
                    f = new Font( context.theme.fontName,
                                          ( ( fs & ~3 ) != 0 ) ? Font.PLAIN : fs,
                                          context.theme.fontSize );
                }
                else
                    f = context.theme.getFont();
                // The sender name always uses the theme's bold font, whatever mhl.style says.
                Font logFont = context.theme.getBoldFont();

                // The background color is the self color first, then the mention color when
                // mentions are shown, else the theme background; the frame test below depends on
                // which one is chosen.
                if ( mhl.selfMessage )
                    g.setColor( context.theme.selfColor );
                else if ( mhl.mentioned && context.showMentions )
                    g.setColor( context.theme.mentionColor );
                else
                    g.setColor( context.theme.backgroundColor );

                // The background override applies only while senderId is -999 and the color is
                // nonzero. Large smileys use the background even when it is 0.
                if (mhl.hasBackground && mhl.senderId == -999 && mhl.background != 0)
                    g.setColor(new Color(mhl.background));
                // Show background color for large smileys
                else if (mhl.largeSmileys)
                    g.setColor(new Color(mhl.background));

                // This compares Color references, so any color built with new Color above counts
                // as different from backgroundColor.
                if ( g.getColor() != context.theme.backgroundColor
                         && hasFrame
                         && image != null )
                {
                        // Two-pixel strips inside the entry height (height - 1). The right strip
                        // stops short of the scroll bar.
                        final int f2 = 2;
                        // top
                        g.fillRect( 0, y, d.width, f2 );
                        // right
                        g.fillRect( d.width - f2 - getScrollBarWidth(), y, f2, mhl.height - 1 );
                        // left
                        g.fillRect( 0, y, f2, mhl.height - 1 );
                        // bottom
                        g.fillRect( 0, y + mhl.height - 1 - f2, d.width, f2 );
                }
                // Without a frame or image the whole entry except its last pixel row is filled.
                // With both present and the plain theme background chosen, nothing is filled here.
                if ( !hasFrame
                         || image == null )
                        g.fillRect( 0, y, d.width, mhl.height - 1 );
                g.setColor( Color.white );
                // White separator on the last pixel row of the entry, matching the height - 1
                // used above.
                g.drawLine( 0, y + mhl.height - 1, d.width, y + mhl.height - 1 );
                // yi is the top of the sender row, four pixels below the entry top. The avatar and
                // icon are drawn from here and are treated as 24 pixels tall for the visibility
                // test.
                int yi = y + 3 + 1;

                // Draw avatar, if there is one and we're on screen.
                if (mhl.avatar != null && (yi + 8 * 3) >= clipY && yi <= clipHeight)
                    g.drawImage(mhl.avatar, 6, yi, canvas);

                // Draw login name, if we're on screen.
                FontMetrics fm = getFontMetrics( f );
                // yu is the sender baseline and yd the baseline of the first text row, one font
                // height lower; an icon taller than the text row pushes yd further down.
                int th = fm.getHeight();
                int yu = yi + fm.getAscent() - 2;
                int yd = yu + th;

                // The sender row is drawn only if its baseline lies inside the clip band.
                if (yu >= clipY && yu - th <= clipHeight) {
                    // The sender name uses the entry's textColor, except for a mention whose
                    // background is not highlighted, which gets the mention color instead.
                    if (mhl.selfMessage)
                        g.setColor(new Color(mhl.textColor));
                    else if (mhl.mentioned && !context.showMentions)
                        g.setColor(context.theme.mentionColor);
                    else
                        g.setColor(new Color(mhl.textColor));
                    g.setFont(logFont);
                    // With senderId at -999, the entry's own textColor overrides the color
                    // chosen just above.
                    if (mhl.senderId == -999)
                        g.setColor(new Color(mhl.textColor));
                    // Try icon first.
                    Image icon = null;
                    // An icon replaces the sender name. It is used only when showIcon is nonzero,
                    // useImage is set and the row is visible. It moves 14 pixels right to make
                    // room for a badge, which is drawn at x 34, 11 pixels above the baseline.
                    if (mhl.showIcon != 0) {
                        try {
                            // Show icon, if we're on screen.
                            if (mhl.useImage &&
                                mhl.icon != null &&
                                (yi + 8 * 3) >= clipY && yi <= clipHeight)
                                icon = mhl.icon;
                            if (icon != null) {
                                int x = 36;
                                if (mhl.badge != null)
                                    x += 14;
                                g.drawImage(icon, x, yi,
                                            null);
                                // Text rows must start below the icon: with yu 20 and a 24 pixel
                                // icon, yd becomes at least 46.
                                int tmp = yu + icon.getHeight(this) + 2;
                                if (yd < tmp)
                                    yd = tmp;
                            }
                            if (mhl.badge != null)
                                g.drawImage(mhl.badge, 36 - 2, yu - 11, null);
                        } catch (Exception e) {
                            // We can ignore exceptions, we would have left
                            // icon null and can go on.
                        }
                    }
                    // Without a usable icon the name is drawn as text, at x 36, or at x 50 next to
                    // a badge.
                    if (icon == null) {
                        int x = 36;
                        if (mhl.badge != null)
                            x += 14;
                        g.drawString(mhl.sender, x, yu);
                    }
                    // Font f is restored here, so fm (which measures f) also measures the gap
                    // after the name.
                    g.setFont(f);
                    // Self messages in a framed view get a status string after the name, offset by
                    // the width of the name plus six '#' characters. String 469 is used when the
                    // sender's RoomUser has flag 59 and its room has flag 61; otherwise string 470
                    // appears only while selectionEnd2 is -1.
                    if (mhl.selfMessage && hasFrame) {
                        RoomUser u1 = (RoomUser)context.roomUsers.getByKey(mhl.senderId);
                        if ((u1 != null &&
                             u1.hasFlag(59)) &&
                            ((Room)context.rooms.getByKey(u1.roomId)).hasFlag(61)) {
                            String msg = Localizer.getString(469);
                            g.setColor(context.theme.textColor);
                            g.drawString(msg, 36 + fm.stringWidth(mhl.sender + "######"), yu);
                        }
                        else if (mhl.selectionEnd2 == -1) {
                            String msg = Localizer.getString(470);
                                g.setColor(context.theme.textColor);
                                g.drawString(msg, 36 + fm.stringWidth(mhl.sender + "######"), yu);
                        }
                    }
                }
                // Show message (starting from second row).
                if (mhl.color != 0)
                    g.setColor(new Color(mhl.color));
                else
                    g.setColor( context.theme.textColor );
                g.setFont( f );

                // j indexes (start, end, color) triples in mergedRanges and carries over from row
                // to row, so a range that spans rows resumes on the next row.
                int j = 0;
                int rowOffsets[] = mhl.rowOffsets;
                // Row i covers text[rowOffsets[i], rowOffsets[i+1]). yd also grows by
                // smileyHeightOffset at the end of each row.
                for ( int i = 0; i < mhl.rowCount; ++i, yd += th )
                {
                    // Each row starts at x 36; x still being 36 is also how the code tells that
                    // nothing has been drawn on the row yet.
                    int x = 36;
                    int lineStart = rowOffsets[i];
                    int lineEnd = rowOffsets[i+1];
                    // Smileys still to be rendered in this line.
                    int smileyCount = Smiley.countSmileys(mhl.text.substring(lineStart, lineEnd));

                    // Extra height for lines containing smileys.
                    int smileyHeightOffset = 0;
                    // Smiley images are 16 pixels tall, so a row holding one grows only when the
                    // font is shorter: a 12 pixel font gives an offset of 4.
                    if (smileyCount > 0) {
                        if (16 > th)
                            smileyHeightOffset = 16 - th;
                    }

                    // We're on screen.
                    boolean onScreen = yd + 1 >= clipY && (yd - th - smileyHeightOffset) <= clipHeight;

                    int smileysShown = 0, ty = 0, ty2 = 0;
                    // ty is the text baseline and ty2 the image top in a smiley row, both centered
                    // in the enlarged row. With th 12, ascent 10 and offset 4, ty is yd + 2 and
                    // ty2 is yd - 10, so the 16 pixel image spans yd - 10 to yd + 6.
                    if (smileyCount > 0) {
                        ty = yd + ((th + smileyHeightOffset) - fm.getHeight()) / 2;
                        ty2 = yd - fm.getAscent() + ((th + smileyHeightOffset) - 16) / 2;
                    }
                    // Go through stored color and highlight ranges and paint the text
                    //	accordingly
					while ( j < mhl.mergedCount )
					{
						int jh = j * 3;
						int uh[] = mhl.mergedRanges;
                            int start = uh[jh];
                            int end = uh[jh + 1];
                            int data = uh[jh + 2];
                            boolean smileyRendered = false;
                            // A range that ends beyond this row is cut at lineEnd and j is not
                            // advanced, so its remainder is drawn on the next row.
                            if (end > lineEnd)
                                end = lineEnd;
                            else
                                ++j;
                            // After start is clamped to the row, a range lying wholly after the
                            // row ends this row's pass through the ranges and stays at index j for
                            // later rows.
                            if (start < lineStart)
                                start = lineStart;

                            // Check if current range overlaps the line.
                            if (!(lineStart < end && lineEnd > start))
                                break;
                            // Off screen, ranges are still consumed and lineStart still advances,
                            // so the row positions stay right without drawing anything.
                            if (onScreen) {
                                // Text between the current position and the range start is drawn
                                // first, in the default text color.
                                if (start != lineStart) {
                                    // Remove spaces if the text starts at the beginning of the line.
                                    if (x == 36)
                                        while (lineStart<lineEnd && mhl.text.charAt(lineStart) == ' ')
                                            lineStart++;
                                    String str;
                                    // Skipping leading spaces can move lineStart past start;
                                    // substring then throws, and an empty string is drawn instead.
                                    try {
                                        str = mhl.text.substring(lineStart, start);
                                    } catch(StringIndexOutOfBoundsException e) {
                                        str = mhl.text.substring(lineStart, lineStart);
                                    }
                                    g.drawString( str, x, yd );
                                    x += fm.stringWidth( str );
                                }
                                String str = mhl.text.substring(start, end);
                                int tx = fm.stringWidth( str );
                                Color rangeColor;
                                // Color 255 marks a link: blue underline, the text twice at ±1
                                // pixel in the style color, then blue on top. rangeColor keeps the
                                // range color for what follows.
                                if (data == 255) {
                                    rangeColor = Color.blue;
                                    g.setColor(rangeColor);
                                    g.drawLine( x, yd + 1, x + tx, yd + 1 );
                                }
                                else
                                    rangeColor = new Color( data );
                                // set the selected style
                                // if the message is from self, use "self-message" color
                                if ( mhl.selfMessage )
                                    g.setColor( context.theme.selfColor );
                                // if the message is to be highlighted, use "mention" color
                                else if ( mhl.mentioned && context.showMentions )
                                    g.setColor( context.theme.mentionColor );
                                else
                                    g.setColor( context.theme.backgroundColor );
                                if (data == 255) {
                                    g.drawString( str, x + 1, yd );
                                    g.drawString( str, x - 1, yd );
                                    g.setColor( Color.blue );
                                    g.drawString( str, x, yd );
                                }
                                // For plain ranges the background-like color set just above is
                                // replaced before anything is drawn, so only links use it.
                                g.setColor(rangeColor);
                                // Render any smileys from this point (assuming stringWidth on fragments is reliable).
                                if (smileyCount > 0 && Flags.hasFlag(context.optionBits, 58)) {
                                    // Each smiley match runs to the next space. A known smiley
                                    // with an image is replaced by that image while under the
                                    // per-row limit: maxSmileysLarge for large smileys, maxSmileys
                                    // otherwise, with no limit when showAllSmileys is set. Pieces
                                    // of text in smiley ranges are drawn at ty.
                                    int tl = str.length();
                                    int smidx = -1;
                                    int lastsmidx = 0;
                                    while ((smidx = Smiley.findSmileyIndex(str, smidx + 1)) != -1 && smidx < tl) {
                                        smileyRendered = true;
                                        // end of smiley word
                                        int tx2 = str.indexOf( ' ', smidx + 1);
                                        if (tx2 == -1)
                                            tx2 = tl;
                                        String tc = str.substring(smidx, tx2);
                                        Smiley sm = Smiley.lookup(tc);
                                        if (sm != null &&
                                            (sm.image != null) &&
                                            (mhl.showAllSmileys || smileysShown < (mhl.largeSmileys ? context.maxSmileysLarge : context.maxSmileys))) {
                                            smileysShown++;
                                            smileyCount--;
                                            g.drawString(str.substring(lastsmidx, smidx), x, ty);
                                            // The preceding text plus one space width places the
                                            // image, and 16 pixels plus another space width move
                                            // past it; this matches the 16 + 2 spaces per smiley
                                            // that layoutLine assumes.
                                            x += fm.stringWidth(str.substring(lastsmidx, smidx) + " ");
                                            g.drawImage(sm.image, x, ty2, canvas);
                                            x += 16 + fm.charWidth(' ');
                                            lastsmidx = smidx + sm.name.length();
                                        } else {
                                            g.drawString(str.substring(lastsmidx, tx2), x, ty);
                                            x += fm.stringWidth(str.substring(lastsmidx, tx2));
                                            lastsmidx = tx2;
                                        }
                                    }
                                    // smileyRendered turns true on any match, even one drawn as
                                    // text, because x has then already advanced piece by piece;
                                    // only when it stays false does x advance by the whole range
                                    // width afterwards.
                                    if (smileyRendered) {
                                        // Render rest of text.
                                        g.drawString(str.substring(lastsmidx, tl), x, ty);
                                        x += fm.stringWidth(str.substring(lastsmidx, tl));
                                    }
                                    // A range holding no smiley is drawn whole; x advances below.
                                    else
                                        g.drawString( str, x, yd );
                                }
                                // Without smileys, we render the string.
                                else
                                    g.drawString( str, x, yd );
                                // After each range the default text color returns for gap text and
                                // for the rest of the row.
                                if (mhl.color != 0)
                                    g.setColor(new Color(mhl.color));
                                else
                                    g.setColor( context.theme.textColor );
                                if (!smileyRendered)
                                    x += tx;
                            }
                            // lineStart moves to the clipped range end whether or not the range
                            // was drawn.
                            lineStart = end;
						}
                        // Text after the last range of the row is drawn in the default color, and
                        // it is trimmed when it begins the row.
                        if (onScreen && lineStart != lineEnd) {
                            String fc;
                            fc = mhl.text.substring(lineStart, lineEnd);
                            if (x == 36)
                                fc = fc.trim();
                            // This loop is bounded by the smileys left in the row, since
                            // smileyCount was reduced for each image drawn inside ranges. With the
                            // smiley option on, the tail is drawn at ty even when no smiley
                            // matches.
                            if (smileyCount >= 1 && Flags.hasFlag(context.optionBits, 58)) {
                                int tl = fc.length();
                                int smidx = -1;
                                int lastsmidx = 0;
                                for (int k1 = 0; k1 < smileyCount; ++k1) {
                                    if ((smidx = Smiley.findSmileyIndex(fc, smidx + 1)) == -1 || smidx >= tl)
                                        break;
                                    int tx2 = fc.indexOf( ' ', smidx + 1);
                                    if (tx2 == -1)
                                        tx2 = tl;
                                    String tc = fc.substring(smidx, tx2);
                                    Smiley sm = Smiley.lookup(tc);
                                    if (sm != null &&
                                        (sm.image != null) &&
                                        (mhl.showAllSmileys || smileysShown < (mhl.largeSmileys ? context.maxSmileysLarge : context.maxSmileys))) {
                                        smileysShown++;
                                        g.drawString(fc.substring(lastsmidx, smidx), x, ty);
                                        x += fm.stringWidth(fc.substring(lastsmidx, smidx) + " ");
                                        g.drawImage(sm.image, x, ty2, canvas);
                                        x += 16 + fm.charWidth(' ');
                                        lastsmidx = smidx + sm.name.length();
                                    } else {
                                        g.drawString(fc.substring(lastsmidx, tx2), x, ty);
                                        x += fm.stringWidth(fc.substring(lastsmidx, tx2));
                                        lastsmidx = tx2;
                                    }
                                }
                                // Finish string
                                g.drawString(fc.substring(lastsmidx, tl), x, ty);
                            } else
                                g.drawString(fc, x, yd);
                        }
                        // Add spacing for larger smileys
                        yd += smileyHeightOffset;
                    }
        }
        catch ( Exception e )
        {}
    }

    /**
     * Wraps mhl.text to width. rowOffsets[0] is 0 and rowOffsets[1..rowCount] are row end offsets
     * into the rebuilt text, capped at 30 rows. The entry height goes to mhl.height.
     */
    public final synchronized void layoutLine( MessageHighlighter mhl,
                                                  int width, FontMetrics fm )
    {
            try
            {
                String fc = new String(mhl.text);
                mhl.rowOffsets[0] = 0;
                int lineOffset = 0;
                mhl.rowCount = 0;

                // Split the text into its lines, empty ones included.
                Vector vec = new Vector();
                // The text is split on newlines here and later rejoined with the newlines kept, so
                // the offsets index the same characters as the original text.
                int from = 0;
                for (int nl; (nl = fc.indexOf('\n', from)) != -1; from = nl + 1)
                    vec.addElement(fc.substring(from, nl));
                vec.addElement(fc.substring(from));
                String[] sourceLines = new String[vec.size()];
                vec.copyInto(sourceLines);

                // breaks holds the break positions of one source line; index 0 is the line start,
                // and at most 30 breaks are kept per line.
                int[] breaks = new int[31];
                int breakCount = 0;
                int prev = 0;
                for (int kk = 0; kk < sourceLines.length; kk++) {
                    prev = 0;
                    breakCount = 0;
                    breaks[breakCount] = 0;

                    // Keep the line breaks in the stored text.
                    if (kk != sourceLines.length - 1)
                        sourceLines[kk] = sourceLines[kk] + "\n";
                    // Each pass wraps one row: it skips leading spaces, finds the longest prefix
                    // that fits and then steps back to a space.
                    while (true) {
                        int len = sourceLines[kk].length();
                        // Skip leading spaces.
                        while (prev < len && sourceLines[kk].charAt(prev) == ' ')
                            prev++;
                        int lowest = prev;
                        int j = len;
                        int middle = len;
                        // Binary search for the longest part that fits into the width.
                        while (j > lowest) {
                            int spaceAdded = 0;
                            // With the smiley option on, each smiley is counted as 16 pixels plus
                            // two space widths instead of its text width, as paintLine draws it.
                            if (Flags.hasFlag(context.optionBits, 58))
                                spaceAdded = (16 + 2 * fm.charWidth(' ')) * Smiley.countSmileys(sourceLines[kk].substring(prev, middle)) - Smiley.measureSmileys(sourceLines[kk].substring(prev, middle), fm);
                            int swidth;
                            // The search stops at once only when the whole rest of the line fits;
                            // otherwise lowest and j close in on the longest end that fits.
                            if ((swidth = fm.stringWidth(sourceLines[kk].substring(prev, middle)) + spaceAdded) <= width && middle == len)
                                break;
                            else if (swidth < width)
                                lowest = middle + 1;
                            else
                                j = middle;
                            middle = (lowest + j) / 2;
                        }
                        // Break at the last space, if there is one.
                        int lastspace = sourceLines[kk].lastIndexOf(' ', middle);
                        // The row ends at the space, so the next row starts with that space, which
                        // the skip above and the trim in paintLine remove. A word longer than the
                        // row is cut at middle. For "hello world foo" with the search ending at
                        // 13, the last space is at 11, giving rows [0,11) and [11,15).
                        if (lastspace < prev)
                            prev = middle;
                        else
                            prev = lastspace;
                        breakCount++;
                        breaks[breakCount] = prev;

                        // A line is finished when its remainder fits (j still at len) or 30 breaks
                        // are used. The last break is then forced to len, so any text beyond 30
                        // breaks joins the final row.
                        if (breakCount >= breaks.length - 1 || j >= len) {
                            breaks[breakCount] = len;
                            // Rows get lineOffset added so they index the rebuilt text. Once 30
                            // rows exist, further rows are dropped, though lineOffset still
                            // advances.
                            for (int k = 1; k <= breakCount && mhl.rowCount < 30; k++)
                                mhl.rowOffsets[++mhl.rowCount] = breaks[k] + lineOffset;
                            lineOffset += breaks[breakCount];
                            break;
                        }
                    }
                }
                mhl.text = "";
                for (int kk = 0; kk < sourceLines.length; kk++)
                  mhl.text = mhl.text + sourceLines[kk];

                // Add extra spacing for lines with smileys if the font is lower than 16.
                int smileyHeightOffset = 0;
                // The height is 6 + fontHeight × (rowCount + 1), the extra row being the sender
                // row, plus 16 - fontHeight for each smiley row and 25 - fontHeight for an icon.
                // With font height 14, two rows and one smiley row this gives 6 + 42 + 2 = 50.
                if (16 > fm.getHeight()) {
                    for (int iter = 0; iter < mhl.rowCount; iter++) {
                        // Get start - end
                        int lineStart = mhl.rowOffsets[iter];
                        int lineEnd = mhl.rowOffsets[iter + 1];

                        if (Smiley.countSmileys(mhl.text.substring(lineStart, lineEnd)) > 0)
                            smileyHeightOffset += 16 - fm.getHeight();
                    }
                }
                // Make space for icon
                if (mhl.useImage && mhl.showIcon != 0 && mhl.icon != null)
                    smileyHeightOffset += 25 - fm.getHeight();
                // Calculate room for each line.
                mhl.height = 6 + fm.getHeight() * ( mhl.rowCount + 1 ) + smileyHeightOffset;
            }
            catch ( Exception e )
            {
                // On failure the stack trace is printed, and mhl keeps whatever fields were
                // already set.
                e.printStackTrace();
            }
    }

    /**
     * The key is ignored; the label depends only on whether the view has a frame.
     */
    public final String getLabel(Object key)
    {
        if (hasFrame)
            return Localizer.getString(471);
        else
            return Localizer.getString(472);
    }
    public ChatView( AppContext app, boolean hasFrame )
    {
            super( app, hasFrame );
    }
}
