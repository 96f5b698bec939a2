package chat;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A hashtable that maps integers to strings.
 * Strings encoded in the file are encrypted
 * via xor.
 */
public final class StringTable extends Hashtable
{
   // version line read from the table file, used to compare tables
   private String header;

   // the magic number used for xor encoding
   private static int xorKey = 10;


   /**
    * Add a mapping from index i to str.
    * Remember to use the appropriate type wrapper for ints.
    */
   public final Object put( Object i, Object str )
   {
      // Only Integer keys with String values get in, so the cast in getString holds for every
      // stored entry.
      if( i instanceof Integer && str instanceof String )
         return super.put( i, str );
      else
         throw new IllegalArgumentException();
   }

   /**
    * Gets the string with index i.
    * <p>
    * Returns null if none.
    */
   public final String getString( int i )
   {
      return ( String ) get( new Integer( i ) );
   }

   /**
    * Reads one UTF string and XORs every char with xorKey, which is its own inverse. For example,
    * 'A' (65) ^ 10 = 75, which is 'K'. End of stream yields null, and that ends the load loop.
    */
   private static String readEntry( DataInputStream in ) throws IOException
   {
      try
      {
         char[] chars;
         char[] charArray;
         String str = in.readUTF();
         chars = new char[ str.length() ];
         int len = 0;
         for( int i = 0; i < str.length(); i++ )
            chars[ len++ ] = str.charAt( i );
         charArray = new char[ len ];
         System.arraycopy( chars, 0, charArray, 0, len );
         char[] oldchars = charArray;

         char[] newchars = new char[ charArray.length ];
         for( int i = 0; i < oldchars.length; i++ )
            newchars[ i ] = ( char ) ( oldchars[ i ] ^ xorKey );
         return new String( newchars );
      }
      catch( EOFException e )
      {
         return null;
      }
   }

   /**
    * Tables compare as equal if they are both
    * <code>StringTables</code> with the
    * same version code.
    */
   public final boolean equals( Object obj )
   {
      // Only the header lines are compared. The entries are ignored.
      if( !( obj instanceof StringTable ) )
         return false;
      else
         return( ( StringTable ) obj ).header.equals( header );
   }

   /**
    * The format is an initial version line followed
    * by a sequence of shorts, each short followed by an xor-encoded UTF string.
    * <p>
    * Errors while reading the entries are printed and leave
    * a partly filled table.
    */
   public StringTable( InputStream stream ) throws IOException
   {
      DataInputStream in = new DataInputStream( stream );
      // readLine returns null when the stream is empty.
      header = in.readLine(); // version line, compared by equals
      int i = -1;
      String s;
      try
      {
         try
         {
            // readShort is signed. A stored 0xFFFF reads as -1 and ends the table early, and
            // indices above 32767 come back negative.
            i = in.readShort();
         }
         catch( NumberFormatException e )
         {
            i = -1;
         }
         catch( EOFException e )
         {
            i = -1;
         }
         s = readEntry( in );
         // The loop stops when the stream ends before an index or before its string. The entries
         // put so far stay in the table.
         while( i != -1 && s != null )
         {
            put( new Integer( i ), s );
            try
            {
               i = in.readShort();
            }
            catch( NumberFormatException e )
            {
               i = -1;
            }
            catch( EOFException e )
            {
               i = -1;
            }
            s = readEntry( in );
         }
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
      in.close();
   }

}
