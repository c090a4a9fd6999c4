package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Runs an external command (a browser, a helper program) with one argument, draining its output
 * with a ProcessOutputPump so that it cannot block.
 */
public class ExecuteCmd
{
    private static final String TRACE_CONTEXT = "ExecuteCmd";

    /**
     * Checks that the program of a command line exists: a path must name a readable file,
     * a bare name must be found on the PATH.
     */
    public static void verify(String szCmd)
        throws ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
    {
        String szProgram = split(szCmd).get(0);
        File file = new File(szProgram);
        if (szProgram.indexOf(File.separatorChar) < 0 && szProgram.indexOf('/') < 0)
        {
            String szPath = System.getenv("PATH");
            StringTokenizer st = new StringTokenizer(szPath == null ? "" : szPath, File.pathSeparator);
            file = null;
            while (st.hasMoreTokens() && file == null)
            {
                File candidate = new File(st.nextToken(), szProgram);
                if (candidate.exists())
                    file = candidate;
            }
            if (file == null)
                throw new ExceptionFileNotFound("Command not found on the path", new File(szProgram));
        }
        if (!file.exists())
            throw new ExceptionFileNotFound("Command not found", file);
        if (!file.isFile())
            throw new ExceptionNotAFile("Command is not a file", file);
        if (!file.canRead())
            throw new ExceptionFileNotReadable("Command is not readable", file);
    }

    /**
     * Runs the command with the given argument.
     *
     * @param bLogOutput whether the pump logs what the command prints
     * @param bWait      wait for the command to end and return its exit code (else 0)
     */
    public static int execute(String szCmd, String szArg, boolean bLogOutput, boolean bWait)
        throws ExceptionRequestFailed
    {
        List<String> command = split(szCmd);
        if (szArg != null)
            command.add(szArg);
        Trace.logInfo(TRACE_CONTEXT, "Executing " + command);
        ProcessOutputPump pump = null;
        try
        {
            Process process = new ProcessBuilder(command).start();
            pump = new ProcessOutputPump(process, bLogOutput);
            pump.start();
            return bWait ? process.waitFor() : 0;
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Failed to execute " + command, e);
            throw new ExceptionRequestFailed(e.getMessage());
        }
        finally
        {
            if (pump != null && bWait)
                pump.stopThread();
        }
    }

    private static List<String> split(String szCmd)
    {
        return new ArrayList<String>(Arrays.asList(szCmd.trim().split("\\s+")));
    }
}
