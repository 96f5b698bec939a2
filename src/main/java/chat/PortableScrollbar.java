/*
 * Vertical Scrollbar whose maximum means the same thing on either kind of AWT behaviour. At class
 * load it probes whether a value equal to the maximum survives with a visible amount of 50.
 * setValues takes a maximum that includes the visible amount and, when that probe succeeds,
 * subtracts it before storing. getMaximum subtracts it on the other kind, so both report the
 * caller's maximum minus the visible amount.
 */
package chat;

import java.awt.Scrollbar;

// Vertical scrollbar that behaves the same whether or not the
// AWT implementation counts the visible amount in the maximum.
//

public final class PortableScrollbar extends Scrollbar
{

    private static final boolean valueReachesMax;

    static {
        Scrollbar test = new Scrollbar(Scrollbar.VERTICAL, 100, 50, 0, 100);
        valueReachesMax = test.getValue() == 100;
    }

    public final void setValues(int newValue,
                                int visible,
                                int minimum,
                                int maximum)
    {
        int pageInt;

        if (valueReachesMax)
            maximum -= visible;

        // The page step is one line less than the visible amount, but at least 1. Example: visible
        // 100 with a line step of 10 gives 90.
        pageInt = visible - getLineIncrement();
        if (pageInt < 1)
            pageInt = 1;

        setPageIncrement(pageInt);

        super.setValues(newValue, visible, minimum, maximum);
    } /* setValues */

    /**
     * Passes the stored maximum back unchanged, so that the visible amount is not subtracted a
     * second time.
     */
    public final void setValue(int newValue)
    {
        super.setValues(newValue, getVisible(),
                        getMinimum(), super.getMaximum());
    } /* setValue */

    public final int getMaximum()
    {
        int maximum = super.getMaximum();

        if (!valueReachesMax) {
            int visible = getVisible();
            // The result is floored at 0 when the visible amount is at least the stored maximum.
            if (maximum > visible)
                maximum -= visible;
            else
                maximum = 0;
        }

        return maximum;
    } /* getMaximum */

    public PortableScrollbar()
    {
        super(Scrollbar.VERTICAL);
    }
}
