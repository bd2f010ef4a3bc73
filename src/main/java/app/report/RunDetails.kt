/*
 * Two composables for the panel that a "Why failed?" click opens: a card for a scenario run and a
 * card for a chain run. Both are drawn on an InsetCard with the chrome palette. Neither keeps any
 * state, so the caller decides when each one shows and receives the close callback.
 */
package app.report

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ge.devtool.app.ui.chrome.ConductorChromeTokens
import ge.devtool.app.ui.chrome.InsetCard
import ge.devtool.app.ui.chrome.Pill
import ge.devtool.app.ui.chrome.PillTone

/** What "Why failed?" opens for a scenario run: its title and reason, and a control that closes it. */
@Composable
fun RunItemActions(run: RunEntry, onClear: () -> Unit) {
    InsetCard(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Column(Modifier.padding(14.dp, 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(run.title, color = ConductorChromeTokens.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            // A null failWhy adds no line, so the card then shows only the title and the Close
            // pill.
            run.failWhy?.let { Text(it, color = ConductorChromeTokens.fail, fontSize = 12.sp) }
            // Only the Close pill is clickable here, through its wrapping Box, and a click on it
            // calls onClear.
            Box(Modifier.clickable { onClear() }) {
                Pill("Close", PillTone.Neutral)
            }
        }
    }
}

/** What "Why failed?" opens for a chain run: the chain's name and its info block; a click closes it. */
@Composable
fun RunInfoRow(chainName: String, onClick: () -> Unit, info: RunInfoBlock?) {
    // The clickable comes after the top padding in the modifier chain, so the 8 dp gap above the
    // card does not take clicks.
    InsetCard(Modifier.fillMaxWidth().padding(top = 8.dp).clickable { onClick() }) {
        Column(Modifier.padding(14.dp, 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(chainName, color = ConductorChromeTokens.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            // With a null info block, the fallback text is shown and no detail lines follow it.
            Text(info?.title ?: "No details for this run", color = ConductorChromeTokens.fail, fontSize = 12.sp)
            info?.lines?.forEach { Text(it, color = ConductorChromeTokens.textMuted, fontSize = 11.sp) }
        }
    }
}
