/*
 * Constructing it starts a worker thread that waits on the context's tracker for item 10, then
 * shows the panel's window if that item had no error and the window is hidden.
 */
package chat;

public final class ConnectionWaiter implements Runnable
{
  private MainPanel mainPanel;
  private AppContext client;
  private Thread thread;
  
  public final void run()
  {
    // Wait for the tracked item with ID 10 before showing the window
    
    try
    { client.tracker.waitForID(10); }
    catch (InterruptedException e) {}
    
    if (!client.tracker.isErrorID(10) && !mainPanel.window.isVisible())
      mainPanel.window.setVisible(true);
  }
  
  public ConnectionWaiter(MainPanel panel, AppContext client)
  {
    mainPanel = panel;
    this.client = client;
    
    thread = new Thread(this, "Worker");
    // Both fields run reads are set before the thread starts.
    thread.start();
  }
}
