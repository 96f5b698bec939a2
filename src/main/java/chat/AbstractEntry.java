/*
 * Builds and runs a private-chat window: a message view on top, an optional formatting row (bold,
 * italic, colour) when option 14 is granted, then the input area with style and emoticon buttons,
 * the send and profile buttons, and a status line. All keys and button actions arrive in
 * handleEvent, which turns them into calls on AppContext. Typed text goes out through sendMessage
 * with this window's chatId, and the profile button sends a packet addressed to that same id. The
 * constructor needs the partner to be in context.chatPartners already. dispose removes the window
 * from context.windows, and AppContext.shutDown depends on that to empty the list.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.net.URL;

/**
 * Window for one chat, identified by chatId. It reads its user from context.chatPartners by that ID
 * and drops its entry from context.windows on dispose.
 */
public class AbstractEntry extends TooltipPanel implements Labeler
{
  /**
   * Passed to the style and emoticon dialogs and to the colour palette. getLabel matches it to
   * give its label.
   */
  protected TextArea inputArea;
  /**
   * Either a ToggleButton or an ImageButton, depending on what createButton could build. Key and
   * action handling check which one it is before casting.
   */
  private Canvas sendButton;
  private Canvas profileButton;
  private ToggleButton styleButton;
  private ToggleButton emoticonButton;
  AppContext context;
  MessageView messageView;
  /**
   * Key of this window in context.windows and of its partner in context.chatPartners. It is also
   * the target of sent lines and profile requests.
   */
  private int chatId;
  /**
   * The chat partner, looked up once in the constructor. Its name fills the title and the profile
   * button's hint.
   */
  private ChatMessage user;
  /**
   * Null unless option 14 was set when the window was built. Its rgb is sent as the colour of each
   * message.
   */
  ColorPalettePanel colorPalette;
  /**
   * Both style toggles stay null without option 14. fontStyle reads their enabled flags.
   */
  private TogglePanel boldToggle;
  private TogglePanel italicToggle;
  
  /**
   * Uses an image button only if the theme has images, base is set, and both the up and down
   * images load. Otherwise it falls back to a 70 by 20 toggle button, with or without a label.
   */
  private final Canvas createButton(String base, String id, String label, String hint)
  {
    Canvas button = null;
    
    if (context.theme.hasImages() && base != null)
    {
      // File names join base, id and a suffix, e.g. id "send_small_2" gives base +
      // "send_small_2_button_up.gif". Both loads wait, so a missing image comes back as null and
      // the code falls back to a text button.
      Image up = context.loadImage(base + id + "_button_up.gif", true, 0);
      Image down = context.loadImage(base + id + "_button_dn.gif", true, 0);
      
      if (up != null && down != null)
      {
        button = ImageButton.create(up, down, null);
        ((ImageButton)button).tooltip = hint;
      }
    }
    
    if (button == null)
    {
      if (label == null)
        button = new ToggleButton(70, 20);
      else
        button = new ToggleButton(label, 70, 20);
        
      ((ToggleButton)button).setLabels(hint, null);
    }
    
    return button;
  }
  
  /**
   * Answers the Labeler lookup. Only the input area has a label (localized string 438), and any
   * other object gets null.
   */
  public String getLabel(Object object)
  {
    if (object == inputArea)
      return Localizer.getString(438);
    
    return null;
  }
  
  /**
   * Appends a received line to the message view. AppContext.addMessage calls this after it has
   * opened or raised the window.
   */
  public final void addMessage(MessageHighlighter line)
  {
    messageView.addLine(line);
  }
  
