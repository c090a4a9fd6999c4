/*
 * Client-side RMI proxy for InterfaceShowDuplicateApp. Each interface method forwards to
 * ref.invoke with the reflected Method, its arguments and a fixed method hash, then unwraps the
 * returned object. The Method objects are looked up once in the static initializer, and if any is
 * missing, class loading fails with NoSuchMethodError. The hashes must equal those
 * ShowDuplicateApp_Skel checks in dispatch.
 */
package com.valtarex.lib.gui;

public final class ShowDuplicateApp_Stub
		extends java.rmi.server.RemoteStub
		implements InterfaceShowDuplicateApp, java.rmi.Remote
{
	private static final long serialVersionUID = 2;

	/**
	 * Set once by the static block below and shared by every stub instance.
	 */
	private static java.lang.reflect.Method $method_getProperty_0;
	private static java.lang.reflect.Method $method_isAlive_1;
	private static java.lang.reflect.Method $method_show_2;

	static {
		try {
			$method_getProperty_0 = InterfaceShowDuplicateApp.class.getMethod(decodeString(stringToChars("")), String.class);
			$method_isAlive_1 = InterfaceShowDuplicateApp.class.getMethod(decodeString(stringToChars("")));
			$method_show_2 = InterfaceShowDuplicateApp.class.getMethod(decodeString(stringToChars("")));

		} catch (java.lang.NoSuchMethodException e) {
			throw new java.lang.NoSuchMethodError(
					decodeString(stringToChars("")));
		}
	}

	private static final String strings[] = {
		/* 0*/ decodeString(stringToChars("")),
		/* 1*/ decodeString(stringToChars("")),
		/* 2*/ decodeString(stringToChars("")),
	};

	// constructors
	public ShowDuplicateApp_Stub(java.rmi.server.RemoteRef ref)
	{
		// The remote reference is kept in the inherited ref field, which every call below uses.
		super(ref);
	}

	// methods from remote interfaces
	@Override
	public String getProperty(String str) throws java.rmi.RemoteException
	{
		try
		{
			// The single argument is wrapped in an Object array, and the hash selects getProperty
			// on the server side.
			Object $result = ref.invoke(this, $method_getProperty_0, new java.lang.Object[]{str}, 77249282285080913L);
			return ((java.lang.String) $result);
		}
		catch (java.lang.RuntimeException e)
		{
			// Runtime and remote failures pass through unchanged; the last catch wraps any other
			// checked exception, because the method may only declare RemoteException.
			throw e;
		}
		catch (java.rmi.RemoteException e)
		{
			throw e;
		}
		catch (java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException(strings[1], e);
		}
	}

	@Override
	public boolean isAlive() throws java.rmi.RemoteException
	{
		try
		{
			Object $result = ref.invoke(this, $method_isAlive_1, null, -7806089699036536482L);
			// The skeleton writes a primitive boolean, which invoke hands back boxed as a Boolean.
			return ((java.lang.Boolean) $result).booleanValue();
		}
		catch (java.lang.RuntimeException e)
		{
			throw e;
		}
		catch (java.rmi.RemoteException e)
		{
			throw e;
		}
		catch (java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException(strings[0], e);
		}
	}

	@Override
	public void show() throws java.rmi.RemoteException
	{
		try
		{
			// The return value is ignored because show is void.
			ref.invoke(this, $method_show_2, null, -5428841818435914422L);
		}
		catch (java.lang.RuntimeException e)
		{
			throw e;
		}
		catch (java.rmi.RemoteException e)
		{
			throw e;
		}
		catch (java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException(strings[2], e);
		}
	}

	private static char[] stringToChars(String str)
	{
		char[] tmp = str.toCharArray();
		if (tmp.length < 2)
		{
			tmp[0] ^= 18;
		}
		return tmp;
	}

	/**
	 * XORs each character in place with one of five values chosen by its index modulo 5, then
	 * interns the result.
	 */
	private static String decodeString(char[] input)
	{
		for (int i = 0, imax = input.length; i<imax; i++)
		{
			input[i] = (char)(input[i] ^
					(i%5 == 0 ? 103 :
					(i%5 == 1 ? 53 :
					(i%5 == 2 ? 94 :
					(i%5 == 3 ? 53 : 18)))));
		}
		return new String(input).intern();
	}
}
