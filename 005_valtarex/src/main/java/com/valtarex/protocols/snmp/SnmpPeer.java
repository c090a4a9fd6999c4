package com.valtarex.protocols.snmp;

import java.net.InetAddress;

public class SnmpPeer {
  private static final int                      defaultPort =
    Integer.parseInt(
      System.getProperty(
        decodeXor(toXorChars("")),
        Integer.toString(8000)));
  public static final int                      DEFAULT_RETRIES =
    Integer.parseInt(
      System.getProperty(
        decodeXor(toXorChars("")),
        Integer.toString(2)));
  public static final  String                  DEFAULT_COMMUNITY =
    System.getProperty(
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")));;
  private int timeout = defaultPort;
  private int retryCount = DEFAULT_RETRIES;
  private String community = DEFAULT_COMMUNITY;
  private String writeCommunity = null;
  private InetAddress address;
  private SnmpPeer$enumSNMPversion snmpVersion = SnmpPeer$enumSNMPversion.v1;

  // fields to support SNMPv3
  private SnmpPeer$enumSNMPv3SecurityLevel v3SecurityLevel;
  private String v3UserName;
  private String v3SecurityName;
  private String v3AuthPassword;
  private String v3PrivPassword;

  private SnmpPeer$enumSNMPv3AuthType v3AuthType;
  private SnmpPeer$enumSNMPv3PrivType v3PrivType;

  public SnmpPeer(InetAddress address) {
    this.address = address;
  }

  /**
   * @return the timeout
   */
  public int getTimeout() {
    return timeout;
  }
  /**
   * @param timeout the timeout to set
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
  /**
   * @return the retryCount
   */
  public int getRetryCount() {
    return retryCount;
  }
  /**
   * @param retryCount the retryCount to set
   */
  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }
  /**
   * @return the community
   */
  public String getCommunity() {
    return community;
  }
  /**
   * @param community the community to set
   */
  public void setCommunity(String community) {
    this.community = community;
  }

  /*
   * Returns the current write community string.
   * Unless it has been previously set, the read community will
   * be returned.
   */
  public String getWriteCommunity() {
    if(writeCommunity != null)
      return writeCommunity;
    else
      return community;
  }

  /*
   * Sets the write community string.  If not set, will revert
   * to the read community string set with setCommunity() / getCommunity()
   */
  public void setWriteCommunity(String wc) {
    writeCommunity = wc;
  }



  /**
   * @return the address
   */
  public InetAddress getAddress() {
    return address;
  }
  /**
   * @param address the address to set
   */
  public void setAddress(InetAddress address) {
    this.address = address;
  }


  /**
   * @return the v3SecurityLevel
   */
  public SnmpPeer$enumSNMPv3SecurityLevel getV3SecurityLevel() {
    return v3SecurityLevel;
  }
  /**
   * @param securityLevel the v3SecurityLevel to set
   */
  public void setV3SecurityLevel(SnmpPeer$enumSNMPv3SecurityLevel securityLevel) {
    v3SecurityLevel = securityLevel;
  }
  /**
   * @return the v3UserName
   */
  public String getV3UserName() {
    return v3UserName;
  }
  /**
   * @param userName the v3UserName to set
   */
  public void setV3UserName(String userName) {
    v3UserName = userName;
  }
  /**
   * @return the v3SecurityName
   */
  public String getV3SecurityName() {
    return v3SecurityName;
  }
  /**
   * @param securityName the v3SecurityName to set
   */
  public void setV3SecurityName(String securityName) {
    v3SecurityName = securityName;
  }
  /**
   * @return the v3AuthPassword
   */
  public String getV3AuthPassword() {
    return v3AuthPassword;
  }
  /**
   * @param authPassword the v3AuthPassword to set
   */
  public void setV3AuthPassword(String authPassword) {
    v3AuthPassword = authPassword;
  }
  /**
   * @return the v3PrivPassword
   */
  public String getV3PrivPassword() {
    return v3PrivPassword;
  }
  /**
   * @param privPassword the v3PrivPassword to set
   */
  public void setV3PrivPassword(String privPassword) {
    v3PrivPassword = privPassword;
  }
  public SnmpPeer$enumSNMPv3AuthType getV3AuthType() {
    return v3AuthType;
  }
  public void setV3AuthType(SnmpPeer$enumSNMPv3AuthType v3AuthType) {
    this.v3AuthType = v3AuthType;
  }
  public SnmpPeer$enumSNMPversion getSnmpVersion() {
    return snmpVersion;
  }
  public void setSnmpVersion(SnmpPeer$enumSNMPversion snmpVersion) {
    this.snmpVersion = snmpVersion;
  }
  public SnmpPeer$enumSNMPv3PrivType getV3PrivType() {
    return v3PrivType;
  }
  public void setV3PrivType(SnmpPeer$enumSNMPv3PrivType privType) {
    v3PrivType = privType;
  }

  private static char[] toXorChars( String str )
  {
    char[] array = str.toCharArray();
    if( array.length < 2 )
  {
    array[0] ^= 0x5d;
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
       cipher = 35;
       break;
   }
       case 1 :
   {
   cipher = 16;
     break;
       }
   case 2 :
     {
         cipher = 5;
   break;
       }
     case 3 :
   {
       cipher = 13;
     break;
       }
   default   :
     {
         cipher = 93;
       break;
       }
     }
       array[i] ^= cipher;
         }
   return        new String(array).intern();
 }    

}
