/*
 * Applet host stand-in: takes the place of the browser page that would run ClientApplet. It puts
 * the applet in a Frame, answers getParameter from name=value arguments, serves the code base and
 * images from a folder (the codebase argument, by default stubs/art), prints each URL the applet
 * asks to show, and calls init() and start(). Closing its window ends the program.
 *
 * Usage: java chat.AppletHost host=localhost port=4000 [name=...] [room=...] [codebase=...]
 */
package chat;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class AppletHost implements AppletStub, AppletContext
{
  private Hashtable parameters = new Hashtable();
  private URL codeBase;
  public Applet applet;
  public Frame frame;

  public static void main(String[] args) throws MalformedURLException
  {
    start(args);
  }

  public static AppletHost start(String[] args) throws MalformedURLException
  {
    final AppletHost host = new AppletHost();
    for (int i = 0; i < args.length; ++i)
    {
      int split = args[i].indexOf('=');
      if (split > 0)
        host.parameters.put(args[i].substring(0, split).toLowerCase(), args[i].substring(split + 1));
    }
    String folder = host.getParameter("codebase");
    host.codeBase = new File(folder == null ? "stubs/art" : folder).toURI().toURL();
    host.applet = new ClientApplet();
    host.applet.setStub(host);
    host.frame = new Frame("Chat");
    host.frame.add(host.applet);
    host.frame.setSize(360, 160);
    host.frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        host.applet.stop();
        System.exit(0);
      }
    });
    host.applet.init();
    host.frame.setVisible(true);
    host.applet.start();
    return host;
  }

  public boolean isActive()
  {
    return true;
  }

  public URL getDocumentBase()
  {
    // Returns the code base; in a browser the document base is the page's own URL, which can
    // differ from it.
    return codeBase;
  }

  public URL getCodeBase()
  {
    return codeBase;
  }

  public String getParameter(String name)
  {
    return (String)parameters.get(name.toLowerCase());
  }

  public AppletContext getAppletContext()
  {
    return this;
  }

  public void appletResize(int width, int height)
  {
    applet.setSize(width, height);
  }

  public AudioClip getAudioClip(URL url)
  {
    // Gives null for every URL, where a browser's context would load the clip.
    return null;
  }

  public Image getImage(URL url)
  {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name)
  {
    return null;
  }

  public Enumeration getApplets()
  {
    Vector applets = new Vector();
    applets.addElement(applet);
    return applets.elements();
  }

  public void showDocument(URL url)
  {
    showDocument(url, "_self");
  }

  public void showDocument(URL url, String target)
  {
    // Only prints the URL and target, where a browser would open the page.
    System.out.println("showDocument " + url + " " + target);
  }

  public void showStatus(String status)
  {
  }

  public void setStream(String key, InputStream stream)
  {
  }

  public InputStream getStream(String key)
  {
    return null;
  }

  public Iterator getStreamKeys()
  {
    return new Vector().iterator();
  }
}
