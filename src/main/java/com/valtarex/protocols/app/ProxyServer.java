/*
 * Runs a single-threaded, non-blocking TCP accept and dispatch loop on a given port and keeps a
 * table of time-limited sessions. The constructor starts the thread at once. run opens a Selector,
 * accepts sockets and hands each to a new ProxyConnection, and passes ready keys to the
 * ProxyConnection attached to them. After each select it may rebuild the selector, asks pending
 * connections whether they timed out, and purges expired sessions. stop() clears the thread field
 * that the loop checks on each pass, and run's finally block closes the server channel, the
 * selector and every key of the connections map.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ProxyServer implements Runnable
{
    // timout parameters
    public static final long SESSION_TIMEOUT     = 3600000l;
    /**
     * Read from a system property when the class loads, defaulting to 5000; a value Long.parseLong
     * cannot parse makes class initialization fail.
     */
    public static final long OPEN_TUNNEL_TIMEOUT= Long.parseLong(
            System.getProperty(decode(stringToChars("")), Long.toString(5000)));
    public static final long SELECT_TIMEOUT      = 10000; // 10 seconds
    public static final int  INITIAL_BUFFER_SIZE = 2048;
    public static final int  MAX_BUFFER_SIZE     = 256*1024;

    /**
     * Created on the first createSession call, under the sessions lock.
     */
    private SecureRandom random;
    
    private int              port;
    private Thread           thread;
    /**
     * Maps a Long session id to its Session; guarded by synchronizing on the map itself, both in
     * createSession and in the expiry sweep.
     */
    private HashMap          sessions = new HashMap();
    /**
     * Keys are ProxyConnection objects, as the shutdown loop in run casts each key to one.
     */
    private HashMap          connections = new HashMap();
    /**
     * Polled with checkForTimeOut after every select; an entry is removed once that returns true.
     */
    private HashSet          pendingConnections = new HashSet();    
    private Selector         selector = null;
    /**
     * Monitor the select loop briefly acquires before each select; see run.
     */
    private Object           lock = new Object();

    private static String[] strings = {
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars(""))
        ,
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars(""))};

    public ProxyServer(int port)
    {
        this.port = port;
        
        // The thread starts inside the constructor, so run may begin before the caller gets the
        // object back.
        thread = new Thread(this, strings[3]); 
        thread.start();
    }

    public boolean isRunning()
    {
        // False once stop() has run, whether called from outside or from run's own finally block.
        return thread != null;
    }
    
    public void stop()
    {
        Thread t = thread;
        
        // Clearing the field is what ends the loop, since run keeps going only while thread equals
        // the current thread.
        thread = null;
            
        // interrupt the thread...
        if(t != null)
        {
            // An interrupt also makes a blocked select return, so the loop notices without waiting
            // out SELECT_TIMEOUT.
            t.interrupt();
        }
    }
    
    public Iterator getActiveConnections()
    {
        // Iterates the live values of the map, not a copy.
        return connections.values().iterator();
    }
    
    public Iterator getSessions()
    {
        return sessions.values().iterator();
    }
    
    public void run()
    {
        Trace.logInfo(strings[6], strings[11]); 
        ServerSocketChannel channel = null;
        
        try
        {
            Trace.logInfo(strings[6], strings[12]);  
                
            // The server channel must be non-blocking before register accepts it; it is bound only
            // after registration.
            selector = Selector.open();

            channel = ServerSocketChannel.open();
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_ACCEPT, null);
            channel.socket().bind(new InetSocketAddress(port));
            
            Trace.logInfo(strings[6], strings[9]); 

            // True when the previous select returned with nothing ready; used to spot a selector
            // that keeps returning early.
            boolean lastSelectBlocked = false;
            
            // Each pass first takes and releases lock, so a thread that holds it while waking the
            // selector and changing interest ops finishes before select runs again.
            while(thread == Thread.currentThread())
            {
                // wait for any thread currently holding the lock
                synchronized(lock)
                {
                }
                
                // start and end bracket the select so the check below can tell an early return
                // from a full SELECT_TIMEOUT wait.
                long start = System.currentTimeMillis();
                int numReady = selector.select(SELECT_TIMEOUT);
                long end = System.currentTimeMillis();
                
                // loop through each active channel and handle each
                for(Iterator i = selector.selectedKeys().iterator();i.hasNext();)
                {
                    SelectionKey key = (SelectionKey) i.next();
                    
                    // The selector never removes keys from its selected set, so without this the
                    // key would be handled again on the next pass.
                    i.remove();
                    
                    Object attachment = null;
                    SocketChannel socketChannel = null;
                    
                    try
                    {
                        SelectableChannel keyChannel = key.channel();
                    
                        attachment = key.attachment();
                    
                        // server channel
                        if(keyChannel == channel)
                        {
                            Trace.logInfo(strings[6], strings[4]); 

                             // deal with this connection
                            socketChannel = 
                                ((ServerSocketChannel)keyChannel).accept();
                        
                            // accept on a non-blocking server channel returns null when no
                            // connection is actually waiting.
                            if(socketChannel != null)
                            {
                                Trace.logInfo(strings[6], strings[5]);
                                socketChannel.socket().setTcpNoDelay(true);
                                socketChannel.socket().setKeepAlive(true);  
                                // No reference is kept here; the new ProxyConnection gets the
                                // server and the channel.
                                new ProxyConnection(this, socketChannel);                       
                            }
                        }
                        else
                        {
                            if(attachment != null)
                            {
                                ProxyConnection pc = (ProxyConnection)attachment;
                    
                                pc.handle();
                            }
                            else
                            {
                                try
                                {
                                    // A key with no attachment is cancelled so the selector stops
                                    // reporting it.
                                    key.cancel();
                                }
                                catch(Exception e)
                                {
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // If the key carries a ProxyConnection, it is closed; otherwise a channel
                        // accepted on this pass is closed; failing both, thread is cleared and the
                        // key loop is left, which also ends the outer loop.
                        if(attachment != null && attachment 
                            instanceof ProxyConnection )
                        {
                            ProxyConnection pc = (ProxyConnection)attachment;
                            pc.close();
                        }
                        else if(socketChannel != null)
                        {
                            try
                            {
                                socketChannel.close();
                            }
                            catch(Exception e2) { }
                        }
                        else
                        {
                            thread = null;
                            break;
                        }
                    }
                }
                
                // SELECT_TIMEOUT/1000 is 10, so this fires when select returned with nothing ready
                // in under 10 ms on two passes in a row; start 1000 and end 1003 give 1010 > 1003.
                if(numReady == 0 && lastSelectBlocked 
                   && start + SELECT_TIMEOUT/1000 > end)
                {
                    // the selector keeps returning early with nothing ready;
                    // move all channels to a new selector
                    Trace.logInfo(strings[6],strings[8]); 
                    
                    Selector newSelector = Selector.open();

                    for(Iterator i=selector.keys().iterator();i.hasNext();)
                    {
                        SelectionKey key = (SelectionKey)i.next();
                        Object o = key.attachment();
                        
                        // A SocketAttachment re-registers itself, cancelling its old key and
                        // recomputing its interest ops; any other key, including the server
                        // channel's, is copied with its current interest ops and attachment.
                        if(o instanceof SocketAttachment)
                        {
                            ((SocketAttachment)o).register(newSelector);
                        }
                        else
                        {
                            key.channel().register(newSelector, key.interestOps(),
                                key.attachment());
                        }
                    }
                    
                    selector.close();
                    selector = newSelector;
                    // Forcing numReady to 1 sets lastSelectBlocked to false, so a rebuild needs
                    // two more fast empty selects before it can happen again.
                    numReady = 1;
                }
                
                lastSelectBlocked = numReady == 0;
                
                // loop through the connections and remove expired connections
                long timeout = System.currentTimeMillis();
                
                for(Iterator i = pendingConnections.iterator();i.hasNext();)
                {
                    ProxyConnection pc = (ProxyConnection)i.next();
                    
                    // Every entry in this sweep is checked against the same timestamp.
                    if(pc.checkForTimeOut(timeout))
                    {
                        i.remove();
                    }
                }
                
                // loop through the sessions and remove any that have expired
                synchronized(sessions)
                {
                    // The sessions lock keeps createSession from adding while expired entries are
                    // removed through the iterator.
                    for(Iterator i = sessions.values().iterator();i.hasNext();)
                    {
                        Session session = (Session)i.next();
                        
                        if(session.isExpired())
                            i.remove();
                    }
                }
                
            }
        }
        catch(IOException ioe)
        {
            // don't do anything; let the thread die...
            Trace.logInfo(strings[6], strings[7]); 
        }
        finally
        {
            Trace.logInfo(strings[6], strings[10]); 
            // Makes isRunning report false even when the loop ended through an exception.
            stop();
            
            try
            {
                // If setup failed before the channel was opened, channel is null and the resulting
                // exception lands in the same empty catch.
                channel.close();
            }
            catch(Exception e) { }

            try
            {
                selector.close();
            }
            catch(Exception e) { }
            
            // Iterates a copy of the keys, so the loop is not disturbed if closing a connection
            // changes the map.
            for(Iterator i = new HashSet(this.connections.keySet()).iterator(); i.hasNext();)
            {
                ProxyConnection connection = (ProxyConnection)i.next();
                
                connection.close();
            }
        }
    }
    
    /**
     * Returns a random 64-bit id bound to a new Session for host and port; the whole body runs
     * under the sessions lock, so the id is unique among the sessions in the map.
     */
    public long createSession(String host, int port)
    {
        synchronized(sessions)
        {
            if(random == null)
            {
                try
                {
                    // If the algorithm is unavailable, the error is logged and rethrown unchecked;
                    // random stays null, so the next call tries again.
                    random = SecureRandom.getInstance(strings[2]); 
                }
                catch(NoSuchAlgorithmException nsae)
                {
                    Trace.logError(strings[1], strings[0], nsae); 
                    throw new RuntimeException(nsae);
                }
            }
            
            Long id = new Long(random.nextLong());

            // Redraws only on a clash with an id still in the map; the id of a purged session can
            // be issued again.
            while(sessions.containsKey(id))
            {
                id = new Long(random.nextLong());
            }

            sessions.put(id, new Session(this, id.longValue(), host, port));
            
            return id.longValue();
        }
    }
    
    /**
     * Holds a destination host and port with an expiry SESSION_TIMEOUT (one hour) after creation;
     * expiryTime is written only in the constructor, so using a session does not extend it.
     */
    public static class Session
    {
        private final ProxyServer owner;
        private String host;
        private int    port;
        private long   id;
        private long   expiryTime;
        
        Session(ProxyServer owner, long id, String host, int port)
        {
            this.owner = owner;
            this.expiryTime = System.currentTimeMillis()+ProxyServer.SESSION_TIMEOUT;
            this.id   = id;
            this.host = host;
            this.port = port;
        }
        
        public long   getId()   { return id; }
        public int    getPort() { return port; }
        public String getHost() { return host; }
        
        public boolean isExpired()
        {
            // Expired only once the current time is past expiryTime; an equal time does not count.
            return expiryTime < System.currentTimeMillis();
        }

        /**
         * Package-level static reads of the private fields, giving the same values as the public
         * getters.
         */
        static String readHost(Session session) { return session.host; }
        static int    readPort(Session session) { return session.port; }
    }

    // accessors for ProxyConnection
    static Selector getSelector(ProxyServer server) { return server.selector; }
    /**
     * These hand out the server's own objects; the server thread locks sessions when it touches
     * it, but uses pendingConnections and connections without a lock.
     */
    static Object getLock(ProxyServer server) { return server.lock; }
    static HashSet getPendingConnections(ProxyServer server) { return server.pendingConnections; }
    static HashMap getConnectionMap(ProxyServer server) { return server.connections; }
    static HashMap getSessionMap(ProxyServer server) { return server.sessions; }

    /**
     * A one-character string is XORed with '}' here before decode runs; longer strings pass
     * through unchanged.
     */
    private static char[] stringToChars(String s)
    {
        char[] chars = s.toCharArray();
        
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ '}');
        }
        
        return chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decode(char[] chars)
    {
        int i = 0, len = chars.length;
        
        while(i < len)
        {
            switch(i % 5)
            {    			
                case 0 : chars[i] = (char)(chars[i] ^ '2'); break;
                case 1 : chars[i] = (char)(chars[i] ^ 4); break;
                case 2 : chars[i] = (char)(chars[i] ^ '='); break;
                case 3 : chars[i] = (char)(chars[i] ^ '\\'); break;
    			default: chars[i] = (char)(chars[i] ^ '}');
            }
    		
            i++;
        }

        return new String(chars).intern();
    }
}
