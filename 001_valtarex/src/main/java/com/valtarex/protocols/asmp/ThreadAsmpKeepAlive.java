/*
 * Sends a keep-alive request for one session each time the continuous thread runs its task, then
 * checks the TLV-encoded reply for a status value. The request is built as a small TLV byte
 * buffer, sent through ThreadAsmpSession with the session's next sequence number, and the reply is
 * read back from the same request object. Any send failure, missing reply, unreadable packet or
 * unaccepted status ends in notifyObserverConnectionLost on the shared session.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ThreadAsmpKeepAlive extends ThreadContinuous
{
  /**
   * The owning session, which supplies the sequence counter, the request property and the observer
   * told about connection loss.
   */
  final ThreadAsmpSession session;

  private static final String[] strings = { decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")),
                                           decodeXor(toXorChars("")) };

  /**
   * Binds the thread to one session and passes the constant 60000L to ThreadContinuous.
   */
  ThreadAsmpKeepAlive(ThreadAsmpSession session)
  {
    super(60000L);

    this.session = session;
  }

  /**
   * With controlFlag at zero, returns quietly only when the reply's status is 0 or 256; every
   * other outcome reports a lost connection.
   */
  protected void performTask()
  {
    int i = ThreadAsmpSession.controlFlag;

    try
    {
      // Each TLV is a type byte, a two-byte length and the value, closed by type 255 with no
      // length, so the body is the 11 bytes 01 00 02 00 3C 02 00 02 00 78 FF.
      ByteArrayOutputStream boas = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(boas);
      dos.writeByte(1);
      dos.writeShort(2);
      dos.writeShort(60);
      dos.writeByte(2);
      dos.writeShort(2);
      dos.writeShort(120);
      dos.writeByte(255);
     
      byte[] data = boas.toByteArray();
      // The sequence number comes from the session, so each keep-alive gets the next value in the
      // session's counter.
      AsmpRequest request = new AsmpRequest(data, 38,
          ThreadAsmpSession.nextSequence(session));
      int responseSize;
      Trace.logFine(strings[16], strings[0]);
      // Send request with session reference
      responseSize = ThreadAsmpSession.sendRequest(session, request, session.getIntProperty(strings[24],
          strings[20]));
      // Any non-zero result from sendRequest counts as a failed exchange.
      if (responseSize != 0)
      {
        Trace.logError(strings[14], strings[22]);
        session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[9]));
        return;
      }

      // The reply is read back from the request object that was sent; null means no reply data
      // came back.
      byte[] responsePacket = request.getData();
      if (responsePacket == null)
      {
        Trace.logError(strings[7], strings[3]);

        // No response packet in buffer
        session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[5]));
        return;
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(responsePacket);
      DataInputStream responseDis = new DataInputStream(bais);
      // Starting at 0x1001, which is neither 0 nor 256, means a reply with no status TLV ends in
      // the unknown-status branch.
      int responseStatus = 0x1001;
      while (true)
      {
        // decode the response packet
        // read TLVs

        // Type
        int tlvType = responseDis.readUnsignedByte();

        if (tlvType == 255 && i==0)
        {
          // END TLV
          break;
        }
        // The status TLV's length is read and discarded, so its value is always taken as the next
        // two bytes.
        if (tlvType == 1)
        {
          // Response Status TLV: length, then status
          responseDis.readUnsignedShort();
          responseStatus = responseDis.readUnsignedShort();
          if (i == 0) continue;
        }
        // SKIP TLV
        int tlvLength = responseDis.readUnsignedShort();
        byte[] tlvValue = new byte[tlvLength];
        responseDis.readFully(tlvValue);
        if (i != 0) break;
      }
      Trace.logFine(strings[13], strings[2] + responseStatus);

      if (responseStatus == 0)
      {
        Trace.logFine(strings[10], strings[12]);
        if (i == 0)
        {
          return;
        }
      }

      if (responseStatus == 256)
      {
        Trace.logFine(strings[17], strings[8]);
        if (i == 0)
        {
          return;
        }
      }

      // Unknown response status
      Trace.logError(strings[11], strings[19]);
      session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[6]));
    }
    catch (IOException e)
    {
      Trace.logError(strings[23], strings[21]);
      session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[1]));
    }
    catch (ExceptionRequestFailed e)
    {
      // The failure's message is appended to the logged text.
      Trace.logError(strings[15], strings[4] + e.getMessage());
      session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[18]));
    }
  }

  /**
   * Turns the input into a char array; an input shorter than two chars has its first char XORed
   * with 31.
   */
  private static char[] toXorChars(String input)
  {
    char[] chars = input.toCharArray();
    if (chars.length < 2)
    {
      chars[0] ^= 31;
    }
    return chars;
  }

  private static String decodeXor(char[] chars)
  {
    for (int i = 0, iMax = chars.length; i < iMax; i++)
    {
      // The key cycles with position modulo 5 through 37, 40, 37, 112, 31, so index 7 gives 7 % 5
      // = 2 and is XORed with 37.
      chars[i] ^= (char) (i % 5 == 0 ? 37 : i % 5 == 1 ? 40 : i % 5 == 2 ? 37
                                                                         : i%5 == 3 ? 112: 31);
    }
    // The result is interned, so equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
