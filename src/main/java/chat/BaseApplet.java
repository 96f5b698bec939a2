/*
 * Abstract applet base that keeps program-wide settings in static fields and one per-instance host
 * name, join panel and context. Subclasses must supply setUp.
 */
package chat;

import java.applet.Applet;

public abstract class BaseApplet extends Applet
{
  public String hostName = "sm4host";

  public static String appName;
  public static int windowWidth = 0;
  public static int windowHeight = 0;
  public static int logLevel = -1;
  public static BaseApplet instance = null;
  public static JoinPanel config = null;
  public static boolean debugEnabled = false;
  public static int sessionId = 0;
  public static String sessionToken = null;

  public JoinPanel joinPanel;
  public AppContext session;

  public BaseApplet()
  {
  }

  public abstract void setUp();

}
