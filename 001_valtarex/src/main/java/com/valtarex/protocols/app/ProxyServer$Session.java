package com.valtarex.protocols.app;

public class ProxyServer$Session
{
    private final ProxyServer owner;
    private String host;
    private int    port;
    private long   id;
    private long   expiryTime;
    
    ProxyServer$Session(ProxyServer owner, long id, String host, int port)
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
        return expiryTime < System.currentTimeMillis();
    }
}
