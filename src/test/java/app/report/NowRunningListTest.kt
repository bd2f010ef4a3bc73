/*
 * Drives nowRunningList with one running scenario, one failed scenario and one failed chain. It
 * then checks the row labels, the opening and closing of both Why-failed panels, and that Clear
 * calls the clear action exactly once.
 */
package app.report

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class NowRunningListTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun rowsOpenTheirDetailsAndClear() {
        var cleared = 0
        val now = System.currentTimeMillis()
        // Positional arguments follow the constructor order: startedAt, totalCount, endedAt,
        // passCount, failCount.
        val runs = listOf(
            RunEntry("Checkout", RunKind.Scenario, RunStatus.Running, now - 3_000, 5, passCount = 2),
            RunEntry(
                "Sign in", RunKind.Scenario, RunStatus.Failed, now - 9_000, 4, now - 1_000, 3, 1,
                failWhy = "Banner missing", clearAction = { cleared++ },
            ),
            RunEntry("Nightly", RunKind.Chain, RunStatus.Failed, now - 9_000, 3, now, 1, 2, chainName = "Nightly"),
        )
        val info = RunInfoBlock("Step 2 failed", listOf("Timed out"))
        rule.setContent { nowRunningList(runs) { if (it.kind == RunKind.Chain) info else null } }

        rule.onNodeWithTag("home.nowRunning").assertIsDisplayed()
        listOf("Checkout", "Sign in", "Nightly", "CHAIN", "2 pass", "1 fail", "2 fail").forEach {
            rule.onNodeWithText(it).assertIsDisplayed()
        }
        // Both scenario runs carry the SCENARIO label, while the single chain run shows CHAIN.
        rule.onAllNodesWithText("SCENARIO").assertCountEquals(2)

        // The test expects the first button to open the Sign in panel and the second button to
        // open the chain's panel.
        rule.onAllNodesWithText("Why failed?")[0].performClick()
        rule.onNodeWithText("Banner missing").assertIsDisplayed()
        rule.onNodeWithText("Close").performClick()
        rule.onAllNodesWithText("Banner missing").assertCountEquals(0)

        rule.onAllNodesWithText("Why failed?")[1].performClick()
        rule.onNodeWithText("Step 2 failed").assertIsDisplayed()
        rule.onNodeWithText("Timed out").assertIsDisplayed()

        // onNodeWithText needs exactly one match, so only one Clear control may be on screen at
        // this point.
        rule.onNodeWithText("Clear").performClick()
        assertEquals(1, cleared)
    }
}
