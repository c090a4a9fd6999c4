package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * This class creates Adsap2Client sessions for the ADSAP2 connection pool. It is also
 * extended from Observable, so objects can register to listen for changes in the pool.
 */
class Adsap2SessionFactory extends Observable implements KeyedPoolableObjectFactory {
    /**
     * Message strings for error and logging messages, encoded.
     */
    private static final String[] messages = new String[] { decodeMessage(toXorChars("")),
            decodeMessage(toXorChars("")), decodeMessage(toXorChars("")),
            decodeMessage(toXorChars("")), decodeMessage(toXorChars("")),
            decodeMessage(toXorChars("")), decodeMessage(toXorChars("")),
            decodeMessage(toXorChars("")), decodeMessage(toXorChars("")) };

    private Adsap2SessionFactory() {
    }

    public Object makeObject(Object key) {
        return key;
    }

    /**
     * Create a new ADSAP2 client object for our pool.
     * 
     * @param key an Adsap2Key to create the Adsap2Client object with
     * @return a newly created Adsap2Client object
     * @throws UnknownHostException if the InetAddress for the server cannot be found
     * @throws IOException if the key is null or the session cannot be established
     * @throws ExceptionRequestFailed if the ADSAP2 server rejects the session request
     */
    public Adsap2Client createSession(Adsap2Key key)
            throws UnknownHostException, IOException, ExceptionRequestFailed {
        /* Create the Adsap2Client object with the Adsap2Key given */
        Adsap2Client client = null;
        if (key != null) {
            Trace.logInfo(messages[2], messages[3] + key.getAddress() + "");
            InetAddress address = InetAddress.getByName(key.getAddress());
            client = new Adsap2Client(address, key.getPrivateKey(), key
                    .getClientCertificateChain(), key.getTrustedCertificateChain());
            client.establishSession();
            Trace.logInfo(messages[2], messages[1]);
            /*
             * Map the Adsap2Key to the Adsap2Client object in the client map
             */
            synchronized (Adsap2ConnectionPool.getActiveClients()) {
                Adsap2ConnectionPool.getActiveClients().put(client, key);
            }

        } else {
            throw new IOException(messages[0]);
        }

        return client;
    }

    /**
     * Remove the (key, value) pair associated with the connection pool from the
     * connection pool's client map, clear it from the keys to clear map, and stop the
     * session of the Adsap2Client.
     * 
     * @param key the Adsap2Key of the client
     * @param obj the client to destroy
     */
    public void destroyObject(Object key, Object obj) {
        Adsap2Client client;
        if ((obj != null) && !(obj instanceof Adsap2Key)) {
            client = (Adsap2Client) obj;
            Adsap2Key ak = (Adsap2Key) key;
            Trace.logInfo(messages[2], messages[7] + ak.getAddress() + "");
            /* Clean up the client from the connection pool's maps */
            synchronized (Adsap2ConnectionPool.getActiveClients()) {
                Adsap2ConnectionPool.getActiveClients().remove(client);
                Adsap2ConnectionPool.getClientsToClose().remove(client);
            } // synchronized
            /* Cleanup the client */
            if (client != null) {
                try {
                    client.stopSession();
                } catch (ExceptionRequestFailed e) {
                    Trace.logError(messages[2], messages[8], e);
                } catch (IOException e1) {
                    Trace.logError(messages[2], messages[8], e1);
                }
            }
        }
    }

    /**
     * Revalidate the connection pool. The most important thing in a connection pool is to
     * make sure it is connected and has a session so that it can make requests to the
     * server.
     * 
     * @param key the Adsap2Key of the connection pool.
     * @param obj the client in the connection pool.
     * @return true if the Adsap2Client object is valid. false if the connection pool is
     *         invalid and should not be used.
     */
    public boolean validateObject(Object key, Object obj) {
        /* Return value - true or false based on the valid client state */
        boolean isValid = true;
        Adsap2Client client;
        Adsap2Key ak;
        /*
         * makeObject hands out the key itself; any other non-null object is a client
         * whose session has to be checked.
         */
        if ((obj != null) && !(obj instanceof Adsap2Key)) {
            client = (Adsap2Client) obj;
            ak = (Adsap2Key) key;
            if ((client == null) || (ak == null)) {
                Trace.logInfo(messages[2], messages[6]);
                isValid = false;
            } else if (!client.isSessionActive()) {
                Trace.logInfo(messages[2], messages[5] + ak.getAddress() + "");
                isValid = false;
            } else {
                synchronized (Adsap2ConnectionPool.getActiveClients()) {
                    /*
                     * If the key of the client is in the keys to clear list, we predict
                     * that this client will be invalidated.
                     */
                    if (Adsap2ConnectionPool.getClientsToClose().get(client) != null) {
                        Trace.logInfo(messages[2], messages[4] + ak.getAddress() + "");
                        isValid = false;
                    }
                } // synchronized
            }
        } else {
            isValid = obj != null;
        }
        return isValid;
    }

    public void activateObject(Object key, Object obj) {
    }

    public void passivateObject(Object key, Object obj) {

    }

    /**
     * Manual override of the notifyObservers method so that it sets the changed flag.
     */
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    /*
     * Message handling methods below
     */

    /**
     * This method converts a string to a char array, XORing the first character of
     * strings shorter than two characters.
     * 
     * @param message The message string to convert to XOR chars
     * @return The character array of the XOR message.
     */
    private static char[] toXorChars(String message) {
        char[] chars = message.toCharArray();
        /* XOR byte */
        final int XOR = 0x7C;
        /* Shorter strings to be XORed with the first character. */
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ XOR);
        }
        return chars;
    }

    /**
     * This method retrieves the string representation of a char array encoded with the
     * toXorChars() method.
     * 
     * @param chars The character array to decode.
     * @return The decoded message string.
     */
    private static String decodeMessage(char[] chars) {
        char[] encoded = chars;
        /* XOR pattern */
        final char[] PATTERN = { 82, 115, 9, 55, 124 };
        int i = 0;
        for (int j = chars.length; i < j; ++i) {
            encoded[i] = (char) ((int) encoded[i] ^ PATTERN[i % PATTERN.length]);
        }
        return new String(encoded).intern();
    }
}
