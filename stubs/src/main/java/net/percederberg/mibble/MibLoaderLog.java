/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

import java.io.PrintWriter;

import org.jsmiparser.util.problem.AbstractProblemEventHandler;
import org.jsmiparser.util.problem.ProblemEvent;

/**
 * The problems found while loading, collected from the parser.
 */
public class MibLoaderLog extends AbstractProblemEventHandler
{
    private StringBuilder text = new StringBuilder();

    MibLoaderLog(String message)
    {
        if (message != null)
        {
            text.append(message).append('\n');
        }
    }

    public void handle(ProblemEvent event)
    {
        super.handle(event);
        text.append(event.getSeverity()).append(": ").append(event.getLocalizedMessage()).append('\n');
    }

    public void printTo(PrintWriter out)
    {
        out.print(text);
    }
}
