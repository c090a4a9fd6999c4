/*
 * Parses a character stream into a DOM document with secure processing turned on, any DOCTYPE
 * declaration rejected, and entity references left unexpanded.
 */
package com.valtarex.kelpiePlugin.helpers;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the plug-in's XML definitions; no DTD or external entity is loaded.
 */
public class XmlHelper
{
    public static Document readDocument(Reader reader) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // With this feature set, a document that carries a DOCTYPE makes parse throw instead of
        // being read.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setExpandEntityReferences(false);
        return dbf.newDocumentBuilder().parse(new InputSource(reader));
    }
}
