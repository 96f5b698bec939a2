/*
 * Reads messages from the connection on its own thread and hands each one to
 * connection.handleMessage until the connection closes. Any failure ends the loop. If the
 * connection was not already closed, it then sends a localized notice and disconnects.
 */
package chat;

import java.io.EOFException;

public final class ChatReader extends Thread
{
    private AppContext connection = null;
    private boolean retried = false;

    public final void run()
    {
        Flags f = null;
        try {
            while (!connection.closed) {
                try {
                    // Each pass reads one message from connection.input. f stays set only while
                    // that message is handled, so after a failure a null f means the read failed
                    // and a non-null f means handling failed.
                    f = new Flags(connection.input);
                    connection.handleMessage(f);
                    f = null;
                } catch (EOFException eofexception) {
                    // The first end-of-stream waits 500 ms and reads again; retried is never
                    // reset, so a second one ends the loop through the thrown exception.
                    if (!retried) {
                        try {
                            Thread.sleep(500L);
                            retried = true;
                            continue;
                        } catch (InterruptedException interruptedexception) {
                            // An interrupted wait does not set retried, so the next end-of-stream
                            // gets another wait.
                            continue;
                        }
                    }
                    throw new Exception();
                }
            }
        } catch (Exception exception) {
            // A connection already marked closed is left as it is, with no notice and no second
            // disconnect.
            if (!connection.closed) {
                Flags notice = new Flags(66561, 1);
                String text;
                // With no message in hand, string 474 names only the host; with one, string 475
                // also gives its type in hexadecimal.
                if (f == null) {
                    text = Localizer.format(Localizer.getString(474),
                            new String[]{ connection.applet.hostName });
                } else {
                    text = Localizer.format(Localizer.getString(475),
                            new String[]{ connection.applet.hostName, Integer.toHexString(f.type) });
                }
                notice.put(0, 0, text);
                notice.put(0, 1, exception.toString());
                // The notice goes through the same handler as normal messages, and only then is
                // the connection dropped.
                connection.handleMessage(notice);
                connection.disconnect();
            }
        }
    }

    public ChatReader(AppContext connection) {
        super("ChatReader");
        this.connection = connection;
    }
}
