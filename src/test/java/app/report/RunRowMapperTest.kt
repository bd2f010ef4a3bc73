/*
 * Checks that a running row measures its time up to the given clock, and that a failed row
 * measures up to its end and shows a full bar.
 */
package app.report

import org.junit.Assert.assertEquals
import org.junit.Test

class RunRowMapperTest {
    @Test
    fun runningRunFollowsTheClockAndFinishedRunIsFull() {
        val running = RunEntry("a", RunKind.Scenario, RunStatus.Running, 1_000, 5, passCount = 1, failCount = 1)
        assertEquals(RunRowState(false, 3_000, "Running \u00b7 2 / 5", 0.4f), RunRowMapper.map(running, 4_000))

        val failed = running.copy(status = RunStatus.Failed, endedAt = 2_500)
        // An end at 2 500 from a start at 1 000 gives 1 500 ms, and the 9 000 clock is ignored.
        assertEquals(RunRowState(true, 1_500, "Failed \u00b7 2 / 5", 1f), RunRowMapper.map(failed, 9_000))
    }
}
