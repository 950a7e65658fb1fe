package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A simple logging mechanism for debugging.
 * Info is logged to a separate RecordStore, that way the default user data is not
 * affected by any of these methods.
 */
public final class DebugLog
{
    /**
     * Reads the current log if there is one.
     */
    public final static String [] readDebugLog()
    {
        RecordStore rs = null;
        RecordEnumeration enumeration = null;
        String [] log;
        try
        {
            // Opened without creating, so a missing log gives null rather than an empty array.
            rs = RecordStore.openRecordStore("debugrs", false);
            int n = rs.getNumRecords();
            // With no comparator the record order is not defined, so lines may not come back in
            // the order written.
            enumeration = rs.enumerateRecords(null, null, false);
            log = new String[n];
            for (int i = 0; i < n; ++i)
            {
                byte [] buffer = enumeration.nextRecord();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
                String message = in.readUTF();
                log[i] = message;
                System.gc();
            }
        }
        catch (Exception e)
        {
            // A single unreadable record discards the whole log.
            log = null;
        }
        if (enumeration != null) enumeration.destroy();
        if (rs != null) try { rs.closeRecordStore(); } catch (Exception ignored) {}
        return log;
    }

    /**
     * Removes an existing log.
     */
    public final static void clearDebugLog()
    {
        try { RecordStore.deleteRecordStore("debugrs"); } catch (Exception ignored) {}
    }
    
    /**
     * Appends a line of text to the debug log.
     */
    public final static void writeDebugLog(String message)
    {
        RecordStore rs = null;
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // writeUTF fails on messages over 65535 encoded bytes; that error is swallowed and
            // nothing is logged.
            out.writeUTF(message);
            out.flush();
            buffer.flush();
            byte [] store = buffer.toByteArray();
            // Created on first write; each message becomes its own record.
            rs = RecordStore.openRecordStore("debugrs", true);
            rs.addRecord(store, 0, store.length);
        }
        catch (Exception e)
        {
        }
        if (rs != null) try { rs.closeRecordStore(); } catch (Exception ignored) {}
        System.gc();
    }
}
