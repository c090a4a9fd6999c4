package com.valtarex.lib.gui.components;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 * This class is a text field that limits the input to valid IP addresses or
 * domain names. The Javadoc for the constructor details the validation 
 * functionality of the text field class, IPv4 or IPv6.
 */
public class JTextFieldIPAddress extends JTextFieldValtarex
{
	public static final String CNAME = "JTextFieldIPAddress";
	static ResourceManager res = ResourceManager
			.getManager("com.valtarex.lib.gui.components.Res");
	
	/** Constructor style. Address field cannot be empty. */
	public static final int ADDRESS_REQUIRED = 1;

	/** Constructor style. Disallow domain names. */
	public static final int NUMERIC_IP = 2;

	/** Constructor style. Allow broadcast address. */
	public static final int ALLOW_BROADCAST = 4;

	/** Constructor style. Allow loopback address. */
	public static final int ALLOW_LOOPBACK = 8;
	
	/** Constructor style. Allow all zeros address. */
	public static final int ALLOW_ALL_ZEROS = 16;
	
	/** Constructor style. Enforce the contents and disallow IP addresses. */
	public static final int DOMAIN_NAME_ONLY = 32;
	
	/** Constructor style. Enforce the contents to be a fully qualified name. */
	public static final int FULLY_QUALIFIED_ONLY = 64;

	/** Constructor style. Allow 256 length addresses (some FQDN). */
	public static final int ALLOW_256_LENGTH = 128;
	
	/** Constructor style.  Allow IPv6 addresses */
	public static final int ALLOW_IPV6 = 256;

	/** Constructor style.  Allow IPv6 addresses with prefix information */
	public static final int ALLOW_IPV6_PREFIX = 512;
	
    private boolean m_bRequired;
	private boolean m_bNumericOnly;
	private boolean m_bNoLoopback;
	private boolean m_bNoBroadcast;
	private boolean m_bNotAllZeros;
	private boolean m_bDomainNameOnly;
	private boolean m_bFullyQualifiedOnly;
	private boolean m_bAllow256Length;
	private boolean m_bAllowIPv6;
	private boolean m_bAllowIPv6Prefix;

	// NOTE: \A refers to the beginning of a string. \z refers to the end.
	public static final Pattern PAT_IPV6 = Pattern
	    .compile("\\A(?:[0-9A-Fa-f]{1,4}:){7}[0-9A-Fa-f]{1,4}\\z");
	
	/**
	 * Exactly one "::" with optional colon-separated hex groups on either side; the group count is
	 * not limited by the pattern.
	 */
	public static final Pattern PAT_IPV6Comp = Pattern
	    .compile("\\A((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)\\z");
	
	/**
	 * Six hex groups followed by a dotted IPv4 tail, each octet 0 to 255.
	 */
	public static final Pattern PAT_IPV6HexDec = Pattern
	    .compile("\\A((?:[0-9A-Fa-f]{1,4}:){6,6})(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\z");
	
    public static final Pattern PAT_IPV6HexDecComp = Pattern
	    .compile("\\A((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}:)*)(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\z");
	     
	
    public JTextFieldIPAddress()
	{
		this(0);
	}

