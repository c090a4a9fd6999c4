/*
 * Runs an SNMP agent as a child process for the request tests. start() launches it in the
 * foreground, with its persistent and MIB directories pointed at a private temporary directory. It
 * then waits up to five seconds for the version banner, and stop() ends the process that start()
 * stored.
 */
package com.valtarex.protocols.snmp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Debian's snmpd on 127.0.0.1:161 with src/test/resources/snmpd.conf, for the SNMP request tests. */
class Snmpd
{
    private Process process;

    void start() throws Exception
    {
        File dir = Files.createTempDirectory("snmpd").toFile();
        // -f keeps snmpd in the foreground so it can be destroyed, -Lo logs to stdout, and -C
        // skips the default config files, so only the given one is read.
        ProcessBuilder pb = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C",
            "-c", new File("src/test/resources/snmpd.conf").getAbsolutePath()).redirectErrorStream(true);
        pb.environment().put("SNMP_PERSISTENT_DIR", dir.getPath());
        pb.environment().put("MIBDIRS", dir.getPath());
        process = pb.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // readLine blocks, so the deadline is only checked between lines.
        long end = System.currentTimeMillis() + 5000;
        for (String line; System.currentTimeMillis() < end && (line = out.readLine()) != null;)
        {
            if (line.startsWith("NET-SNMP version"))
            {
                return;
            }
        }
        // The process is stopped before the error so that a failed start leaves no agent running.
        stop();
        throw new IllegalStateException("snmpd did not start");
    }

    void stop() throws Exception
    {
        process.destroy();
        // This waits at most five seconds and does not fail if the process is still alive.
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
