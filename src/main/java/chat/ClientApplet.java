/*
 * Reads the page's parameters into static settings and a new AppContext, then shows a JoinPanel
 * that fills the applet.
 */
package chat;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

/**
 * The applet a page starts. Its parameters name the chat host, an optional string table, the
 * main window's size and what the join form shows at first (name, room, port).
 */
public class ClientApplet extends BaseApplet
{
  public void init()
  {
    instance = this;
    String value;
    if ((value = getParameter("host")) != null)
      hostName = value;
    if ((value = getParameter("strings")) != null)
    {
      try
      {
        // The table is fetched relative to the applet's code base; if that fails, the trace is
        // printed and startup goes on.
        new Localizer(new StringTable(new URL(getCodeBase(), value).openStream()));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    windowWidth = intParameter("windowwidth", 0);
    windowHeight = intParameter("windowheight", 0);
    session = new AppContext(this);
    session.name = getParameter("name");
    session.lastRoom = getParameter("room");
    session.lastPort = intParameter("port", -999);
    setUp();
  }

  private int intParameter(String name, int otherwise)
  {
    try
    {
      // parseInt throws NumberFormatException for a missing (null) parameter as well as for
      // non-numeric text, so "800" gives 800 and both failures give otherwise.
      return Integer.parseInt(getParameter(name));
    }
    catch (NumberFormatException e)
    {
      return otherwise;
    }
  }

  public void setUp()
  {
    joinPanel = config = new JoinPanel(session, true, true);
    setLayout(new BorderLayout());
    add("Center", joinPanel);
  }
}