	/**
	 * This constructor takes a style argument that can be any combination of
	 * allowable values. Following are the valid combinations that produce the
	 * listed functionality
	 * <ul>
	 * <li>
	 * <code>0</code> - Accepts an IP address string or a domain name as
	 * input. If it is an IP address it is validated. If it is a domain name all
	 * of the domain name rules are followed. An empty field is accepted.</li>
	 * <li>
	 * <code>{@linkplain #ADDRESS_REQUIRED}</code> - An IP address or domain name
	 * is required and the basic domain name and IP address validations will be
	 * run</li>
	 * <li>
	 * <code>{@linkplain #NUMERIC_IP}</code>
	 * <ul>
	 * <li>Something that is not an IP address will be rejected</li>
	 * <li>Domain name values will be rejected as invalid</li>
	 * </ul>
	 * Examples:
	 * <ul>
	 * <li>web -- rejected</li>
	 * <li>web.server -- rejected</li>
	 * </ul>
	 * </li>
	 * 
	 * <li>
	 * <code>{@linkplain #DOMAIN_NAME_ONLY}</code> - This rule for the text
	 * field is opposite of the <code>NUMERIC_IP Constant</code>. It forces the
	 * user to enter in a domain name instead of an IP address.</li>
	 * 
	 * <li>
	 * <code>{@linkplain #FULLY_QUALIFIED_ONLY}</code>
	 * <ul>
	 * <li>Requires the domain name to contain a period.</li>
	 * </ul>
	 * Examples:
	 * <ul>
	 * <li>web1 -- rejected</li>
	 * <li>web1.com -- accepted</li>
	 * </ul>
	 * </li> 
	 * 
	 * <li>
	 * <code>{@linkplain #ALLOW_BROADCAST}</code> - Allows entry of the
	 * 255.255.255.255 address.</li>
	 * 
	 * <li>
	 * <code>{@linkplain #ALLOW_LOOPBACK}</code> - Turns off the rejection of
	 * IPv4 loopback addresses.</li>
	 * 
	 * <li>
	 * <code>{@linkplain #ALLOW_ALL_ZEROS}</code> - Allows the all zeros
	 * address.</li>
	 * 
	 * <li>
	 * <code>{@linkplain #ALLOW_256_LENGTH}</code> - Allow an entry with a length
	 * of up to 256 instead of 128.</li>
	 * 
	 * <li>
	 * <code>{@linkplain #ALLOW_IPV6}</code> - Allows IPv6 addresses.</li>
	 * 
	 * <li>
	 * <code>{@linkplain #ALLOW_IPV6_PREFIX}</code> - Allows IPv6 addresses with prefix info.</li>
	 * </ul>
	 * 
	 * @param nStyle
	 *            - One or more of the above constants or'd together or 0 for
	 *            default
	 */
    public JTextFieldIPAddress(int nStyle)
	{
		// The style is applied before the name so validation flags are set by the time the
		// component has any identity; later calls to setStyle replace every flag at once.
		setStyle(nStyle);
		setName(res.getString("JTextFieldIPAddress_Default_Adddress_Name"));
	}

	public final void setStyle(int nStyle)
	{
		// The ALLOW_* bits are stored inverted as "No"/"Not" flags, so style 0 rejects loopback,
		// broadcast and all-zero addresses while accepting domain names and empty text.
		m_bRequired = ((nStyle & ADDRESS_REQUIRED) != 0);
		m_bNumericOnly = ((nStyle & NUMERIC_IP) != 0);
		m_bNoLoopback = ((nStyle & ALLOW_LOOPBACK) == 0);
		m_bNoBroadcast = ((nStyle & ALLOW_BROADCAST) == 0);
		m_bNotAllZeros = ((nStyle & ALLOW_ALL_ZEROS) == 0);
		m_bDomainNameOnly = ((nStyle & DOMAIN_NAME_ONLY) != 0);
		m_bFullyQualifiedOnly = ((nStyle & FULLY_QUALIFIED_ONLY) != 0);
		m_bAllow256Length = ((nStyle & ALLOW_256_LENGTH) != 0);
		m_bAllowIPv6  = ((nStyle & ALLOW_IPV6) != 0);
		m_bAllowIPv6Prefix = ((nStyle & ALLOW_IPV6_PREFIX) != 0);
	}

