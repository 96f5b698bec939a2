/*
 * Runs a daemon thread that, every 100 milliseconds, repaints each component in the shared
 * components vector and drops null entries. One pass holds the vector's lock throughout, so
 * changes made under that lock never land mid-pass.
 */
package chat;

import java.awt.Component;
import java.util.Vector;

public final class RepaintThread implements Runnable
{
    private Thread thread = new Thread(this);
    final Vector components = new Vector(10, 5);

    public final void run()
    {
        try
        {
            while (true) {
                Thread.sleep(100L);
                synchronized (this.components)
                {
                    for (int i = 0; i < this.components.size();)
                    {
                        Component c;
                        // Entries must be ImageLink, or the cast throws. A null entry is
                        // removed without advancing i, so the next element is not skipped.
                        if ((c = (ImageLink)this.components.elementAt(i)) != null)
                        {
                            c.repaint();
                            i++;
                        }
                        else
                        {
                            this.components.removeElementAt(i);
                        }
                    }
                }

            }
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * The thread starts as soon as the object is built. As a daemon it does not keep the JVM
     * alive, and an interrupt ends the loop for good.
     */
    public RepaintThread()
    {
        this.thread.setDaemon(true);
        this.thread.start();
    }
}
