/*
 * Runs a 5 ms task for one second on a started puzzle. Each run adds its elapsed millis (as
 * seconds) and its elapsed seconds to separate sums, and the test requires the two sums to agree.
 */
package com.elvario.v1_6.task;

import static org.junit.Assert.*;

import com.elvario.v1_6.game.wordjong.GameHarness;
import org.junit.Test;

public class TaskSchedulerTest {

    /** A task due several times a frame gets each run's share of the seconds, as of the millis. */
    @Test
    public void runsDueInOneFrameShareItsSeconds() throws Exception {
        GameHarness h = new GameHarness();
        try {
            h.startPuzzle();
            double[] sums = new double[2];
            Task task = new Task(h.game()) {
                public void onRun(Task t) {
                    sums[0] += getElapsedMillis() / 1000.0;
                    sums[1] += getElapsedSeconds();
                }
            };
            task.setPeriodMillis(5);
            task.start();
            GameHarness.pause(1000);
            task.dispose();
            // More than 0.5 s must be counted over the 1 s pause, so the task must have kept
            // running.
            assertTrue(sums[0] + " " + sums[1], sums[0] > 0.5);
            // The tolerance is 30% of the millis sum: 0.9 s allows 0.63 to 1.17 s.
            assertEquals(sums[0], sums[1], sums[0] * 0.3);
        } finally {
            // The applet is closed even when an assertion fails.
            h.close();
        }
    }
}
