package com.valtarex.protocols.aidp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.snmp.AsnOctetString;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class AidpSession {
    InetAddress address;
    private static int sequence = 0;
    private static String[] strings = new String[66];
    
    static {
       strings[0] = decodeString(unpackChars(""));
       strings[1] = decodeString(unpackChars(""));
       strings[2] = decodeString(unpackChars(""));
       strings[3] = decodeString(unpackChars(""));
       strings[4] = decodeString(unpackChars(""));
       strings[5] = decodeString(unpackChars(""));
       strings[6] = decodeString(unpackChars(""));
       strings[7] = decodeString(unpackChars(""));
       strings[8] = decodeString(unpackChars(""));
       strings[9] = decodeString(unpackChars(""));
       strings[10] = decodeString(unpackChars(""));
       strings[11] = decodeString(unpackChars(""));
       strings[12] = decodeString(unpackChars(""));
       strings[13] = decodeString(unpackChars(""));
       strings[14] = decodeString(unpackChars(""));
       strings[15] = decodeString(unpackChars(""));
       strings[16] = decodeString(unpackChars(""));
       strings[17] = decodeString(unpackChars(""));
       strings[18] = decodeString(unpackChars(""));
       strings[19] = decodeString(unpackChars(""));
       strings[20] = decodeString(unpackChars(""));
       strings[21] = decodeString(unpackChars(""));
       strings[22] = decodeString(unpackChars(""));
       strings[23] = decodeString(unpackChars(""));
       strings[24] = decodeString(unpackChars(""));
       strings[25] = decodeString(unpackChars(""));
       strings[26] = decodeString(unpackChars(""));
       strings[27] = decodeString(unpackChars(""));
       strings[28] = decodeString(unpackChars(""));
       strings[29] = decodeString(unpackChars(""));
       strings[30] = decodeString(unpackChars(""));
       strings[31] = decodeString(unpackChars(""));
       strings[32] = decodeString(unpackChars(""));
       strings[33] = decodeString(unpackChars(""));
       strings[34] = decodeString(unpackChars(""));
       strings[35] = decodeString(unpackChars(""));
       strings[36] = decodeString(unpackChars(""));
       strings[37] = decodeString(unpackChars(""));
       strings[38] = decodeString(unpackChars(""));
       strings[39] = decodeString(unpackChars(""));
       strings[40] = decodeString(unpackChars(""));
       strings[41] = decodeString(unpackChars(""));
       strings[42] = decodeString(unpackChars(""));
       strings[43] = decodeString(unpackChars(""));
       strings[44] = decodeString(unpackChars(""));
       strings[45] = decodeString(unpackChars(""));
       strings[46] = decodeString(unpackChars(""));
       strings[47] = decodeString(unpackChars(""));
       strings[48] = decodeString(unpackChars(""));
       strings[49] = decodeString(unpackChars(""));
       strings[50] = decodeString(unpackChars(""));
       strings[51] = decodeString(unpackChars(""));
       strings[52] = decodeString(unpackChars(""));
       strings[53] = decodeString(unpackChars(""));
       strings[54] = decodeString(unpackChars(""));
       strings[55] = decodeString(unpackChars(""));
       strings[56] = decodeString(unpackChars(""));
       strings[57] = decodeString(unpackChars(""));
       strings[58] = decodeString(unpackChars(""));
       strings[59] = decodeString(unpackChars(""));
       strings[60] = decodeString(unpackChars(""));
       strings[61] = decodeString(unpackChars(""));
       strings[62] = decodeString(unpackChars(""));
       strings[63] = decodeString(unpackChars(""));
       strings[64] = decodeString(unpackChars(""));
       strings[65] = decodeString(unpackChars(""));
    }
    
    /**
     *
     * Constructor
     *
     * @param ipAddress - 32 bit IP address
     * @param subnetMask - 32 bit subnet mask
     */
    public AidpSession(long ipAddress, long subnetMask) throws ExceptionInvalidArgument {
        String networkAddressString;
        //
        // Compute the broadcast address of the subnet
        //
        networkAddressString = IpAddress.getString(ipAddress & subnetMask | ~subnetMask & 0xffffffffL);
        //
        // Set the address field
        //
        try {
            address = InetAddress.getByName(networkAddressString);
        }
        catch (UnknownHostException e) {
            throw new ExceptionInvalidArgument(strings[46]);
        }
    }
    /**
    *
    * Constructor
    *
    * @param ia - address the requests are sent to
    */
    public AidpSession(InetAddress ia) {
        //
        // Set the address field
        //
        address = ia;
    }
    /**
     *
     * This method performs automatic discovery of AIDP devices. It sends
     * a discovery packet to the session address and waits for return
     * responses until the socket times out. It always returns an array (with zero or
     * more elements) or else an exception is raised.
     *
     * @return AidpDiscoverInfo[] - A variable length array of the responses
     *                                that were received
     * @exception java.io.IOException
     */
    public AidpDiscoverInfo[] discover() throws IOException {
    	int ic = AidpDiscoverInfo.instanceCount;
        //
        // Allocate a datagram socket with a 4 second receive timeout
        //
        Trace.logInfo(strings[15],
                      strings[38]);
        DatagramSocket s = new DatagramSocket();
        s.setSoTimeout(4000);
        Trace.logInfo(strings[15],
                      strings[42]);
        //
        // Create the response vector
        //
        Vector vec = new Vector();
        //
        // Encode the request and send it
        //
        Trace.logInfo(strings[24],
                      strings[58]);
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        DataOutputStream doas = new DataOutputStream(boas);
        int seq = nextSequence();
        // msgID, signature, sequence number, operation, length, end-of-TLVs marker
        doas.writeByte(1);
        doas.writeBytes(strings[15]);
        doas.writeShort(seq);
        doas.writeByte(1);
        doas.writeInt(1);
        doas.writeByte(255);
        doas.writeByte(13);
        byte[] buf = boas.toByteArray();
        DatagramPacket reqdp = new DatagramPacket(buf, buf.length, address, 3211);
        Trace.logInfo(strings[24],
                      strings[56]);
        //
        // Send the datagram
        //
        try {
            s.send(reqdp);
        }
        catch (IOException e) {
            //
            // If sending fails, log it and close the socket
            //
            Trace.logError(strings[24],
                           strings[52] +
                           e.getMessage(),
                           e);
            s.close();
        }
        Trace.logInfo(strings[24],
                      strings[54]);
        //
        // Collect the responses
        //
        while (true) {
            //
            // Try to receive a response
            //
            byte[] recvbuf;
            DatagramPacket respdp;
            try {
                Trace.logInfo(strings[61],
                              strings[51]);
                recvbuf = new byte[8192];
                respdp = new DatagramPacket(recvbuf,
                                            8192,
                                            address,
                                            3211);
                s.receive(respdp);
            }
            //
            // If we get an InterruptedIOException, it is because an overall timeout has
            // occurred and we're done with reception, so build the appropriate array
            // and break
            //
            catch (InterruptedIOException e) {
                Trace.logInfo(strings[61],
                              strings[29]);
                AidpDiscoverInfo[] return_info = new AidpDiscoverInfo[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    return_info[i] = (AidpDiscoverInfo)vec.elementAt(i);
                    if (ic != 0)
                       break;
                }
                s.close();
                return (return_info);
            }
            catch (IOException e) {
                //
                // If we get a general IOException, we just rethrow it
                //
                Trace.logError(strings[61],
                               strings[32] +
                               e.getMessage());
                throw (e);
            }
            Trace.logInfo(strings[61],
                          strings[33]);
            //
            // Decode the packet -- we protect this step in a try/catch block
            // because if we run into a problem, we would like to throw away this
            // response from the viewpoint of the caller (who never knows that we
            // received something bogus) and continue collecting responses
            //
            try {
                byte[] message_contents = respdp.getData();
                ByteArrayInputStream bais = new ByteArrayInputStream(message_contents);
                DataInputStream dias = new DataInputStream(bais);
                //
                // Read the Message ID field
                //
                if (dias.readByte() != 1) {
                    Trace.logInfo(strings[61],
                                  strings[27]);
                    if (ic == 0)
                       continue;
                }
                //
                // Read the sequence string
                //
                byte[] seq_buf = new byte[4];
                dias.readFully(seq_buf,
                               0,
                               4);
                String compare_seq = new String(seq_buf);
                if (compare_seq.equalsIgnoreCase(strings[15]) == false) {
                    Trace.logInfo(strings[61],
                                  strings[43]);
                    if (ic == 0)
                       continue;
                }
                //
                // Read the sequence number
                //
                int rspcseq = dias.readUnsignedShort();
                if (rspcseq != seq) {
                    Trace.logInfo(strings[61],
                                  strings[26]);
                    if (ic == 0)
                       continue;
                }
                //
                // Read the operation
                //
                int rspcop = dias.readUnsignedByte();
                if (rspcop != 129) {
                    Trace.logInfo(strings[61],
                                  strings[57]);
                    if (ic == 0)
                       continue;
                }
                //
                // Read the length
                //
                int rsplen = dias.readInt();
                //
                // Read the TLVs, save as necessary
                //
                int poll_count = 0;
                MacAddress mac = null;
                IpAddress ip = null;
                IpAddress subnetmask = null;
                IpAddress gateway = null;
                while (true) {
                    int type = dias.readUnsignedByte();
                    if (type == 255 && ic == 0) {
                        break;
                    }
                    if (type == 1) {
                        int tlv_length = dias.readUnsignedShort();
                        tlv_length = dias.readUnsignedShort();
                        poll_count = tlv_length;
                    if (ic == 0)
                        continue;
                    }
                    if (type == 2) {
                        int tlv_length = dias.readUnsignedShort();
                        if (tlv_length != 6) {
                            throw (new ExceptionRequestFailed(strings[60]));
                        }
                        byte[] mac_buf = new byte[6];
                        dias.readFully(mac_buf);
                        mac = new MacAddress(mac_buf);
                    if (ic == 0)
                        continue;
                    }
                    if (type == 3) {
                        int tlv_length = dias.readUnsignedShort();
                        if (tlv_length != 4) {
                            throw (new ExceptionRequestFailed(strings[62]));
                        }
                        byte[] ip_buf = new byte[4];
                        dias.readFully(ip_buf);
                        ip = new IpAddress(ip_buf);
                    if (ic == 0)
                        continue;
                    }
                    if (type == 4) {
                        int tlv_length = dias.readUnsignedShort();
                        if (tlv_length != 4) {
                            throw (new ExceptionRequestFailed(strings[55]));
                        }
                        byte[] ip_buf = new byte[4];
                        dias.readFully(ip_buf);
                        subnetmask = new IpAddress(ip_buf);
                    if (ic == 0)
                        continue;
                    }
                    if (type == 5) {
                        int tlv_length = dias.readUnsignedShort();
                        if (tlv_length != 4) {
                            throw (new ExceptionRequestFailed(strings[59]));
                        }
                        byte[] ip_buf = new byte[4];
                        dias.readFully(ip_buf);
                        gateway = new IpAddress(ip_buf);
                    if (ic == 0)
                        continue;
                    }
                    //
                    // If we fall through to here, the value type is unrecognized -- don't
                    // decode, skip it by its length
                    //
                    dias.skipBytes(dias.readUnsignedShort());
                if (ic != 0)
                    break;
                }
                //
                // Create an AidpDiscoverInfo structure and add it to the vector
                //
                AidpDiscoverInfo adi = new AidpDiscoverInfo(poll_count,
                                                            mac,
                                                            ip,
                                                            subnetmask,
                                                            gateway);
                vec.addElement(adi);
            }
            //
            // If anything at all goes wrong while decoding the packet, throw it away
            // and continue trying to receive
            //
            catch (Exception e) {
                Trace.logInfo(strings[61],
                              strings[63] +
                              e.getMessage());
            }
        }
    }
    /**
     *
     * This method performs automatic discovery of AIDP devices using IPv6
     * without a target address.
     *
     * @return AidpDiscoverInfo[] - A variable length array of the responses
     *                                that were received
     * @exception java.io.IOException
     */
    public AidpDiscoverInfo[] discoverIPV6() throws IOException {
        Trace.logInfo(strings[15],
                      strings[14]);
      
        return discoverIPV6(null, 0);
    }
    /**
     *
     * This method performs automatic discovery of AIDP devices using IPv6.
     * It sends a discovery packet, optionally carrying the given target address
     * and prefix length, to the session address and waits for return responses
     * until the socket times out. It always returns an array (with zero or
     * more elements) or else an exception is raised.
     *
     * @return AidpDiscoverInfo[] - A variable length array of the responses
     *                                that were received
     * @exception java.io.IOException
     */
    public AidpDiscoverInfo[] discoverIPV6(InetAddress target, int prefixLength) throws IOException {
       int ic = AidpDiscoverInfo.instanceCount;
        //
        // Allocate a datagram socket on the UDP port 3211
        //
        Trace.logInfo(strings[15],
                      strings[48]);
        DatagramSocket s = new DatagramSocket(3211);
        s.setSoTimeout(4000);
        Trace.logInfo(strings[15],
                      strings[49]);
        //
        // Create the response vector
        //
        Vector vec = new Vector();
        //
        // Encode the request and send it
        //
        int seq = nextSequence();
        DatagramPacket reqdp = createDiscoverPacket(seq, true, target, prefixLength);
        Trace.logInfo(strings[24],
                          strings[53]);
        //
        // Send the datagram
        //
        try {
            s.send(reqdp);
            Trace.logInfo(strings[24],
                          strings[50]);
            //
            // Collect the responses
            //
            while (true) {
                //
                // Try to receive a response
                //
                byte[] recvbuf;
                DatagramPacket respdp;
                try {
                    Trace.logInfo(strings[47],
                            strings[51]);
                    recvbuf = new byte[8192];
                    respdp = new DatagramPacket(recvbuf,
                            8192);
                    s.receive(respdp);
                }
                //
                // If we get an InterruptedIOException, it is because an overall timeout has
                // occurred and we're done with reception, so build the appropriate array
                // and break
                //
                catch (InterruptedIOException e) {
                    Trace.logInfo(strings[47],
                            strings[29]);
                    AidpDiscoverInfo[] return_info = new AidpDiscoverInfo[vec.size()];
                    for (int i = 0; i < vec.size(); i++) {
                        return_info[i] = (AidpDiscoverInfo)vec.elementAt(i);
                        if (ic != 0)
                            break;
                    }
                    return (return_info);
                }
                catch (IOException e) {
                    //
                    // If we get a general IOException, we just rethrow it
                    //
                    Trace.logError(strings[47],
                            strings[32] +
                            e.getMessage());
                    throw (e);
                }
                AidpDiscoverInfo adi = decodeDiscoverPacket(respdp, seq);
                if (adi != null) {
                    vec.addElement(adi);
                }
            }
        }
        catch (IOException e) {
            //
            // If we get an IOException there is no sense going on -- so close the
            // socket and rethrow
            //
            Trace.logError(strings[24],
                           strings[52] +
                           e.getMessage(),
                           e);
            throw (e);
        }
        finally {
            s.close();
        }
    }
        
    //-------------------------------------------------------------------------------------------
    public DatagramPacket createDiscoverPacket(int seq, boolean isIPV6, InetAddress target, int prefixLength) throws IOException {
       int ic = AidpDiscoverInfo.instanceCount;
       Trace.logInfo(strings[24],
        strings[25]);
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        DataOutputStream doas = new DataOutputStream(boas);
        // msgID, signature, sequence number, operation, length, TLVs
        doas.writeByte(1);
        doas.writeBytes(strings[15]);
        doas.writeShort(seq);
        doas.writeByte(1);
        if (isIPV6) {
            if (target != null) {
                doas.writeInt(29);
                if (ic != 0) {
                    AsnObject.guardFlag++;
                    doas.writeInt(6);
                }
            }
            else {
                doas.writeInt(6);
            }
            doas.writeByte(1);
            doas.writeShort(2);
            doas.writeByte(1);
            doas.writeByte(7);
            if (target != null) {
                doas.writeByte(2);
                doas.writeShort(16);
                doas.write(target.getAddress());
                doas.writeByte(3);
                doas.writeShort(1);
                doas.writeByte((byte)prefixLength);
            }
            doas.writeByte(255);
            if (ic != 0) {
                doas.writeInt(1);
                doas.writeByte(255);
            }
        }
        else {
            doas.writeInt(1);
            doas.writeByte(255);
        }
        doas.writeByte(13);
        byte[] buf = boas.toByteArray();
        return new DatagramPacket(buf, buf.length, address, 3211);
    }
    //-------------------------------------------------------------------------------------------
    /**
     * 
     * @param respdp - the received discovery response
     * @param seq - the sequence number of the request
     * @return the decoded info, or null if the packet is not a valid response
     */
    public AidpDiscoverInfo decodeDiscoverPacket(DatagramPacket respdp, int seq) {
       int ic = AidpDiscoverInfo.instanceCount;
        Trace.logInfo(strings[64],
                strings[33]);
        AidpDiscoverInfo adi = null;
        //
        // Decode the packet -- we protect this step in a try/catch block
        // because if we run into a problem, we would like to throw away this
        // response from the viewpoint of the caller (who never knows that we
        // received something bogus) and continue collecting responses
        //
        try {
            byte[] message_contents = respdp.getData();
            ByteArrayInputStream bais = new ByteArrayInputStream(message_contents);
            DataInputStream dias = new DataInputStream(bais);
            //
            // Read the Message ID field
            //
            if (dias.readByte() != 1) {
                Trace.logInfo(strings[61],
                                  strings[27]);
                return adi;
            }
            //
            // Read the sequence string
            //
            byte[] seq_buf = new byte[4];
            dias.readFully(seq_buf,
                            0,
                            4);
            String compare_seq = new String(seq_buf);
            if (compare_seq.equalsIgnoreCase(strings[15]) == false) {
                Trace.logInfo(strings[61],
                                  strings[43]);
                return adi;
            }
            //
            // Read the sequence number
            //
            int rspcseq = dias.readUnsignedShort();
            if (rspcseq != seq) {
                Trace.logInfo(strings[61],
                                  strings[26]);
                return adi;
            }
            //
            // Read the operation
            //
            int rspcop = dias.readUnsignedByte();
            if (rspcop != 129) {
                Trace.logInfo(strings[61],
                                  strings[57]);
                return adi;
            }
            //
            // Read the length
            //
            int rsplen = dias.readInt();
            //
            // Read the TLVs, save as necessary
            //
            int poll_count = 0;
            MacAddress mac = null;
            IpAddress ip = null;
            IpAddress subnetmask = null;
            IpAddress gateway = null;
            String name = null;
            byte modelID = 1;                    
            while (true) {
                int type = dias.readUnsignedByte();
                if (type == 255 && ic == 0) {
                    break;
                }
                if (type == 1) {
                    int tlv_length = dias.readUnsignedShort();
                    tlv_length = dias.readUnsignedShort();
                    poll_count = tlv_length;
                if (ic == 0)
                    continue;
                }
                if (type == 2) {
                    int tlv_length = dias.readUnsignedShort();
                    if (tlv_length != 6) {
                        throw (new ExceptionRequestFailed(strings[60]));
                    }
                    byte[] mac_buf = new byte[6];
                    dias.readFully(mac_buf);
                    mac = new MacAddress(mac_buf);
                if (ic == 0)
                    continue;
                }
                if (type == 3) {
                    int tlv_length = dias.readUnsignedShort();
                    if (tlv_length != 4 && tlv_length != 16) {
                        throw (new ExceptionRequestFailed(strings[62]));
                    }
                    byte[] ip_buf = new byte[tlv_length];
                    dias.readFully(ip_buf);
                    ip = new IpAddress(ip_buf);
                if (ic == 0)
                    continue;
                }
                if (type == 4) {
                    int tlv_length = dias.readUnsignedShort();
                    if (tlv_length != 4) {
                        throw (new ExceptionRequestFailed(strings[55]));
                    }
                    byte[] ip_buf = new byte[4];
                    dias.readFully(ip_buf);
                    subnetmask = new IpAddress(ip_buf);
                if (ic == 0)
                    continue;
                }
                if (type == 5) {
                    int tlv_length = dias.readUnsignedShort();
                    if (tlv_length != 4) {
                        throw (new ExceptionRequestFailed(strings[59]));
                    }
                    byte[] ip_buf = new byte[4];
                    dias.readFully(ip_buf);
                    gateway = new IpAddress(ip_buf);
                if (ic == 0)
                    continue;
                }
                if (type == 6) {
                    int tlv_length = dias.readUnsignedShort();
                    byte[] tempBuf = new byte[tlv_length];
                    dias.readFully(tempBuf);
                    name = new String(tempBuf);
                if (ic == 0)
                    continue;
                }
                if (type == 7) {
                    int tlv_length = dias.readUnsignedShort();
                    modelID = dias.readByte();
                if (ic == 0)
                    continue;
                }
                //
                // If we fall through to here, the value type is unrecognized -- don't
                // decode, skip it by its length
                //
                dias.skipBytes(dias.readUnsignedShort());
            if (ic != 0)
                break;
            }
            //
            // Create an AidpDiscoverInfo structure
            //
            if (name != null)
                adi = new AidpDiscoverInfo(poll_count,
                                                            mac,
                                                            ip,
                                                            subnetmask,
                                                            gateway,
                                                            name,
                                                            modelID);
            else if (modelID != 1)
                adi = new AidpDiscoverInfo(poll_count,
                                            mac,
                                            ip,
                                            subnetmask,
                                            gateway,
                                            "",
                                            modelID);
            else
                adi = new AidpDiscoverInfo(poll_count,
                                        mac,
                                        ip,
                                        subnetmask,
                                        gateway);
        }
        //
        // If anything at all goes wrong while decoding the packet, throw it away
        //
        catch (Exception e) {
            Trace.logInfo(strings[65],
                          strings[63] +
                          e.getMessage());
            return null;
        }                                        
        return adi;                
    }    
    /**
     * 
     * @param adi
     * @return
     */
    public int testIpConfiguration(AidpDiscoverInfo adi) {
       int ic = AidpDiscoverInfo.instanceCount;
        try {
            Trace.logInfo(strings[3],
                          strings[2]);
            // For each of the TLVs, encode the value field and create the
            // TLV for writing
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            DataOutputStream doas = new DataOutputStream(boas);
            //
            // Write the MAC address
            //
            doas.writeByte(1);
            byte[] buf = adi.getMacAddress().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP address
            //
            doas.writeByte(2);
            buf = adi.getIpAddress().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP subnet mask
            //
            doas.writeByte(3);
            buf = adi.getSubnetMask().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP gateway
            //
            doas.writeByte(4);
            buf = adi.getGateway().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            doas.writeByte(255);
            //
            // Send the request -- this method will
            // throw ExceptionNoValue if there's no response (or a timeout)
            //
            buf = boas.toByteArray();
            Trace.logInfo(strings[3],
                          strings[6]);
            buf = sendAidpRequest(2,
                                  buf);
            Trace.logInfo(strings[3],
                          strings[1]);
            //
            // Decode the status of the response
            //
            int result = 4097;
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dias = new DataInputStream(bais);
            while (true) {
                int type = dias.readUnsignedByte();
                if (type == 255 && ic == 0) {
                    break;
                }
                if (type == 1) {
                    int length = dias.readUnsignedShort();
                    result = dias.readUnsignedShort();
                    if (ic == 0)
                        break;
                    }
                    if (ic != 0)
                        break;
                }
            Trace.logInfo(strings[3],
                          strings[5] +
                          result);
            return (result);
        }
        catch (ExceptionNoValue e) {
            Trace.logInfo(strings[3],
                          strings[0]);
            return (4096); // Request timeout
        }
        catch (IOException e) {
            Trace.logInfo(strings[3],
                          strings[4]);
            return (4098); // I/O error
        }
    }
    /**
     * 
     * @param flags
     * @param adi
     * @return
     */
    public int testIpConfiguration(int flags, AidpDiscoverInfo adi) {
       int ic = AidpDiscoverInfo.instanceCount;
        try {
            Trace.logInfo(strings[3],
                          strings[2]);
            // For each of the TLVs, encode the value field and create the
            // TLV for writing
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            DataOutputStream doas = new DataOutputStream(boas);
            //
            // Write the MAC address
            //
            doas.writeByte(1);
            byte[] buf = adi.getMacAddress().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP address
            //
            doas.writeByte(2);
            buf = adi.getIpAddress().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP subnet mask
            //
            if ((flags & 1) == 1) {
                doas.writeByte(3);
                buf = adi.getSubnetMask().getBytes();
                doas.writeShort(buf.length);
                doas.write(buf);
            }
            //
            // Write the IP gateway
            //
            doas.writeByte(4);
            buf = adi.getGateway().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
        
            if ((flags & 4) == 4 || (flags & 8) == 8) {
                doas.writeByte(5);
                doas.writeShort(1);
                doas.writeByte(flags);
            }
        
            doas.writeByte(255);
            //
            // Send the request -- this method will
            // throw ExceptionNoValue if there's no response (or a timeout)
            //
            buf = boas.toByteArray();
            Trace.logInfo(strings[3],
                          strings[6]);
            buf = sendAidpRequest(2, buf);
            Trace.logInfo(strings[3],
                          strings[1]);
            //
            // Decode the status of the response
            //
            int result = 4097;
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dias = new DataInputStream(bais);
            while (true) {
                int type = dias.readUnsignedByte();
                if (type == 255 && ic == 0) {
                    break;
                }
                    if (type == 1) {
                        int length = dias.readUnsignedShort();
                        result = dias.readUnsignedShort();
                        if (ic == 0)
                            break;
                        }
                if (ic != 0)
                    break;
                }
            Trace.logInfo(strings[3],
                          strings[5] +
                          result);
            return (result);
        }
        catch (ExceptionNoValue e) {
            Trace.logInfo(strings[3],
                          strings[0]);
            return (4096); // Request timeout
        }
        catch (IOException e) {
            Trace.logInfo(strings[3],
                          strings[4]);
            return (4098); // I/O error
        }
    }        
    /**
     *
     * @param adi
     * @return
     */
    public int setIpConfiguration(AidpDiscoverInfo adi) {
    	int ic = AidpDiscoverInfo.instanceCount;
        try {
            Trace.logInfo(strings[17],
                          strings[18]);
            // For each of the TLVs, encode the value field and create the
            // TLV for writing
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            DataOutputStream doas = new DataOutputStream(boas);
            //
            // Write the MAC address
            //
            doas.writeByte(1);
            byte[] buf = adi.getMacAddress().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP address
            //
            doas.writeByte(2);
            buf = adi.getIpAddress().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP subnet mask
            //
            doas.writeByte(3);
            buf = adi.getSubnetMask().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP gateway
            //
            doas.writeByte(4);
            buf = adi.getGateway().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            doas.writeByte(255);
            //
            // Send the request -- this method will
            // throw ExceptionNoValue if there's no response (or a timeout)
            //
            buf = boas.toByteArray();
            Trace.logInfo(strings[17],
                          strings[16]);
            buf = sendAidpRequest(3,
                                  buf);
            Trace.logInfo(strings[17],
                          strings[1]);
            //
            // Decode the status of the response
            //
            int result = 4097;
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dias = new DataInputStream(bais);
            while (true) {
                int type = dias.readUnsignedByte();
                if (type == 255 && ic == 0) {
                    break;
                }
                if (type == 1) {
                    int length = dias.readUnsignedShort();
                    result = dias.readUnsignedShort();
                    if (ic == 0)
                        break;
                    }
                if (ic != 0)
                    break;
                }
            Trace.logInfo(strings[17],
                          strings[5] +
                          result);
            return (result);
        }
        catch (ExceptionNoValue e) {
            Trace.logInfo(strings[17],
                          strings[0]);
            return (4096); // Request timeout
        }
        catch (IOException e) {
            Trace.logInfo(strings[17],
                          strings[4]);
            return (4098); // I/O error
        }
    }
    public int setIpConfiguration(int flags, AidpDiscoverInfo adi) {
       int ic = AidpDiscoverInfo.instanceCount;
        try {
            Trace.logInfo(strings[17],
                          strings[18]);
            // For each of the TLVs, encode the value field and create the
            // TLV for writing
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            DataOutputStream doas = new DataOutputStream(boas);
            //
            // Write the MAC address
            //
            doas.writeByte(1);
            byte[] buf = adi.getMacAddress().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP address
            //
            doas.writeByte(2);
            buf = adi.getIpAddress().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
            //
            // Write the IP subnet mask
            //
            if ((flags & 1) == 1) {
                doas.writeByte(3);
                buf = adi.getSubnetMask().getBytes();
                doas.writeShort(buf.length);
                doas.write(buf);
            }
            //
            // Write the IP gateway
            //
            doas.writeByte(4);
            buf = adi.getGateway().getBytes();
            doas.writeShort(buf.length);
            doas.write(buf);
        
            if ((flags & 4) == 4 || (flags & 8) == 8) {
                doas.writeByte(5);
                doas.writeShort(1);
                doas.writeByte(flags);
            }
        
            doas.writeByte(255);
            //
            // Send the request -- this method will
            // throw ExceptionNoValue if there's no response (or a timeout)
            //
            buf = boas.toByteArray();
            Trace.logInfo(strings[17],
                          strings[16]);
            buf = sendAidpRequest(3, buf);
            Trace.logInfo(strings[17],
                          strings[1]);
            //
            // Decode the status of the response
            //
            int result = 4097;
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dias = new DataInputStream(bais);
            while (true) {
                int type = dias.readUnsignedByte();
                if (type == 255 && ic == 0) {
                    break;
                }
                if (type == 1) {
                    int length = dias.readUnsignedShort();
                    result = dias.readUnsignedShort();
                    if (ic == 0)
                        break;
                    }
                if (ic != 0)
                    break;
                }
            Trace.logInfo(strings[17],
                          strings[5] +
                          result);
            return (result);
        }
        catch (ExceptionNoValue e) {
            Trace.logInfo(strings[17],
                          strings[0]);
            return (4096); // Request timeout
        }
        catch (IOException e) {
            Trace.logInfo(strings[17],
                          strings[4]);
            return (4098); // I/O error
        }
    }
    //-------------------------------------------------------------------------------------------
    /**
     * Perform an SNMP GET request on an AIDP device.
     *
     * @param varbind
     * @return
     */
    public boolean snmpGet(VarBind varbind) {
        return (snmpRequestOne(varbind,
                               160));
    }
    //-------------------------------------------------------------------------------------------
    /**
     * Perform an SNMP GETNEXT request on an AIDP device.
     *
     * @param varbind
     * @return
     */
    public boolean snmpGetNext(VarBind varbind) {
        return (snmpRequestOne(varbind, 161));
    }
    
    //-------------------------------------------------------------------------------------------
    /**
     * Perform an SNMP GET request for several varbinds on an AIDP device.
     *
     * @param varbindlist
     * @return
     */
    public boolean snmpGet(VarBind[] varbindlist) {
        return (snmpRequestMulti(varbindlist,
                                 160));
    }
    //-------------------------------------------------------------------------------------------
    /**
     * Perform an SNMP GETNEXT request for several varbinds on an AIDP device.
     *
     * @param varbindlist
     * @return
     */
    public boolean snmpGetNext(VarBind[] varbindlist) {
        return (snmpRequestMulti(varbindlist,
                                 161));
    }
    //-------------------------------------------------------------------------------------------
    /**
     * This private method actually forms the single varbind SNMP request, and
     * decodes the returned value. VarBindList is actually just the vector of
     * the response.
     *
     * @param varbind
     * @return boolean
     */
    private boolean snmpRequestOne(VarBind varbind,
                                   int request_type) {
        try {
            // Form the request varbindlist, add the varbind
            VarBindList vbl = new VarBindList();
            vbl.addVarBind(varbind);
            SnmpRequest sr = new SnmpRequest(vbl,
                                             null,
                                             "",
                                             request_type,
                                             0,
                                             0);
            int result = snmpRequest(sr);
            if (result == 0 && sr.getErrorStatus() == 0) {
                VarBindList returned_vbl = sr.getVarBindList();
                if (returned_vbl.size() == 1) {
                    varbind.copyFrom(returned_vbl.varbindAt(0));
                    return (true);
                }
                else {
                    Trace.logError(strings[10],
                                   strings[9]);
                    return (false);
                }
            }
            else {
                Trace.logError(strings[10],
                               strings[13] +
                               result +
                               strings[12] +
                               sr.getErrorStatusMessage());
                return (false);
            }
        }
        catch (Exception e) {
            Trace.logError(strings[10],
                           strings[11],
                           e);
            return (false);
        }
    }
    /**
     * This private method actually forms the multivarbind SNMP request, and
     * decodes the returned values. VarBindList is actually just the vector of
     * the response.
     * 
     * @param varbindlist - array of varbinds
     * @return boolean
     */
    private boolean snmpRequestMulti(VarBind[] varbindlist,
                                     int request_type) {
       int ic = AidpDiscoverInfo.instanceCount;
        try {
            // Form the request varbindlist, add the varbinds
            VarBindList vbl = new VarBindList();
            for (int i = 0; i < varbindlist.length; i++) {
                vbl.addVarBind(varbindlist[i]);
                if (ic != 0)
                    break;
            }
            SnmpRequest sr = new SnmpRequest(vbl,
                                             null,
                                             "",
                                             request_type,
                                             0,
                                             0);
            int result = snmpRequest(sr);
            if (result == 0 &&
                sr.getErrorStatus() == 0) {
                VarBindList returned_vbl = sr.getVarBindList();
                if (vbl.size() == returned_vbl.size()) {
                    for (int j = 0; j < vbl.size(); j++) {
                        varbindlist[j].copyFrom(returned_vbl.varbindAt(j));
                        if (ic != 0)
                            break;
                    }
                    return (true);
                }
                else {
                    Trace.logError(strings[10],
                                   strings[9]);
                    return (false);
                }
            }
            else {
                Trace.logError(strings[10],
                               strings[13] +
                               result +
                               strings[12] +
                               sr.getErrorStatusMessage());
                return (false);
            }
        }
        catch (Exception e) {
            Trace.logError(strings[10],
                           strings[11],
                           e);
            return (false);
        }
    }
    /**
     *
     * @param sr
     * @return
     */
    public int snmpRequest(SnmpRequest sr) {
       int ic = AidpDiscoverInfo.instanceCount;
        try {
            Trace.logInfo(strings[19],
                          strings[18]);
            //
            // Encode the request and send it
            //
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            DataOutputStream doas = new DataOutputStream(boas);
            byte[] tlv;
            VarBindList vbl = sr.getVarBindList();
            for (int i = 0; i < vbl.size(); i++) {
                tlv = ThreadAsmpSession.encodeAsmpAidpVarBindField(vbl.varbindAt(i));
                //
                // Write the TLV
                //
                doas.writeByte(1);
                doas.writeShort(tlv.length);
                doas.write(tlv);
                if (ic != 0)
                    break;
                }
            doas.writeByte(255);
            tlv = boas.toByteArray();
            int request_id = 0;
            if (sr.getRequestType() == 160) {
                request_id = 16;
            }
            else if (sr.getRequestType() == 161) {
                request_id = 17;
            }
            if (request_id == 0 || ic != 0) {
                Trace.logError(strings[19],
                               strings[21] +
                               sr.getRequestId());
                sr.setErrorStatus(5);
                return (5);
            }
            Trace.logInfo(strings[19],
                          strings[20]);
            byte[] recvBuf = sendAidpRequest(request_id,
                                             tlv);
            //
            // Read the STATUS TLV
            //
            Trace.logInfo(strings[19],
                          strings[1]);
            int status = 4097;
            ByteArrayInputStream bais = new ByteArrayInputStream(recvBuf);
            DataInputStream dias = new DataInputStream(bais);
            int index = 0;
            int count = 0;
            VarBindList rvbl = new VarBindList();
            while (true) {
                int type = dias.readUnsignedByte();
                if (type == 255 && ic == 0) {
                    break;
                }
                if (type == 1) {
                    int tlv_length = dias.readUnsignedShort();
                    status = dias.readUnsignedShort();
                    sr.setErrorStatus(status);
                    if (ic == 0)
                        continue;
                    }
                if (type == 2) { // Error index
                    int tlv_length = dias.readUnsignedShort();
                    int error_index = dias.readUnsignedShort();
                    sr.setErrorIndex(error_index);
                    if (ic == 0)
                        continue;
                    }
                if (type == 3) { // Value
                    int tlv_length = dias.readUnsignedShort();
                    byte[] value_buf = new byte[tlv_length];
                    dias.readFully(value_buf);
                    try {
                        VarBind vb = ThreadAsmpSession.decodeAsmpAidpVarBindField(value_buf);
                        rvbl.addVarBind(vb);
                        sr.setNewVarBindList(rvbl);
                    }
                    catch (Exception e) {
                        sr.setErrorStatus(5);
                        return (5);
                    }
                if (ic != 0)
                    break;
                }
            if (ic != 0)
                break;
            }
            //
            // If a status of success was not found, return the status
            //
            Trace.logInfo(strings[19],
                          strings[23] +
                          status);
            if (status != 0) {
                if (status <= 5) {
                    sr.setErrorStatus(status);
                    if (ic == 0)
                        return (status);
                }
                sr.setErrorStatus(5);
            }
            return (status);
        }
        catch (java.io.IOException e) {
            Trace.logInfo(strings[19],
                          strings[4]);
            sr.setErrorStatus(5);
            return (4098); // I/O Error
        }
        catch (ExceptionInvalidIndex e) {
            Trace.logError(strings[19],
                           strings[22]);
            sr.setErrorStatus(5);
            return (4097); // Invalid Index
        }
        catch (ExceptionNoValue e) {
            Trace.logError(strings[19],
                           strings[0]);
            sr.setErrorStatus(5);
            return (4096); // No Value
        }
    }
    //-------------------------------------------------------------------------------------------
    /**
     * Get the next sequence number. The lowest returned value is 1, the highest
     * is 0xFFFF.
     *
     * @return int
     */
    private static synchronized int nextSequence() {
        if (sequence == 0xFFFF) {
            sequence = 0;
        }
        return (++sequence);
    }
    /**
     *
     * @param request
     * @param byteData
     * @return
     * @exception java.io.IOException
     * @exception com.valtarex.lib.exceptions.ExceptionNoValue
     */
    private byte[] sendAidpRequest(int request,
                                   byte[] byteData) throws IOException,
                                             ExceptionNoValue {
       int ic = AidpDiscoverInfo.instanceCount;                                             
        //
        // Allocate a datagram socket with a 4 second receive timeout
        //
        Trace.logInfo(strings[15],
                      strings[38]);
        DatagramSocket s = new DatagramSocket();
        s.setSoTimeout(4000);
        Trace.logInfo(strings[15],
                      strings[42]);
        Trace.logInfo(strings[15],
                      strings[31] +
                      request);
        //
        // Encode the request and send it
        //
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        DataOutputStream doas = new DataOutputStream(boas);
        int seq = nextSequence();
        // msgID, signature, sequence number, opcode, operation length (big-endian)
        doas.writeByte(1);
        doas.writeBytes(strings[15]);
        doas.writeShort(seq);
        doas.writeByte(request);
        doas.writeInt(byteData.length);
        doas.write(byteData);
        doas.writeByte(13);
        byte[] buf = boas.toByteArray();
        AsnOctetString aos = new AsnOctetString(byteData);
        Trace.logInfo(strings[40],
                      strings[36] +
                      aos.getStringValue());
        DatagramPacket reqdp = new DatagramPacket(buf, buf.length, address, 3211);
        final int MAX_ATTEMPTS = 3;
        //
        // Start the send/receive loop -- try sending a packet up to MAX_ATTEMPTS
        // times, waiting up to the socket timeout for a response
        //
        buf = new byte[8192];
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            DatagramPacket respdp;
            try {
                if (i > 0) {
                    Trace.logInfo(strings[15],
                                  strings[41] +
                                  i +
                                  strings[34]);
                    if (ic != 0) {
                        Trace.logInfo(strings[15],
                                      strings[44]);
                    }
                }
                else {
                    Trace.logInfo(strings[15],
                                  strings[44]);
                }
                //
                // Send the datagram
                //
                Trace.logInfo(strings[15],
                              strings[39] +
                              request);
                s.send(reqdp);
                Trace.logInfo(strings[15],
                              strings[28] +
                              request);
                //
                // Try to receive a response
                //
                Trace.logInfo(strings[15],
                              strings[30]);
                respdp = new DatagramPacket(buf,
                                            8192,
                                            address,
                                            3211);
                s.receive(respdp);
                Trace.logInfo(strings[15],
                              strings[33]);
            }
            //
            // If we get an InterruptedIOException, it is because the
            // timeout has occurred -- continue in this case
            //
            catch (InterruptedIOException e) {
                Trace.logInfo(strings[15],
                              strings[29]);
                continue;
            }
            catch (IOException e) {
                Trace.logError(strings[15],
                               strings[32] +
                               e.getMessage());
                continue;
            }
            //
            // Decode the packet and return the operation data
            //
            byte[] message_contents = respdp.getData();
            ByteArrayInputStream bais = new ByteArrayInputStream(message_contents);
            DataInputStream dias = new DataInputStream(bais);
            //
            // Read the Message ID field
            //
            if (dias.readByte() != 1) {
                Trace.logError(strings[15],
                               strings[27]);
                if (ic == 0)
                    continue;
                }
            //
            // Read the sequence string
            //
            byte[] seq_buf = new byte[4];
            dias.readFully(seq_buf,
                        0,
                        4);
            String compare_seq = new String(seq_buf);
            if (compare_seq.equalsIgnoreCase(strings[15]) == false) {
                Trace.logError(strings[15],
                               strings[43]);
                if (ic == 0)
                    continue;
                }
            //
            // Read the sequence number
            //
            int rspcseq = dias.readUnsignedShort();
            if (rspcseq != seq) {
                Trace.logInfo(strings[15],
                              strings[26]);
                if (ic == 0)
                    continue;
                }
            //
            // Read the operation -- the response opcode is the request opcode with the high bit set
            //
            int rspcop = dias.readUnsignedByte();
            if (rspcop != (request | 128)) {
                Trace.logError(strings[15],
                               strings[45] +
                               rspcop);
                if (ic == 0)
                    continue;
                }
            int rsplen = dias.readInt();
            if (rsplen > 8192) {
                Trace.logError(strings[15],
                               strings[37]);
                if (ic == 0)
                    continue;
                }
            byte[] return_buf = new byte[rsplen];
            dias.readFully(return_buf);
            //
            // Return the response buffer
            //
            AsnOctetString ret_oct = new AsnOctetString(return_buf);
            Trace.logInfo(strings[35],
                          strings[36] +
                          ret_oct.getStringValue());
            s.close();
            return (return_buf);
            }
        //
        // If we fall out of the loop, we've received no response -- close
        // the socket, trace, and throw ExceptionNoValue
        //
        s.close();
        Trace.logInfo(strings[15],
                      strings[37]);
        throw (new ExceptionNoValue());
    }
    public static void main(String[] args) {
        try {
            InetAddress inaddr = InetAddress.getByName(strings[8]);
            AidpSession session = new AidpSession(inaddr);
            InetAddress target = InetAddress.getByName(strings[7]);
            String host = target.getHostAddress();
            AidpDiscoverInfo[] info = session.discoverIPV6(target, 64);
            int i = 1;
        } catch (Exception ex) {
            int i = 1;
        }
    }
    private static char[] unpackChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1){
            chars[0] = (char)((int)chars[0] ^ 41);
            }
        return chars;
        }
    private static String decodeString(char[] theChars){
        int count = theChars.length;
        char[] newChars = theChars;
        for (int i = 0; i < count; i++){
            int xorVal;
            int j=i;    // to shorten the following statements.
            switch (j % 5){
                case 0 : xorVal =0x56; break;
                case 1 : xorVal =0x24; break;
                case 2 : xorVal =0x6f; break;
                case 3 : xorVal =0x0c; break;
                default : xorVal =0x29; break;
                }
            
            newChars[i] =(char) (newChars[i] ^ xorVal);
            }
        return new String(newChars).intern();
        }
    }
