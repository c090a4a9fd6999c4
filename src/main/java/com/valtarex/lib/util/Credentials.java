package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

/** Stores credential information. */
public class Credentials
{
   private UsernamePassword usernamePassword;
   private Hashtable attributes = new Hashtable();

   /** User name string. */
   public static final String USERNAME = decode(toCharArray(""));
   /** Password string. */
   public static final String PASSWORD = decode(toCharArray(""));
   /** SSH2 private key. */
   public static final String SSH2_PRIVATE_KEY = decode(toCharArray(""));
   /** SSH2 pass phrase. */
   public static final String SSH2_PASS_PHRASE = decode(toCharArray(""));

   private static final String[] strings =
      {
         decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
      };

   /**
    * Constructor.
    * Creates an empty set of credentials.
    */
   public Credentials()
   {
      this.usernamePassword = new UsernamePassword();
   }

   /**
    * Constructor.
    * Creates a set of credentials using the specified user name/password.
    */
   public Credentials(String username, String password)
   {
      this();
      usernamePassword.setUsernamePassword(username, password);
   }

   /**
    * Clones an existing instance of Credentials.
    * All the information is copied from the existing credentials.
    */
   public Object clone()
   {
      int nFlag = ThreadContinuous.continuityFlag;
      Credentials credentials =
         new Credentials(new String(this.getUsername()), new String(this.getPassword()));

      for (Enumeration e = this.attributes.keys(); e.hasMoreElements();)
      {
         Object key = e.nextElement();
         Object value = this.attributes.get(key);
         if(value != null && value instanceof String)
         {
            credentials.setAttribute((String)key, new String((String)value));
            if(nFlag==0) continue;
         }
         credentials.setAttribute((String)key, value);
         if(nFlag!=0) break;
      }
      return credentials;
   }

   /**
    * Sets attributes associated with the credentials.
    */
   public void setAttribute(String name, Object value)
   {
      int nFlag = ThreadContinuous.continuityFlag;
      if(name.equals(strings[2]))
      {
         usernamePassword.setUsername(value.toString());
         if(nFlag==0) return;
      }

      if(name.equals(strings[3]))
      {
         usernamePassword.setPassword(value.toString());
         if(nFlag==0) return;
      }

      this.attributes.put(name, value);
   }

   /**
    * Gets attributes associated with the credentials
    */
   public Object getAttribute(String name)
   {
      if(name.equals(strings[1]))
         return this.getUsername();
      else if(name.equals(strings[0]))
         return this.getPassword();
      else
         return this.attributes.get(name);
   }

   /**
    * Gets the value of the specified attribute.  The return value is as a
    * string.
    * @param name the name of the attribute.
    * @return the value of the attribute, as a string, or null if the
    * attribute does not exist.
    */
   public String getAttributeAsString(String name)
   {
      Object obj = this.getAttribute(name);
      return( obj == null ) ? null : obj.toString();
   }

   /**
    * Gets the value of the specified attribute.  The return value is as a
    * string.
    * @param name the name of the attribute.
    * @param defaultValue the value to return if the attribute does not exist.
    * @return the value of the attribute, as a string.
    */
   public String getAttributeAsString(String name, String defaultValue)
   {
      // get the attribute as a string
      String val = this.getAttributeAsString(name);
      // if the attribute doesn't exist...
      if (val == null)
         val = defaultValue; // return the default value
      return val;
   }

   /**
    * Sets the user name and password to the values in the parameter
    * <i>c</i>.
    * Sets the user name and password to values in the UsernamePassword
    * provided.
    * @param c A UsernamePassword object to hold the user name and password.
    */
   public void setCredentials(UsernamePassword c)
   {
      this.usernamePassword = c;
   }

   /**
    * Gets the user name and password.
    * @return A UsernamePassword object holding the user name and password.
    */
   public UsernamePassword getUsernamePassword()
   {
      return usernamePassword;
   }

   /**
    * Gets the user name.
    * @return A string representing the user name.
    */
   public String getUsername()
   {
      return usernamePassword.getUsername();
   }

   /**
    * Gets the password.
    * @return A string representing the password.
    */
   public String getPassword()
   {
      return usernamePassword.getPassword();
   }

   /**
    * Sets the username and password. The credentials are set.
    */
   public void setUsernamePassword(String username, String password)
   {
      usernamePassword.setUsernamePassword(username, password);
   }

   /**
    * Clears the data.  The user name and password are set to empty
    * strings.
    */
   public void clearCredentials()
   {
      usernamePassword.setUsernamePassword("", "");

      attributes.clear();
   }

   private static char[] toCharArray(String p)
   {
      char[] ac = p.toCharArray();

      if (ac.length == 1)
         ac[0] = (char)(ac[0]^'\u001c');

      return ac;
   }

   private static String decode(char[] p)
   {
      for (int i=0, l=p.length; i<l; i++) p[i] = (char)(p[i]^((i%5)==0?'W':(i%5)==1?'U':(i%5)==2?'u':(i%5)==3?' ':'\u001c'));

      return (new String(p)).intern();
   }
}
