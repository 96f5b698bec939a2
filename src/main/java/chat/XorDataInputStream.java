/*
 * DataInput reader that XORs every byte from the wrapped stream with a cycling key, and reads
 * bytes unchanged when the key is null or empty. keyPos is advanced before each use, the same
 * pre-increment that XorDataOutputStream uses. Both ends stay in step only if they start with the
 * same key and position and consume bytes one for one. Every read path, skipBytes and readLine's
 * pushback keep keyPos matched to the number of bytes taken from the stream.
 */
package chat;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UTFDataFormatException;

public final class XorDataInputStream extends FilterInputStream implements DataInput {
   /**
    * Package-visible key and position, set from outside the class. keyPos holds the index of the
    * key byte used last, not the one used next.
    */
   byte[] key;
   int keyPos = 0;
   private byte[] scratch = new byte[8];
   private char[] lineBuffer;

   public XorDataInputStream(InputStream in) {
      super(in);
   }

   public final int read() throws IOException {
      int n = this.in.read();
      if (n >= 0 && this.key != null && this.key.length > 0) {
         n ^= this.key[this.nextKeyIndex()];
      }

      return n;
   }

   /**
    * Moves to the next key byte and wraps around. Example: with key length 4 and keyPos 3, this
    * returns 0.
    */
   private int nextKeyIndex() {
      this.keyPos = (this.keyPos + 1) % this.key.length;
      return this.keyPos;
   }

   /**
    * read leaves -1 undecoded, so a negative result still signals the end of the stream.
    */
   public final byte readByte() throws IOException {
      int n;
      if ((n = this.read()) < 0) {
         throw new EOFException();
      } else {
         return (byte)n;
      }
   }

   public final char readChar() throws IOException {
      int c1 = this.read();
      int c2 = this.read();
      // OR-ing the bytes is negative if either byte was -1 at end of stream.
      if ((c1 | c2) < 0) {
         throw new EOFException();
      } else {
         return (char)((c1 << 8) + c2);
      }
   }

   public final double readDouble() throws IOException {
      return Double.longBitsToDouble(this.readLong());
   }

   public final float readFloat() throws IOException {
      return Float.intBitsToFloat(this.readInt());
   }

   public final int readInt() throws IOException {
      int c1 = this.read();
      int c2 = this.read();
      int c3 = this.read();
      int c4 = this.read();
      if ((c1 | c2 | c3 | c4) < 0) {
         throw new EOFException();
      } else {
         // Big-endian, with the first byte read becoming the most significant.
         return (c1 << 24) + (c2 << 16) + (c3 << 8) + c4;
      }
   }

   public final int readUnsignedByte() throws IOException {
      int c;
      if ((c = this.read()) < 0) {
         throw new EOFException();
      } else {
         return c;
      }
   }

   public final int readUnsignedShort() throws IOException {
      int c1 = this.read();
      int c2 = this.read();
      if ((c1 | c2) < 0) {
         throw new EOFException();
      } else {
         return (c1 << 8) + c2;
      }
   }

   /**
    * readFully has already decoded the eight bytes. Only the first byte keeps its sign, which
    * supplies the top bits, and the others are masked to 0-255.
    */
   public final long readLong() throws IOException {
      this.readFully(this.scratch, 0, 8);
      return ((long)this.scratch[0] << 56) + ((long)(this.scratch[1] & 255) << 48) + ((long)(this.scratch[2] & 255) << 40) + ((long)(this.scratch[3] & 255) << 32) + ((long)(this.scratch[4] & 255) << 24) + ((this.scratch[5] & 255) << 16) + ((this.scratch[6] & 255) << 8) + (this.scratch[7] & 255);
   }

   public final short readShort() throws IOException {
      int c1 = this.read();
      int c2 = this.read();
      if ((c1 | c2) < 0) {
         throw new EOFException();
      } else {
         return (short)((c1 << 8) + c2);
      }
   }

   public final boolean readBoolean() throws IOException {
      int c;
      if ((c = this.read()) < 0) {
         throw new EOFException();
      } else {
         return c != 0;
      }
   }

   /**
    * Skipped bytes still use up key positions, so keyPos moves by the count actually skipped.
    * Example: key length 4, keyPos 1, six bytes skipped gives keyPos 3.
    */
   public final int skipBytes(int n) throws IOException {
      int total = 0;

      int cur;
      for(; total < n && (cur = (int)this.in.skip(n - total)) > 0; total += cur) {
      }

      if (this.key != null && this.key.length > 0) {
         this.keyPos = (this.keyPos + total) % this.key.length;
      }

      return total;
   }

   public final int read(byte[] b) throws IOException {
      return this.read(b, 0, b.length);
   }

   public final void readFully(byte[] b) throws IOException {
      this.readFully(b, 0, b.length);
   }