	/**
	 * Gets a valid IP address object if one can be built from the text.
	 * Calling this method on a text field that does not have a valid address in
	 * it will cause the validation messages to be opened to the user to correct
	 * or cancel the operation.
	 * 
	 * @return An internal IP address representation.
	 * @throws ExceptionInvalidArgument If the contents are invalid or the
	 *             address cannot be resolved.
	 */
    public IpAddress getIpAddress() throws ExceptionInvalidArgument
	{
		IpAddress ia = null;
		// isDataValid already shows its own message and refocuses on failure, so the else branch
		// only throws.
		if (isDataValid())
		{
			String szAddress = getText().trim();
			if (m_bAllowIPv6Prefix && szAddress.indexOf(':') >= 0 && szAddress.indexOf('/') >= 0)
			{
				szAddress = szAddress.substring(0, szAddress.indexOf('/'));
			}
			try
			{
				// A domain name that passed validation is resolved here, which can block on a name
				// lookup; a failed lookup is the only case that shows the "unknown" message.
				InetAddress inetAddress = InetAddress.getByName(szAddress);
				ia = new IpAddress(inetAddress.getAddress());
			}
			catch (UnknownHostException x)
			{
				String szFormat = res
						.getString("JTextFieldIPAddress_The_Address_field_is_unknown"); //$NON-NLS-1$
				String szMessage = MessageFormat.format(szFormat, getName(),
						szAddress);
				Message.show(this, szMessage);
				requestFocusInWindow();

				throw new ExceptionInvalidArgument(x);
			}
		}
		else
		{
			// If the data is not valid then the user has already been notified.
			throw new ExceptionInvalidArgument();
		}
		return ia;
	}

