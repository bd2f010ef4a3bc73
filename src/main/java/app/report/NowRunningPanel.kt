/*
 * Shows a card listing run entries, each with a kind tag, title, elapsed time, subtitle, optional
 * detail, pass and fail pills and a thin progress bar. nowRunningList holds a shared clock and two
 * selection states. A row's "Why failed?" pill sets one of them, chosen by whether the entry has a
 * chainName, and the matching panel then appears below the card. RunItemCard turns each entry into
 * row state through RunRowMapper using the shared clock, then hands that state to the title,
 * details and bar. On a failed row, the dot, duration, subtitle and bar use the fail colour.
 */
package app.report

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ge.devtool.app.ui.AppFonts
import ge.devtool.app.ui.chrome.ConductorChromeTokens
import ge.devtool.app.ui.chrome.HDivider
import ge.devtool.app.ui.chrome.InsetCard
import ge.devtool.app.ui.chrome.Pill
import ge.devtool.app.ui.chrome.PillTone
import ge.devtool.app.ui.chrome.StatusDot
import ge.devtool.app.ui.chrome.StatusTone
import ge.devtool.app.ui.chrome.uiId

import kotlinx.coroutines.delay

@Composable
fun nowRunningList(
    runs: List<RunEntry>,
    infoFor: (RunEntry) -> RunInfoBlock?,
) {
    // This is the effect's key. When it changes, the running loop is cancelled and a new one
    // starts. When it is false the loop body is skipped, so the clock stays at its last value and
    // durations stop advancing.
    val anyRunning = runs.any { it.status == RunStatus.Running }
    // The current wall-clock time, which RunRowMapper uses to work out each row's duration.
    var nowMillis by remember { mutableStateOf(System.currentTimeMillis()) }
    // Refresh the clock once a second while any run is active.
    LaunchedEffect(anyRunning) {
        // anyRunning is a fixed value inside this effect, so the loop ends only by cancellation,
        // either when the key changes or when the list leaves composition.
        while (anyRunning) {
            nowMillis = System.currentTimeMillis()
            delay(1000)
        }
    }
    // Each selection is set only by its own kind of row and cleared only by its own panel's
    // callback, so a scenario panel and a chain panel can both be open at once.
    var scenarioRun by remember { mutableStateOf<RunEntry?>(null) }
    var chainRun by remember { mutableStateOf<RunEntry?>(null) }
    InsetCard(uiId(Modifier, "home.nowRunning").fillMaxWidth()) {
        runs.forEachIndexed { index, run ->
            if (index > 0) {
                HDivider()
            }
            // Keyed on the entry, the same lambda is kept while an equal entry is passed, and a
            // changed entry gets a new one.
            val onClick = remember(run) {
                {
                    if (run.chainName != null) {
                        chainRun = run
                    } else {
                        scenarioRun = run
                    }
                }
            }
            // Every row reads the same nowMillis, so each tick recomposes all rows together.
            RunItemCard(run = run, nowMillis = nowMillis, onClick = onClick)
        }
    }
    scenarioRun?.let { run ->
        RunItemActions(run, onClear = { scenarioRun = null })
    }
    chainRun?.let { run ->
        val chainName = run.chainName ?: return@let
        // infoFor is called again on each recomposition while this panel is open, and a null
        // result is passed through unchanged.
        RunInfoRow(
            chainName = chainName,
            onClick = { chainRun = null },
            info = infoFor(run),
        )
    }
}

@Composable
@ReadOnlyComposable
private fun kindAccent(kind: RunKind): Color {
    // Any kind other than Scenario gets teal, matching the CHAIN label in the title.
    return if (kind == RunKind.Scenario) ConductorChromeTokens.indigo else ConductorChromeTokens.teal
}

@Composable
private fun RunItemCard(
    run: RunEntry,
    nowMillis: Long,
    onClick: () -> Unit,
) {
    // The row state is rebuilt on every recomposition, so duration and progress refresh with each
    // clock tick.
    val row = RunRowMapper.map(run, nowMillis)
    val accent = kindAccent(run.kind)
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
        RunItemTitle(run, row)
        Spacer(Modifier.height(6.dp))
        RunItemDetails(run, row, onClick)
        Spacer(Modifier.height(6.dp))
        // On failure the fail colour replaces the kind's accent.
        ProgressBar(progress = row.progress, color = if (row.failed) ConductorChromeTokens.fail else accent)
    }
}

@Composable
private fun RunItemTitle(run: RunEntry, row: RunRowState) {
    val kindLabel = if (run.kind == RunKind.Scenario) "SCENARIO" else "CHAIN"
    val accent = kindAccent(run.kind)

    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        StatusDot(if (row.failed) StatusTone.Fail else StatusTone.Ok)
        runTag(text = kindLabel, color = accent)
        // The weight lets the single-line title take the free width, which keeps the duration at
        // the far right.
        Text(
            text = run.title,
            color = ConductorChromeTokens.text,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = SuiteSummaryBuilder.formatDuration(row.durationMillis),
            color = if (row.failed) ConductorChromeTokens.fail else ConductorChromeTokens.warn,
            fontSize = 12.sp,
            fontFamily = AppFonts.mono,
        )
    }
}

@Composable
private fun RunItemDetails(run: RunEntry, row: RunRowState, onClick: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = row.subtitle,
            color = if (row.failed) ConductorChromeTokens.fail else ConductorChromeTokens.textMuted,
            fontSize = 11.sp,
            fontFamily = AppFonts.mono,
        )
        val detail = run.detail?.takeIf { it.isNotBlank() }
        // The detail, or the spacer without one, takes the free width and pushes the pills to the
        // far end; a long detail shrinks instead.
        if (detail != null) {
            Text("·", color = ConductorChromeTokens.textFaint, fontSize = 11.sp)
            Text(
                text = detail,
                color = ConductorChromeTokens.textDim,
                fontSize = 11.sp,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
        } else {
            Spacer(Modifier.weight(1f))
        }
        if (run.passCount > 0) Pill("${run.passCount} pass", PillTone.Pass)
        if (run.failCount > 0) Pill("${run.failCount} fail", PillTone.Fail)
        // This pill is the only place the row's onClick is used. It appears only on failed rows
        // that have a failWhy or belong to a chain, so a row with neither can never open a panel.
        if (row.failed && (run.failWhy != null || run.chainName != null)) {
            Box(Modifier.clickable { onClick() }) {
                Pill("Why failed?", PillTone.Fail)
            }
        }
        // The clear action runs directly and does not go through either selection state.
        run.clearAction?.let { clearAction ->
            Box(Modifier.clickable { clearAction() }) {
                Pill("Clear", PillTone.Neutral)
            }
        }
    }
}

@Composable
fun runTag(text: String, color: Color) {
    // Clipping comes before the background so the tinted fill follows the rounded corners. The
    // fill uses 16% of the colour and the border 50%.
    Box(
        Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(color.copy(alpha = 0.16f))
            .border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(3.dp))
            .padding(horizontal = 6.dp, vertical = 1.dp),
    ) {
        Text(text, color = color, fontSize = 9.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.6.sp)
    }
}

@Composable
private fun ProgressBar(progress: Float, color: Color) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(3.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(ConductorChromeTokens.bg3),
    ) {
        // The fraction sets the filled share of the track, so a progress of 0.25 fills a quarter
        // of the width.
        Box(
            Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress)
                .background(color),
        )
    }
}
