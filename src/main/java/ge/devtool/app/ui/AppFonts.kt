/*
 * Gives the UI one shared name for the system monospace font family.
 */
package ge.devtool.app.ui

import androidx.compose.ui.text.font.FontFamily

object AppFonts {
    /** The machine's monospace family, for durations and subtitles. */
    val mono: FontFamily = FontFamily.Monospace
}
