/*
 * Loads MIB definitions from XML into the shared MibNode tree through a SAX handler. loadMib(File)
 * expands a directory into its matching files, and each stream goes to loadMib(InputStream), which
 * parses it with a new private handler instance. startElement keeps a current OID and a stack of
 * open nodes: each node element extends the OID by its id, fetches the node through
 * MibNode.getNode and sets its name, type, access, status and type symbol. Nested constraint,
 * index, symbol and description elements attach to the node on top of the stack. endElement pops
 * that node and trims the OID, and characters gathers description text between a description's
 * start and end.
 */
package com.valtarex.protocols.snmp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MibXmlLoader extends DefaultHandler
{
    /**
     * Taken from the enclosing module-level element and recorded with addMib on every node inside
     * it.
     */
    private String objectName = null;
    private String moduleName = null;
    
    /**
     * OID of the position being parsed; it grows by one component at each node start and shrinks
     * at the matching end.
     */
    private AsnObjectIdentifier currentOid = null;
    /**
     * Nodes whose elements are still open; the last entry is the node that nested elements modify.
     */
    private ArrayList nodeStack = new ArrayList();
    
    /**
     * Null whenever no description element is open, which tells characters to ignore the text.
     */
    private String descriptionBuffer = null;
    
    /**
     * A directory is scanned one level deep, and only entries whose names end with strings[38] are
     * loaded. A plain file is loaded whatever its name.
     */
    public static void loadMib(File mibFile) throws IOException
    {
        if (mibFile.isDirectory())
        {
            File[] files = mibFile.listFiles();
            
            for(int i = 0; i < files.length; ++i)
            {
                if (files[i].getName().endsWith(strings[38]))
                {
                    loadMib(new FileInputStream(files[i]));
                }
            }
            
            return;
        }
        
        loadMib(new FileInputStream(mibFile));
    }
    
    /**
     * The stream is closed in the finally block on success and on failure alike.
     */
    public static void loadMib(InputStream input) throws IOException
    {
        try
        {
            // Turning off external entities and external DTD loading keeps parsing confined to the
            // given stream. A parser that rejects one of these features fails here, and that
            // failure is reported as an IOException.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // do not resolve external entities or DTDs
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser sp = spf.newSAXParser();
            sp.parse(input, new MibXmlLoader());
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            // Parser and SAX errors are printed, then rethrown as IOException carrying only their
            // text.
            throw new IOException(e.toString());
        }
        catch (SAXException e)
        {
            e.printStackTrace();
            throw new IOException(e.toString());
        }
        finally
        {
            input.close();
        }
    }
    
    /**
     * Only loadMib creates instances, so each parse starts with empty state.
     */
    private MibXmlLoader()
    {
    }
    
    /**
     * Attributes.getValue(getIndex(name)) yields null for an absent attribute, because getIndex
     * returns -1 and getValue returns null for an out-of-range index; the null checks below rely
     * on this.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
    {
        if (qName.equals(strings[29]))
        {
            objectName = attrs.getValue(attrs.getIndex(strings[15]));
            
            String oid = attrs.getValue(attrs.getIndex(strings[9]));
            moduleName = attrs.getValue(attrs.getIndex(strings[36]));
            
            // The OID attribute is split on strings[22] and each part is parsed as an int; a part
            // that is not a number throws NumberFormatException.
            String[] oidStrings = oid.split(strings[22]);
            int[] oidInts = new int[oidStrings.length];
            
            for(int i = 0; i < oidStrings.length; ++i)
            {
                oidInts[i] = Integer.parseInt(oidStrings[i]);
            }
            
            currentOid = new AsnObjectIdentifier(oidInts);
        }
        
        if (qName.equals(strings[30]))
        {
            int nodeId = Integer.parseInt(attrs.getValue(attrs.getIndex(strings[7])));
            
            int[] oidInts = currentOid.getOidValue();
            int[] childInts = new int[oidInts.length + 1];
            System.arraycopy(oidInts, 0, childInts, 0, oidInts.length);
            childInts[childInts.length - 1] = nodeId;
            
            currentOid = new AsnObjectIdentifier(childInts);
            
            nodeStack.add(MibNode.getNode(currentOid));
            
            MibNode node = (MibNode)nodeStack.get(nodeStack.size() - 1);
            node.addMib(objectName, moduleName);
            
            String name = attrs.getValue(attrs.getIndex(strings[15]));
            if (name != null)
            {
                node.setName(name);
            }
            
            // Type text maps to the same numeric codes that MibXmlExporter.writeNode switches on.
            // Unrecognized text gives 255, and an absent attribute leaves the type as it was.
            String type = attrs.getValue(attrs.getIndex(strings[8]));
            if (type != null)
            {
                if (type.equals(strings[30]))
                {
                    node.setType(0);
                }
                else if (type.equals(strings[4]))
                {
                    node.setType(1);
                }
                else if (type.equals(strings[3]))
                {
                    node.setType(2);
                }
                else if (type.equals(strings[35]))
                {
                    node.setType(3);
                }
                else if (type.equals(strings[33]))
                {
                    node.setType(8);
                }
                else if (type.equals(strings[24]))
                {
                    node.setType(9);
                }
                else if (type.equals(strings[17]))
                {
                    node.setType(6);
                }
                else if (type.equals(strings[6]))
                {
                    node.setType(7);
                }
                else if (type.equals(strings[25]))
                {
                    node.setType(4);
                }
                else if (type.equals(strings[18]))
                {
                    node.setType(5);
                }
                else
                {
                    node.setType(255);
                }
            }
            
            // Access values only ever set flags to true, so an unrecognized value leaves both
            // flags as getNode returned them.
            String access = attrs.getValue(attrs.getIndex(strings[23]));
            if (access != null)
            {
                if (access.equals(strings[37]))
                {
                    node.setReadable(true);
                }
                else if (access.equals(strings[34]))
                {
                    node.setWriteable(true);
                }
                else if (access.equals(strings[21]))
                {
                    node.setReadable(true);
                    node.setWriteable(true);
                }
            }
            
            String type2 = attrs.getValue(attrs.getIndex(strings[31]));
            if (type2 != null)
            {
                node.setTypeSymbol(type2);
            }
            
            // Status text maps to codes 1 to 5, matching the exporter; unrecognized text leaves
            // the status unchanged.
            String status = attrs.getValue(attrs.getIndex(strings[19]));
            if (status != null)
            {
                if (status.equals(strings[28]))
                {
                    node.setStatus(2);
                }
                else if (status.equals(strings[26]))
                {
                    node.setStatus(1);
                }
                else if (status.equals(strings[20]))
                {
                    node.setStatus(5);
                }
                else if (status.equals(strings[5]))
                {
                    node.setStatus(4);
                }
                else if (status.equals(strings[14]))
                {
                    node.setStatus(3);
                }
            }
        }
        
        // Setting the buffer to empty, not null, starts text collection in characters.
        if (qName.equals(strings[12]))
        {
            descriptionBuffer = "";
        }
        
        // The handlers from here on use the top of nodeStack and so need an enclosing node
        // element; with an empty stack, get(-1) throws.
        if (qName.equals(strings[11]))
        {
            MibNode node = (MibNode)nodeStack.get(nodeStack.size() - 1);
            
            // A missing value attribute stores Integer.MIN_VALUE.
            int value = Integer.MIN_VALUE;
            
            String valueString = attrs.getValue(attrs.getIndex(strings[16]));
            if (valueString != null)
            {
                value = Integer.parseInt(valueString);
            }
            
            node.addConstraint(new IntMibConstraint(value));
        }
        
        if (qName.equals(strings[2]))
        {
            MibNode node = (MibNode)nodeStack.get(nodeStack.size() - 1);
            
            // Missing bounds default to the full int range, so an absent low or high leaves that
            // side open.
            int low = Integer.MIN_VALUE;
            int high = Integer.MAX_VALUE;
            
            String lowString = attrs.getValue(attrs.getIndex(strings[1]));
            if (lowString != null)
            {
                low = Integer.parseInt(lowString);
            }
            
            String highString = attrs.getValue(attrs.getIndex(strings[10]));
            if (highString != null)
            {
                high = Integer.parseInt(highString);
            }
            
            node.addConstraint(new IntRangeMibConstraint(low, high));
        }
        
        if (qName.equals(strings[0]))
        {
            MibNode node = (MibNode)nodeStack.get(nodeStack.size() - 1);
            
            int low = Integer.MIN_VALUE;
            int high = Integer.MAX_VALUE;
            
            String lowString = attrs.getValue(attrs.getIndex(strings[1]));
            if (lowString != null)
            {
                low = Integer.parseInt(lowString);
            }
            
            String highString = attrs.getValue(attrs.getIndex(strings[10]));
            if (highString != null)
            {
                high = Integer.parseInt(highString);
            }
            
            // The length constraint's class depends on the node's type code, and that code is
            // already set because the node's attributes were read at its start tag. Codes 6 and 7
            // get a string-length constraint; every other code gets a byte-array one.
            if (node.getType() == 6 ||
                node.getType() == 7)
            {
                node.addConstraint(new StringLengthMibConstraint(low, high));
            }
            else
            {
                node.addConstraint(new ByteArrayLengthMibConstraint(low, high));
            }
        }
        
        if (qName.equals(strings[13]))
        {
            MibNode node = (MibNode)nodeStack.get(nodeStack.size() - 1);
            
            String referenceString = attrs.getValue(attrs.getIndex(strings[27]));
            
            String[] oidStrings = referenceString.split(strings[22]);
            int[] oidInts = new int[oidStrings.length];
            
            for(int i = 0; i < oidStrings.length; ++i)
            {
                oidInts[i] = Integer.parseInt(oidStrings[i]);
            }
            
            // The referenced OID is resolved through MibNode.getNode, and MibXmlExporter later
            // writes that node's OID string.
            node.addIndex(MibNode.getNode(new AsnObjectIdentifier(oidInts)));
        }
        
        if (qName.equals(strings[32]))
        {
            MibNode node = (MibNode)nodeStack.get(nodeStack.size() - 1);
            
            String name = attrs.getValue(attrs.getIndex(strings[15]));
            String value = attrs.getValue(attrs.getIndex(strings[16]));
            
            // The symbol value is stored as its raw attribute string, or null when the attribute
            // is absent.
            node.addSymbol(name, (Object)value);
        }
    }
    
    public void endElement(String uri, String localName, String qName)
    {   
        if (qName.equals(strings[30]))
        {
            // Popping the node and dropping the last OID component restores the parent's OID, so
            // the next sibling's id is appended at the right level.
            nodeStack.remove(nodeStack.size() - 1);
            
            int[] oidInts = currentOid.getOidValue();
            int[] parentInts = new int[oidInts.length - 1];
            System.arraycopy(oidInts, 0, parentInts, 0, parentInts.length);
            currentOid = new AsnObjectIdentifier(parentInts);
        }
        // The collected text goes to the innermost open node, and the buffer returns to null so
        // that later text is ignored.
        if (qName.equals(strings[12]))
        {
            ((MibNode)nodeStack.get(nodeStack.size() - 1)).setDescription(descriptionBuffer);
            descriptionBuffer = null;
        }
    }
    
    /**
     * SAX may deliver one text run in several calls, so the pieces are concatenated; text from
     * elements nested inside a description is included too.
     */
    public void characters(char[] ch, int start, int length)
    {
        if (descriptionBuffer != null)
        {
            descriptionBuffer += new String(ch, start, length);
        }
    }
    
    /**
     * Same scheme as MibXmlExporter, with its own extra value and key, so the two classes' tables
     * cannot be swapped.
     */
    private static char[] prepareChars(String cipherText)
    {
        char[] chars = cipherText.toCharArray();
        
        if (chars.length == 1) // single-character strings get an extra XOR
        {
            chars[0] = (char)(chars[0] ^ (char) (15));
        }
        
        return(chars);
    }
    
    // XOR-decodes a string with a five-character repeating key
    private static String decode(char[] chars)
    {
        for(int i = 0, j = chars.length; i < j; ++i)
        {
            chars[i] = (char) (chars[i] ^ (
                (i % 5 == 0 ?
                    (char) (36) :
                (i % 5 == 1 ?
                    (char) (50) :
                (i % 5 == 2 ?
                    (char) (57) :
                (i % 5 == 3 ?
                    (char) (32) : (char)(15)))))));
        }
        
        return(new String(chars).intern());
    }
    
    /**
     * Built at class initialization and read by fixed index; its indexes are unrelated to those of
     * MibXmlExporter's table.
     */
    private static String[] strings = new String[]{
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars(""))
    };
}