  public boolean handleEvent(Event event)
  {
    switch (event.id)
    {
      case Event.KEY_PRESS:
      {
        // Escape inserts a line break, because Enter and the configured send key submit the
        // message.
        if (event.key == Event.ESCAPE)
        {
          inputArea.appendText("\n");
          
        } else if ((event.key == Event.ENTER || event.key == DisplayState.confirmKey))
        {
          // The send key clicks whichever kind of send button was created, so sending goes through
          // the button. Returning true marks the key as handled.
          if (sendButton instanceof ToggleButton)
            ((ToggleButton)sendButton).click();
          else
            ((ImageButton)sendButton).click();
            
          return true;
        }
        
        break;
      }
      
      case Event.ACTION_EVENT:
      {
        if (event.target == sendButton)
        {
          // The input is cleared even when only whitespace was typed. Nothing is sent for empty
          // text.
          String message = inputArea.getText().trim();
          
          inputArea.setText("");
          
          if (message.length() > 0)
          {
            // Colour and style are sent only when option 14 created the formatting controls.
            // Otherwise both are sent as 0.
            if (context.hasOption(14))
              context.sendMessage(message, chatId, -1, colorPalette.rgb, fontStyle());
            else
              context.sendMessage(message, chatId, -1, 0, 0);
              
            // The view scrolls to the end only after a real send, not for empty input.
            messageView.scrollToEnd();
          }
          
          // Focus goes back to the input only when the display setting asks for it. The event
          // counts as handled either way.
          if (DisplayState.focusOnSend)
            inputArea.requestFocus();
            
          return true;
        }
        
        if (event.target == styleButton)
        {
          // The dialog gets no parent frame, and it gets the input area to work on.
          BaseDialog d = new StyleSelectDialog(null, context, inputArea); 
          d.centerOnScreen();
          d.setVisible(true);
          
          return true;
        }
        
        if (event.target == emoticonButton)
        {
          BaseDialog d = new EmoticonDialog(null, context, inputArea); 
          d.centerOnScreen();
          d.setVisible(true);
          
          return true;
        }
        
        if (event.target == boldToggle)
        {
          // Each click flips the toggle. The input font is then rebuilt from the current state of
          // both toggles.
          if (boldToggle.enabled)
            boldToggle.deactivate();
          else
            boldToggle.activate();
            
          // fontStyle() - 1 maps 1..4 onto the AWT styles 0..3 (plain, bold, italic, bold italic),
          // and anything outside that range falls back to plain. E.g. neither toggle enabled gives
          // 4, so style 3, bold italic.
          inputArea.setFont(new Font(context.theme.fontName, ((fontStyle() - 1) & ~3) == 0 ? fontStyle() - 1 : 0, context.theme.fontSize));
          
          return true;
        }
        
        if (event.target == italicToggle)
        {
          if (italicToggle.enabled)
            italicToggle.deactivate();
          else
            italicToggle.activate();
            
          // Same rebuild as for bold. E.g. with bold enabled and italic not, fontStyle gives 1 + 2
          // = 3, so the AWT style is 2, italic.
          inputArea.setFont(new Font(context.theme.fontName, ((fontStyle() - 1) & ~3) == 0 ? fontStyle() - 1 : 0, context.theme.fontSize));
          
          return true;
        }
        
        if (event.target == profileButton)
        {
          // The packet carries the context's id and is addressed to this chat's ID.
          Flags p = new Flags(67074, 1);
          p.put(0, 0, context.id);
          p.target = chatId;
          
          // Goes through the synchronized AppContext.send, so it cannot interleave with other
          // outgoing messages.
          context.send(p);
          
          return true;
        }
        
        // A URL in the event argument, from whichever component, opens in a new browser window.
        if (event.arg instanceof URL)
        {
          context.openUrl((URL)event.arg, "_blank");
          
          return true;
        }
        
        break;
      }
    }
    
    // Unhandled actions, and keys other than Escape, Enter and the send key, go to the superclass.
    return super.handleEvent(event);
  }
  
  /**
   * Returns 1, plus 1 when the bold toggle is not enabled, plus 2 when the italic one is not,
   * giving 1..4. This needs the toggles, which exist only when option 14 is set.
   */
  private int fontStyle()
  {
    int style = 1;
    
    if (!boldToggle.enabled)
      ++style;
    
    if (!italicToggle.enabled)
      style += 2;
    
    return style;
  }
  
  /**
   * After the frame is disposed, its entry leaves context.windows, so lookups by chatId no longer
   * find this window.
   */
  public void dispose()
  {
    super.dispose();
    
    // AppContext.shutDown keeps disposing windows until the list is empty, so it relies on this
    // removal.
    context.windows.removeKey(chatId);
  }
  
