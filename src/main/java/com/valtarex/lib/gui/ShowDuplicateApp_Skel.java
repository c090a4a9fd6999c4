/*
 * Receives remote calls for a ShowDuplicateApp object and runs them. dispatch works out which of
 * the three listed operations is meant, reads any argument from the call's input stream and
 * invokes the method on the target. It then writes the result to the call's result stream. A
 * negative operation number means the method is named by its hash; otherwise the number indexes
 * operations and the caller's interfaceHash must match.
 */
package com.valtarex.lib.gui;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ShowDuplicateApp_Skel implements Skeleton {

	private static final Operation[] operations = { new Operation("java.lang.String getProperty(java.lang.String)"),
			new Operation("boolean isAlive()"), new Operation("void show()") };

	private static final long interfaceHash = -4049584489007260714L;

	public Operation[] getOperations() {
		// Returns a copy so callers cannot replace entries in the shared static array.
		return (Operation[]) operations.clone();
	}

	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception {
		if (opnum < 0) {
			// The hash picks the operation, and opnum is rewritten to that operation's index for
			// the switch below; an unknown hash is rejected.
			if (hash == 77249282285080913L) {
				opnum = 0;
			} else if (hash == -7806089699036536482L) {
				opnum = 1;
			} else if (hash == -5428841818435914422L) {
				opnum = 2;
			} else {
				throw new UnmarshalException("invalid method hash");
			}
		} else {
			// A non-negative opnum is only trusted when the caller was built against the same
			// interface hash.
			if (hash != interfaceHash) {
				throw new SkeletonMismatchException("interface hash mismatch");
			}
		}
		
		ShowDuplicateApp server = (ShowDuplicateApp) obj;
		switch (opnum) {
			case 0:
			{
				// getProperty(String)
				String $param_String_1;
				try {
					ObjectInput in = call.getInputStream();
					$param_String_1 = (String)in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					// Releasing in finally frees the input stream whether or not the argument was
					// read.
					call.releaseInputStream();
				}
				
				String $result = server.getProperty($param_String_1);
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeObject($result);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 1:
			{
				// isAlive()
				call.releaseInputStream();
				boolean $result = server.isAlive();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeBoolean($result);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			case 2:
			{
				// show()
				call.releaseInputStream();
				server.show();
				try {
					// Opening the result stream with true reports a normal return, even though
					// show() has no value to send.
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			}
			
			default:
				throw new UnmarshalException("invalid method number");
		}
		
	}

}