	/**
	 * This method enforces a set of rules for determining if the contents are
	 * valid when concerning a FQDN or IP address. If invalid, a message
	 * dialog will be displayed and the field will be refocused.
	 * 
	 * @return TRUE if the data is valid, FALSE if invalid
	 */
    public boolean isDataValid()
	{
		String szNewAddress = getText().trim();
		int i;
		String szFormat;
		String szErrorMsg;
		if (szNewAddress.length() == 0) // Zero length is accepted
		{
			if (m_bRequired) // Except when the flag is set
			{
				szFormat = res
						.getString("JTextFieldIPAddress_The_Address_field_is"); //$NON-NLS-1$
				szErrorMsg = MessageFormat.format(szFormat, getName());

				Message.show(this, szErrorMsg);
				requestFocusInWindow();
				return false;
			}
			return true;
		}

		// Limit is 128 characters by default and 256 with ALLOW_256_LENGTH, counted after
		// trimming.
		int maxLength = 128;
		if (m_bAllow256Length)
		{
			maxLength = 256;
		}
		if (szNewAddress.length() > maxLength)
		{
			szFormat = res
					.getString("JTextFieldIPAddress_The_Address_field_is1"); //$NON-NLS-1$
			szErrorMsg = MessageFormat.format(szFormat, getName(), String
					.valueOf(maxLength));
			Message.show(this, szErrorMsg);
			requestFocusInWindow();
			return false;
		}

		// Any spaces will reject contents.
		i = szNewAddress.indexOf(' ');
		if (i != -1)
		{
			szFormat = res
					.getString("JTextFieldIPAddress_The_Address_field_is2"); //$NON-NLS-1$
			szErrorMsg = MessageFormat.format(szFormat, getName());
			Message.show(this, szErrorMsg);
			requestFocusInWindow();
			return false;
		}

		// Unless only domain names are allowed, validate the contents as an
		// IPv6 or IPv4 address first.
		if (m_bDomainNameOnly == false)
		{
			// First check for an IPv6 address type entry.
			if (szNewAddress.indexOf(':') >= 0)
			{
				// If we are not to allow IPv6 address entry, fail entry.
				if (false == m_bAllowIPv6)
				{
					szFormat = res
						.getString("JTextFieldIPAddress_The_Address_field_is6"); //$NON-NLS-1$
					szErrorMsg = MessageFormat.format(szFormat, getName());
					
					Message.show(this, szErrorMsg);
					requestFocusInWindow();
					return false;
				}
				else
				{
					// Allow only valid IPv6 address entries or fail out.
					return isValidIPv6(szNewAddress);
				}
			}
			
			try
			{
				// A parse failure here is not an error by itself; unless NUMERIC_IP is set, the
				// text falls through to the host name rules.
				IpAddress ia = new IpAddress(szNewAddress);
				if (ia.isZeroAddress() && m_bNotAllZeros)
				{
					szFormat = res
							.getString("JTextFieldIPAddress_The_Address_field_is4"); //$NON-NLS-1$
					szErrorMsg = MessageFormat.format(szFormat, getName());

					Message.show(this, szErrorMsg);
					requestFocusInWindow();
					return false;
				}
				if (ia.isLoopbackAddress() && m_bNoLoopback)
				{
					szFormat = res
							.getString("JTextFieldIPAddress_The_Address_field_is3"); //$NON-NLS-1$
					szErrorMsg = MessageFormat.format(szFormat, getName());

					Message.show(this, szErrorMsg);
					requestFocusInWindow();
					return false;
				}
				if (ia.getLong() == 0xffffffffL && m_bNoBroadcast)
				{
					szFormat = res
							.getString("JTextFieldIPAddress_The_Address_field_is255"); //$NON-NLS-1$
					szErrorMsg = MessageFormat.format(szFormat, getName());

					Message.show(this, szErrorMsg);
					requestFocusInWindow();
					return false;
				}
				return true;
			}
			catch (ExceptionInvalidArgument ex)
			{
				// The contents could not be parsed as an IPv4 address
				if (m_bNumericOnly)
				{
					szFormat = res
							.getString("JTextFieldIPAddress_The_Address_field_is6"); //$NON-NLS-1$
					szErrorMsg = MessageFormat.format(szFormat, getName());

					Message.show(this, szErrorMsg);
					requestFocusInWindow();
					return false;
				}
			}
		}

		// Host names are dot-separated segments of letters, digits, '-', '_'
		// and '|', each starting and ending with a letter or digit.

		String szSegmentRegex = "[a-zA-Z0-9]([a-zA-Z0-9\\-|_]*[a-zA-Z0-9])?";
		// Example: "web-1.example" matches; "-web", "web-" and "web..example" do not.
		String szHostnameRegex = szSegmentRegex + "(\\." + szSegmentRegex
				+ ")*";
		if (!szNewAddress.matches(szHostnameRegex))
		{
			if (m_bDomainNameOnly)
			{
				szFormat = res
						.getString("JTextFieldIPAddress_The_Address_field_is8"); //$NON-NLS-1$
			}
			else
			{
				szFormat = res
						.getString("JTextFieldIPAddress_The_Address_field_is7"); //$NON-NLS-1$
			}
			szErrorMsg = MessageFormat.format(szFormat, getName());

			Message.show(this, szErrorMsg);
			requestFocusInWindow();
			return false;
		}

		if (m_bFullyQualifiedOnly)
		{
			i = szNewAddress.indexOf('.');
			if (i == -1)
			{
				szFormat = res
						.getString("JTextFieldIPAddress_The_Address_field_is8"); //$NON-NLS-1$
				szErrorMsg = MessageFormat.format(szFormat, getName());

				Message.show(this, szErrorMsg);
				requestFocusInWindow();
				return false;
			}

		}

		// A string of only digits and dots such as "10.0.0" matches the host name pattern but
		// failed IPv4 parsing, so it is rejected here. With DOMAIN_NAME_ONLY this is also what
		// turns away a dotted IPv4 address.
		String szContainsAlpha = ".*[a-zA-Z].*";
		if (!szNewAddress.matches(szContainsAlpha))
		{
			if (m_bDomainNameOnly)
			{
				szFormat = res
						.getString("JTextFieldIPAddress_The_Address_field_is8"); //$NON-NLS-1$
			}
			else
			{
				szFormat = res
						.getString("JTextFieldIPAddress_The_Address_field_is6"); //$NON-NLS-1$
			}
			szErrorMsg = MessageFormat.format(szFormat, getName());

			Message.show(this, szErrorMsg);
			requestFocusInWindow();
			return false;
		}

		return true;
	}
	
