/*
 * Colour helpers: one clamps a channel to a byte, the other packs HSB values into an opaque RGB
 * int through AWT.
 */
package chat;

import java.awt.Color;

public final class ColorMath
{
  /**
   * Limits a colour channel to 0..255.
   */
  public static int clamp(int value)
  {
    return value < 0 ? 0 : value > 255 ? 255 : value;
  }

  public static int hsbToRgb(float hue, float saturation, float brightness)
  {
    return Color.HSBtoRGB(hue, saturation, brightness);
  }
}
