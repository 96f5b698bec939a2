/*
 * DataOutput writer that XORs each byte with a cycling key before passing it on. Every byte goes
 * through write(int), which steps keyPos before each use, mirroring XorDataInputStream so that a
 * reader with the same key and position decodes the stream. A null or empty key writes bytes
 * unchanged. Multi-byte values are written big-endian.
 */
package chat;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public final class XorDataOutputStream extends FilterOutputStream implements DataOutput {
   /**
    * Package-visible key and the index of the key byte used last, set from outside the class.
    */
   byte[] key;
   int keyPos = 0;
   private byte[] scratch = new byte[8];

   public XorDataOutputStream(OutputStream out) {
      super(out);
   }

   /**
    * Synchronized, so the step in keyPos and the write it belongs to are never split by another
    * thread.
    */
   public final synchronized void write(int n) throws IOException {
      if (this.key != null && this.key.length > 0) {
         this.keyPos = (this.keyPos + 1) % this.key.length;
         n ^= this.key[this.keyPos];
      }

      this.out.write(n);
   }

   public final void flush() throws IOException {
      this.out.flush();
   }

   public final void writeDouble(double v) throws IOException {
      this.writeLong(Double.doubleToLongBits(v));
   }

   public final void writeFloat(float v) throws IOException {
      this.writeInt(Float.floatToIntBits(v));
   }

   public final void writeByte(int v) throws IOException {
      this.write(v);
   }

   public final void writeChar(int v) throws IOException {
      this.write(v >>> 8 & 255);
      this.write(v & 255);
   }

   public final void writeInt(int v) throws IOException {
      this.write(v >>> 24);
      this.write(v >>> 16 & 255);
      this.write(v >>> 8 & 255);
      this.write(v & 255);
   }

   public final void writeShort(int v) throws IOException {
      this.write(v >>> 8 & 255);
      this.write(v & 255);
   }

   public final void writeLong(long v) throws IOException {
      // Fills the shared eight-byte scratch buffer most significant byte first, then writes it
      // through the encoding byte loop.
      this.scratch[0] = (byte)((int)(v >>> 56));
      this.scratch[1] = (byte)((int)(v >>> 48));
      this.scratch[2] = (byte)((int)(v >>> 40));
      this.scratch[3] = (byte)((int)(v >>> 32));
      this.scratch[4] = (byte)((int)(v >>> 24));
      this.scratch[5] = (byte)((int)(v >>> 16));
      this.scratch[6] = (byte)((int)(v >>> 8));
      this.scratch[7] = (byte)((int)v);
      this.write(this.scratch, 0, 8);
   }

   public final void writeBoolean(boolean v) throws IOException {
      this.write(v ? 1 : 0);
   }

   /**
    * The OR of these values is negative if off, len or their sum is negative, or if off+len runs
    * past the array. Bytes are sent one at a time so each is encoded with its own key byte.
    */
   public final synchronized void write(byte[] data, int off, int len) throws IOException {
      if ((off | len | data.length - (len + off) | off + len) < 0) {
         throw new IndexOutOfBoundsException();
      } else {
         for(int i = 0; i < len; ++i) {
            this.write(data[off + i]);
         }

      }
   }

   public final void write(byte[] data) throws IOException {
      this.write(data, 0, data.length);
   }

   /**
    * Only the low eight bits of each char are written.
    */
   public final void writeBytes(String s) throws IOException {
      int len = s.length();

      for(int i = 0; i < len; ++i) {
         this.write((byte)s.charAt(i));
      }

   }

   public final void writeChars(String s) throws IOException {
      int len = s.length();

      for(int i = 0; i < len; ++i) {
         int v = s.charAt(i);
         this.write(v >>> 8 & 255);
         this.write(v & 255);
      }

   }

   /**
    * Uses modified UTF-8: char 0 and chars 128 to 2047 take two bytes, and chars above 2047 take
    * three. Example: 0xE9 becomes 0xC3 0xA9, and 0 becomes 0xC0 0x80.
    */
   public final void writeUTF(String str) throws IOException {
      int strlen = str.length();
      int utflen = 0;
      char[] charr = new char[strlen];

      int i;
      int c;
      for(i = 0; i < strlen; ++i) {
         c = charr[i] = str.charAt(i);
         if (c >= 1 && c <= 127) {
            ++utflen;
         } else if (c > 2047) {
            utflen += 3;
         } else {
            utflen += 2;
         }
      }

      // The limit applies to the encoded bytes only, not counting the two-byte length prefix.
      if (utflen > 65535) {
         throw new UTFDataFormatException();
      } else {
         byte[] bytearr = new byte[utflen + 2];
         i = 0;
         bytearr[i++] = (byte)(utflen >>> 8);
         bytearr[i++] = (byte)utflen;

         for(int i1 = 0; i1 < strlen; ++i1) {
            c = charr[i1];
            if (c >= 1 && c <= 127) {
               bytearr[i++] = (byte)c;
            } else if (c > 2047) {
               bytearr[i++] = (byte)(224 | c >> 12 & 15);
               bytearr[i++] = (byte)(128 | c >> 6 & 63);
               bytearr[i++] = (byte)(128 | c & 63);
            } else {
               bytearr[i++] = (byte)(192 | c >> 6 & 31);
               bytearr[i++] = (byte)(128 | c & 63);
            }
         }

         // The length prefix and the body go through the same encoding loop as every other byte.
         this.write(bytearr);
      }
   }
}
