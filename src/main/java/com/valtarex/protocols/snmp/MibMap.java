package com.valtarex.protocols.snmp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MibMap
	extends LinkedHashMap
{
	private static final String[] markers;
	
	static
	{
		markers = new String[4];
		
		markers[ 0] = decode(encode(""));
		markers[ 1] = decode(encode(""));
		markers[ 2] = decode(encode(""));
		markers[ 3] = decode(encode(""));
	}

	/**
	 * Constructor.
	 */
	public MibMap()
	{
		super();
	}

	/**
	 * Returns the item for the formatted key; a key ending with the sub-key flag (explicit get-all) returns the
	 * items sharing that sub-key as a new Map.
	 * @param szKey Given key.
	 * @return Item, or map of matching items.
	 */
	public Object get(Object szKey)
	{
	    if (!isSuffixed((String)szKey))
	    {
	        return (super.get(formatKey((String)szKey, 0)));
	    }
	    else
	    {
	        String[] szParts = ((String)szKey).split(markers[1]);
	        MibMap map = new MibMap();
	        for (final Iterator i = entrySet().iterator(); i.hasNext();) 
	        {
	            Map.Entry e = (Map.Entry)i.next();
	            String instance = matchKey((String)e.getKey(), szParts);
	            if (instance != null) {
	                map.put(instance, e.getValue());
	            }
	        }
	        return map;
	    }
	}
	
	
	/**
	 * Removes all mappings of keys that reside behind shared superkey. This type of removal is allowed only if a removal
	 * request has been (explicitly) sub-key suffixed.
	 * @param szKey Item key.
	 * @return Map including all removed items.
	 */
	public Object remove(Object szKey)
	{
		if (!isSuffixed((String)szKey))
		{
		    return (super.remove(formatKey((String)szKey, 0)));
		}
		else
		{
			String[] szParts = ((String)szKey).split(markers[1]);
			MibMap map = new MibMap();
			for (Iterator i = entrySet().iterator(); i.hasNext();) 
			{
				Map.Entry e = (Map.Entry)i.next();
                String instance = matchKey((String)e.getKey(), szParts);
				if (instance != null) 
				{
					map.put(instance, e.getValue());
					i.remove();					
				}
			}
			return map;
		}
	}
	
	/**
	 * Stores one or more items.
	 * @param szKey Item key (base key and sub-keys as a part of full key).
	 * @param oItem Value of that item, or a map of items for a suffixed key.
	 * @return Value that was originally associated with given key, or a map of them.
	 */
	@SuppressWarnings("unchecked")
    public Object put(Object szKey, Object oItem)
	{
		if (!isSuffixed((String)szKey)) 
		{
			return super.put(formatKey((String)szKey, 0), oItem);			
		} 
		else
		{
			String[] szParts = ((String)szKey).split(markers[1]);
			MibMap map = new MibMap();
			for (Iterator i = ((Map)oItem).entrySet().iterator(); i.hasNext();)
			{
				Map.Entry e = (Map.Entry)i.next();
				String k = formatKey((String)szKey + ((String)e.getKey()), 0);
				map.put(k, put(k, e.getValue()));
			}
			return map;
		}
	}
	
	private String matchKey(String source, String[] target)
	{
		String[] szSource = source.split(markers[1]);
		int j = 0;
		int i = 0;
		for (; i < szSource.length && j < target.length;)
		{
			if (szSource[i].length() == 0)
				i++;
			else if (target[j].length() == 0)
				j++;
			else
			{
				if (!szSource[i].equals(target[j]))
				{
				    return null;
				}
				i++;
				j++;
			}
		}
		if (i != szSource.length && j == target.length)
		{
			return formatKey(source, i);
		}
		return null;
	}

	private boolean isSuffixed(String szKey) 
	{
		return szKey.endsWith(markers[3]);
	}

	private String formatKey(String szKey, int nPos)
	{
	    String[] szKeyParts = szKey.split(markers[1]);
	    StringBuffer m_buffer = new StringBuffer();
	    
	    // trailing parts matching the marker pattern are enclosed in brackets
	    int nLength = szKeyParts.length;
	    while (nLength > nPos && szKeyParts[nLength - 1].matches(markers[0]))
	    {
	        nLength--;
	    }
	    
	    for (int i = nPos; i < szKeyParts.length; i++)
	    {
	        if (!(szKeyParts[i].length() == 0))
	        {
	            if (i == nLength) 
	            {
	                m_buffer.append('[');
	            }
	            else if (i > nPos && m_buffer.length() > 0)
	            {
	                m_buffer.append('.');
	            }
	            
		        m_buffer.append(szKeyParts[i]);
	        }
	    } 
	    
	    if (nLength < szKeyParts.length)
	    {
	        m_buffer.append(']');
	        return m_buffer.toString();
	    }
	    
	    if (nLength == szKeyParts.length)
	    {
	        m_buffer.append(markers[2]);
	    }
		return m_buffer.toString();
	}
    
    /*
     * Converts the string to characters, masking a single character.
     */
    private static char[] encode(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^=   0x51;
        return chars;
    }
    
    /*
     * Unmasks the characters with a rotating XOR key.
     */
    private static String decode(char[] chars) { 
        final int length = chars.length;
        for (int i = 0; i < length; i++) { 
            final char x;
            switch(i%5) {
            case 0: x = 98; break;
            case 1: x = 88; break;
            case 2: x = 79; break;
            case 3: x = 83; break;
            default:x = 81; break;
            } 
            chars[i] = (char)(x ^ chars[i]);
        } 
        return new String(chars).intern();
    } 
}
