/*
 * Output types of a suite summary: the overall status and texts, one ClassRow per class with its
 * bar segments, and the failure picked to show. Every field holds finished data for painting, so
 * the screen does no arithmetic of its own.
 */
package app.report

enum class TestStatus { RUNNING, PASSED, FAILED, STOPPED }

/** A failed case with its class. */
data class SlowestCase(val name: String, val className: String, val packageName: String)

/**
 * One class's row in the report.
 *
 * @property slack the empty space after the class's own tests, up to the widest bar, in ms.
 * @property labelOverride the status that overrides the label's colour, if any.
 */
data class ClassRow(
    val name: String,
    val packageName: String,
    val status: TestStatus,
    val segments: List<SuiteSegmentView>,
    val slack: Float,
    val statusLabel: String,
    val labelOverride: TestStatus?,
    val detail: String,
)

/** Everything the report screen paints, already worked out. */
data class SuiteSummary(
    val status: TestStatus,
    val running: Boolean,
    val elapsed: String,
    val passed: Int,
    val failed: Int,
    val deviceLine: String,
    val completion: Float,
    val classes: List<ClassRow>,
    val stateText: String,
    val progressText: String,
    val pickedFailure: SlowestCase?,
)
