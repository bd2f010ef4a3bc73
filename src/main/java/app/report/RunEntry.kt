/*
 * Models a run in the "now running" list and turns it into the values that one row shows.
 * RunRowMapper.map reads the counts, status and times from a RunEntry and returns a RunRowState.
 * It keeps no state, so the caller must pass in the current clock on every call.
 */
package app.report

enum class RunStatus { Running, Passed, Failed }

enum class RunKind { Scenario, Chain }

/**
 * One scenario or chain run in the "now running" list.
 *
 * @property startedAt when the run started, wall-clock ms.
 * @property endedAt when the run ended, wall-clock ms; null while it runs.
 * @property totalCount how many items the run has in all.
 */
data class RunEntry(
    val title: String,
    val kind: RunKind,
    val status: RunStatus,
    val startedAt: Long,
    val totalCount: Int,
    val endedAt: Long? = null,
    val passCount: Int = 0,
    val failCount: Int = 0,
    val detail: String? = null,
    val failWhy: String? = null,
    val chainName: String? = null,
    val clearAction: (() -> Unit)? = null,
)

/** What the caller shows for a chain run under "Why failed?". */
data class RunInfoBlock(val title: String, val lines: List<String>)

/** One row of the list, worked out from its run at a given time. */
data class RunRowState(
    val failed: Boolean,
    val durationMillis: Long,
    val subtitle: String,
    val progress: Float,
)

object RunRowMapper {
    /** Maps [run] to its row; [nowMillis] stands in for the end while the run has none. */
    fun map(run: RunEntry, nowMillis: Long): RunRowState {
        val done = run.passCount + run.failCount
        // Any finished status fills the bar whatever the counts. A zero total gives 0 instead of
        // dividing by zero, and coerceIn caps counts above the total, so 7 done of 5 shows 1.
        val progress = when {
            run.status != RunStatus.Running -> 1f
            run.totalCount == 0 -> 0f
            else -> (done.toFloat() / run.totalCount).coerceIn(0f, 1f)
        }
        // The subtitle uses the enum's name, so 2 done of 5 while running reads "Running · 2 / 5".
        return RunRowState(
            failed = run.status == RunStatus.Failed,
            durationMillis = (run.endedAt ?: nowMillis) - run.startedAt,
            subtitle = "${run.status.name} \u00b7 $done / ${run.totalCount}",
            progress = progress,
        )
    }
}