	/**
	 * This method provides additional address format scheme validation
	 * for IPv6 address entries.  
	 * 
	 * @param szNewAddress entered address to be tested.
	 * 
	 * @return TRUE if the data is valid, FALSE if invalid
	 */
	private boolean isValidIPv6(String szNewAddress)
	{
		String szFormat;
		String szErrorMsg;
		String szPrefixLength;
		String szAddress;
		
		InetAddress ip = null;
		InetAddress unpecAddress = null;
		boolean bValid = true;
		
		try
		{
			// Extract the IPv6 address from the prefixed IPv6 entry.
			if (m_bAllowIPv6Prefix)
			{
				// With ALLOW_IPV6_PREFIX a '/' is mandatory: without one indexOf returns -1,
				// substring throws IndexOutOfBoundsException, and the prefix length message is
				// shown. Example: "fe80::1/64" gives address "fe80::1" and prefix "64".
				szAddress = szNewAddress.substring(0,szNewAddress.indexOf('/'));
			}
			else
			{
				szAddress = szNewAddress;
			}
			
			// Verify entered IPv6 address is/is not valid.
			if (isValidIPv6Address(szAddress) == false)
			{
		        Trace.logInfo(CNAME, "isValidIPv6:  " + szNewAddress + " is not a valid IPv6 address.");
		        szFormat = res
		        	.getString("JTextFieldIPAddress_The_Address_field_is_IPv6_1"); //$NON-NLS-1$
		        szErrorMsg = MessageFormat.format(szFormat, getName());

		        Message.show(this, szErrorMsg);
		        requestFocusInWindow();
		        return false;
			}
			else if (m_bAllowIPv6Prefix)
			{
		        // An empty or non-numeric prefix such as "fe80::1/" or "fe80::1/x" throws
		        // NumberFormatException, caught below; the accepted range is 0 to 128.
		        szPrefixLength = (szNewAddress.substring(szNewAddress.indexOf('/')+1,szNewAddress.length()));
				
				// Verify entered IPv6 address prefix is/is not valid.
				int length = Integer.parseInt(szPrefixLength);
				if (length < 0 || length > 128)
				{
					Trace.logInfo(CNAME, "isValidIPv6:  " + szNewAddress + " is not a valid IPv6 address prefix length.");
			        szFormat = res
			        	.getString("JTextFieldIPAddress_The_Address_field_is_IPv6_4"); //$NON-NLS-1$
			        szErrorMsg = MessageFormat.format(szFormat, getName());

			        Message.show(this, szErrorMsg);
			        requestFocusInWindow();
			        return false;
				}
			}
			
			// The patterns only check the shape; the library parse of the literal rejects forms
			// they still let through, via UnknownHostException.
			ip = InetAddress.getByName(szAddress);
			unpecAddress = null;
		}
		catch(IndexOutOfBoundsException e)
		{
		    Trace.logInfo(CNAME, "isValidIPv6:  " + szNewAddress + " is not a valid IPv6 address prefix length.");
	        szFormat = res
            	.getString("JTextFieldIPAddress_The_Address_field_is_IPv6_4"); //$NON-NLS-1$
	        szErrorMsg = MessageFormat.format(szFormat, getName());

	        Message.show(this, szErrorMsg);
	        requestFocusInWindow();
	        return false;
		}
		catch(NumberFormatException e)
		{
		    Trace.logInfo(CNAME, "isValidIPv6:  " + szNewAddress + " is not a valid IPv6 address prefix length.");
	        szFormat = res
	        	.getString("JTextFieldIPAddress_The_Address_field_is_IPv6_4"); //$NON-NLS-1$
	        szErrorMsg = MessageFormat.format(szFormat, getName());

	        Message.show(this, szErrorMsg);
	        requestFocusInWindow();
	        return false;
		}	
		catch(UnknownHostException e)
		{
	        Trace.logInfo(CNAME, "isValidIPv6:  " + szNewAddress + " is not a valid IPv6 address.");
	        szFormat = res
	        	.getString("JTextFieldIPAddress_The_Address_field_is_IPv6_1"); //$NON-NLS-1$
	        szErrorMsg = MessageFormat.format(szFormat, getName());

	        Message.show(this, szErrorMsg);
	        requestFocusInWindow();
	        return false;
		}
		
		try
		{
			// If this lookup fails, unpecAddress stays null and the unspecified-address check
			// never matches.
			unpecAddress = InetAddress.getByName("::");
		}
		catch(UnknownHostException e)
		{
			Trace.logError(CNAME, "isValidIPv6: " + e);
		}
		
		if (ip != null)
		{
			if (ip.isMulticastAddress())
		    { 
			    Trace.logInfo(CNAME, "isValidIPv6:  " + szNewAddress + " is a multicast address.");
			    szFormat = res
			    	.getString("JTextFieldIPAddress_The_Address_field_is_IPv6_2"); //$NON-NLS-1$
			    szErrorMsg = MessageFormat.format(szFormat, getName());

			    Message.show(this, szErrorMsg);
			    requestFocusInWindow();
			    bValid = false;
		    }
		    else if (ip.isLoopbackAddress())
		    { 
		    	Trace.logInfo(CNAME, "isValidIPv6:  " + szNewAddress + " is a loopback address.");
		    	szFormat = res
		    		.getString("JTextFieldIPAddress_The_Address_field_is3"); //$NON-NLS-1$
		    	szErrorMsg = MessageFormat.format(szFormat, getName());
			
		    	Message.show(this, szErrorMsg);
		    	requestFocusInWindow();
		    	bValid = false;
		    }
		    else if (ip.equals(unpecAddress) & m_bNotAllZeros)
		    { 
		    	Trace.logInfo(CNAME, "isValidIPv6:  " + szNewAddress + " is the unspecified address.");
		    	szFormat = res
		    		.getString("JTextFieldIPAddress_The_Address_field_is_IPv6_3"); //$NON-NLS-1$
		    	szErrorMsg = MessageFormat.format(szFormat, getName());
			
		    	Message.show(this, szErrorMsg);
		    	requestFocusInWindow();
		    	bValid = false;
		    }
		}
		
		return bValid;
	}
	
