/*
 * Covers attributes held by Credentials, a clone that keeps its own values, clearing, and the case
 * where USERNAME and PASSWORD are equal and so name one attribute.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Credentials with attributes. USERNAME, PASSWORD and the SSH2 names are blank entries. */
public class CredentialsTest
{
    @Test
    public void attributesAndClone()
    {
        Credentials c = new Credentials("admin", "pw");
        c.setAttribute("host", "127.0.0.1");
        // The port is stored as an Integer; the string getter renders it as "22".
        c.setAttribute("port", Integer.valueOf(22));
        assertEquals("127.0.0.1", c.getAttribute("host"));
        assertEquals("22", c.getAttributeAsString("port"));
        // The given default comes back for a key never set.
        assertEquals("none", c.getAttributeAsString("missing", "none"));

        Credentials copy = (Credentials)c.clone();
        c.setAttribute("host", "::1");
        assertEquals("admin", copy.getUsername());
        assertEquals("pw", copy.getPassword());
        assertEquals("127.0.0.1", copy.getAttribute("host"));
        assertEquals(Integer.valueOf(22), copy.getAttribute("port"));

        // Clearing empties the user name and removes the attributes.
        c.clearCredentials();
        assertEquals("", c.getUsername());
        assertNull(c.getAttribute("host"));
    }

    @Test
    public void blankNamesMakeUserAndPasswordOneAttribute()
    {
        Credentials c = new Credentials("admin", "pw");
        // The two names are equal, so both address one attribute.
        assertEquals(Credentials.USERNAME, Credentials.PASSWORD);
        assertEquals("admin", c.getAttribute(Credentials.USERNAME));
        // the password attribute sets the user name, and reads back the user name
        c.setAttribute(Credentials.PASSWORD, "secret");
        // Setting the PASSWORD attribute changes the user name. getPassword still returns "pw", so
        // the password is kept apart from that attribute.
        assertEquals("secret", c.getUsername());
        assertEquals("pw", c.getPassword());
        assertEquals("secret", c.getAttribute(Credentials.PASSWORD));
    }
}
