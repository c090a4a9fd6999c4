package com.valtarex.kelpiePlugin.nmms.discover;

/**
 * A serial port of the appliance.
 */
public class SerialPortInfo
{
    private int m_nPort;

    public SerialPortInfo(int nPort)
    {
        m_nPort = nPort;
    }

    public int getPortNumber() { return m_nPort; }
}
