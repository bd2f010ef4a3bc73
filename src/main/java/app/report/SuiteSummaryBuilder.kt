package app.report

/**
 * Turns a SuiteRun into a SuiteSummary — everything the report screen needs to paint, already
 * worked out.
 *
 * This is a pure function: no saved state, no view code.
 */
object SuiteSummaryBuilder {

    /**
     * @param suite what the suite ran — devices, tests and results.
     * @param now the end time to use while the suite has no end time of its own.
     * @return the finished layout data, or `null` if there's no device data to draw yet.
     */
    fun summarize(suite: SuiteRun, now: Long): SuiteSummary? {
        // Without device data nothing is drawn, and the caller gets null.
        val device = suite.device ?: return null
        // If the suite hasn't ended, use now as a stand-in end time so the math still works.
        val end = suite.endTime ?: now
        val cls = suite.classes
        val passed = cls.sumOf { it.passed }
        val failed = cls.sumOf { it.failed }
        // Classes that have a case in hand right now.
        val busyClasses = cls.count { it.currentCase != null }
        // A running suite is never FAILED, even with failures so far, and a failure outranks a
        // stop.
        val status = when {
            suite.running -> TestStatus.RUNNING
            failed > 0 -> TestStatus.FAILED
            suite.stopped -> TestStatus.STOPPED
            else -> TestStatus.PASSED
        }
        val elapsed = formatDuration(end - suite.startTime)

        // Each class's own cases, followed by the cases its filters still add.
        val filterCasesByClass = ReportFormatter.filterCasesByClass(suite)
        val classesWithCases = cls.map { it to (it.cases + (filterCasesByClass[it.name] ?: emptyList())) }
        val caseMs = classesWithCases.map { (_, tests) ->
            tests.map { test -> ReportFormatter.caseDuration(test) }
        }
        // This is the largest per-class sum, including filter cases, or 0 when there are no
        // classes.
        val deviceTime = caseMs.maxOfOrNull { it.sum() } ?: 0L
        // The timeline is at least as wide as the whole run and as the longest class.
        val maxMs = maxOf(suite.durationMs, deviceTime)

        val shardInfo = shardStrategyName(device.shardConfig.strategy) + " \u00b7 " + formatCount(cls.size, "device")

        val classes = classesWithCases.mapIndexed { index, (run, tests) ->
            val settled = isSettled(suite, run)
            val (label, override) = statusLabel(run, suite, settled)
            // A settled class ends at its last finished case; otherwise it counts up to the suite's end.
            val lastFinish = run.cases.mapNotNull { it.finishedAt }.maxOrNull()
            // If no case has finished, the row runs to the suite end even when settled.
            val rowEnd = if (settled && lastFinish != null) lastFinish else end
            // Uses the same order as the suite status, with "not settled" taking the place of
            // "running".
            val rowStatus = when {
                !settled -> TestStatus.RUNNING
                run.failed > 0 -> TestStatus.FAILED
                suite.stopped -> TestStatus.STOPPED
                else -> TestStatus.PASSED
            }
            // Each class's durations were built from this same list, so the zip pairs every case
            // with its own duration and drops none.
            val segments = tests.zip(caseMs[index]).mapIndexed { position, (test, testMs) ->
                // Cases past the class's own list come from its filters.
                val pendingFilter = position >= run.cases.size
                // Filter cases keep their live state while the suite runs; once it ends, any still
                // listed are shown as not run.
                val state = if (pendingFilter && !suite.running) CaseState.NOT_RUN
                else test.state
                SuiteSegmentView(
                    name = test.name, weight = testMs.toFloat(),
                    fill = progressOf(test, testMs, end), state = state, expected = pendingFilter,
                )
            }
            val detail = "${run.ran} / ${tests.size} items \u00b7 " + formatDuration(rowEnd - suite.startTime)
            // Slack pads shorter rows to the widest bar so all rows share one scale. For example,
            // with maxMs 10000 and a class sum of 6000, the slack is 4000.
            ClassRow(
                name = run.name, packageName = run.packageName, status = rowStatus,
                segments = segments,
                // The empty space after a class's own tests, up to the widest bar.
                slack = (maxMs - caseMs[index].sum()).coerceAtLeast(0L).toFloat(),
                statusLabel = label, labelOverride = override,
                detail = detail,
            )
        }

        val stateText = suiteStatusText(suite, busyClasses, failed)
        val progressText = progressText(suite, busyClasses, passed, failed, elapsed)

        return SuiteSummary(
            status = status, running = suite.running, elapsed = elapsed, passed = passed,
            failed = failed, deviceLine = shardInfo, completion = completionFraction(suite), classes = classes,
            stateText = stateText, progressText = progressText, pickedFailure = earliestFailure(cls),
        )
    }

    /**
     * Whether a class is done: always once the suite has ended; while it runs, only when the class
     * has no case in hand, nothing running and no filter still holding cases for it.
     */
    private fun isSettled(suite: SuiteRun, run: ClassRun): Boolean =
        !suite.running || (run.currentCase == null && run.running == 0 &&
            suite.filters.none { run.name in it.names && it.cases.isNotEmpty() })