  /**
   * The window and topPanel share one GridBagLayout, and bottomPanel and buttonPanel share a
   * second one. A GridBagLayout keeps constraints per component, so sharing works only if
   * setConstraints is called before each add.
   */
  public AbstractEntry(AppContext ctx, int ID, MessageView view)
  {
    setBackground(ctx.theme.backgroundColor);
    context = ctx;
    chatId = ID;
    // The chat ID must map to a ChatMessage; otherwise the cast fails.
    user = (ChatMessage)ctx.chatPartners.getByKey(ID);
    
    // The title is localized string 439 with the partner's name filled in.
    setTitle(Localizer.format(Localizer.getString(439), new String[] { user.name }));
    
    GridBagLayout grid = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    BorderedPanel topPanel = new BorderedPanel();
    
    setLayout(grid);
    topPanel.setLayout(grid);
    
    // The three-argument TextArea constructor with SCROLLBARS_NONE is missing on older AWT
    // runtimes. The fallback uses the default scrollbars.
    try
    {
      inputArea = new TextArea("", 2, 10, TextArea.SCROLLBARS_NONE);
    }
    catch (Throwable t)
    {
      inputArea = new TextArea(2, 10);
    }
    
    messageView = view;
    
    styleButton = new ToggleButton(25, 25);
    styleButton.setIcon(AppContext.styleIcon);
    
    emoticonButton = new ToggleButton(25, 25);
    emoticonButton.setIcon(AppContext.emoticonIcon);
    
    // The message view takes the theme font. The input area further down gets the fixed dialog
    // font instead.
    messageView.setFont(context.theme.getFont());
    
    // The same constraints object c is reused for every component in this grid. Each block must
    // reset every field it relies on, because values carry over from the block before.
    c.gridwidth = c.REMAINDER;
    c.insets = new Insets(2, 3, 1, 3);
    c.fill = c.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    
    // The wrapped message view ends its row and takes all spare space, since both weights are 1.
    BoardView mv = new BoardView(messageView);
    
    grid.setConstraints(mv, c);
    topPanel.add(mv);
    
    inputArea.setFont(Fonts.dialogPlain);
    
    // Formatting controls exist only with option 14. Otherwise boldToggle, italicToggle and
    // colorPalette stay null.
    if (context.hasOption(14))
    {
      Panel formatPanel = new Panel();
      formatPanel.setLayout(grid);
      
      // Inside the format row, the toggles and the palette sit side by side at their natural size
      // with 6-pixel gaps.
      c.gridwidth = 1;
      c.insets = new Insets(0, 6, 0, 6);
      c.fill = c.NONE;
      c.weightx = 0.0;
      c.weighty = 0.0;
      
      boldToggle = new TogglePanel(20);
      boldToggle.setImage(AppContext.boldIcon);
      
      italicToggle = new TogglePanel(20);
      italicToggle.setImage(AppContext.italicIcon);
      
      boldToggle.setBackground(context.theme.panelBackground);
      italicToggle.setBackground(context.theme.panelBackground);
      
      // Builds 41 shades around the panel colour, with index 20 as the colour itself. Lower
      // indices step down toward two thirds of each channel; higher indices step two thirds of the
      // way toward white. Integer division can make a step 0. E.g. a channel of 192 steps up by
      // ((255 - 192) / 3 * 2) / 20 = 2, so shade 36 has 192 + 16 * 2 = 224.
      Color bg = context.theme.panelBackground;
      int rgb = bg.getRGB();
      int steps = 20;
      int[] shades = new int[steps*2 + 1];
      int r1 = (rgb >> 16) & 0xFF;
      int g1 = (rgb >> 8) & 0xFF;
      int b1 = rgb & 0xFF;
      
      int r1n = r1 / 3 / steps;
      int g1n = g1 / 3 / steps;
      int b1n = b1 / 3 / steps;
      
      int r2n = ((255 - r1)/3*2) / steps;
      int g2n = ((255 - g1)/3*2) / steps;
      int b2n = ((255 - b1)/3*2) / steps;
      
      for (int i = 0; i < steps + 1; ++i)
        shades[(steps) - i] = (ColorMath.clamp(r1 - r1n * i) << 16) + (ColorMath.clamp(g1 - g1n * i) << 8) + ColorMath.clamp(b1 - b1n * i);
      
      for (int i = 0; i < (steps) + 1; ++i)
        shades[i + steps] = (ColorMath.clamp(r1 + r2n * i) << 16) + (ColorMath.clamp(g1 + g2n * i) << 8) + ColorMath.clamp(b1 + b2n * i);
      
      // Index 36 is 16 steps toward white. It is used as the base colour of both toggles.
      int newBG = shades[(steps) + 16];
      
      boldToggle.setBaseColor(newBG);
      italicToggle.setBaseColor(newBG);
      
      italicToggle.setFont(new Font(Fonts.sansPlain.getFamily(), Font.BOLD + Font.ITALIC, Fonts.dialogPlain.getSize()));
      
      colorPalette = new ColorPalettePanel(context, inputArea);
      colorPalette.loadColors(1);
      // Colour choice is enabled only with option 4.
      colorPalette.anyColor = context.hasOption(4);
      colorPalette.applyColor(ctx.theme.defaultColor);
      colorPalette.resize(20, 20);
      
      grid.setConstraints(boldToggle, c);
      formatPanel.add(boldToggle);
      
      grid.setConstraints(italicToggle, c);
      formatPanel.add(italicToggle);
      
      grid.setConstraints(colorPalette, c);
      formatPanel.add(colorPalette);
      
      // The format row ends its grid row and stretches only sideways, because weighty is still 0
      // from the block above.
      c.gridwidth = c.REMAINDER;
      c.insets = new Insets(0, 1, 1, 1);
      c.fill = c.HORIZONTAL;
      c.weightx = 1.0;
      
      grid.setConstraints(formatPanel, c);
      topPanel.add(formatPanel);
    }
    
    // A second layout, with its own constraints object d, builds the input row. The input area
    // stretches, and a column holding the style and emoticon buttons sits at its right.
    GridBagLayout bottomGrid = new GridBagLayout();
    GridBagConstraints d = new GridBagConstraints();
    
    Panel buttonPanel = new Panel();
    Panel bottomPanel = new Panel();
    
    buttonPanel.setLayout(bottomGrid);
    bottomPanel.setLayout(bottomGrid);
    
    d.fill = d.NONE;
    // A REMAINDER width puts the style and emoticon buttons one above the other, anchored to the
    // left.
    d.gridwidth = d.REMAINDER;
    d.insets = new Insets(0, 1, 1, 1);
    d.anchor = d.WEST;
    
    bottomGrid.setConstraints(styleButton, d);
    buttonPanel.add(styleButton);
    
    d.fill = d.NONE;
    d.gridwidth = d.REMAINDER;
    d.insets = new Insets(0, 1, 0, 1);
    d.anchor = d.WEST;
    
    bottomGrid.setConstraints(emoticonButton, d);
    buttonPanel.add(emoticonButton);
    
    d.fill = d.HORIZONTAL;
    d.gridheight = d.REMAINDER;
    d.gridwidth = d.RELATIVE;
    d.weightx = 1.0;
    d.weighty = 1.0;
    
    BoardView iv = new BoardView(inputArea);
    
    bottomGrid.setConstraints(iv, d);
    bottomPanel.add(iv);
    
    d.fill = d.NONE;
    d.gridheight = d.REMAINDER;
    d.gridwidth = d.REMAINDER;
    d.weightx = 0.0;
    d.weighty = 0.0;
    
    bottomGrid.setConstraints(buttonPanel, d);
    
    bottomPanel.add(buttonPanel);
    
    // The bottom panel takes one column and the rest of the height, which leaves the send and
    // profile buttons to its right. fill is not reset here, so it stays BOTH without option 14 and
    // HORIZONTAL once the format row was built.
    c.insets = new Insets(1, 3, 2, 3);
    c.gridheight = c.REMAINDER;
    c.gridwidth = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    
    grid.setConstraints(bottomPanel, c);
    topPanel.add(bottomPanel);
    
    topPanel.setBackground(ctx.theme.panelBackground);
    topPanel.setForeground(ctx.theme.textColor);
    
    // The partner gets flag 21 when option 20 is granted, unless display mode 1 is active.
    if ((!DisplayState.modeEnabled || DisplayState.mode != 1) && context.hasOption(20))
      user.setFlag(21, true);
    
    // base may be null, and createButton then builds text buttons.
    String base = context.theme.getImageBase();
    String row = "_2";
    profileButton =
      createButton(base, "profile_request" + row, Localizer.getString(413),
              Localizer.format(Localizer.getString(440), new String[] { user.name }));
    
    sendButton = createButton(base, "send_small" + row, Localizer.getString(13), Localizer.getString(441));
    
    // Text buttons are sized from sansBold widths: the send button to the wider of both labels,
    // the profile button to its own label.
    FontMetrics fm = profileButton.getFontMetrics(Fonts.sansBold);
    int maxWidth = fm.stringWidth(Localizer.getString(13));
    int profileWidth = fm.stringWidth(Localizer.getString(413));
    
    // E.g. a send label 30 pixels wide and a profile label 45 wide make the send button 45 and the
    // profile button 45. With 50 and 45 they are 50 and 45.
    if (profileWidth > maxWidth)
      maxWidth = profileWidth;
      
    // Image buttons get no padding and take no extra width. Text buttons get padding and a weight
    // of 0.2.
    c.insets = ((profileButton instanceof ImageButton) || (sendButton instanceof ImageButton)) ? new Insets(0, 0, 0, 0) : new Insets(2, 3, 2, 3);
    c.weightx = sendButton instanceof ImageButton ? 0 : 0.2;
    c.fill = c.HORIZONTAL;
    // REMAINDER - 1 equals RELATIVE, so the send button is next to last in its column. The profile
    // button, with gridheight 0 (REMAINDER), ends the column.
    c.gridheight = c.REMAINDER - 1;
    c.gridwidth = c.REMAINDER;
    
    // A text send button is wrapped in a ButtonPanel, while an image button is added directly.
    if (sendButton instanceof ToggleButton)
    {
      ButtonPanel sendPanel = new ButtonPanel(sendButton);
      grid.setConstraints(sendPanel, c);
      topPanel.add(sendPanel);
    }
    else
    {
      grid.setConstraints(sendButton, c);
      topPanel.add(sendButton);
    }
    
    c.gridheight = c.REMAINDER;
    c.weightx = profileButton instanceof ImageButton ? 0 : 0.2;
    c.gridwidth = c.REMAINDER;
    
    grid.setConstraints(profileButton, c);
    
    // Only text buttons are resized, to their label width and 20 pixels high.
    if (profileButton instanceof ToggleButton)
      profileButton.resize(profileWidth, 20);
    topPanel.add(profileButton);
    
    if (sendButton instanceof ToggleButton)
      sendButton.resize(maxWidth, 20);
    
    // topPanel is next to last in height, which leaves the bottom row for the status bar. It fills
    // all other space.
    c.insets = new Insets(2, 3, 2, 3);
    c.gridwidth = c.REMAINDER;
    c.gridheight = c.RELATIVE;
    c.fill = c.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    
    grid.setConstraints(topPanel, c);
    add(topPanel);
    
    // The status line under the panel shows the label of the control under the pointer.
    statusBar = new WrappingLabel();
    statusBar.autoSize = false;
    // The status bar is one sansBold line plus its descent high. Its width of 50 is widened by the
    // horizontal fill.
    statusBar.resize(50, fm.getHeight() + fm.getDescent());
    c.gridheight = c.REMAINDER;
    c.fill = c.HORIZONTAL;
    c.weighty = 0.0;
    grid.setConstraints(statusBar, c);
    add(statusBar);
    // statusBar and contentPanel are not declared here, so they are inherited fields.
    contentPanel = topPanel;
  }
}
