/*
 * Shared building blocks of the app's dark chrome: a colour palette, tone enums, and small
 * composables for cards, pills, status dots, dividers and test tags. Every composable takes its
 * colours from ConductorChromeTokens, so changing a token restyles all of them.
 */
package ge.devtool.app.ui.chrome

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The dark palette of the app's chrome. */
object ConductorChromeTokens {
    val bg = Color(0xFF15171C)
    val bg2 = Color(0xFF1E2128)
    val bg3 = Color(0xFF2C303A)
    val border = Color(0xFF3A3F4B)
    val text = Color(0xFFE8EAF0)
    val textMuted = Color(0xFFB4B9C6)
    val textDim = Color(0xFF959BAA)
    val textFaint = Color(0xFF6E7482)
    val indigo = Color(0xFF8C9EFF)
    val teal = Color(0xFF4DD0C4)
    val pass = Color(0xFF5FD38D)
    val fail = Color(0xFFFF6B6B)
    val warn = Color(0xFFFFC65C)
}

enum class PillTone { Pass, Fail, Neutral }

enum class StatusTone { Ok, Fail }

/** Gives the node [id] as its test tag. */
fun uiId(modifier: Modifier, id: String): Modifier = modifier.testTag(id)

@Composable
fun HDivider() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(ConductorChromeTokens.border))
}

@Composable
fun InsetCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    // The caller's modifier comes first, so its padding lies outside the card. clip comes before
    // background so the fill stops at the rounded corners, and the border uses the same 8 dp
    // shape.
    Column(
        modifier.clip(shape).background(ConductorChromeTokens.bg2).border(1.dp, ConductorChromeTokens.border, shape),
        content = content,
    )
}

@Composable
fun Pill(text: String, tone: PillTone) {
    val color = when (tone) {
        PillTone.Pass -> ConductorChromeTokens.pass
        PillTone.Fail -> ConductorChromeTokens.fail
        PillTone.Neutral -> ConductorChromeTokens.textMuted
    }
    // The fill is the tone colour at 18% opacity behind full-strength text, so the text and its
    // background always share one colour.
    Box(
        Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(color.copy(alpha = 0.18f))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    ) {
        Text(text, color = color, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
fun StatusDot(tone: StatusTone) {
    // This two-way if covers both tones, so any other StatusTone added later would fall to the
    // fail colour.
    val color = if (tone == StatusTone.Ok) ConductorChromeTokens.pass else ConductorChromeTokens.fail
    Box(Modifier.size(8.dp).clip(CircleShape).background(color))
}
