/*
 * Derives report values from suite data: the cases each class gets from its filters, and a case's
 * duration in ms, measured when possible and expected otherwise.
 */
package app.report

object ReportFormatter {
    /** Class name to the cases still held by the filters that name it. */
    fun filterCasesByClass(suite: SuiteRun): Map<String, List<TestCase>> {
        val byClass = mutableMapOf<String, List<TestCase>>()
        for (filter in suite.filters) {
            for (name in filter.names) {
                // A class named by several filters gets their cases appended in filter order, and
                // duplicate cases are kept.
                byClass[name] = byClass[name].orEmpty() + filter.cases
            }
        }
        return byClass
    }

    /** finishedAt less startedAt when both are known, else the time the case is expected to take. */
    fun caseDuration(test: TestCase): Long {
        val started = test.startedAt
        val finished = test.finishedAt
        return if (started != null && finished != null) finished - started else test.expectedMs
    }
}
