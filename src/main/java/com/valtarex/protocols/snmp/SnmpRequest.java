package com.valtarex.protocols.snmp;

import java.net.InetAddress;

public class SnmpRequest {

    private static int requestIdCounter = 0;

    protected InetAddress m_addr;

    protected String m_szCommunity;

    protected int m_nTimeout;

    protected int m_nRetries;

    protected VarBindList m_vblist;

    protected int m_nRequestType;

    protected int m_nRequestId;

    protected int m_nErrorStatus;

    protected int m_nErrorIndex;

    protected boolean m_bResponse;
    
    protected String m_szUsername = null;

    /**
     * Construct new SnmpRequest object
     *
     * @param vblist    VarBindList for request
     * @param addr                 InetAddress to send request
     * @param szCommunity          Community
     * @param nRequestType         the request type
     * @param nTimeout             Timeout
     * @param nRetries             Number of retries if no response
     */
    public SnmpRequest(VarBindList vblist, InetAddress addr, String szCommunity, int nRequestType, int nTimeout, int nRetries) {
        m_addr = addr;
        m_vblist = vblist;
        m_szCommunity = szCommunity;
        m_nTimeout = nTimeout;
        m_nRetries = nRetries;
        m_nRequestType = nRequestType;
        m_nRequestId = nextRequestId();
        m_nErrorStatus = SnmpErrorStatus.NOERROR;
        m_nErrorIndex = 0;
        m_bResponse = false;
    }

    /**
     * Get the error/completion status for this request.
     *
     * @return the error/completion status for this request
     */
    public int getErrorStatus() {
        return m_nErrorStatus;
    }

    /**
     * Get a error status message for this request
     *
     * @return error status message for this request
     */
    public String getErrorStatusMessage() {
        switch (m_nErrorStatus) {
          case SnmpErrorStatus.NOERROR     : return errorMessages[0];
          case SnmpErrorStatus.TOOBIG      : return errorMessages[8];
          case SnmpErrorStatus.NOSUCHNAME  : return errorMessages[2] + m_nErrorIndex;
          case SnmpErrorStatus.GENERR      : return errorMessages[3] + m_nErrorIndex;
          case SnmpErrorStatus.READONLY    : return errorMessages[5] + m_nErrorIndex;
          case SnmpErrorStatus.BADVALUE    : return errorMessages[1] + m_nErrorIndex;
          case SnmpErrorStatus.TIMEOUT     : return errorMessages[4];
          case SnmpErrorStatus.NORESOURCE  : return errorMessages[6];
          default                          : return errorMessages[7] + m_nErrorIndex;
        }
    }

    /**
     * Set the error status for this request.
     *
     * @param nErrorStatusId   the error status
     *
     * @see #getErrorStatus
     * @see #getErrorStatusMessage
     */
    public void setErrorStatus(int nErrorStatusId) {
        m_nErrorStatus = nErrorStatusId;
    }

    /**
     * Get the error index for this request
     *
     * @return the SNMP error index for this request
     */
    public int getErrorIndex() {
        return m_nErrorIndex;
    }

    /**
     * Set the error index for this request
     *
     * @param nErrorIndex   the error index
     *
     * @see #getErrorIndex
     */
    public void setErrorIndex(int nErrorIndex) {
        m_nErrorIndex = nErrorIndex;
    }

    /**
     * Get the VarBindList associated with this request.
     *
     * @return the VarBindList associated with this request
     */
    public VarBindList getVarBindList() {
        return m_vblist;
    }

    /**
     * Get the community associated with this request
     *
     * @return community associated with this request
     */
    public String getCommunity() {
        return m_szCommunity;
    }

    /**
     * Get the address associated with this request
     *
     * @return the IP address associated with this request
     */
    public InetAddress getAddress() {
        return m_addr;
    }

    /**
     * Get the request identifier
     *
     * @return the request identifier
     */
    public int getRequestId() {
        return m_nRequestId;
    }

    /**
     * Get the request type.
     *
     * @return the type of this request
     */
    public int getRequestType() {
        return m_nRequestType;
    }

    /**
     * Set the request type
     *
     * @param nRequestType   the request type
     * @see #getRequestType
     */
    public void setRequestType(int nRequestType) {
        m_nRequestType = nRequestType;
    }

    /**
     * Get the timeout value associated with this request.
     *
     * @return the timeout value for this request
     */
    public int getTimeout() {
        return m_nTimeout;
    }

    /**
     * Get the number of times this request should be retried
     *
     * @return the retry value for this request
     */
    public int getRetries() {
        return m_nRetries;
    }

    /**
     * Assigns a new request identifier, clears the error status, error index and
     * response flag. The passed VarBindList becomes the current VarBindList.
     *
     * @param vblist       the new VarBindList
     */
    public void setNewVarBindList(VarBindList vblist) {
        m_nRequestId = nextRequestId();
        m_nErrorStatus = 0;
        m_nErrorIndex = 0;
        m_bResponse = false;
        m_vblist = vblist;
    }

    /**
     * Copies the error status, error index and VarBindList of the response
     * into this SnmpRequest instance and marks the response as available
     *
     * @param response   the response from the engine
     */
    public void setResponse(GetResponse response) {
        m_nErrorStatus = response.getErrorStatus();
        m_nErrorIndex = response.getErrorIndex();
        m_vblist = response.getVarBindList();
        m_bResponse = true;
    }

    /**
     * Returns a flag on if a response is available for this request
     *
     * @return true if the response has already been retrieved otherwise false
     */
    public boolean isResponseAvailable() {
        return m_bResponse;
    }

    /**
     * Gets the user name of this request
     *
     * @return the user name of this request
     */
    public String getUsername() {
        return m_szUsername;
    }

    /**
     * Sets the user name of this request
     *
     * @param szUsername   the user name
     * @see #getUsername
     */
    public void setUsername(String szUsername) {
        m_szUsername = szUsername;
    }

    private static synchronized int nextRequestId() {
        return requestIdCounter++;
    }
    private static final String[] errorMessages = {
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	  };
	  private static char[] toXorChars( String str )
	  {
	  char[] array = str.toCharArray();
	  if( array.length == 1 )
	  {
	  array[0] ^= 0x23;
	   }
	   return array;
	   }
	   private static String decodeXor( char[] array )
	   {
	     for( int i = 0, j = array.length; j > i; i++ )
	   {
	     int cipher = 0;
	     switch( i % 5 )
	     {
	       case 0 :
	       {
	         cipher = 36;
	         break;
	         }
	       case 1 :
	       {
	         cipher = 2;
	         break;
	         }
	       case 2 :
	       {
	         cipher = 89;
	         break;
	         }
	       case 3 :
	       {
	         cipher = 19;
	         break;
	         }
	       default   :
	       {
	         cipher = 35;
	         }
	       }
	       array[i] ^= cipher;
	         }
	   return        new String(array).intern();
	 }    

}
