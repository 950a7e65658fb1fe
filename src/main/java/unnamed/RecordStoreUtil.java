package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Handy methods to load and save records to a RecordStore.
 */
public final class RecordStoreUtil
{
    /**
     * Saves a record to the given RecordStore. Any existing store of that name is deleted first.
     */
    public final static void saveRecord(String recordName, ByteArrayOutputStream buffer)
    {
        // Deleting first leaves the new bytes as the only record, which a fresh store numbers 1,
        // the id loadRecord reads.
        try { RecordStore.deleteRecordStore(recordName); } catch (Exception ignored) {}
        RecordStore rs = null;
        try
        {
            // Failures are swallowed; the caller is not told whether the save happened.
            rs = RecordStore.openRecordStore(recordName, true);
            byte [] bytes = buffer.toByteArray();
            rs.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception e)
        {
        }
        if (rs != null) try { rs.closeRecordStore(); } catch (Exception ignored) {}
    }

    /**
     * Loads the given record from the RecordStore.
     */
    public final static byte [] loadRecord(String recordName)
    {
        RecordStore rs = null;
        byte [] bytes = null;
        try
        {
            // A missing store is created empty here, so loading data never saved returns null.
            rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() > 0)
            {
                bytes = rs.getRecord(1);
            }
        }
        catch (Exception e)
        {
            bytes = null;
        }
        if (rs != null) try { rs.closeRecordStore(); } catch (Exception ignored) {}
        return bytes;
    }
}
