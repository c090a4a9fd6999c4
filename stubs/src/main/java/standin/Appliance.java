/*
 * STAND-IN: the appliance (KVM/serial switch) that the protocols.asmp and protocols.aidp clients talk to, on this
 * machine only. It listens on <address>:3211, TCP for ASMP sessions and UDP for AIDP, and reads the frames as the
 * clients write them: 01, signature[4], sequence u16, command u8, length i32, data (tag u8, length u16, value ...,
 * FF), 0D. It has no signature of its own: it takes the client's and answers with it.
 * - AIDP: discover (1) is answered with the identity below (model, MAC, IP, mask, gateway); test IP (2) and set IP
 *   (3) that name its MAC with status 0, set IP taking the address, mask and gateway it is given. A datagram that is
 *   no such frame, or names another MAC, is kept in the log and left unanswered.
 * - ASMP: connections are counted and closed; the session jobs stop before they connect (README "Hidden strings").
 * Run: java -cp target/classes standin.Appliance [address]   (default 127.0.0.1; prints what arrives)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Appliance
{
    /** ASMP (TCP) and AIDP (UDP) port. */
    public static final int PORT = 3211;

    // identity reported by discovery
    private int m_nModel = 101; // the plug-in's kelpie1 NMM
    private byte[] m_mac = { 0x00, 0x10, 0x18, 0x32, 0x11, 0x01 };
    private byte[] m_ip;
    private byte[] m_mask = { (byte)255, 0, 0, 0 };
    private byte[] m_gateway = { 0, 0, 0, 0 };

    private DatagramSocket m_udp;
    private ServerSocket m_tcp;
    private final List<byte[]> m_datagrams = new ArrayList<byte[]>();
    private int m_nConnections;
    private final List<Thread> m_threads = new ArrayList<Thread>();

    /**
     * Opens both ports on the given address and starts serving them.
     */
    public Appliance(InetAddress address) throws IOException
    {
        m_ip = address.getAddress();
        m_udp = new DatagramSocket(new InetSocketAddress(address, PORT));
        m_tcp = new ServerSocket();
        m_tcp.setReuseAddress(true);
        try
        {
            m_tcp.bind(new InetSocketAddress(address, PORT));
        }
        catch (IOException e)
        {
            m_udp.close();
            throw e;
        }
        start(this::serveAidp);
        start(this::serveAsmp);
    }

    /**
     * Opens the appliance, waiting up to 30 s for the ports while another run (of the tests) on this machine holds them.
     */
    public static Appliance open(InetAddress address) throws IOException, InterruptedException
    {
        for (int i = 0; ; i++)
        {
            try
            {
                return new Appliance(address);
            }
            catch (BindException e)
            {
                if (i == 300)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * Closes both ports and waits for the serving threads (the ports are free once they end).
     */
    public void close() throws InterruptedException
    {
        m_udp.close();
        try { m_tcp.close(); } catch (IOException e) { }
        for (Thread thread : m_threads)
            thread.join(5000);
    }

    /** @return the AIDP datagrams received so far */
    public synchronized List<byte[]> getDatagrams()
    {
        return new ArrayList<byte[]>(m_datagrams);
    }

    /** @return the number of ASMP connections accepted so far */
    public synchronized int getConnections()
    {
        return m_nConnections;
    }

    private void start(Runnable task)
    {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        m_threads.add(thread);
    }

    private void serveAidp()
    {
        byte[] buffer = new byte[8192];
        while (!m_udp.isClosed())
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                m_udp.receive(packet);
                byte[] frame = Arrays.copyOf(buffer, packet.getLength());
                synchronized (this) { m_datagrams.add(frame); }
                System.out.println("aidp " + hex(frame));
                byte[] reply = answerAidp(frame);
                if (reply != null)
                    m_udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
            catch (IOException e)
            {
                // closed
            }
        }
    }

    /**
     * @return the reply frame, or null for a datagram that is no frame or a command not served
     */
    private byte[] answerAidp(byte[] frame) throws IOException
    {
        ByteBuffer in = ByteBuffer.wrap(frame);
        if (frame.length < 13 || in.get() != 1)
            return null;
        byte[] signature = new byte[4];
        in.get(signature);
        int sequence = in.getShort() & 0xFFFF;
        int command = in.get() & 0xFF;
        int length = in.getInt();
        if (length < 0 || length != in.remaining() - 1 || frame[frame.length - 1] != 0x0D)
            return null;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        if (command == 1)
        {
            tlv(out, 1, new byte[] { (byte)(m_nModel >> 8), (byte)m_nModel });
            tlv(out, 2, m_mac);
            tlv(out, 3, m_ip);
            tlv(out, 4, m_mask);
            tlv(out, 5, m_gateway);
        }
        else if (command == 2 || command == 3)
        {
            // test IP (2) and set IP (3): MAC (1), IP (2), mask (3), gateway (4), flags (5); only for this MAC
            byte[][] values = new byte[6][];
            try
            {
                for (int tag = in.get() & 0xFF; tag != 0xFF; tag = in.get() & 0xFF)
                {
                    byte[] value = new byte[in.getShort() & 0xFFFF];
                    in.get(value);
                    if (tag < values.length)
                        values[tag] = value;
                }
            }
            catch (BufferUnderflowException e)
            {
                return null;
            }
            if (!Arrays.equals(values[1], m_mac))
                return null;
            if (command == 3)
            {
                m_ip = values[2];
                m_mask = values[3];
                m_gateway = values[4];
            }
            tlv(out, 1, new byte[] { 0, 0 });
        }
        else
            return null;
        out.writeByte(0xFF);
        return frame(signature, sequence, command | 0x80, data.toByteArray());
    }

    private void serveAsmp()
    {
        while (!m_tcp.isClosed())
        {
            try (Socket socket = m_tcp.accept())
            {
                synchronized (this) { m_nConnections++; }
                System.out.println("asmp connection from " + socket.getRemoteSocketAddress());
            }
            catch (IOException e)
            {
                // closed
            }
        }
    }

    private static void tlv(DataOutputStream out, int tag, byte[] value) throws IOException
    {
        out.writeByte(tag);
        out.writeShort(value.length);
        out.write(value);
    }

    private static byte[] frame(byte[] signature, int sequence, int command, byte[] data) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.write(signature);
        out.writeShort(sequence);
        out.writeByte(command);
        out.writeInt(data.length);
        out.write(data);
        out.writeByte(0x0D);
        return bytes.toByteArray();
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
            text.append(String.format("%02x", b & 0xFF));
        return text.toString();
    }

    public static void main(String[] args) throws Exception
    {
        Appliance appliance = new Appliance(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"));
        System.out.println("appliance on " + appliance.m_udp.getLocalSocketAddress() + " (UDP and TCP)");
        Thread.currentThread().join();
    }
}
