/*
 * Checks that DebugLog keeps lines until cleared and that RecordStoreUtil saves a buffer under a
 * name and reads it back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Phone;

public class StorageTest
{
  @BeforeClass
  public static void start()
  {
    Phone.start();
  }

  @Test
  public void debugLogKeepsEachLineUntilCleared()
  {
    // Clearing first empties the log whatever earlier runs left, and an empty log reads as null.
    DebugLog.clearDebugLog();
    assertNull(DebugLog.readDebugLog());
    DebugLog.writeDebugLog("one");
    DebugLog.writeDebugLog("two");
    // Compared as sets, so the lines may come back in any order.
    assertEquals(new HashSet<>(Arrays.asList("one", "two")), new HashSet<>(Arrays.asList(DebugLog.readDebugLog())));
    DebugLog.clearDebugLog();
    assertNull(DebugLog.readDebugLog());
  }

  @Test
  public void recordsSaveOverAndLoadBack()
  {
    assertNull(RecordStoreUtil.loadRecord("never-saved"));
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    buffer.write(1);
    RecordStoreUtil.saveRecord("settings", buffer);
    buffer.write(2);
    // This save replaces the first record, so the load gives {1, 2}, not three bytes.
    RecordStoreUtil.saveRecord("settings", buffer);
    assertArrayEquals(new byte[] {1, 2}, RecordStoreUtil.loadRecord("settings"));
  }
}
