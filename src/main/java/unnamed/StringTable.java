package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StringTable
{
  private int      count;
  private String[] strings;
  private int[]    keys;

  
  protected StringTable()
  {
  }


  // Read an ID string pair table from given input stream
  private static StringTable readTable( DataInputStream is )
  {
    final StringTable table = new StringTable();

    try
    {
      table.count = is.readUnsignedShort();

      table.strings = new String[table.count];
      table.keys = new int[table.count];

      for ( int i = 0; i < table.count; ++i )
      {
        table.keys[i] = is.readUnsignedShort();
        table.strings[i] = is.readUTF();
      }
    }
    catch ( Throwable err )
    {
      table.strings = null;
      table.keys = null;

      return null;
    }

    return table;
  }


  // Load an ID/string/ID/string/... map from the given resource chunk
  public static final StringTable load( final ResourceImages res, final int chunkID )
  {
    // Get the content of the chunk
    final DataInputStream in = new DataInputStream( new ByteArrayInputStream( res.readChunk( chunkID ) ) );

    final StringTable result = readTable( in );

    // Free memory
    System.gc();

    return result;
  }


  // Find string by key
  public final String lookup( int key )
  {
    // Linear search; duplicate keys return the first match and an unknown key returns null.
    for ( int i = 0; i < count; ++i )
      if ( key == keys[i] )
        return strings[i];

    // Not found
    return null;
  }
}
