/*
 * Command-line entry point that reads its arguments, loads one MIB file through MibbleLoader, then
 * writes each MIB that Mib.getAllMibs reports to its own XML file through MibXmlExporter, timing
 * both the load and the export. Reference paths from the arguments are registered with the loader
 * inside the argument loop, so they are in place before loadMib runs. When an output package is
 * set, writeModuleDescriptor also writes one descriptor source file per exported MIB. Every
 * printed and written line of text comes from the descriptions table.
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
 * Command-line tool to convert ASN.1 MIB definitions to MIB XML definitions.
 */
public class AsnToMibXml
{
  /**
   * Built once at class initialisation, each entry being decodeString applied to charsOf of a
   * literal; the code reaches entries only by index, so reordering the entries changes what every
   * print and template line emits.
   */
  private static final String[] descriptions = { decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")),
      decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")) };

  /**
   * Public, mutable flag that each loop in main checks in order to break out early; main reads it
   * once into a local, so setting it after main has started has no effect on that run.
   */
  public static boolean stopped;

  private AsnToMibXml()
  {
  }

  /**
   * Prints the usage lines, with this class's name inserted into the invocation line, then ends
   * the JVM; callers pass 0 for help and 1 for errors, and nothing after a call runs.
   */
  private static void printUsageAndExit(int status)
  {
    System.out.println();
    System.out.println(descriptions[82]);
    System.out.println(descriptions[84]);
    System.out.println(descriptions[78] + AsnToMibXml.class.getName() + " " + descriptions[81]);
    System.out.println("");
    System.out.println(descriptions[79]);
    System.out.println(descriptions[85]);
    System.out.println(descriptions[80]);
    System.out.println(descriptions[83]);

    System.exit(status);
  }

  public static void main(String[] args) throws Exception
  {
    boolean stopped = AsnToMibXml.stopped;

    Trace.startLogging(null);

    String mibName = null;
    String resourcePackage = null;
    boolean verboseEnabled = false;
    // Markers that the following argument is a value; an option sets one to 1, and the branch that
    // tests it resets it to 0 before using the argument.
    int resourcePathNext = 0;
    int referencePathNext = 0;
    int outputNext = 0;

    for (int index = 0; index < args.length; index++)
    {
      String arg = args[index];
      // Exact matches on option names are tested first, so an argument equal to an option name is
      // always taken as that option, even where a value is expected.
      if (arg.equals(descriptions[23]))
      {
        // Besides the message printed here, this flag later switches the exporter to writing
        // descriptions.
        verboseEnabled = true;
        System.out.println(descriptions[0]);
        if (stopped)
        {
          AsnObject.flowCounter++;
        }
      }
      else if (arg.equals(descriptions[1]))
      {
        outputNext = 1;
      }
      else if (arg.equals(descriptions[24]))
      {
        referencePathNext = 1;
      }
      else if (arg.equals(descriptions[8]))
      {
        resourcePathNext = 1;
      }
      else if (arg.equals(descriptions[14]))
      {
        // Both help options exit with status 0 before any MIB is loaded.
        printUsageAndExit(0);
      }
      else if (arg.equals(descriptions[7]))
      {
        printUsageAndExit(0);
      }
      else if (arg.startsWith(""))
      {
        System.out.println(descriptions[18]);
        printUsageAndExit(1);
      }
      else if (referencePathNext != 0)
      {
        referencePathNext = 0;
        // The value may join several paths with the platform separator; empty pieces are skipped,
        // so on Unix "a::b" registers only a and b, and each kept path is echoed.
        String[] paths = arg.split(File.pathSeparator);
        for (int pathIndex = 0; pathIndex < paths.length; pathIndex++)
        {
          if (paths[pathIndex].length() > 0)
          {
            MibbleLoader.addReferencePath(new File(paths[pathIndex]));
            System.out.println(descriptions[2] + paths[pathIndex]);
          }
          if (stopped)
          {
            break;
          }
        }
      }
      else if (resourcePathNext != 0)
      {
        resourcePathNext = 0;
        String[] paths = arg.split(File.pathSeparator);
        for (int pathIndex = 0; pathIndex < paths.length; pathIndex++)
        {
          if (paths[pathIndex].length() > 0)
          {
            MibbleLoader.addResourceReferencePath(paths[pathIndex]);
            System.out.println(descriptions[16] + paths[pathIndex]);
          }
          if (stopped)
          {
            break;
          }
        }
      }
      else if (outputNext != 0)
      {
        outputNext = 0;
        // Only one output value is allowed; a second one ends the run with status 1.
        if (resourcePackage != null)
        {
          System.out.println(descriptions[4]);
          printUsageAndExit(1);
        }
        resourcePackage = arg;
      }
      else
      {
        // Only one MIB file may be named; a second one, or none at all (checked after the loop),
        // ends the run with status 1.
        if (mibName != null)
        {
          System.out.println(descriptions[10]);
          printUsageAndExit(1);
        }
        mibName = arg;
      }

      if (stopped)
      {
        break;
      }
    }

    if (mibName == null)
    {
      System.out.println(descriptions[20]);
      printUsageAndExit(1);
    }

    // Wall-clock milliseconds around loadMib only; for example, start 1200 and end 1450 print 250.
    long start = System.currentTimeMillis();
    System.out.println(descriptions[17] + mibName);
    MibbleLoader.loadMib(new File(mibName), true);
    long end = System.currentTimeMillis();
    System.out.println(descriptions[5] + (end - start) + descriptions[3]);

    Mib.dumpLoadedMibs(true);

    // Every entry of this map is exported, not only the file named on the command line.
    Map mibs = Mib.getAllMibs();
    Trace.logInfo(descriptions[12], descriptions[11] + mibs);

    MibXmlExporter exporter = new MibXmlExporter();
    exporter.setExportDescriptions(verboseEnabled);

    start = System.currentTimeMillis();
    // The raw key set is cast to Set<String>, so a key that is not a String would throw
    // ClassCastException here.
    for (String name : (Set<String>) mibs.keySet())
    {
      System.out.println(descriptions[9] + name + descriptions[13]);
      // Written to the working directory under the map key plus descriptions[21]; an existing file
      // of that name is overwritten.
      FileOutputStream fos = new FileOutputStream(name + descriptions[21]);
      exporter.export(name, fos);
      fos.close();
      if (resourcePackage != null)
      {
        System.out.println(descriptions[19] + resourcePackage);
        // The descriptor names the MIB by its key plus descriptions[22], a different table entry
        // from the suffix of the file just written.
        writeModuleDescriptor(resourcePackage, name + descriptions[22]);
      }
      if (stopped)
      {
        break;
      }
    }
    end = System.currentTimeMillis();
    System.out.println(descriptions[15] + (end - start) + descriptions[6]);
  }

  /**
   * Writes a module descriptor source file into the directory of the given package, referencing the given MIB XML resource.
   * 
   * @param packageName
   *          the package name of the module descriptor.
   * @param fileName
   *          the MIB XML resource file name.
   */
  private static void writeModuleDescriptor(String packageName, String fileName) throws IOException
  {
    // The path mirrors the package: "a.b.c" becomes a/b/c on Unix, followed by descriptions[77].
    String descriptorFile = packageName.replace('.', File.separatorChar) + descriptions[77];
    String descriptorPackage = null;
    String descriptorContext = packageName;
    // Split at the last dot, so "a.b.c" gives package "a.b" and context "c"; a name with no dot
    // keeps the whole name as context and leaves the package null, which drops the package line
    // below.
    int index = descriptorContext.lastIndexOf('.');
    if (index != -1)
    {
      descriptorPackage = descriptorContext.substring(0, index);
      descriptorContext = descriptorContext.substring(index + 1);
    }
    // The path starts with the separator, so it resolves from the file system root and not from
    // the working directory.
    File file = new File("" + File.separator + descriptorFile);
    // Parent folders are created first, because FileOutputStream does not create missing folders.
    file.getParentFile().mkdirs();
    FileOutputStream fos = new FileOutputStream(file);
    PrintWriter pw = new PrintWriter(fos);
    pw.println(descriptions[30]);
    // The descriptor's own file name here, and the MIB file name and context further down, are
    // spliced between fixed template lines.
    pw.println(descriptions[68] + file.getName());
    pw.println(descriptions[43]);
    pw.println(descriptions[35]);
    pw.println(descriptions[41]);
    pw.println(descriptions[75]);
    pw.println(descriptions[51]);
    if (descriptorPackage != null)
    {
      pw.println(descriptions[52] + descriptorPackage + "");
    }
    pw.println("");
    pw.println(descriptions[53]);
    pw.println("");
    pw.println(descriptions[26]);
    pw.println(descriptions[55]);
    pw.println("");
    pw.println(descriptions[60]);
    pw.println(descriptions[36]);
    pw.println(descriptions[33] + fileName + descriptions[66]);
    pw.println(descriptions[58]);
    pw.println(descriptions[45]);
    pw.println(descriptions[42]);
    pw.println(descriptions[65]);
    pw.println(descriptions[54]);
    pw.println("");
    pw.println(descriptions[69] + descriptorContext);
    pw.println("");
    pw.println("");
    pw.println(descriptions[67]);
    pw.println(descriptions[31]);
    pw.println(descriptions[63]);
    pw.println(descriptions[48]);
    pw.println(descriptions[76]);
    pw.println(descriptions[29]);
    pw.println(descriptions[25]);
    pw.println(descriptions[32] + descriptorContext + descriptions[40] + fileName + descriptions[70]);
    pw.println(descriptions[72] + descriptorContext + descriptions[44] + fileName + descriptions[74]);
    pw.println(descriptions[59]);
    pw.println(descriptions[39] + descriptorContext + descriptions[47] + fileName + descriptions[49]);
    pw.println(descriptions[27]);
    pw.println(descriptions[71]);
    pw.println(descriptions[61]);
    pw.println(descriptions[28] + descriptorContext + descriptions[56] + fileName + descriptions[34]);
    pw.println(descriptions[50]);
    pw.println(descriptions[62]);
    pw.println(descriptions[38]);
    pw.println(descriptions[73] + descriptorContext + descriptions[37] + fileName + descriptions[46]);
    pw.println(descriptions[64]);
    pw.println(descriptions[57]);
    pw.println("");
    // Flushes the writer before closing the underlying stream; closing fos alone would drop text
    // still buffered in the PrintWriter.
    pw.flush();
    fos.close();
  }

  /**
   * Returns a fresh array for decodeString to overwrite; a one-character literal ends up XORed
   * with both '\' here and 121 at index 0.
   */
  private static char[] charsOf(String string)
  {
    // single-character strings get an extra mask on their only character
    char[] result = string.toCharArray();
    if (result.length == 1)
      result[0] = (char) (result[0] ^ '\\');
    return result;
  }

  /**
   * XORs each char in place with a key chosen by position modulo 5, so position 7 uses 7 % 5 = 2
   * and mask 10; because the array is overwritten, each call needs a new array from charsOf.
   */
  private static String decodeString(char[] chars)
  {
    for (int index = 0, length = chars.length; index < length; index++)
    {
      int mask;
      switch (index % 5)
      {
        case 0:
          mask = 121;
          break;
        case 1:
          mask = 14;
          break;
        case 2:
          mask = 10;
          break;
        case 3:
          mask = 83;
          break;
        case 4:
        default:
          mask = 92;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    // Interned, so equal entries share one String instance.
    return new String(chars).intern();
  }
}
