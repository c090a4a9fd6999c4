/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.phase.xref.SNMPv2_SMISymbolDefiner;
import org.jsmiparser.phase.xref.SNMPv2_TCSymbolDefiner;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;

/**
 * Loads a MIB file with the modules it imports. An imported module is looked up by its name (with no suffix,
 * .txt or .mib) in the file's own directory, the added directories, the added class path directories and the
 * built-in directory that holds SNMPv2-SMI and SNMPv2-TC.
 */
public class MibLoader
{
    private static final Pattern DEFINITIONS = Pattern.compile("([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*::=");
    private static final Pattern FROM = Pattern.compile("\\bFROM\\s+([A-Za-z][\\w-]*)");
    private static final String[] SUFFIXES = { "", ".txt", ".mib" };

    private List<File> dirs = new ArrayList<File>();
    private List<String> resourceDirs = new ArrayList<String>();

    public MibLoader()
    {
        resourceDirs.add("net/percederberg/mibble/ietf");
    }

    public void addDir(File dir)
    {
        dirs.add(dir);
    }

    public void addResourceDir(String dir)
    {
        resourceDirs.add(dir);
    }

    /**
     * Each call parses the file and its imports anew and keeps nothing between calls, unlike
     * mibble's MibLoader, which keeps the MIBs it has loaded.
     */
    public Mib load(File file) throws IOException, MibLoaderException
    {
        String text = read(file.toURI().toURL());
        Matcher m = DEFINITIONS.matcher(text);
        if (!m.find())
        {
            throw new MibLoaderException(new MibLoaderLog(file + ": no module DEFINITIONS found"));
        }
        Map<String, URL> modules = new LinkedHashMap<String, URL>();
        modules.put(m.group(1), file.toURI().toURL());
        collectImports(text, file.getAbsoluteFile().getParentFile(), modules);

        MibLoaderLog log = new MibLoaderLog(null);
        SmiDefaultParser parser = new SmiDefaultParser(log);
        parser.getXRefPhase().addSymbolDefiners(new SNMPv2_SMISymbolDefiner(), new SNMPv2_TCSymbolDefiner());
        parser.getFileParserPhase().setInputUrls(new ArrayList<URL>(modules.values()));
        parser.setFailOnError(false);
        SmiMib smiMib = parser.parse();
        SmiModule module = (smiMib != null) ? smiMib.findModule(m.group(1)) : null;
        if (log.isNotOk() || module == null)
        {
            throw new MibLoaderException(log);
        }
        return new Mib(module);
    }

    private void collectImports(String text, File ownDir, Map<String, URL> modules) throws IOException, MibLoaderException
    {
        Matcher m = FROM.matcher(text.replaceAll("--[^\\n]*", ""));
        while (m.find())
        {
            String name = m.group(1);
            if (modules.containsKey(name))
            {
                continue;
            }
            URL url = find(name, ownDir);
            if (url == null)
            {
                throw new MibLoaderException(new MibLoaderLog("couldn't find imported module " + name));
            }
            modules.put(name, url);
            collectImports(read(url), ownDir, modules);
        }
    }

    private URL find(String name, File ownDir) throws IOException
    {
        List<File> all = new ArrayList<File>();
        all.add(ownDir);
        all.addAll(dirs);
        for (String suffix : SUFFIXES)
        {
            for (File dir : all)
            {
                File f = new File(dir, name + suffix);
                if (f.isFile())
                {
                    return f.toURI().toURL();
                }
            }
            for (String dir : resourceDirs)
            {
                URL url = getClass().getClassLoader().getResource(dir + "/" + name + suffix);
                if (url != null)
                {
                    return url;
                }
            }
        }
        return null;
    }

    private static String read(URL url) throws IOException
    {
        return new String(url.openStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }
}