	/**
	 * This method performs the IPv6 address format scheme validation
	 * using the patterns defined for IPv6 address recognition. 
	 * 
	 * @param szIPValue entered address to be tested.
	 * 
	 * @return TRUE if the data is valid, FALSE if invalid
	 */
	private static boolean isValidIPv6Address(String szIPValue)
	{
	    if (szIPValue == null)
	    {
	    	return false;
	    }

	    // strip out any spaces
	    szIPValue = stripChars(szIPValue, " ");

	    if ((szIPValue.length() != 0) && szIPValue != null)
		{
		    if (szIPValue.length() < 2)
		    {
		    	return false;
		    }

		    // check for a valid format
		    if (PAT_IPV6.matcher(szIPValue).matches() ||
		    	PAT_IPV6Comp.matcher(szIPValue).matches() ||
		    	PAT_IPV6HexDec.matcher(szIPValue).matches() ||
		    	PAT_IPV6HexDecComp.matcher(szIPValue).matches())
		    {
		    	return true;
		    }
		    return false;
		}
		return false;
	}
	
	/**
	 * This method strips characters (szCH2Strip) from the 
	 * configured input string (szInput).
	 * 
	 * @param szInput the string to strip characters from.
	 * @param szCH2Strip the characters to strip.
	 * 
	 * @return The input string with the specified characters removed, or
	 *         null if either argument is null.
	 */
	public static String stripChars(String szInput, String szCH2Strip) 
	{
		// Every character listed in szCH2Strip is removed wherever it occurs; example: ("a b c", "
		// ") gives "abc".
		if ((szInput != null) && (szCH2Strip != null))
		{
			StringBuffer sbBuffer= new StringBuffer();
		    for (int i= 0; i < szInput.length(); i++) 
		    {
		    	char cCharCheck= szInput.charAt(i);
		        if (szCH2Strip.indexOf(cCharCheck) == -1)
		        {
		        	sbBuffer.append(cCharCheck);
		        }
		    }
		    return sbBuffer.toString();	
		}
		
		return null;
	}
 }
