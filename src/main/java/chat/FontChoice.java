/*
 * Choice of font names: the toolkit's font list, except on platform 2 with new fonts below version
 * 65792, which gets four fixed AWT logical names instead.
 */
package chat;

import java.awt.Choice;

public final class FontChoice extends Choice
{
  public FontChoice()
  {
    if (DisplayState.platform != 2 || !DisplayState.hasNewFonts || DisplayState.version >= 65792)
    {
      String[] fontNames = this.getToolkit().getFontList();
      for (int i = 0; i < fontNames.length; ++i)
      {
        this.addItem(fontNames[i]);
      }
    }
    else
    {
      this.addItem("Courier");
      this.addItem("Dialog");
      this.addItem("Helvetica");
      this.addItem("TimesRoman");
    }
  }
}
