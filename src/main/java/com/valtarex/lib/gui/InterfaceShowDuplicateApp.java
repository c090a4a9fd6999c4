package com.valtarex.lib.gui;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
  *
  * This interface is used by the other application instances to talk to the
  * running one through the RMI registry on the local host and port.
  *
  * @see java.rmi.server.UnicastRemoteObject
  *
  */
public interface InterfaceShowDuplicateApp
 extends Remote
{
    /**
     * All instances must agree on this host and port, because registry names are built from them.
     * Instances using other values never find each other. The socket factory in ShowDuplicateApp
     * connects to loopback whatever host is given.
     */
    String RMI_HOST = "localhost";
    int RMI_PORT = 1099;

    /**
     * A simple method that is used by duplicate app instances to test if this
     * application is still up and running.
     * @throws RemoteException upon breakage of RMI communications between the objects
     */
    boolean isAlive()
         throws RemoteException;
    /**
     * A simple method that is used by duplicate app instances to tell the running app
     * instance to show itself.
     * @throws RemoteException upon breakage of RMI communications between the objects
     */
    void show()
         throws RemoteException;

    /**
     * A simple method that is used by duplicate app instances to get a system property from
     * the running app instance.
     * @throws RemoteException upon breakage of RMI communications between the objects
     */
    String getProperty(String key)
         throws RemoteException;
}
