/*
 * Moves a unit's files to and from it by ASMP file transfer, with one connection per call. init
 * fills m_files from the file elements, keyed by kind as text, and getFile turns an unknown kind
 * into NmmOperationException. Reads pull numbered blocks until the size held by the file info is
 * reached. Writes send the whole input in numbered 4096-byte blocks between openWrite and
 * closeWrite, then read rebootRequired. check turns any non-zero ASMP status into
 * NmmOperationException.
 */
package com.valtarex.kelpiePlugin.nmms.file;

import com.valtarex.kelpiePlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.User;
import com.valtarex.kelpiePlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpFileData;
import com.valtarex.protocols.asmp.AsmpFileInfo;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Features "ConfigFile" and "Upgrade": the unit's files moved by ASMP file transfer, in blocks. The NMM definition
 * names each file (<file kind name type/>): kind 1 the configuration, 2 the user database, "firmware" the firmware.
 * After a restore or upgrade the unit's "rebootRequired" tells whether it must reboot.
 */
public class KelpieFileSupport implements ConfigFileFeatureInterface, UpgradeFeatureInterface
{
    private static final String TRACE_CONTEXT = "KelpieFileSupport";
    /**
     * This is the size of each written block; the last block carries whatever remains.
     */
    private static final int BLOCK_SIZE = 4096;

    /** kind -> {file name, file type} */
    private Map m_files = new HashMap();

    public void init(Nmm nmm, Element initData) throws ExceptionRequestFailed
    {
        NodeList list = initData.getElementsByTagName("file");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            // Kind is kept as attribute text, so lookups use String.valueOf(kind) or "firmware".
            // The type attribute is parsed as an int only when a file is used, and a failed parse
            // is wrapped as NmmOperationException.
            m_files.put(e.getAttribute("kind"), new String[] { e.getAttribute("name"), e.getAttribute("type") });
        }
    }

    public byte[] retrieveFile(Unit unit, int nKind) throws NmmOperationException
    {
        String[] file = getFile(String.valueOf(nKind));
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try {
            conn.openConnection(unit);
            ThreadAsmpSession session = conn.getAsmpSession();
            // The size passed here is 0. The loop below reads fileInfo.getFileSize() after
            // openRead, so the read length is whatever size fileInfo holds at that point.
            AsmpFileInfo fileInfo = new AsmpFileInfo(file[0], 0, Integer.parseInt(file[1]));
            check(session.openRead(fileInfo), "openRead " + file[0]);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // Blocks are numbered from 0, and the loop stops once the collected bytes reach
                // the size. Example: for a size of 10000, replies of 4096, 4096 and 1808 bytes end
                // the loop after block 2, at exactly 10000 bytes.
                for (int nBlock = 0; bos.size() < fileInfo.getFileSize(); nBlock++) {
                    AsmpFileData fileData = new AsmpFileData(nBlock, null);
                    check(session.read(fileData), "read " + file[0]);
                    // An empty reply before the size is reached would leave the loop unable to
                    // progress, so it ends the read and reports how many bytes arrived.
                    if (fileData.getData() == null || fileData.getData().length == 0)
                        throw new NmmOperationException("Short file " + file[0] + ": " + bos.size() + " of " + fileInfo.getFileSize());
                    bos.write(fileData.getData());
                }
            } finally {
                // closeRead runs even when a read fails, and its status is not checked.
                session.closeRead();
            }
            Trace.logInfo(TRACE_CONTEXT, "retrieveFile(): " + unit.getName() + " " + file[0] + ", " + bos.size() + " bytes");
            return bos.toByteArray();
        } catch (NmmOperationException noe) {
            // The exception is rethrown unchanged so the step message is not wrapped again by the
            // general catch below.
            throw noe;
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        } finally {
            conn.closeConnection();
        }
    }

    public boolean restoreFile(Unit unit, InputStream input, int nKind) throws NmmOperationException
    {
        // Returns the reboot flag from sendFile for the file configured for that kind.
        return sendFile(unit, getFile(String.valueOf(nKind)), input);
    }

    public Map upgrade(Unit unit, User user, InputStream firmware) throws NmmOperationException
    {
        Map result = new HashMap();
        // AvctFileStatus is set to success only after sendFile returns; any failure throws before
        // this point.
        result.put("AvctReboot", Boolean.valueOf(sendFile(unit, getFile("firmware"), firmware)));
        result.put("AvctFileStatus", "avctSuccess");
        return result;
    }

    /** Writes the file to the unit; returns whether the unit must reboot. */
    private boolean sendFile(Unit unit, String[] file, InputStream input) throws NmmOperationException
    {
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try {
            conn.openConnection(unit);
            // The whole input is read into memory first, because openWrite needs the total length.
            byte[] data = input.readAllBytes();
            ThreadAsmpSession session = conn.getAsmpSession();
            check(session.openWrite(new AsmpFileInfo(file[0], data.length, Integer.parseInt(file[1]))), "openWrite " + file[0]);
            try {
                // Example: 9000 bytes go out as block 0 (bytes 0-4095), block 1 (4096-8191) and
                // block 2 (8192-8999).
                for (int nOffset = 0, nBlock = 0; nOffset < data.length; nOffset += BLOCK_SIZE, nBlock++) {
                    byte[] block = Arrays.copyOfRange(data, nOffset, Math.min(data.length, nOffset + BLOCK_SIZE));
                    check(session.write(new AsmpFileData(nBlock, block)), "write " + file[0]);
                }
            } finally {
                // closeWrite is also checked inside the finally, so a non-zero close status
                // replaces an exception thrown by a failed write.
                check(session.closeWrite(), "closeWrite " + file[0]);
            }
            Trace.logInfo(TRACE_CONTEXT, "sendFile(): " + unit.getName() + " " + file[0] + ", " + data.length + " bytes");
            // A reboot is reported only when rebootRequired equals "yes"; any other value, or
            // null, gives false.
            return "yes".equals(new AsmpMibAccess(session).get("rebootRequired"));
        } catch (NmmOperationException noe) {
            throw noe;
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        } finally {
            conn.closeConnection();
        }
    }

    private String[] getFile(String szKind) throws NmmOperationException
    {
        String[] file = (String[]) m_files.get(szKind);
        if (file == null)
            throw new NmmOperationException("No file of kind " + szKind);
        return file;
    }

    private static void check(int nStatus, String szStep) throws NmmOperationException
    {
        // Zero means success; any other status is reported together with the step name.
        if (nStatus != 0)
            throw new NmmOperationException(szStep + ": status " + nStatus);
    }
}
