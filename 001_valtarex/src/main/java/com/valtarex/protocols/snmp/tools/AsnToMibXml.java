/*
 * Converts the MIB definitions loaded from one input file into one XML file per loaded MIB, and
 * can also write a generated script file for each. main parses the arguments into reference paths,
 * resource paths, a script path, a description flag and a single input file. It then loads that
 * file through MibbleLoader and passes every name in Mib.getAllMibs to one shared MibXmlExporter.
 * All console text and the script body come from the strings table, which decodeStrings builds
 * over toXorChars when the class is initialised. The static exitOnFirst, copied once into stopit,
 * decides whether the argument, path and export loops run fully or stop after their first step.
 */
package com.valtarex.protocols.snmp.tools;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibXmlExporter;
import com.valtarex.protocols.snmp.MibbleLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

/**
 * Import MIBs from ASN.1 format to XML format.
 * 
 */
public class AsnToMibXml
{
	/**
	 * Prints the usage text from the strings table, with this class's runtime name spliced into
	 * one line. It then ends the JVM with exitCode: 0 for the two help matches and 1 for argument
	 * errors.
	 */
	private static void exitWithUsage(int exitCode)
	{
		System.out.println();
		System.out.println(strings[26]);
		System.out.println(strings[30]);
		System.out.println(strings[24] + AsnToMibXml.class.getName() + " " + strings[29]);
		System.out.println("");
		System.out.println(strings[28]);
		System.out.println(strings[27]);
		System.out.println(strings[23]);
		System.out.println(strings[22]);
		System.exit(exitCode);
	}

	/**
	 * Read once at the start of main. Zero lets every loop run fully and makes each matched switch
	 * move on to the next argument; any other value stops the loops after their first pass.
	 */
	public static int exitOnFirst;

	/**
	 * @param args
	 *            MIB file and options
	 * @throws Exception
	 *             on error
	 */
	public static void main(String[] args) throws Exception
	{
		int stopit = exitOnFirst;
		Trace.startLogging(null);

		// Each looking flag is set by a switch and consumed by the next argument, which is then
		// read as that switch's value.
		boolean lookingForPaths = false;
		boolean lookingForResourcePaths = false;
		boolean lookingForScriptPath = false;
		boolean textDescriptions = false;

		String oidFile = null;
		String scriptPath = null;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// Sets the flag later passed to setExportDescriptions. When stopit is nonzero it also
			// increments the shared AsnObject.counter and falls through to the checks below.
			if (arg.equals(strings[16])) {
				textDescriptions = true;
				System.out.println(strings[8]);
				if (stopit == 0) {
					continue;
				}
				AsnObject.counter++;
			}

			if (arg.equals(strings[2])) {
				lookingForScriptPath = true;
				if (stopit == 0) {
					continue;
				}
			}

			if (arg.equals(strings[0])) {
				lookingForPaths = true;
				if (stopit == 0) {
					continue;
				}
			}

			if (arg.equals(strings[11])) {
				lookingForResourcePaths = true;
				if (stopit == 0) {
					continue;
				}
			}

			if (arg.equals(strings[14])) {
				exitWithUsage(0);
				if (stopit == 0) {
					continue;
				}
			}

			if (arg.equals(strings[12])) {
				exitWithUsage(0);
				if (stopit == 0) {
					continue;
				}
			}

			if (arg.startsWith("")) {
				System.out.println(strings[21]);
				exitWithUsage(1);
				if (stopit == 0) {
					continue;
				}
			}

			// take care of previous switch
			if (lookingForPaths) {
				// Clearing the flag first means only this one argument is taken as the path list.
				// The list is split on the platform path separator and empty pieces are skipped;
				// on Unix, "a::b" registers a and b.
				lookingForPaths = false;
				String[] p = arg.split(File.pathSeparator);
				int j = -1;
				while (++j < p.length) {
					if (p[j].length() > 0) {
						MibbleLoader.addReferencePath(new File(p[j]));
						System.out.println(strings[1] + p[j]);
					}

					// Setting j to the array length ends the while loop after the first piece when
					// stopit is nonzero.
					if (stopit != 0) {
						j = p.length;
					}
				}

				if (stopit == 0) {
					continue;
				}
			}

			// Splits the same way as the reference paths, but each piece goes to
			// addResourceReferencePath as a string rather than wrapped in a File.
			if (lookingForResourcePaths) {
				lookingForResourcePaths = false;
				String[] p = arg.split(File.pathSeparator);
				int j = -1;
				while (++j < p.length) {
					if (p[j].length() > 0) {
						MibbleLoader.addResourceReferencePath(p[j]);
						System.out.println(strings[20] + p[j]);
					}

					if (stopit != 0) {
						j = p.length;
					}
				}

				if (stopit == 0) {
					continue;
				}
			}

			if (lookingForScriptPath) {
				lookingForScriptPath = false;
				// Only one script path is accepted; a second one prints a message and exits with
				// code 1.
				if (scriptPath != null) {
					System.out.println(strings[15]);
					exitWithUsage(1);
				}
				scriptPath = arg;

				if (stopit == 0) {
					continue;
				}
			}

			// An argument that is not consumed as a switch value becomes the input file; a second
			// such argument exits with code 1.
			if (oidFile != null) {
				System.out.println(strings[9]);
				exitWithUsage(1);
			}

			oidFile = arg;

			// When stopit is nonzero, parsing ends at the first input file and any remaining
			// arguments are ignored.
			if (stopit != 0) {
				break;
			}
		}

