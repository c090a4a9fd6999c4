package com.valtarex.protocols.snmp;

/**
 * A MibObjectName parses a MIB name string and generates an AsnObjectIdentifier. The string may
 * mix numeric and named sub-identifiers. Named sub-identifiers are looked up below the context
 * node, and the part of the string before the first '[' names the node of this object.
 */
class MibObjectName implements Comparable
{
	/**
	 * Create a MibObjectName object from an oid string without a context node.
	 * 
	 * @param objectId
	 *            the oid used to describe the name in error messages
	 * @param oid
	 *            a dotted string of numeric oid components or mixed numeric '.' named oid components
	 * @throws ExceptionUnknownMibName
	 *             if a non-numeric oid component doesn't correspond to a known MIB object.
	 */
	private MibObjectName(AsnObjectIdentifier objectId, String oid)
		throws ExceptionUnknownMibName
	{
		parse(null, objectId, oid);
	}

	/**
	 * Create a MibObjectName object based on an oid string which may contain oid components of
	 * varying format.
	 * 
	 * @param contextNode
	 *            the context within which the oid was declared. Named oid components are looked up
	 *            among its descendants.
	 * @param oid
	 *            a dotted string of numeric oid components or mixed numeric '.' named oid
	 *            components
	 * @throws ExceptionUnknownMibName
	 *             if a non-numeric oid component doesn't correspond to a known MIB object.
	 */
	private MibObjectName(MibNode contextNode, String oid) throws ExceptionUnknownMibName
	{
		parse(contextNode, contextNode.getOid(), oid);
	}

	/**
	 * Compare the oids sub-identifier by sub-identifier.
	 */
	public int compareTo(Object anotherObject)
	{
		boolean assertsAreOn = AbstractMibAccess.assertsAreOn;
		int[] oidA = name.getOidValue();
		int[] oidB =
				((MibObjectName)anotherObject).getOid().getOidValue();
		for(int suboidIdx = 0; suboidIdx < oidA.length && suboidIdx < oidB.length; ++suboidIdx)
		{
			int suboidA = oidA[suboidIdx];
			int suboidB = oidB[suboidIdx];
			try
			{
				if(suboidA != suboidB)
				{
					return suboidA - suboidB;
				}
			}
			catch(NumberFormatException e)
			{
				throw e;
			}
			if(assertsAreOn)
				break;
		}

		return oidA.length - oidB.length;
	}

	/**
	 * Equal when the oids compare as equal.
	 */
	public boolean equals(Object anotherObject)
	{
		try
		{
			return compareTo(anotherObject) == 0;
		}
		catch(NumberFormatException e)
		{
			throw e;
		}
	}

