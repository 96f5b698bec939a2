/*
 * Stores a string as 16-bit products of neighbouring characters' low bytes, plus one byte for the
 * last character, and rebuilds it by dividing backwards. Text comes from a String or from a
 * length-prefixed DataInput record; null data means empty.
 */
package chat;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;

public final class PackedText {

  public byte[] data;

  /**
   * Both constructors store null for empty input, so "" and null both count as empty.
   */
  public final boolean isEmpty() {

    if (data == null) {
      return true;
    }
    return false;
  }

  public final String toString() {

    char[] chars;
    int    i;
    int    q;
    int    r;
    int    a;
    short  b;

    if (data == null) {
      return "";
    }

    // Works from the end: the final byte plus 48 gives the last char, and each earlier char is its
    // stored product divided by the char after it. "AB" is stored as 16, 194, 18: 18+48 gives 'B'
    // (66), and (16<<8)+194 = 4290, 4290/66 = 65, which is 'A'.
    chars = new char[(data.length + 1) / 2];
    q = data[data.length - 1] + 48;

    i = chars.length - 1;
    while (i > 0) {

      a = data[(i << 1) - 1];
      b = data[(i << 1) - 2];

      // Bytes are signed, so adding 256 restores 0..255.
      if (a < 0) {
        a += 256;
      }
      if (b < 0) {
        b += 256;
      }

      chars[i] = (char)q;
      r = a + (b << 8);
      q = r / q;
      i --;
    }
    chars[i] = (char)q;
    return new String(chars);
  }

  public final boolean equals(Object other) {

    int       i;
    byte      a[];

    if (other instanceof String) {
      return other.toString().equals(this.toString());
    } else if (other instanceof PackedText) {
      a = ((PackedText)other).data;
      if (data == a) {
        return true;
      }
      if (data == null || a == null) {
        return false;
      }
      if (a.length != data.length) {
        return false;
      }
      for (i = 0; i < a.length; i ++) {
        if (a[i] != data[i]) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  public PackedText(DataInput in) throws IOException {

    int l;
    if ((l = in.readInt()) != 0) {
      if (l < 0) {
        throw new IOException("Invalid text length: " + l);
      }
      data = readBytes(in, l);
    } else {
      data = null;
    }
  }

  public PackedText(String data) {

    int    i;
    int    c;

    int l;
    l = data != null ? data.length() : 0;
    if (l == 0) {
      this.data = null;
      return;
    }

    // Two bytes per adjacent pair, plus one for the last char, which is kept as (char-48) mod 75.
    this.data = new byte[(l << 1) - 1];
    c = 0;

    for (i = 0; i < l - 1; i ++) {
      c = (data.charAt(i) & 255) * (data.charAt(i + 1) & 255);
      this.data[(i << 1) + 1] = (byte)c;
      this.data[(i << 1)] = (byte)(c >> 8);
    }

    this.data[(l << 1) - 2] = (byte)((data.charAt(l - 1) - 48) % 75);
  }

  /**
   * Reads in chunks of at most 8192 bytes, so memory grows only as bytes arrive rather than with
   * the declared length. readFully throws EOFException if the stream ends early.
   */
  private static byte[] readBytes(DataInput in, int length) throws IOException {
    byte[] chunk = new byte[Math.min(length, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
    int remaining = length;
    while (remaining > 0) {
      int n = Math.min(remaining, chunk.length);
      in.readFully(chunk, 0, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  public PackedText() {}
}
