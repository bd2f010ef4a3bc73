/*
 * Opens a desktop window that shows three sample runs through nowRunningList: a running scenario,
 * a failed scenario and a failed chain. The runs sit in a snapshot state list, so removing entries
 * from it redraws the list. infoFor supplies the chain's Why-failed block.
 */
package ge.devtool.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import app.report.RunEntry
import app.report.RunInfoBlock
import app.report.RunKind
import app.report.RunStatus
import app.report.nowRunningList
import ge.devtool.app.ui.chrome.ConductorChromeTokens

fun main() {
    val now = System.currentTimeMillis()
    // This is a snapshot list and not a plain list, so removals made by the clear action reach the
    // window.
    val runs = mutableStateListOf<RunEntry>()
    runs += RunEntry(
        "Checkout with saved card", RunKind.Scenario, RunStatus.Running, startedAt = now - 4_000,
        totalCount = 5, passCount = 2, detail = "Pixel 7 · API 34",
    )
    // Clearing this run removes every failed scenario from the list, this entry included, not just
    // this one.
    runs += RunEntry(
        "Sign in with a wrong password", RunKind.Scenario, RunStatus.Failed, startedAt = now - 95_000,
        totalCount = 4, endedAt = now - 30_000, passCount = 3, failCount = 1,
        failWhy = "Expected the error banner, but the home screen opened",
        clearAction = { runs.removeAll { it.kind == RunKind.Scenario && it.status == RunStatus.Failed } },
    )
    runs += RunEntry(
        "Nightly smoke", RunKind.Chain, RunStatus.Failed, startedAt = now - 400_000, totalCount = 3,
        endedAt = now - 60_000, passCount = 1, failCount = 1, chainName = "Nightly smoke",
    )
    // Every chain run gets the same block, and scenarios get null; the scenario card shows failWhy
    // instead.
    val infoFor = { run: RunEntry ->
        if (run.kind == RunKind.Chain) {
            RunInfoBlock("Step 2 of 3 failed: Upload report", listOf("Timed out after 60 s", "Step 3 did not run"))
        } else {
            null
        }
    }
    application {
        Window(onCloseRequest = ::exitApplication, title = "Now running") {
            Column(Modifier.fillMaxSize().background(ConductorChromeTokens.bg).padding(16.dp)) {
                nowRunningList(runs, infoFor)
            }
        }
    }
}
