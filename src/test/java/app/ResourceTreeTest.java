/*
 * Loads the "/tree" resource and checks the parent links, the entry counts and that a missing
 * resource gives null. It also checks the depth-first numbering used by nameAt and the MD5 hash
 * that nameAt leaves in ResourceTree.hash.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class ResourceTreeTest
{
  @Test
  public void loadsNestedNodesWithTheirEntries()
  {
    ResourceTree root = ResourceTree.load("/tree");
    ResourceTree nested = root.children[0].children[0];
    assertSame(root.children[0], nested.parent);
    assertEquals(nested.entryCount, nested.names.length);
    assertNull(ResourceTree.load("/missing"));
  }

  @Test
  public void nameAtCountsEntriesDepthFirstAndSetsTheHash() throws Exception
  {
    ResourceTree root = ResourceTree.load("/tree");
    ResourceTree first = root.children[0];
    // Positions start at 1, and a node's own entries come before its children's. So position 2 is
    // the first category's second name, and entryCount + 1 is its first child's first name.
    assertEquals(first.names[1], root.nameAt(2));
    assertEquals(first.children[0].names[0], root.nameAt(first.entryCount + 1));
    // a multiple of the count is the last position
    assertNotNull(root.nameAt(ResourceTree.itemCount));
    // The expected value is the lower-case hex MD5 of the name's UTF-8 bytes, padded to 32 digits.
    String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(first.names[1].getBytes(StandardCharsets.UTF_8))));
    root.nameAt(2);
    assertEquals(md5, ResourceTree.hash);
  }
}
