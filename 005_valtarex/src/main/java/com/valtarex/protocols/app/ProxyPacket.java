/*
 * Frames application packets as a 10-byte header, a body of fields and a one-byte trailer, and
 * either decodes them from a non-blocking socket or builds them for sending. A packet made with
 * the no-argument constructor starts in header state 0. Each read call fills the current buffer;
 * once it is full, parseHeader sizes a new buffer for the body and moves to state 1, and parseBody
 * then fills the field map and reaches state 2. Any framing fault also jumps to state 2 with a
 * nonzero error code, so callers check isValid after isComplete. A packet made from a command
 * number is complete at once, takes fields through addField and becomes bytes through toByteArray,
 * which writes the layout the parsers check.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProxyPacket {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_BAD_HEADER = 1;
    public static final int ERROR_BODY_TOO_LONG = 2;
    public static final int ERROR_FIELD_TOO_LONG = 3;
    public static final int ERROR_FIELD_NOT_TERMINATED = 4;
    public static final int ERROR_BAD_TRAILER = 5;
    public static final int ERROR_EOS = 6;
    /**
     * Stays 0 until a parse step or end of stream sets one of the ERROR_ codes, and nothing resets
     * it afterwards.
     */
    private int errorCode = 0;
    private int cmd;
    /**
     * Keyed by Integer id with byte array values; parseBody writes here directly, so a repeated id
     * in the body keeps its last value.
     */
    private HashMap fields = new HashMap();
    /**
     * Every public accessor goes through this view, so addField and removeField on a parsed packet
     * throw UnsupportedOperationException from the read-only wrapper.
     */
    private Map fieldsView = fields;
    /**
     * 0 means collecting the header, 1 collecting the body, and 2 complete, with or without an
     * error; this default of 2 is what makes command-built packets complete.
     */
    private int state = 2;
    /**
     * Holds the bytes of the current stage; filled counts how many are present, and the stage is
     * parsed only when filled reaches buffer.length.
     */
    private byte[] buffer;
    private int filled = 0;
    private static final String[] strings = {Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars(""))};

    static class Strings {
        Strings() {
        }

        private static char[] toScrambledChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x4c);
            }
            return chars;
        }

        private static String unscrambleToString(char[] chars) {
            int len = chars.length;
            for (int i = 0; i < len; i++) {
                char c = chars[i];
                int i2 = i % 5;
                chars[i] = (char) (c ^ (i2 != 0 ? i2 != 1 ? i2 != 2 ? i2 != 3 ? 76 : 126 : 29 : 22 : 91));
            }
            return new String(chars).intern();
        }
    }

    public ProxyPacket() {
        this.state = 0;
        // Exactly the header size: version byte, four tag bytes, command byte and four length
        // bytes.
        this.buffer = new byte[10];
        this.filled = 0;
        // Packets built for reading expose their fields read-only
        this.fieldsView = Collections.unmodifiableMap(this.fields);
    }

    /**
     * Leaves state at its default of 2 and fieldsView as the mutable map, so the packet is ready
     * for addField and toByteArray.
     */
    public ProxyPacket(int command) {
        this.cmd = command;
    }

    @Override
    public String toString() {
        // Renders each value as two lowercase hex digits per byte, padding single digits with a
        // zero so byte 0x0A becomes 0a rather than a.
        String fieldsString = "";
        for (Object code : this.fields.keySet()) {
            byte[] value = (byte[]) this.fields.get(code);
            String hexString = "";
            for (int i = 0; i < value.length; i++) {
                String hexValue = Integer.toHexString(255 & value[i]);
                if (hexValue.length() == 1) {
                    hexString = hexString + "0" + hexValue;
                } else {
                    hexString = hexString + hexValue;
                }
            }
            fieldsString = fieldsString + code + strings[17] + hexString + strings[15];
        }
        if (fieldsString.length() > 0) {
            // Drops the last two characters after the final field; skipped when there are no
            // fields.
            fieldsString = fieldsString.substring(0, fieldsString.length() - 2);
        }
        return strings[16] + this.cmd + strings[12] + this.errorCode + strings[13] + fieldsString + strings[14];
    }

    public boolean isValid() {
        return this.errorCode == 0;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getCmd() {
        // The command is known only after parseHeader, so it is refused until the packet is
        // complete.
        if (!isComplete()) {
            throw new UnsupportedOperationException(strings[2]);
        }
        return this.cmd;
    }

    public void addField(int id, byte[] value) {
        this.fieldsView.put(new Integer(id), value);
    }

    public void removeField(int id) {
        this.fieldsView.remove(new Integer(id));
    }

    public boolean containsField(int id) {
        if (!isComplete()) {
            throw new UnsupportedOperationException(strings[11]);
        }
        return this.fieldsView.containsKey(new Integer(id));
    }

    public byte[] getField(int id) {
        if (!isComplete()) {
            throw new UnsupportedOperationException(strings[4]);
        }
        return (byte[]) this.fieldsView.get(new Integer(id));
    }

    public Iterator getFieldIds() {
        if (!isComplete()) {
            throw new UnsupportedOperationException(strings[3]);
        }
        return this.fieldsView.keySet().iterator();
    }

    public boolean isComplete() {
        return this.state == 2;
    }

    /**
     * Takes only what the channel offers without blocking and can be called again whenever the
     * channel is readable; partial bytes stay in buffer and filled between calls.
     */
    public void read(SocketChannel chan) throws IOException {
        if (isComplete()) {
            Trace.logError(strings[5], strings[8]);
            throw new UnsupportedOperationException(strings[7]);
        }
        while (this.state != 2) {
            // Asks only for the bytes still missing from the current stage, so a read never spills
            // into the next stage.
            ByteBuffer nbuf = ByteBuffer.allocate(this.buffer.length - this.filled);
            int n = chan.read(nbuf);
            // A return of 0 means no data for now, so it returns with progress kept; -1 means the
            // peer closed, which completes the packet with ERROR_EOS.
            if (n <= 0) {
                if (n == -1) {
                    Trace.logError(strings[6], strings[9]);
                    this.errorCode = 6;
                    this.state = 2;
                    return;
                }
                return;
            }
            nbuf.flip();
            int count = nbuf.remaining();
            nbuf.get(this.buffer, this.filled, count);
            this.filled += count;
            // The switch runs only once a stage is full; after parseHeader the loop goes on with
            // the fresh body buffer, and an error sets state 2, which ends the loop.
            if (this.filled == this.buffer.length) {
                switch (this.state) {
                    case 0:
                        parseHeader();
                        continue;
                    case 1:
                        parseBody();
                        continue;
                }
            }
        }
    }

    private void parseHeader() {
        if (this.buffer[0] != 1) {
            this.errorCode = 1;
            this.state = 2;
            return;
        }
        // Compares the header bytes after the version byte with the tag's bytes, shifted by one
        // position; any mismatch is a bad header.
        byte[] projBytes = strings[10].getBytes();
        int i = 1;
        while (i < projBytes.length) {
            if (projBytes[i - 1] != this.buffer[i]) {
                this.errorCode = 1;
                this.state = 2;
                return;
            }
            i++;
        }
        // Byte 5 is the command, read unsigned so 0xFF gives 255, not -1.
        this.cmd = 255 & this.buffer[5];
        int length = 0;
        // Bytes 6 to 9 form a big-endian length: 00 00 01 2C gives 300.
        for (int i2 = 0; i2 < 4; i2++) {
            length = (length << 8) | (255 & this.buffer[6 + i2]);
        }
        // A first length byte of 0x80 or more makes the int negative, so the two checks together
        // keep the body within 0 to 65535 bytes.
        if (length < 0 || length > 65535) {
            this.errorCode = 2;
            this.state = 2;
            return;
        }
        // One extra byte holds the trailer, so a length of 300 gives a 301-byte stage, and a
        // length of 0 still reads the single trailer byte.
        this.buffer = new byte[length + 1];
        this.filled = 0;
        this.state = 1;
    }

    private void parseBody() {
        // limit is the trailer index, so fields are parsed from indexes 0 to limit-1 only.
        int limit = this.buffer.length - 1;
        if (this.buffer[limit] != 13) {
            this.errorCode = 5;
            this.state = 2;
            return;
        }
        int pos = 0;
        // Each field: id byte, 16-bit length, value bytes, 0xFF terminator
        while (pos < limit) {
            // A field needs its id and two length bytes before limit.
            if (pos + 3 > limit) {
                this.errorCode = 3;
                this.state = 2;
                return;
            }
            int pos2 = pos + 1;
            int id = 255 & this.buffer[pos];
            int pos3 = pos2 + 1;
            int length = ((255 & this.buffer[pos2]) << 8) | (255 & this.buffer[pos3]);
            int pos4 = pos3 + 1;
            // The value plus its terminator must end at or before limit: with limit 6 and a field
            // at 0 of length 2, the value sits at 3 to 4 and the terminator at 5, 3+2+1 = 6
            // passes, and pos ends at 6, which ends the loop.
            if (pos4 + length + 1 > limit) {
                this.errorCode = 3;
                this.state = 2;
                return;
            }
            byte[] value = new byte[length];
            System.arraycopy(this.buffer, pos4, value, 0, length);
            this.fields.put(new Integer(id), value);
            pos = pos4 + length;
            // -1 is the signed byte form of 0xFF.
            if (this.buffer[pos] != -1) {
                this.errorCode = 4;
                this.state = 2;
                return;
            }
            pos++;
        }
        // Releases the body buffer once every field is copied out; state 2 unlocks the getters.
        this.state = 2;
        this.buffer = null;
    }

    /**
     * Writes the body first so that its length is known before the header is written.
     */
    public byte[] toByteArray() {
        if (this.state != 2) {
            throw new UnsupportedOperationException(strings[0]);
        }
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(payload);
            // Field order follows HashMap iteration, not insertion; each id is written as one byte
            // and each value length as two bytes.
            Iterator it = getFieldIds();
            while (it.hasNext()) {
                int id = ((Integer) it.next()).intValue();
                byte[] value = getField(id);
                dos.writeByte(id);
                dos.writeShort(value.length);
                dos.write(value);
                dos.writeByte(255);
            }
            dos.close();
            byte[] body = payload.toByteArray();
            // Reuses the same stream for the whole frame once the body bytes have been copied out.
            payload.reset();
            DataOutputStream dos2 = new DataOutputStream(payload);
            dos2.writeByte(1);
            // writeBytes emits the low byte of each char of the tag.
            dos2.writeBytes(strings[1]);
            dos2.writeByte(this.cmd);
            dos2.writeInt(body.length);
            dos2.write(body);
            dos2.writeByte(13);
            dos2.close();
            return payload.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail on write, so the checked exception is rethrown
            // unchecked rather than declared.
            throw new RuntimeException(e);
        }
    }
}
