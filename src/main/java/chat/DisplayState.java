/*
 * Static settings shared by the whole client. Only the platform fields are computed, from the
 * os.name property; the rest are fixed defaults that other code may read or change.
 */
package chat;

/**
 * Facts about the runtime, read once when the class is first used (Fonts reads them in its static
 * initializer, so they are in place before any font is made).
 */
public final class DisplayState
{
  /**
   * Java version packed as major, minor and point bytes, as 0x010108 for 1.1.8; every runtime
   * that runs this code has what the 1.1.8 gates ask for.
   */
  public static int version = 0x010108;
  /**
   * 1 is Windows, 2 is Mac OS, 0 anything else.
   */
  public static int platform;
  public static boolean isMac;
  public static int runtimeType = 0;
  public static boolean hasNewFonts = true;
  /**
   * Second key that acts as Enter: carriage return, sent by some platforms.
   */
  public static int confirmKey = '\r';
  public static boolean focusOnSend = true;
  /**
   * Embedded mode, in which mode 1 makes components paint while hidden; off in a normal window.
   */
  public static boolean modeEnabled = false;
  public static int mode = 0;

  static
  {
    String os = System.getProperty("os.name", "");
    isMac = os.startsWith("Mac");
    // os.name is read with an empty default, so a missing property gives platform 0; a name
    // beginning "Windows" gives 1, and one beginning "Mac" gives 2 and sets isMac.
    platform = os.startsWith("Windows") ? 1 : isMac ? 2 : 0;
  }
}
