package chat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 * The visual style: fonts, colours and images shared by the session's windows. The colours are
 * ones ColorChoice offers, so the font settings page can show and keep them.
 */
public final class Theme
{
  public static Theme defaultTheme = new Theme();

  public Color background = ColorChoice.lightGray;
  public Color foreground = Color.black;
  public Color panelBackground = ColorChoice.offWhite;
  public Color panelForeground = Color.black;
  public Color textColor = Color.black;
  public Color backgroundColor = Color.white;
  public Color linkColor = Color.blue;
  public Color headerColor = Color.white;
  public Color footerColor = Color.darkGray;
  public Color selfColor = ColorChoice.paleYellow;
  public Color mentionColor = Color.pink;
  public Color defaultColor = Color.black;

  public String fontName = "Dialog";
  public int fontStyle = Font.PLAIN;
  public int fontSize = 12;
  public int colorStyle = 0;
  public int cornerRadius = 0;
  public int borderStyle = 0;
  public Image logo;

  public final Font getFont()
  {
    return new Font(fontName, fontStyle, fontSize);
  }

  /**
   * The sender names: the line font in bold.
   */
  public final Font getBoldFont()
  {
    return new Font(fontName, fontStyle | Font.BOLD, fontSize);
  }

  /**
   * No picture behind the messages and no button images in this style.
   */
  public final Image backgroundImage()
  {
    return null;
  }

  public final boolean isTiled()
  {
    return false;
  }

  public final boolean hasImages()
  {
    return getImageBase() != null;
  }

  public final String getImageBase()
  {
    return null;
  }
}
