package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * Responsible for creating a session to the address included in the Adsap2Key 
 * object specified. This is the <code>KeyedPoolableObjectFactory</code> used 
 * by the <code>Adsap2ConnectionPool</code> class. In this class no new 
 * objects are created from the key. Rather, the key is passed back as an object 
 * and the key is used with the other methods of this class to get 
 * an <code>Adsap2Client</code> connection.
 *
 */

class ClientSessionFactory extends Observable implements 
        KeyedPoolableObjectFactory
{

    private static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    
    ClientSessionFactory()
    {
    }
    
    public Object makeObject( Object key )
    {
        // the key itself is the pooled object; the session is made in 
        //  createSession.
        return key;
    }
    
    /**
     * Creates and establishes a new <code>Adsap2Client</code> session for the 
     * address specified in the <code>Adsap2Key</code> passed as a parameter and 
     * registers the client/key pair among the active clients of the 
     * <code>Adsap2ConnectionPool</code>.
     * 
     * @param key key containing server address information and authentication data 
     * @return Object the client session created if successful
     */
    public Adsap2Client createSession(Adsap2Key key) throws UnknownHostException, 
    IOException, ExceptionRequestFailed 
    {
        Adsap2Client session = null;
        InetAddress inetAddress = null;

        // if no key is sent, we cannot create a session
        if( key == null )
        {
            throw new IOException( strings[0] );
        }

        Trace.logInfo( strings[2],
                strings[3] + key.getAddress() + "");
        
        // create the internet address from the host name 
        inetAddress = InetAddress.getByName( key.getAddress() );
        
        // create an unestablished session
        session = new Adsap2Client( inetAddress, key.getPrivateKey(), 
                key.getClientCertificateChain(), key.getTrustedCertificateChain());

        // establish a session
        session.establishSession();

        Trace.logInfo( strings[2], 
                strings[1] );                
        
        /* register the session and the key used to create it among the 
         * pool's active clients, holding the map's lock while doing so. */
        synchronized(Adsap2ConnectionPool.getActiveClients())
        {
            Adsap2ConnectionPool.getActiveClients().put( session, key );
        }

        return session;
    }
    
    /**
     * Closes the given session. Causes the specified session to be closed.
     * 
     * @param   key      The pool key used by the pool to locate the session 
     * @param   session  Object to be destroyed.
     */
    public void destroyObject(Object key, Object session)
    {
        /* Only Adsap2Client objects are destroyed; a null object or a bare
         * Adsap2Key is silently ignored. */
        if( !( ( session == null ) || 
                ( session instanceof Adsap2Key ) ) ) 
        {
            Adsap2Client s = (Adsap2Client)session;
            Adsap2Key k = (Adsap2Key)key;
            Trace.logInfo( strings[2], 
                    strings[7] + k.getAddress() + "");

            // make sure that no-one is getting this map while we mess with it
            synchronized(Adsap2ConnectionPool.getActiveClients())
            {
                // remove the client from the active clients and from the 
                // clients waiting to be closed
                Adsap2ConnectionPool.getActiveClients().remove( s );
                Adsap2ConnectionPool.getClientsToClose().remove( s );
            }

            if( s != null )
            {
                try
                {
                    s.stopSession();
                }
                catch( ExceptionRequestFailed e )
                {
                    Trace.logError( strings[2], strings[8], e);
                }
                catch( IOException e )
                {
                    Trace.logError( strings[2], strings[8], e);                
                }
            }
        }
    }
    
    /**
     * Returns true if the specified session is able to be used. The session 
     * must be active and must not be waiting to be closed.
     * 
     * @return                true if the client connection is valid; false otherwise 
     * @param   key           The Adsap2Key specifying the session to validate
     * @param   sessionObject Object containing the Adsap2Client to validate 
     */
    public boolean validateObject(Object key, Object sessionObject)
    {
        /* a null object is not valid; a bare key that has not been turned
         * into a session yet is. */
        if( sessionObject == null || ( sessionObject instanceof Adsap2Key ) )
        {
            return (sessionObject != null);
        }

        Adsap2Client session = (Adsap2Client)sessionObject;
        Adsap2Key k = (Adsap2Key)key;

        // if key or session is null, this is a severe error.
        if( (session == null) || (k == null) )
        {
            Trace.logInfo( strings[2],
                    strings[5] );
            return false;
        }

        // an inactive session is not valid
        if( session.isSessionActive() != true )
        {
            Trace.logInfo( strings[2],
                    strings[6] + k.getAddress() + "");
            return false;
        }

        /* a session that is waiting to be closed cannot be used; returning
         * false lets the pool destroy it. */
        synchronized(Adsap2ConnectionPool.getActiveClients())
        { 
            if( Adsap2ConnectionPool.getClientsToClose().get( session ) != null )
            {
                Trace.logInfo( strings[2],
                        strings[4] + k.getAddress() + "");
                return false;
            }
        
            return true;
        }
    }
    
    /**
     * Does nothing.
     */
    public void activateObject(Object key, Object session)
    {
        
    }
    
    /**
     * Does nothing.
     */
    public void passivateObject(Object key, Object session)
    {
        
    }
    
    /**
     * Marks this factory as changed and passes the given object on to its 
     * observers.
     */
    public void notifyObservers(Object key)
    {
        this.setChanged();
        super.notifyObservers(key);
    }
    
    private static char[] toXorChars(String s)
    {
        char[] dest = s.toCharArray();
        if(dest.length == 1)
        {
            dest[0] ^= 89;
        }
        return dest;
    }
    private static String xorDecode(final char[] bytes)
    {
        int n = bytes.length;
        for(int i=0; i<n; ++i)
        {
            switch (i % 5)
            {
                case 0: bytes[i] = (char)(bytes[i] ^ 118); break;
                case 1: bytes[i] = (char)(bytes[i] ^ 125); break;
                case 2: bytes[i] = (char)(bytes[i] ^ 37); break;
                case 3: bytes[i] = (char)(bytes[i] ^ 32); break;
                default: bytes[i] = (char)(bytes[i] ^ 89);
            }
        }
        return new String(bytes).intern();
    }
}
