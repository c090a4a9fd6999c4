/*
 * Server-side RMI dispatcher for a ShowDuplicateApp object. The RMI runtime passes each incoming
 * call to dispatch, which maps the operation number or method hash to one of three methods. It
 * reads any argument from the call's input stream, invokes that method on the server object and
 * writes the result back. The hashes checked here are the ones ShowDuplicateApp_Stub sends, so the
 * two classes must change together.
 */
package com.valtarex.lib.gui;

public final class ShowDuplicateApp_Skel
	implements java.rmi.server.Skeleton
{
	/**
	 * Order matters: the index of each entry is the opnum used by index-based calls, and it must
	 * match cases 0 to 2 in dispatch.
	 */
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation(decodeString(stringToChars(""))),
		new java.rmi.server.Operation(decodeString(stringToChars(""))),
		new java.rmi.server.Operation(decodeString(stringToChars(""))),
	};

	private static final String strings[] = {
		/* 0*/ decodeString(stringToChars("")),
		/* 1*/ decodeString(stringToChars("")),
		/* 2*/ decodeString(stringToChars("")),
		/* 3*/ decodeString(stringToChars("")),
		/* 4*/ decodeString(stringToChars("")),
		/* 5*/ decodeString(stringToChars("")),
		/* 6*/ decodeString(stringToChars("")),
		/* 7*/ decodeString(stringToChars("")),
	};

	@Override
	public java.rmi.server.Operation[] getOperations()
	{
		// Returns a copy so callers cannot replace entries in the shared operation table.
		return (java.rmi.server.Operation[]) operations.clone();
	}

	@Override
	public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
			throws java.lang.Exception
	{
		int method;

		// A non-negative opnum identifies the method by index, and the hash must then equal this
		// skeleton's interface hash or the call is rejected.
		if (opnum >= 0)
		{
			if (hash != -4049584489007260714L)
			{
				throw new java.rmi.server.SkeletonMismatchException(strings[1]);
			}
			method = opnum;
		}
		else
		{
			// A negative opnum means the method is identified by its own hash; for example,
			// 77249282285080913L selects method 0, getProperty.
			if (hash == 77249282285080913L)
			{
				method = 0;
			}
			else
			if (hash == -7806089699036536482L)
			{
				method = 1;
			}
			else
			if (hash == -5428841818435914422L)
			{
				method = 2;
			}
			else
			{
				throw new java.rmi.UnmarshalException(strings[7]);
			}
		}
		// The cast throws ClassCastException if the runtime pairs this skeleton with an object of
		// another type.
		ShowDuplicateApp server = (ShowDuplicateApp) obj;
		switch (method)
		{

		case 0: // String getProperty(String)
		{
			java.lang.String param_0;
			try
			{
				java.io.ObjectInput in = call.getInputStream();
				param_0 = (java.lang.String) in.readObject();
			}
			catch (java.io.IOException e)
			{
				throw new java.rmi.UnmarshalException(strings[2], e);
			}
			catch (java.lang.ClassNotFoundException e)
			{
				throw new java.rmi.UnmarshalException(strings[0], e);
			}
			finally
			{
				// The input stream is released whether or not reading succeeded, and before the
				// result stream is requested.
				call.releaseInputStream();
			}
			java.lang.Object result = server.getProperty(param_0);
			try
			{
				// Passing true marks a normal return rather than an exception result.
				java.io.ObjectOutput out = call.getResultStream(true);
				out.writeObject(result);
			}
			catch (java.io.IOException e)
			{
				throw new java.rmi.MarshalException(strings[3], e);
			}
			break;

		}

		case 1: // boolean isAlive()
		{
			// There are no arguments, so the input stream is released before the call.
			call.releaseInputStream();
			boolean result = server.isAlive();
			try
			{
				java.io.ObjectOutput out = call.getResultStream(true);
				out.writeBoolean(result);
			}
			catch (java.io.IOException e)
			{
				throw new java.rmi.MarshalException(strings[5], e);
			}
			break;

		}

		case 2: // void show()
		{
			call.releaseInputStream();
			server.show();
			try
			{
				// The result stream is still opened to report normal completion, although a void
				// method has nothing to write.
				java.io.ObjectOutput out = call.getResultStream(true);
			}
			catch (java.io.IOException e)
			{
				throw new java.rmi.MarshalException(strings[4], e);
			}
			break;

		}

		default:
			throw new java.rmi.UnmarshalException(strings[6]);

		}
	}

	private static char[] stringToChars(String str)
	{
		char[] tmp = str.toCharArray();
		if (tmp.length < 2)
		{
			tmp[0] ^= 11;
		}
		return tmp;
	}

	/**
	 * XORs each character in place with one of five values chosen by its index modulo 5, then
	 * interns the resulting string.
	 */
	private static String decodeString(char[] input)
	{
		for (int i = 0, imax = input.length; i<imax; i++)
		{
			input[i] = (char)(input[i] ^
					(i%5 == 0 ? 60 :
					(i%5 == 1 ? 100 :
					(i%5 == 2 ? 65 :
					(i%5 == 3 ? 22 : 11)))));
		}
		return new String(input).intern();
	}
}
