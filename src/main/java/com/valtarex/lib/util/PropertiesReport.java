/*
 * Walks a directory tree under a given root and compares each file with the file at the same
 * relative path under a second subdirectory, using PropertiesCompare for each pair. A file with no
 * counterpart is reported by name instead of being compared. The root and both subdirectory names
 * are static fields, so every instance shares them, and main reads the root only after the
 * constructor has set it. Message texts and the subdirectory names are built at class load by
 * XOR-ing character arrays.
 */
package com.valtarex.lib.util;

import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * This utility walks a tree of property files and compares each file
 * with the file of the same name under a second tree.
 */
public class PropertiesReport {
    /**
     * Static and reassigned by each constructor call, so the most recently constructed instance
     * sets the root for all of them.
     */
    private static String rootDir = "";
    private static String sourceSubdir = decode(toChars(""));
    private static String targetSubdir = decode(toChars(""));
    private String[] resFileNames;
    static ResourceBundle bundle = null;
    /**
     * This can be null if the property is not set, in which case string concatenation prints
     * "null".
     */
    static final String systemProperty = System.getProperty(decode(toChars("")));
    private static final String[] encodedStrings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public PropertiesReport(String root) {
        if (!root.endsWith("")) {
            rootDir = root + "";
        } else {
            rootDir = root;
        }
    }

    /**
     * Copies the array so later changes to the caller's array do not show here. An element that is
     * not a String makes System.arraycopy throw ArrayStoreException.
     */
    public void setResFileNames(Object[] names) {
        resFileNames = new String[names.length];
        System.arraycopy(names, 0, resFileNames, 0, resFileNames.length);
    }

    public String[] getResFileNames() {
        return resFileNames;
    }

    /**
     * Compares a property file with its counterpart and prints a separator.
     */
    private void compareFiles(String diff_author_file, String diff_date_file) {
        boolean XMLdoc = true;

        // XMLdoc is passed in the reportDifferences position, so value differences are always
        // reported.
        PropertiesCompare comparator = new PropertiesCompare(diff_author_file, diff_date_file, true, true, true, XMLdoc);

        comparator.performCompare();

        System.out.println( systemProperty + systemProperty );
    }

    private void compareDirectory(String rootDir, String currSubDir) {
        String fullCurrentSubdir = rootDir + currSubDir;
        int i = 0, dirLen = 0;
        File currDir = new File(fullCurrentSubdir);
        File[] files = currDir.listFiles();

        // A path that is not a directory ends the whole process with status -1 rather than
        // skipping that path.
        if (!currDir.isDirectory()) {
            System.out.println(encodedStrings[4] + fullCurrentSubdir
                    + encodedStrings[2]);

            System.out.println(encodedStrings[0]);

            System.exit(-1);
        }

        if (files != null) {
            dirLen = files.length;
            for (i = 0; i < dirLen; i++) {
                File myfile = files[i];

                if (myfile.isFile()) {
                    // Source and target paths share the static root and the relative subpath. Only
                    // the subdirectory segment differs, so a file at root+source+sub+name is
                    // paired with root+target+sub+name.
                    String diff_auth_file = PropertiesReport.rootDir + sourceSubdir + currSubDir + "" + myfile.getName();
                    String diff_ent_file = PropertiesReport.rootDir + targetSubdir + currSubDir + "" + myfile.getName();

                    if (new File(diff_ent_file).exists()) {
                        compareFiles(diff_auth_file, diff_ent_file);
                    } else {
                        System.out.println(encodedStrings[3] + myfile.getName() + encodedStrings[1]);
                    }
                }

                if (myfile.isDirectory()) {
                    // Recursion passes the unchanged base and extends only the relative subpath,
                    // which keeps the target path parallel at every depth.
                    compareDirectory(rootDir, currSubDir + "" + myfile.getName());
                }
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Runs only with exactly one argument. Any other count prints the usage line instead.
        if ((args != null) && (args.length == 1)) {
            System.out.println(encodedStrings[8]);
            System.out.println(encodedStrings[9]);
            System.out.println(encodedStrings[5] + new Date().toString());
            System.out.println(encodedStrings[6] + systemProperty);
            PropertiesReport tool = new PropertiesReport(args[0]);
            // The static root is read after the constructor on the line above has set it, so the
            // traversal starts under the new root.
            tool.compareDirectory(rootDir + sourceSubdir, "");
        } else {
            System.out.println(systemProperty + encodedStrings[7]
                    + systemProperty);
        }
    }

    private static char[] toChars(String str)
    {
        // Converts a String to a char[]; a single character is masked here
        char[] chars = str.toCharArray();

        // Only a one-character input is changed, by an XOR with 62.
        if(chars.length == 1) chars[0]^=62;

        return chars;
    }

    private static String decode(char[] decodeThis)
    {
        //Strings stored as encrypted char[]
        char[] str = decodeThis;
        int length = str.length;

        for(int i=0;i<length;i++)
        {
            // Each character is XORed in place with one of five keys picked by its position modulo
            // 5. For example, index 8 gives 8 % 5 = 3, which selects key 110.
            switch(i%5) //Deciding decode key based on char position in the string
            {
                case 0:str[i]^=54;break;
                case 1:str[i]^=3;break;
                case 2:str[i]^=64;break;
                case 3:str[i]^=110;break;
                default:str[i]^=62;break;
            }
        }

        // String creation from char[]
        return (new String(str)).intern();
    }

}
