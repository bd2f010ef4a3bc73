/*
 * Exercises SuiteSummaryBuilder on a finished suite with one failure, a running suite with filter
 * and queued cases, a suite with no device, and duration formatting. Each test builds its SuiteRun
 * data by hand and compares the summary's texts, class rows and segments.
 */
package app.report

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SuiteSummaryBuilderTest {
    private val balanced = SuiteDevice(ShardConfig(ShardStrategy.BALANCED))

    @Test
    fun finishedSuiteWithFailure() {
        val failedCase = TestCase("rejectsBadPassword", CaseState.FAILED, 0, 3_000, 5_000)
        val login = ClassRun(
            "LoginTest", "app.login", listOf(TestCase("signsIn", CaseState.PASSED, 0, 0, 3_000), failedCase),
            passed = 1, failed = 1, ran = 2,
        )
        val cart = ClassRun("CartTest", "app.cart", listOf(TestCase("adds", CaseState.PASSED, 0, 0, 4_000)), 1, 0, 1)
        // This held case has no times, so only its 2 000 ms expected time can size its segment.
        val held = TestCase("removes", CaseState.PENDING, expectedMs = 2_000)
        val suite = SuiteRun(
            0, 10_000, 10_000, running = false, stopped = false, device = balanced, classes = listOf(login, cart),
            filters = listOf(SuiteFilter(setOf("CartTest"), listOf(held))),
        )

        // now lies far past the end, yet progressText reports 0:10, taken from the suite's 10 000
        // ms duration.
        val summary = SuiteSummaryBuilder.summarize(suite, now = 99_000)!!

        assertEquals(TestStatus.FAILED, summary.status)
        assertEquals("Suite done \u00b7 1 failed", summary.stateText)
        assertEquals("Finished in 0:10 \u00b7 2 passed \u00b7 1 failed", summary.progressText)
        assertEquals("Balanced \u00b7 2 devices", summary.deviceLine)
        assertEquals(listOf("Finished \u00b7 1 failed", "Finished \u00b7 all passed"), summary.classes.map { it.statusLabel })
        // Both values fit a 10 000 ms bar: LoginTest's cases reach 5 000 and leave 5 000 of slack,
        // while CartTest's 4 000 plus the held 2 000 leave 4 000.
        assertEquals(listOf(5_000f, 4_000f), summary.classes.map { it.slack })
        val expected = summary.classes[1].segments[1]
        // In a finished suite the pending held case shows as a NOT_RUN segment marked expected, 2
        // 000 wide with no fill.
        assertEquals(SuiteSegmentView("removes", 2_000f, 0f, CaseState.NOT_RUN, expected = true), expected)
        assertEquals(SlowestCase("rejectsBadPassword", "LoginTest", "app.login"), summary.pickedFailure)
    }

    @Test
    fun runningSuite() {
        val inHand = TestCase("pays", CaseState.RUNNING, expectedMs = 4_000, startedAt = 2_000)
        val checkout = ClassRun(
            "CheckoutTest", "app.checkout", listOf(TestCase("opens", CaseState.PASSED, 0, 0, 2_000), inHand),
            passed = 1, failed = 0, ran = 1, running = 1, currentCase = inHand,
        )
        val cart = ClassRun("CartTest", "app.cart", listOf(TestCase("adds", CaseState.PASSED, 0, 0, 1_000)), 1, 0, 1)
        val suite = SuiteRun(
            0, null, 5_000, running = true, stopped = false,
            device = SuiteDevice(ShardConfig(ShardStrategy.SAME_ON_EACH)), classes = listOf(checkout, cart),
            filters = listOf(SuiteFilter(setOf("CartTest"), listOf(TestCase("removes", CaseState.PENDING, 1_000)))),
            queued = listOf(TestCase("q1", CaseState.PENDING, 1_000), TestCase("q2", CaseState.PENDING, 1_000)),
        )

        // A clock at 5 000 puts the running case 3 000 ms past its start at 2 000.
        val summary = SuiteSummaryBuilder.summarize(suite, now = 5_000)!!

        assertEquals(TestStatus.RUNNING, summary.status)
        assertEquals(0.4f, summary.completion)
        // A running class is labelled with the name of its current case, while the cart class
        // shows "Waiting" with a STOPPED label override.
        assertEquals(listOf("pays", "Waiting"), summary.classes.map { it.statusLabel })
        assertEquals(TestStatus.STOPPED, summary.classes[1].labelOverride)
        // 3 000 ms elapsed out of 4 000 expected gives the 0.75 fill.
        assertEquals(0.75f, summary.classes[0].segments[1].fill)
        assertEquals(CaseState.PENDING, summary.classes[1].segments[1].state)
        assertEquals("Suite \u00b7 1 of 2 devices busy", summary.stateText)
        assertEquals("1 running \u00b7 3 still to run", summary.progressText)
    }

    @Test
    fun noDeviceGivesNull() {
        // A null device yields no summary at all.
        assertNull(SuiteSummaryBuilder.summarize(SuiteRun(0, 1_000, 1_000, false, false, null, emptyList()), 1_000))
    }

    @Test
    fun formatDuration() {
        assertEquals("1:05", SuiteSummaryBuilder.formatDuration(65_000))
        // 3 725 000 ms is 1 h 2 min 5 s, and once the time passes an hour the minutes gain a
        // leading zero.
        assertEquals("1:02:05", SuiteSummaryBuilder.formatDuration(3_725_000))
    }
}