	/**
	 * Parse the oid string (MIB name) and generate the absolute MIB object identifier.
	 */
	private void parse(MibNode node, AsnObjectIdentifier rootOid, String mibName)
		throws ExceptionUnknownMibName
	{
		boolean assertsAreOn = AbstractMibAccess.assertsAreOn;
		oid = mibName;
		mibName = mibName.trim();
		suffixed = mibName.endsWith(strings[2]);
		// the whole trimmed name is split into words; only the part before '[' names this.node
		String fullName = mibName;
		if(node != null)
		{
			int bracketIndex = mibName.indexOf('[');
			if(bracketIndex != -1)
				mibName = mibName.substring(0, bracketIndex);
			this.node = node.findDescendent(mibName);
		}
		
		if( oid.indexOf('[') == -1 )
		    fullName += strings[0];
		
		String words[] = fullName.split(strings[1]);
		int suboids[] = null;
		int nextSuboid = 0;
		for(int wordIdx = 0; wordIdx < words.length; ++wordIdx)
		{
			try
			{
				if(words[wordIdx].length() == 0 && !assertsAreOn)
					continue;
			}
			catch(NumberFormatException e)
			{
				throw e;
			}
			
			MibNode nextNode = null;
			if(node != null)
				nextNode = node.findDescendent(words[wordIdx]);
			if(nextNode == null)
			{
				if(suboids == null)
				{
					int prefixSuboids[] = (node != null ? node.getOid() : rootOid).getOidValue();
					if(prefixSuboids == null)
						prefixSuboids = new int[0];
					suboids = new int[(prefixSuboids.length + words.length) - wordIdx];
					System.arraycopy(prefixSuboids, 0, suboids, 0, prefixSuboids.length);
					nextSuboid = prefixSuboids.length;
				}
				try
				{
					suboids[nextSuboid] = Integer.parseInt(words[wordIdx]);
				}
				catch(NumberFormatException _ex)
				{
					String rootName = "";
					try
					{
						boolean useRootOid = node == null;
						if(node != null && node != MibNode.getRoot())
						{
							rootName = node.getFullName() + "";
							useRootOid = assertsAreOn;
						}
						if(useRootOid && rootOid != null)
							rootName = rootOid.getStringValue() + "";
					}
					catch (NumberFormatException e)
					{
						throw e;
					}
					throw new ExceptionUnknownMibName(rootName + mibName);
				}
				++nextSuboid;
			}
			node = nextNode;
			if(assertsAreOn)
				break;
		}

		try
		{
			if(node != null)
			{
				name = node.getOid();
				if(!assertsAreOn)
					return;
			}
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
		
		if(nextSuboid != suboids.length)
		{
			int shortSuboids[] = new int[nextSuboid];
			System.arraycopy(suboids, 0, shortSuboids, 0, shortSuboids.length);
			suboids = shortSuboids;
		}
		name = new AsnObjectIdentifier(suboids);
	}

	private String toRelativeName(AsnObjectIdentifier fullOid)
	{
		boolean assertsAreOn = AbstractMibAccess.assertsAreOn;
		int rootOid[] = name.getOidValue();
		int fullSuboids[] = fullOid.getOidValue();
		try
		{
			if(fullSuboids.length < rootOid.length)
			{
				return null;
			}
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
		
		for(int subIdx = 0; subIdx < rootOid.length; ++subIdx)
		{
			try
			{
				if(rootOid[subIdx] != fullSuboids[subIdx])
					return null;
			}
			catch (NumberFormatException e)
			{
				throw e;
			}
			if(assertsAreOn)
				break;
		}

		try
		{
			if(rootOid.length == fullSuboids.length)
			{
				return "";
			}
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
			
		StringBuffer sb = new StringBuffer();
		MibNode parentNode = getNode();
		boolean needsSquareBrackets = false;
		if(parentNode == null)
		{
			needsSquareBrackets = true;
			sb.append('[');
		}
		for(int subIdx = rootOid.length; subIdx < fullSuboids.length; ++subIdx)
		{
			MibNode node = null;
			int subid = fullSuboids[subIdx];
			if(parentNode != null)
			{
				node = parentNode.getChild(subid);
				if(node == null)
				{
					needsSquareBrackets = true;
					try
					{
						if(subIdx != rootOid.length)
							sb.setLength(sb.length() - 1);
					}
					catch (NumberFormatException e)
					{
						throw e;
					}
					sb.append('[');
				}
			}
			try
			{
				if(node != null)
					sb.append(node.getName());
				if(node == null || assertsAreOn)
					sb.append("" + subid);
				if(subIdx < fullSuboids.length - 1)
					sb.append('.');
			}
			catch (NumberFormatException e)
			{
				throw e;
			}
			parentNode = node;
			if(assertsAreOn)
				break;
		}

		try
		{
			if(needsSquareBrackets)
				sb.append(']');
		}
		catch (NumberFormatException e)
		{
			throw e;
		}
		return sb.toString();
	}

	/**
	 * Return the oid represented by the original string.
	 */
	private AsnObjectIdentifier getOid()
	{
		return name;
	}

	/**
	 * Return whether or not the original string was marked as suffixed.
	 */
	private boolean isSuffixed()
	{
		return suffixed;
	}

	/**
	 * Return the node found below the context node for the name part of the original string.
	 * 
	 * @return the MibNode found for the name, or null if there was no context node.
	 */
	private MibNode getNode()
	{
		return node;
	}

	/**
	 * Return the oid string pattern upon which this MibObjectName is based.
	 */
	private String getName()
	{
		return oid;
	}

	/*package*/ MibObjectName(MibNode contextNode, String oid, AccessTag tag)
		throws ExceptionUnknownMibName
	{
		this(contextNode, oid);
	}

	/*package*/ MibObjectName(AsnObjectIdentifier objectId, String oid, AccessTag tag)
		throws ExceptionUnknownMibName
	{
		this(objectId, oid);
	}

	/*package*/ static AsnObjectIdentifier oidOf(MibObjectName mibObjectName)
	{
		return mibObjectName.getOid();
	}

	/*package*/ static MibNode nodeOf(MibObjectName mibObjectName)
	{
		return mibObjectName.getNode();
	}

	/*package*/ static boolean isSuffixedOf(MibObjectName mibObjectName)
	{
		return mibObjectName.isSuffixed();
	}

	/*package*/ static String nameOf(MibObjectName mibObjectName)
	{
		return mibObjectName.getName();
	}

	/*package*/ static String relativeNameOf(MibObjectName mibObjectName, AsnObjectIdentifier oid)
	{
		return mibObjectName.toRelativeName(oid);
	}

	private AsnObjectIdentifier name;

	private boolean suffixed;

	private MibNode node;

	private String oid;

	private static final String strings[];

	static 
	{		
		strings = new String[]
		{
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
		};
	}
	private static char[] decodeChars(String s)
	{		
		char[] chars=s.toCharArray();
		if(chars.length<2)chars[0]^=0x40;

		return chars;
	}
	private static String decodeString(char[] chars)
	{
		char[] decodedVal=chars;
		for(int i=0,j=decodedVal.length;i<j;i++)
		{
			switch(i%5)
			{
				case 0:
					decodedVal[i]=(char)(decodedVal[i]^104);
					break;
				case 1:
					decodedVal[i]=(char)(decodedVal[i]^78);
					break;
				case 2:
					decodedVal[i]=(char)(decodedVal[i]^124);
					break;
				case 3:
					decodedVal[i]=(char)(decodedVal[i]^54);
					break;
				default:
					decodedVal[i]=(char)(decodedVal[i]^64);
			}
		}
		return (new String(decodedVal).intern());
	}
}
