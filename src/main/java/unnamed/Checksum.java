package unnamed;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * Checks the portal's reply to a sent text.
 */
public final class Checksum
{
    /**
     * Returns 0 when the reply carries the lower-case hex MD5 of the key, 1 when it does not.
     */
    public final static int verify(String html, String key)
    {
        MD5Digest digest = new MD5Digest();
        byte [] bytes;
        try
        {
            bytes = key.getBytes("UTF-8");
        }
        catch (Exception e)
        {
            // An encoding failure gives 1, the same result as a reply without the code.
            return 1;
        }
        digest.update(bytes, 0, bytes.length);
        byte [] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        // Hex gives the 16-byte digest as 32 lower-case hex characters, which may appear anywhere
        // in the reply.
        return html.indexOf(Hex.toHexString(hash)) >= 0 ? 0 : 1;
    }
}