    /**
     * The label shown on a class row and the status that overrides its colour, if any.
     */
    private fun statusLabel(run: ClassRun, suite: SuiteRun, settled: Boolean): Pair<String, TestStatus?> = when {
        // A case in hand is named as it is.
        run.currentCase != null -> run.currentCase.name to null
        // Only reachable while the suite runs, because isSettled is always true once it has ended.
        !settled -> "Waiting" to TestStatus.STOPPED
        else -> {
            // Empty when there were no retries, so the label gets no suffix.
            val retried = run.retries.takeIf { it > 0 }?.let { " \u00b7 $it on retry" } ?: ""
            // Checked in order: this class's failures, a user stop, another device's failure, then
            // an empty run.
            when {
                run.failed > 0 -> "Finished \u00b7 ${run.failed} failed$retried" to TestStatus.FAILED
                suite.stopped -> "Stopped" to TestStatus.STOPPED
                suite.failingDevice != null -> "Stopped \u00b7 another device failed" to TestStatus.STOPPED
                run.ran == 0 -> "Nothing ran" to TestStatus.STOPPED
                else -> "Finished \u00b7 all passed$retried" to TestStatus.PASSED
            }
        }
    }

    /** How much of its bar it has filled: 0 or 1 when not running, elapsed share (at most 0.95) while running. */
    private fun progressOf(test: TestCase, caseMs: Long, end: Long): Float = when (test.state) {
        CaseState.PENDING, CaseState.NOT_RUN -> 0f
        CaseState.PASSED, CaseState.FAILED -> 1f
        CaseState.RUNNING -> {
            // With no start time the case counts as starting at the end, so its fill is 0.
            val started = test.startedAt ?: end
            ((end - started).toFloat() / caseMs).coerceIn(0f, 0.95f)
        }
    }

    /**
     * Share of cases done out of all cases, including the queued ones. A finished run is always 1.
     */
    private fun completionFraction(suite: SuiteRun): Float {
        if (!suite.running) return 1f
        val cases = suite.classes.flatMap { it.cases }
        val total = cases.size + suite.queued.size
        // When there are no cases at all, this gives 0 instead of dividing by zero. For example, 3
        // done of 5 cases plus 5 queued gives 0.3.
        return if (total == 0) 0f else cases.count { it.isDone }.toFloat() / total
    }

    /** The failed case that finished earliest, with its class; cases without a finish time come last. */
    private fun earliestFailure(cls: List<ClassRun>): SlowestCase? {
        val failure = cls.flatMap { run -> run.cases.filter { it.state == CaseState.FAILED }.map { run to it } }
            .minByOrNull { it.second.finishedAt ?: Long.MAX_VALUE } ?: return null
        return SlowestCase(failure.second.name, failure.first.name, failure.first.packageName)
    }

    private fun shardStrategyName(strategy: ShardStrategy): String = when (strategy) {
        ShardStrategy.SAME_ON_EACH -> "Same on each"
        ShardStrategy.BALANCED -> "Balanced"
        ShardStrategy.MANUAL -> "Manual"
    }

    /** "1 device" / "4 devices". */
    private fun formatCount(count: Int, noun: String): String =
        "$count $noun${if (count == 1) "" else "s"}"

    /**
     * Converts milliseconds to "m:ss", or "h:mm:ss" from an hour up. Negative input counts as 0.
     */
    fun formatDuration(ms: Long): String {
        // For example, 65000 ms gives "1:05" and 3725000 ms gives "1:02:05". Leftover milliseconds
        // are dropped.
        val totalSeconds = ms.coerceAtLeast(0L) / 1000
        val seconds = totalSeconds % 60
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
    }

    private fun suiteStatusText(suite: SuiteRun, busyClasses: Int, failed: Int): String =
        when {
            suite.running -> "Suite \u00b7 $busyClasses of ${formatCount(suite.classes.size, "device")} busy"
            failed > 0 -> "Suite done \u00b7 $failed failed"
            suite.stopped -> "Suite stopped"
            else -> "Suite done \u00b7 all passed"
        }

    /** The footer line: totals once the suite has ended, running and remaining counts while it runs. */
    private fun progressText(suite: SuiteRun, runningTotal: Int, passed: Int, failed: Int, elapsed: String): String {
        if (!suite.running) {
            val end = when {
                suite.stopped -> "Stopped after $elapsed"
                suite.failingDevice != null -> "Stopped after \"${suite.failingDevice}\" failed \u00b7 $elapsed"
                else -> "Finished in $elapsed"
            }
            val retried = suite.classes.sumOf { it.retries }.takeIf { it > 0 }?.let { " \u00b7 $it on retry" } ?: ""
            return "$end \u00b7 $passed passed \u00b7 $failed failed$retried"
        }
        // Cases still running in classes plus the ones left in the queue.
        val inQueue = suite.classes.sumOf { it.running } + suite.queued.size
        // A null device counts as not balanced.
        val balanced = suite.device?.shardConfig?.strategy == ShardStrategy.BALANCED
        return "$runningTotal running \u00b7 $inQueue ${if (balanced) "waiting in the queue" else "still to run"}"
    }
}
