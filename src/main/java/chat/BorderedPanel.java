/*
 * Draws a panel with a drawn border and fixed insets, and lays out its children with a
 * BorderLayout. Each paint first repaints the parent underneath this panel. When a corner radius
 * is set, it then draws a rounded face in the background colour with a darker outline. Otherwise
 * it draws a square face inside two rings of the parent's colour, with a shaded bevel. The radius
 * has no setter, and only the int-radius constructors store it.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

public class BorderedPanel extends Panel
{
    /**
     * Returned by insets(), which AWT layout managers use to keep children clear of the drawn
     * border.
     */
    private Insets borderInsets;
    private int cornerRadius = 0;

    public Insets insets()
    {
        return this.borderInsets;
    }

    public void paint(Graphics g)
    {
        Color c;
        // location() is in the parent's coordinates, so shifting by it lines the parent's own
        // paint up under this panel. The shift is undone before the border is drawn.
        int x0 = location().x;
        int y0 = location().y;
        Dimension d = size();
        int w = d.width - 1;
        int h = d.height - 1;
        g.setColor(getParent().getBackground());
        g.fillRect(0, 0, d.width, d.height);
        g.translate(-x0, -y0);
        getParent().paint(g);
        g.translate(x0, y0);
        if (this.cornerRadius != 0)
        {
            c = getBackground();
            g.setColor(c);
            g.fillRoundRect(0, 0, w, h, this.cornerRadius, this.cornerRadius);
            // Redraws the bottom-right quarter arc, sweeping 90 degrees clockwise from the east
            // point and set one pixel higher than the rounded corner.
            g.drawArc(w - this.cornerRadius, h - this.cornerRadius - 1, this.cornerRadius, this.cornerRadius, 0, -90);
            g.setColor(c.darker());
            g.drawRoundRect(0, 0, w, h, this.cornerRadius, this.cornerRadius);
        }
        else
        {
            // Colour for the two outer rings, which falls back to this panel's own background when
            // there is no parent.
            Component parent = getParent();
            if (parent == null)
                c = getBackground();
            else
                c = parent.getBackground();
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
            g.setColor(c);
            g.drawRect(0, 0, w, h);
            g.drawRect(1, 1, w - 2, h - 2);
            // Draws a black inner ring, then brighter bottom and right edges and darker top and
            // left edges, with each corner cut by a short diagonal.
            g.setColor(Color.black);
            g.drawLine(2, 1, w - 2, 1);
            g.drawLine(w - 1, 2, w - 1, h - 2);
            g.drawLine(w - 2, h - 1, 2, h - 1);
            g.drawLine(1, h - 2, 1, 2);
            g.setColor(c.brighter());
            g.drawLine(2, h, w - 2, h);
            g.drawLine(w - 1, h - 1, w, h - 2);
            g.drawLine(w, h - 3, w, 2);
            g.setColor(c.darker());
            g.drawLine(w - 1, 1, w - 2, 0);
            g.drawLine(w - 3, 0, 2, 0);
            g.drawLine(1, 1, 0, 2);
            g.drawLine(0, 3, 0, h - 3);
            g.drawLine(0, h - 2, 1, h - 1);
        }
    }

    public BorderedPanel(int topInset, int leftInset, int bottomInset, int rightInset, int radius)
    {
        // (byte)0 selects the byte overload, which ignores its radius, so the real radius is
        // stored afterwards.
        this(topInset, leftInset, bottomInset, rightInset, (byte)0);
        this.cornerRadius = radius;
    }

    public BorderedPanel(int topInset, int leftInset, int bottomInset, int rightInset, byte radius)
    {
        this(topInset, leftInset, bottomInset, rightInset);
    }

    private BorderedPanel(int topInset, int leftInset, int bottomInset, int rightInset)
    {
        setLayout(new BorderLayout());
        this.borderInsets = new Insets(topInset, leftInset, bottomInset, rightInset);
    }

    public BorderedPanel()
    {
        // Gives insets of 4 on every side and square corners.
        this(4, 4, 4, 4, (byte)0);
    }

    public BorderedPanel(int radius)
    {
        this(4, 4, 4, 4, (byte)0);
        this.cornerRadius = radius;
    }
}