   /**
    * Only the n bytes actually returned are decoded, so keyPos moves by n and not by len.
    */
   public final int read(byte[] b, int off, int len) throws IOException {
      int n = this.in.read(b, off, len);
      if (n >= 0 && this.key != null && this.key.length > 0) {
         for(int i = off; i < off + n; ++i) {
            b[i] = (byte)(b[i] ^ this.key[this.nextKeyIndex()]);
         }
      }

      return n;
   }

   /**
    * The raw bytes are all read first and decoded only after len bytes have arrived. An EOF midway
    * leaves keyPos unchanged and leaves undecoded bytes in b.
    */
   public final void readFully(byte[] b, int off, int len) throws IOException {
      if (len < 0) {
         throw new IndexOutOfBoundsException();
      } else {
         int n = 0;

         while(n < len) {
            int count;
            if ((count = this.in.read(b, off + n, len - n)) < 0) {
               throw new EOFException();
            }

            n += count;
         }

         if (this.key != null && this.key.length > 0) {
            for(int i = off; i < off + len; ++i) {
               b[i] = (byte)(b[i] ^ this.key[this.nextKeyIndex()]);
            }
         }

      }
   }

   /**
    * Reads one decoded byte at a time, widening each to a char with no charset decoding. A line
    * ends at LF, CR, CR LF or end of stream.
    */
   public final String readLine() throws IOException {
      char[] buf = this.lineBuffer;
      if (buf == null) {
         buf = this.lineBuffer = new char[128];
      }

      int room = buf.length;
      int offset = 0;

      int c;
      while(true) {
         switch(c = this.read()) {
         case -1:
         case 10:
            break;
         case 13:
            // A CR followed by some other byte has to give that byte back. It is re-encoded with
            // the key byte just used and keyPos is stepped back one, so that the next read decodes
            // it with the same key byte again.
            int c2 = this.read();
            if (c2 != 10 && c2 != -1) {
               if (!(this.in instanceof PushbackInputStream)) {
                  // From here on, every read goes through this pushback wrapper.
                  this.in = new PushbackInputStream(this.in);
               }

               if (this.key != null && this.key.length > 0) {
                  c2 ^= this.key[this.keyPos];
                  this.keyPos = (this.keyPos + this.key.length - 1) % this.key.length;
               }

               ((PushbackInputStream)this.in).unread(c2);
            }
            break;
         default:
            // room counts the free slots left. Example: the 129th char of a line grows the buffer
            // to 256, leaving room 127 after this char.
            if (--room < 0) {
               buf = new char[offset + 128];
               room = buf.length - offset - 1;
               System.arraycopy(this.lineBuffer, 0, buf, 0, offset);
               this.lineBuffer = buf;
            }

            buf[offset++] = (char)c;
            continue;
         }

         // null only at end of stream with nothing read. An empty line gives an empty string.
         if (c == -1 && offset == 0) {
            return null;
         }

         return String.copyValueOf(buf, 0, offset);
      }
   }

   /**
    * Reads a two-byte length, then that many bytes of modified UTF-8 in one, two or three byte
    * forms. Example: 0xC3 0xA9 decodes as (3<<6)|0x29 = 0xE9.
    */
   public final String readUTF() throws IOException {
      int utflen = this.readUnsignedShort();
      StringBuffer str = new StringBuffer(utflen);
      byte[] bytearr = new byte[utflen];
      int count = 0;
      this.readFully(bytearr, 0, utflen);

      while(true) {
         while(count < utflen) {
            int c;
            // The high nibble of the lead byte gives the form. Nibbles 8 to 11 are continuation
            // bytes and 15 is not used, so both are rejected.
            switch((c = bytearr[count] & 255) >> 4) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               ++count;
               str.append((char)c);
               break;
            case 12:
            case 13: {
               count += 2;
               // Checks that the full sequence lies within utflen before its continuation bytes
               // are read.
               if (count > utflen) {
                  throw new UTFDataFormatException();
               }

               byte char2;
               if (((char2 = bytearr[count - 1]) & 192) != 128) {
                  throw new UTFDataFormatException();
               }

               str.append((char)((c & 31) << 6 | char2 & 63));
               break;
            }
            case 14: {
               count += 3;
               if (count > utflen) {
                  throw new UTFDataFormatException();
               }

               byte char2;
               byte char3;
               if (((char2 = bytearr[count - 2]) & 192) != 128 || ((char3 = bytearr[count - 1]) & 192) != 128) {
                  throw new UTFDataFormatException();
               }

               str.append((char)((c & 15) << 12 | (char2 & 63) << 6 | (char3 & 63) << 0));
               break;
            }
            default:
               throw new UTFDataFormatException();
            }
         }

         return new String(str);
      }
   }
}