		// The input file is required; without it the usage text is printed and the process exits
		// with code 1.
		if (oidFile == null) {
			System.out.println(strings[5]);
			exitWithUsage(1);
		}

		// Load time is wall-clock milliseconds taken with currentTimeMillis around loadMib.
		long tick = System.currentTimeMillis();
		System.out.println(strings[7] + oidFile);

		MibbleLoader.loadMib(new File(oidFile), true);
		long tock = System.currentTimeMillis();
		System.out.println(strings[19] + (tock - tick) + strings[4]);

		Mib.dumpLoadedMibs(true);
		// The export loop walks every entry of this map, keyed by MIB name, rather than only the
		// file named on the command line.
		Map loadedOids = Mib.getAllMibs();
		Trace.logInfo(strings[10], strings[3] + loadedOids);

		MibXmlExporter mibXmlExporter = new MibXmlExporter();
		mibXmlExporter.setExportDescriptions(textDescriptions);
		
		tick = System.currentTimeMillis();
		// Each MIB name plus the suffix in strings[18] names its output file, which is created
		// relative to the working directory.
		for (String mibName : (Set<String>) loadedOids.keySet()) {
			System.out.println(strings[17] + mibName + strings[18]);

			FileOutputStream xmlMibFile = new FileOutputStream(mibName + strings[18]);
			mibXmlExporter.export(mibName, xmlMibFile);
			xmlMibFile.close();

			// Every MIB's script goes to the same scriptPath, so when several MIBs are exported
			// each call replaces the previous script file.
			if (scriptPath != null) {
				System.out.println(strings[6] + scriptPath);
				writeMibScript(scriptPath, mibName + strings[18]);
			}

			if (stopit != 0) {
				break;
			}
		}

