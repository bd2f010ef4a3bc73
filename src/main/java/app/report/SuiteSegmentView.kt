package app.report

/**
 * One test's bar in the chart.
 *
 * @property weight how wide the bar is, in milliseconds of test time.
 * @property fill 0..1: how full the bar looks (1 for a finished test, 0 for one not started or not
 * run, something in between for a running one).
 * @property expected the test comes from a pending filter rather than the class's own cases.
 */
data class SuiteSegmentView(
    val name: String,
    val weight: Float,
    val fill: Float,
    val state: CaseState,
    val expected: Boolean,
)
