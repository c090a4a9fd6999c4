/*
 * Tests the lifecycle of ThreadContinuous through a Counter subclass, and tests how BlockingQueue
 * hands items over and times out. Counter records whether startUp and cleanup ran and counts
 * performTask calls in an AtomicInteger. The test thread polls that count while the worker runs,
 * which is also why the flags are volatile.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

/** ThreadContinuous and BlockingQueue. */
public class WorkerThreadsTest
{
    static class Counter extends ThreadContinuous
    {
        final AtomicInteger runs = new AtomicInteger();
        volatile boolean started, cleaned;

        /**
         * The value goes to ThreadContinuous as the pause between runs; 60000 in the first test
         * keeps a second run from starting by itself.
         */
        Counter(long lSleep)
        {
            super("counter", lSleep);
        }

        protected void startUp()
        {
            started = true;
        }

        protected void performTask()
        {
            runs.incrementAndGet();
        }

        protected void cleanup()
        {
            cleaned = true;
        }
    }

    @Test
    public void runsTaskUntilStopped() throws Exception
    {
        Counter t = new Counter(60000);
        t.start();
        // Polls in 5 ms steps for the first run, because start() returns before the worker has
        // done anything.
        while (t.runs.get() < 1)
            Thread.sleep(5);
        // the long sleep is cut short by interrupt(): the task runs again at once
        t.interrupt();
        while (t.runs.get() < 2)
            Thread.sleep(5);
        t.stopThreadAndWait(5000);
        assertFalse(t.isAlive());
        assertTrue(t.started && t.cleaned);
        // Exactly two runs: the one at start and the one forced by interrupt, with the 60-second
        // pause holding off a third before the stop.
        assertEquals(2, t.runs.get());
        try
        {
            // A timeout of 0 is rejected as an invalid argument, even for a thread that has
            // already stopped.
            t.stopThreadAndWait(0);
            fail();
        }
        catch (ExceptionInvalidArgument e)
        {
        }
    }

    @Test
    public void stopBeforeStartRunsNothing()
    {
        // Stopping a thread that was never started must run neither startUp nor the task.
        Counter t = new Counter(0);
        t.stopThreadAndWait();
        assertFalse(t.isAlive());
        assertEquals(0, t.runs.get());
        assertFalse(t.started);
        // stopped right after start, before it is scheduled: no second start()
        for (int i = 0; i < 200; i++)
        {
            Counter s = new Counter(0);
            s.start();
            s.stopThreadAndWait();
            assertFalse(s.isAlive());
        }
    }

    @Test
    public void queueHandsItemsOverAndTimesOut() throws Exception
    {
        final BlockingQueue queue = new BlockingQueue();
        // The producer runs on a thread of its own, so remove() can block until add() hands over
        // an item.
        new Thread(() -> {
            queue.add("first");
            queue.add("second");
        }).start();
        assertEquals("first", queue.remove());
        assertEquals("second", queue.remove(5000));
        assertTrue(queue.isEmpty());
        try
        {
            // The queue stays empty for the 50 ms, so remove throws ExceptionNoValue instead of
            // returning.
            queue.remove(50);
            fail();
        }
        catch (ExceptionNoValue e)
        {
        }
        try
        {
            // A zero timeout is refused outright and is not treated as a wait of no length.
            queue.remove(0);
            fail();
        }
        catch (ExceptionInvalidArgument e)
        {
        }
    }
}
