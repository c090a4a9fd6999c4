/*
 * Loads MIB files through the Mibble library and copies their object definitions into the global
 * MibNode tree. loadMib walks directories, parses each file with one shared static MibLoader and
 * passes the result to registerMibSymbols. That method finds or creates the node for each
 * object-identifier symbol and records the defining MIB. Only a node that had no MIB before gets
 * its access, status, description, indexes, numeric type code, named values and constraints, so
 * the first MIB to define an OID sets its attributes. Reference paths added at any time apply to
 * every later load, and a parse or registration failure reaches the caller as an IOException.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpStatus;
import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.RealType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

public class MibbleLoader {
    /**
     * One loader serves all calls; it is created in the static block, and directories added to it
     * persist across loads.
     */
    private static MibLoader loader;
    private static final String strings [] = {
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" )),
        unscramble(scramble( "" ))};

    static {
        loader = new MibLoader();
        // Two resource directories are registered before any file is loaded, so MIBs imported by
        // loaded files can be resolved from the class path.
        addResourceReferencePath(unscramble(scramble( "" )));
        addResourceReferencePath(unscramble(scramble( "" )));
    }

    public static void addReferencePath(File file) {
        // Adds a directory the loader searches for MIBs that a loaded file imports; nothing is
        // loaded here.
        loader.addDir(file);
    }

    public static void addResourceReferencePath(String directory) {
        loader.addResourceDir(directory);
    }

    public static void loadMib(File file) throws IOException {
        loadMib(file, false);
    }

    public static void loadMib(File file, boolean debugOn)
        throws IOException {
        // A directory loads each entry whose name ends with strings[18], recursing so that a
        // matching subdirectory is walked too, and skips other entries. The first failing file
        // ends the loop with its IOException, and later files are not loaded.
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(strings[18])) {
                    loadMib(files[i], debugOn);
                }
            }

            return;
        }

        try {
            // Anything registerMibSymbols throws is caught by the general handler below and
            // rethrown as an IOException.
            registerMibSymbols(loader.load(file));
        }
        catch (MibLoaderException ex) {
            // The Mibble error log is printed into a string, so the full parse report reaches both
            // the trace entry and, with debugOn, standard error.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            ex.getLog().printTo(pw);
            pw.flush();
            Trace.logError( strings[22],  strings[16] + file.getName() +  strings[24] +
                           sw.getBuffer().toString(), ex);

            if(debugOn) {
                System.err.println( strings[25] + file.getName() +  strings[17] +
                        sw.getBuffer().toString());
            }

            throw new IOException(ex.toString());
        }
        catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            pw.print(ex.getMessage());
            pw.flush();
            Trace.logError( strings[23],
                           strings[26] + file.getName() +  strings[20] +
                           sw.getBuffer().toString(), ex);

            if(debugOn) {
                System.err.println( strings[21] + file.getName() +  strings[19] +
                        sw.getBuffer().toString());
            }

            throw new IOException(ex.toString());
        }
    }

    private static AsnObjectIdentifier toAsnObjectIdentifier(ObjectIdentifierValue value) {
        int length = 0;

        // The first pass counts components by following getParent to the top. The second pass
        // fills the array from the end, since the walk starts at the last component: a chain 1, 3,
        // 6 ending at 6 gives length 3 and ids [1, 3, 6].
        for (ObjectIdentifierValue oidv = value; oidv != null; oidv = oidv.getParent()) {
            length++;
        }

        int[] ids = new int[length];

        for (ObjectIdentifierValue oidv = value; oidv != null; oidv = oidv.getParent()) {
            length--;
            ids[length] = oidv.getValue();
        }

        return new AsnObjectIdentifier(ids);
    }

    private static void registerMibSymbols(Mib mib) throws Exception {

        // Holds the OID strings seen in this one MIB; it is rebuilt on each call, so two MIBs
        // defining the same OID do not conflict here.
        HashSet conflictSet = new HashSet();
        for (Iterator i = mib.getAllSymbols().iterator(); i.hasNext(); ) {
            MibSymbol symbol = (MibSymbol) i.next();

            if (symbol instanceof MibValueSymbol) {
                MibValueSymbol valueSymbol = (MibValueSymbol) symbol;

                try {
                    if (!(valueSymbol.getValue() instanceof ObjectIdentifierValue)) {
                        Trace.logError(strings[4],
                                       strings[10] + valueSymbol.getValue().getClass().getName() +
                                       strings[11] + valueSymbol.getValue());
                        continue;
                    }
                } catch (Exception e) {
                    throw e;
                }

                AsnObjectIdentifier oid = toAsnObjectIdentifier((ObjectIdentifierValue) valueSymbol.getValue());
                String oidStr = oid.getStringValue();

                try {
                    // A second symbol with the same OID in one MIB is logged and raised as a plain
                    // Exception, which loadMib turns into an IOException; symbols registered
                    // before it stay in the tree.
                    if (!conflictSet.add(oidStr)) {
                        Trace.logError(strings[3], strings[6] + oidStr);
                        throw new Exception(strings[5] + oidStr +
                                            strings[8] + valueSymbol.getName() +
                                            "");
                    }
                } catch (Exception e) {
                    throw e;
                }

                // getNode creates any missing nodes on the path, so intermediate ids that no
                // symbol names still get nodes with numeric names.
                MibNode node = MibNode.getNode(oid);
                boolean newNode;

                try {
                    // This must be read before addMib below, since that call makes the map
                    // non-empty.
                    newNode = node.getMibs().size() == 0;
                } catch (Exception e) {
                    throw e;
                }


                String protocol = System.getProperties().getProperty(strings[9], "");

                try {
                    node.addMib(valueSymbol.getMib().getName(), protocol);
                    if (valueSymbol.getName() != null) {
                        // A node keeps the id-based name from its constructor until a symbol names
                        // it, so the first symbol to name a node wins: a node with id 6 named "6"
                        // is renamed, while a node already named keeps its name.
                        if (node.getName().equals("" + node.getId())) {
                            node.setName(valueSymbol.getName());
                        }
                    }

                    // only a node seen for the first time gets its attributes filled in
                    if(!newNode) {
                        continue;
                    }
                } catch (Exception e) {
                    throw e;
                }

                MibType mibType = valueSymbol.getType();
                if (mibType instanceof SnmpObjectType) {
                    SnmpObjectType snmpObjectType = (SnmpObjectType) mibType;

                    SnmpAccess access = snmpObjectType.getAccess();
                    // These tests only turn flags on: READ_CREATE and READ_WRITE set both,
                    // READ_ONLY sets readable, and WRITE_ONLY sets writeable; other access values
                    // leave the new node's false defaults.
                    if ((access == SnmpAccess.READ_ONLY) || (access == SnmpAccess.READ_CREATE) || (access == SnmpAccess.READ_WRITE))
                        node.setReadable(true);
                    if ((access == SnmpAccess.WRITE_ONLY) || (access == SnmpAccess.READ_CREATE) || (access == SnmpAccess.READ_WRITE))
                        node.setWriteable(true);

					String descr = snmpObjectType.getDescription();
					if (descr != null)
						node.setDescription(descr);

					SnmpStatus status = snmpObjectType.getStatus();
					if (status == SnmpStatus.CURRENT)
						node.setStatus(3);
					else if (status == SnmpStatus.DEPRECATED)
						node.setStatus(4);
					else if (status == SnmpStatus.MANDATORY)
						node.setStatus(2);
					else if (status == SnmpStatus.OBSOLETE)
						node.setStatus(5);
					else if (status == SnmpStatus.OPTIONAL)
						node.setStatus(1);

                    // Index entries that are object identifiers are linked as nodes, created if
                    // needed; other kinds are only logged.
                    for (Object index : snmpObjectType.getIndex()) {
                        if (index instanceof ObjectIdentifierValue)
                            node.addIndex(MibNode.getNode(toAsnObjectIdentifier((ObjectIdentifierValue) index)));
                        else
                            Trace.logError(strings[15], strings[12]);
                    }

                    MibType syntaxType = snmpObjectType.getSyntax();
					if (syntaxType != null) {
						// The referenced type symbol's name is stored first, because the string
						// branch below reads it to pick a narrower type code.
						MibTypeSymbol symbol1 = syntaxType.getReferenceSymbol();
						if (symbol1 != null) {
							node.setTypeSymbol(symbol1.getName());
						}
					}

					// Type codes by syntax class are integer 1, real 2, string 3 (or 6 to 9 when
					// the type symbol matches one of four table entries, ignoring case), sequence
					// 4, sequence-of 5, bit set 3, and 255 for anything else.
					if (syntaxType instanceof IntegerType) {
						node.setType(1);
						addNamedValues(node, ((IntegerType) syntaxType).getAllSymbols());
						applyConstraint(node, ((IntegerType) syntaxType).getConstraint());
					} else if (syntaxType instanceof RealType) {
						node.setType(2);
					} else if (syntaxType instanceof StringType) {
						node.setType(3);
						// refine the string type by the referenced type symbol
						if (node.getTypeSymbol() != null) {
							if (node.getTypeSymbol().equalsIgnoreCase(strings[2])) {
								node.setType(7);
							}
							else if (node.getTypeSymbol().equalsIgnoreCase(strings[14])) {
								node.setType(6);
							}
							else if (node.getTypeSymbol().equalsIgnoreCase(strings[7])) {
								node.setType(8);
							}
							else if (node.getTypeSymbol().equalsIgnoreCase(strings[13])) {
								node.setType(9);
							}
						}
                        // Constraints are applied after the final type code is set, because
                        // applyConstraint chooses the length constraint class from types 6 and 7.
                        applyConstraint(node, ((StringType) syntaxType).getConstraint());
                    } else if (syntaxType instanceof SequenceType) {
                        node.setType(4);
                    } else if (syntaxType instanceof SequenceOfType) {
                        node.setType(5);
						applyConstraint(node, ((SequenceOfType) syntaxType).getConstraint());
					} else if (syntaxType instanceof BitSetType) {
						node.setType(3);
						addNamedValues(node, ((BitSetType) syntaxType).getAllSymbols());
						applyConstraint(node, ((BitSetType) syntaxType).getConstraint());
					} else {
						node.setType(255);
					}
				}
			}
		}
   }

   private static void applyConstraint(MibNode node, Constraint constraint) {
	   	try {
			if (constraint == null) {
				return;
			}

		    // A compound constraint is flattened by applying each of its members in turn.
		    if (constraint instanceof CompoundConstraint) {
			    for (Iterator i = ((CompoundConstraint)constraint).getConstraintList().iterator(); i.hasNext(); ) {
				    Object obj = (Object) i.next();
				    applyConstraint(node, (Constraint)obj);
			    }
			    return;
		    }

		    if (constraint instanceof SizeConstraint) {
			    for (Iterator i = ((SizeConstraint) constraint).getValues().iterator(); i.hasNext();) {
				    Constraint c = (Constraint) i.next();

				    if (c instanceof ValueConstraint) {
					    // A single size value becomes a length range with equal bounds, so SIZE
					    // (4) gives 4 to 4; a value beyond int range makes Integer.parseInt throw
					    // NumberFormatException, which propagates.
					    int value = Integer.parseInt(((ValueConstraint)c).getValue().toString());
					    node.addConstraint(new StringLengthMibConstraint(value, value));
				    }
				    if (c instanceof ValueRangeConstraint) {
					    int lowerBound = Integer.parseInt(((ValueRangeConstraint)c).getLowerBound().toString());
					    int upperBound = Integer.parseInt(((ValueRangeConstraint)c).getUpperBound().toString());
					    // Ranges on nodes of type 6 or 7 become string length constraints; every
					    // other type, plain strings included, gets a byte array length constraint.
					    if ((node.getType() == 6) || (node.getType() == 7)) {
						    node.addConstraint(new StringLengthMibConstraint(lowerBound, upperBound));
					    } else {
						    node.addConstraint(new ByteArrayLengthMibConstraint(lowerBound, upperBound));
					    }
				    }
			    }
			    return;
		    }

		    if (constraint instanceof ValueConstraint) {
			    int value = Integer.parseInt(((ValueConstraint)constraint).getValue().toString());
			    node.addConstraint(new IntMibConstraint(value));
			    return;
		    }
		    if (constraint instanceof ValueRangeConstraint) {
			    // Bounds are parsed as long, and a bound that does not parse keeps the int
			    // extreme; both are then clamped to int range, so 0 to 4294967295 becomes 0 to
			    // 2147483647.
			    long lowerBound = Integer.MIN_VALUE;
				try {
					lowerBound = Long.parseLong(
					    ((ValueRangeConstraint) constraint).getLowerBound().toString());
			    }
				catch (NumberFormatException nfe) {}
				long upperBound = Integer.MAX_VALUE;
				try {
					upperBound = Long.parseLong(
					    ((ValueRangeConstraint) constraint).getUpperBound().toString());
			    }
				catch (NumberFormatException nfe) {}
				if (lowerBound < Integer.MIN_VALUE) {
				   lowerBound = Integer.MIN_VALUE;
				}
				if (upperBound > Integer.MAX_VALUE) {
				   upperBound = Integer.MAX_VALUE;
				}
				node.addConstraint(new IntRangeMibConstraint((int) lowerBound, (int) upperBound));
				return;
			}
			// Any other constraint kind is logged and adds nothing.
			Trace.logError(strings[0], strings[1]);
		}
		catch (NumberFormatException nfe) {
			throw  nfe;
		}
	}

	private static void addNamedValues(MibNode node, MibValueSymbol[] symbols) {
	   	try {
		    if (symbols == null) {
			    return;
			}
		    for (int i = 0; i < symbols.length; i++) {
			    // Each named value is stored as the toString text of its value, under its symbol
			    // name, in array order.
			    node.addSymbol(symbols[i].getName(), ((Object)(symbols[i].getValue())).toString());
			}
		}
		catch (NumberFormatException nfe) {
			throw  nfe;
		}
	}

	private static char[] scramble(String str) {
	    char [] chars = str.toCharArray();
	    // A single character is XORed with 17 first; unscramble then XORs every character with one
	    // of five key values picked by index modulo 5 and interns the result.
	    if (chars.length == 1) {
	        chars[0] = (char) (chars[0] ^ 17);
	    }
	    return chars;
	}

	private static String unscramble(char [] chars) {
	    for (int i = 0, n = chars.length; i < n; i++) {
	        int x;
	        switch (i % 5) {
	            case 0: x = 99;
	            break;
	            case 1: x = 126;
	            break;
	            case 2: x = 74;
	            break;
	            case 3: x = 59;
	            break;
	            default: x = 17;
	        }
	        chars[i] = (char)(chars[i]^x);
	    }
	    return new String(chars).intern();
	}
}
