/*
 * Plain data for a test suite run: its cases, the classes that group them, the filters that hold
 * more cases per class, the queue, and the device's shard setup. ReportFormatter groups filter
 * cases by class and measures case times from these values.
 */
package app.report

enum class CaseState { PENDING, RUNNING, PASSED, FAILED, NOT_RUN }

enum class ShardStrategy { SAME_ON_EACH, BALANCED, MANUAL }

data class ShardConfig(val strategy: ShardStrategy)

/** The device data of a suite run. */
data class SuiteDevice(val shardConfig: ShardConfig)

/**
 * One test case.
 *
 * @property expectedMs how long the case is expected to take, used while it has not finished.
 */
data class TestCase(
    val name: String,
    val state: CaseState,
    val expectedMs: Long,
    val startedAt: Long? = null,
    val finishedAt: Long? = null,
) {
    /**
     * Only PASSED and FAILED count as done; PENDING, RUNNING and NOT_RUN do not.
     */
    val isDone: Boolean get() = state == CaseState.PASSED || state == CaseState.FAILED
}

/**
 * A filter that adds cases to the classes it [names]; [cases] are those it still holds.
 */
data class SuiteFilter(val names: Set<String>, val cases: List<TestCase>)

/**
 * One test class's run.
 *
 * @property currentCase the case in hand, if any.
 */
data class ClassRun(
    val name: String,
    val packageName: String,
    val cases: List<TestCase>,
    val passed: Int,
    val failed: Int,
    val ran: Int,
    val running: Int = 0,
    val retries: Int = 0,
    val currentCase: TestCase? = null,
)

/**
 * What a suite ran.
 *
 * @property device null until there is device data.
 * @property failingDevice the name of the device that failed, if one did.
 */
data class SuiteRun(
    val startTime: Long,
    val endTime: Long?,
    val durationMs: Long,
    val running: Boolean,
    val stopped: Boolean,
    val device: SuiteDevice?,
    val classes: List<ClassRun>,
    val filters: List<SuiteFilter> = emptyList(),
    val queued: List<TestCase> = emptyList(),
    val failingDevice: String? = null,
)
