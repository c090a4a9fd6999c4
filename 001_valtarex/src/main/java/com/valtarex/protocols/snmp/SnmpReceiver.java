package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.NoSuchElementException;

class SnmpReceiver extends ThreadContinuous
{
	BlockingQueue responses = new BlockingQueue();
    private static String[] strings = {
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka(""))
    };

	SnmpReceiver() 
	{
		super(0);
		Trace.logInfo(strings[0], strings[2]);
	}


  	public GetResponse remove() throws InterruptedException, ExceptionNoValue
	{
    	try
    	{
			return (GetResponse) responses.remove(1000);
		}
		catch(ExceptionInvalidArgument e)
    	{
			Trace.logError(strings[0], strings[1] + e.getMessage());
			throw new ExceptionNoValue();
		}
	}
		

	protected void performTask()
	{
		try
		{
			Assert.isNotEventDispatchThread();

      		// Create a datagram packet to hold incoming packets.
     		byte[] buf = new byte[8192];
        	DatagramPacket pack = new DatagramPacket(buf, buf.length);

 			// block on the socket waiting for response
 			ThreadSnmpService.a().receive(pack);

			Trace.logInfo(strings[0], strings[6]);

			// get the datagram from the newly received packet
			byte[] ba = pack.getData();


			// create a stream from which to get the value contained in the datagram
			ByteArrayInputStream bais = new ByteArrayInputStream(ba);
			DataInputStream dis = new DataInputStream(bais);

			// following the [ SEQUENCE [ INT, BSTR, PDU [ INT, INT, INT, SEQUENCE [... ] ] ] ]

			// get the first of these (a SEQUENCE), then decode this sequence.

			int tag1 = AsnObject.decodeTag(dis);
            if ( tag1 != 0x30 )
            {
				Trace.logError(strings[0], strings[4]); 
                return;
            }

			int lengthValue = AsnObject.decodeLength(dis);
			AsnSequence seq1 = new AsnSequence();
			seq1.decodeValue(dis, lengthValue);

			
			// here, we expect seq1 to be an asn sequence with the following elements: [ INT, BSTR, SEQUENCE ]
			AsnInteger32		snmpVersion		= (AsnInteger32)		seq1.asnobjectAt(0, 0x02);			 
			AsnOctetString		communityName	= (AsnOctetString)		seq1.asnobjectAt(1, 0x04);
			AsnSequence			pdu				= (AsnSequence)			seq1.asnobjectAt(2, 0xA2);


			AsnInteger32 requestId = (AsnInteger32) pdu.asnobjectAt( 0, 0x02);
			AsnInteger32 errorStatus = (AsnInteger32) pdu.asnobjectAt( 1, 0x02);
			AsnInteger32 errorIndex = (AsnInteger32) pdu.asnobjectAt( 2, 0x02);
			AsnSequence varBindList = (AsnSequence) pdu.asnobjectAt( 3, 0x30);


			AsnSequence seq;
			AsnObjectIdentifier oid;
			AsnObject	value;
			VarBindList vbl = new VarBindList();

			for( int i = 0; i < varBindList.size() ; i ++ )
			{
				seq = (AsnSequence) varBindList.asnobjectAt(i, 0x30);

				oid = (AsnObjectIdentifier) seq.asnobjectAt(0, 0x06);
				value = seq.asnobjectAt(1, 0);


				vbl.addVarBind(new VarBind(oid, value));
				
                if ( AbstractMibAccess.bVar ) break;

			}

	
			// create a new GetResponse from the decoded pdu and add this response to the
			// queue of total responses.
			GetResponse response = new GetResponse(vbl, requestId.getIntegerValue(), errorStatus.getIntegerValue(), errorIndex.getIntegerValue());
		
			Trace.logInfo(strings[0], strings[5] + response.getRequestId() + strings[9]);
							
			// add the response to the response queue
			responses.add(response);
								

		}
		catch(ExceptionSnmpInvalidMessage e)
		{
			Trace.logError(strings[0], strings[10] + e.getMessage());
		}
		catch(NoSuchElementException e)
		{
			Trace.logError(strings[0], strings[8] + e.getMessage());
		}
		catch(IOException e)
		{
			Trace.logError(strings[0], strings[3] + e.getMessage());
		}
		catch(Exception e)
		{
			Trace.logError(strings[0], strings[7] + e.getMessage());
		}
	}


	protected void cleanup()
	{
		try
		{
			Trace.logInfo(strings[0], strings[11]); 
		}
		catch(Exception ex)
		{
		}
	}

    private static char[] ka(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x06;
        }
        return chars;
    }

    private static String ks(char[] chars) {
        for (int i=0; i < chars.length; i++) {
            chars[i] ^= switch(i % 5) {
                case 0 -> 'p';
                case 1 -> 'c';
                case 2 -> '+';
                case 3 -> '/';
                case 4 -> 0x06;
                default -> 0x06;
            };
        }
        return new String(chars).intern();
    }
}
