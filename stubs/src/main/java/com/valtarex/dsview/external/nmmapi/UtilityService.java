// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

import java.security.KeyPair;
import java.security.KeyStore;
import java.util.Map;
import java.util.function.Consumer;

/** The host's resource strings and key pairs, and (added here, the tree names no host member for it) its event
 *  registration behind the plug-in's Notifications. */
public interface UtilityService
{
    /** The host resource string of szKey, null when there is none. */
    String getResource(String szKey) throws DSViewException;
    KeyPair generateKeyPair();
    /** (Added here, the tree names no host member for it.) The host's system private key and certificate, those of
     *  the host server that manages the unit oid; the plug-in's DSViewCertHelper reads them. */
    KeyStore.PrivateKeyEntry getSystemKeyEntry(long unitOid) throws DSViewException;
    /** Calls listener with the event map of each host event szEvent on units of type szUnitType. */
    void registerListener(String szEvent, String szUnitType, Consumer<Map> listener) throws DSViewException;
    void unregisterListener(Consumer<Map> listener);
}
