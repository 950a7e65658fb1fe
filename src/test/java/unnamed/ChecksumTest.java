/*
 * Checks that Checksum.verify gives 0 when the reply holds the lower-case hex MD5 of the key, and
 * 1 when the hex is upper case or the key differs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChecksumTest
{
  @Test
  public void replyMustCarryTheLowerCaseMd5OfTheKey()
  {
    // MD5 of "abc"
    assertEquals(0, Checksum.verify("<p>Code: 900150983cd24fb0d6963f7d28e17f72</p>", "abc"));
    assertEquals(1, Checksum.verify("<p>Code: 900150983CD24FB0D6963F7D28E17F72</p>", "abc"));
    assertEquals(1, Checksum.verify("<p>Code: 900150983cd24fb0d6963f7d28e17f72</p>", "abd"));
  }
}
