package com.valtarex.protocols.asmp;

/**
 * This class defines the SNMP message codes returned in responses from an ASMP device 
 */
public class AsmpMessageCode
{

   public static final int CONNECTION_REJECT = 1; // number of connections available exceeded, try again later

   public static final int CONNECTION_REBOOT = 2; // an upgrade or reboot is in progress, so the agent cannot connect 

   private static final String strings[] = { decryptString(stringToChars("")),
                                             decryptString(stringToChars("")),
                                             decryptString(stringToChars("")) };
   
   public static String getErrorStatusMessage(int status)
   {
      switch(status) {
         case CONNECTION_REBOOT:
            return strings[0];
            
         case CONNECTION_REJECT:
            return strings[1];
         
         default:
            return strings[2];
      }
   }
   
   // Strings to decrypt
   private static char[] stringToChars(String s){
       char[] ac = s.toCharArray();
       if(ac.length < 2){
           ac[0] = (char)(ac[0] ^ 0x3a);
       }
       return ac; 
   }
   
   private static String decryptString(char[] ac){
       char[] decrypted = ac;
       for(int i = 0, len = decrypted.length; i < len; i++){
         decrypted[i] = (char)(decrypted[i] ^
               new int[] {104, 78, 119, 15, 58}[i%5]);
       }
       return new String(decrypted).intern();
   } 
}