		tock = System.currentTimeMillis();
		System.out.println(strings[13] + (tock - tick) + strings[4]);
	}

	/**
	 * Writes a script file for the given exported MIB.
	 * 
	 * @param scriptPath
	 *            dotted name of the script to be generated
	 * @param mib
	 *            MIB file to be written to the script
	 * @throws IOException
	 *             in case of problems.
	 */
	private static void writeMibScript(final String scriptPath, final String mib) throws IOException
	{
		// Dots become directory separators, so on Unix "a.b.Tool" becomes "a/b/Tool" followed by
		// the suffix in strings[41].
		String scriptFilePath = scriptPath.replace('.', File.separatorChar) + strings[41];
		String packageName = null;
		String mdName = scriptPath;

		// split the dotted name into package name and simple name
		int i = mdName.lastIndexOf('.');
		// For "a.b.Tool", packageName becomes "a.b" and mdName becomes "Tool". A name without dots
		// leaves packageName null, so no package line is written.
		if (i != -1) {
			packageName = mdName.substring(0, i);
			mdName = mdName.substring(i + 1);
		}

		// The leading File.separator places the path under the filesystem root rather than the
		// working directory. mkdirs then creates any missing parent directories.
		File scriptOut = new File("" + File.separator + scriptFilePath);
		scriptOut.getParentFile().mkdirs();

		FileOutputStream fout = new FileOutputStream(scriptOut);
		PrintWriter pout = new PrintWriter(fout);

		// The script is built line by line from the strings table, with mdName and the XML file
		// name mib spliced in where the generated text refers to them.
		pout.println(strings[71]);
		pout.println(strings[56] + scriptOut.getName());
		pout.println(strings[56]);
		pout.println(strings[53]);
		pout.println(strings[56]);
		pout.println(strings[39]);
		pout.println(strings[38]);

		if (packageName != null) {
			pout.println(strings[32] + packageName + "");
		}

		pout.println("");
		pout.println(strings[49]);
		pout.println("");
		pout.println(strings[54]);
		pout.println(strings[69]);
		pout.println("");
		pout.println(strings[71]);
		pout.println(strings[55]);
		pout.println(strings[37] + mib + strings[57]);
		pout.println(strings[42]);
		pout.println(strings[45]);
		pout.println(strings[56]);
		pout.println(strings[44]);
		pout.println(strings[40]);
		pout.println("");
		pout.println(strings[59] + mdName);
		pout.println("");
		pout.println("");
		pout.println(strings[52]);
		pout.println(strings[46]);
		pout.println(strings[68]);
		pout.println(strings[35]);
		pout.println(strings[34]);
		pout.println(strings[60]);
		pout.println(strings[64]);
		pout.println(strings[61] + mdName + strings[48] + mib + strings[70]);
		pout.println(strings[67] + mdName + strings[33] + mib + strings[31]);
		pout.println(strings[66]);
		pout.println(strings[61] + mdName + strings[58] + mib + strings[70]);
		pout.println(strings[51]);
		pout.println(strings[63]);
		pout.println(strings[64]);
		pout.println(strings[43] + mdName + strings[65] + mib + strings[62]);
		pout.println(strings[51]);
		pout.println(strings[47]);
		pout.println(strings[64]);
		pout.println(strings[43] + mdName + strings[65] + mib + strings[50]);
		pout.println(strings[51]);
		pout.println(strings[36]);
		pout.println("");

		// The PrintWriter is flushed before the underlying stream is closed, so its buffered text
		// reaches the file.
		pout.flush();
		fout.close();
	}

/**
 * Indexed table of all messages and script fragments used above. Each entry is decoded once during
 * class initialisation.
 */
private static String[] strings = 
	{
		decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
			,decodeStrings(toXorChars(""))
		};

/**
 * Applies a repeating five-character XOR key in place, choosing the key character by the position
 * modulo 5. Applying the same key twice restores the input. The result is interned, so equal
 * decoded strings share one instance.
 */
private static String decodeStrings(char[] chars) {
	int n=chars.length;
	for (int i = 0; i < n;i++) {
		switch (i % 5) {
		case 0:
			chars[i] ^= ';';break;
		case 1:
			chars[i] ^= '+';break;
		case 2:
			chars[i] ^= 'j';break;
		case 3:
			chars[i] ^= 't';break;
		default:
			chars[i] ^= '1';
		}
	}
	return new String(chars).intern();
}

/**
 * Copies the string into a fresh char array for decodeStrings; a one-character input is
 * additionally XORed with 0x31.
 */
private static char[] toXorChars(String s) {
	char[] chars=s.toCharArray();
	if (chars.length < 2) {
		chars[0] ^= 0x31;
	}
	return chars;
}

	/**
	 * Private constructor, since the class is used only through its static main.
	 */
	private AsnToMibXml()
	{
		super();
	}
}
