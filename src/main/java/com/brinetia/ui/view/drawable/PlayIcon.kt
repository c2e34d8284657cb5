/*
 * Draws the play button as a fixed 72 dp blue circle with white text centred on it. The caller's
 * modifier is applied before the size and background.
 */
package com.brinetia.ui.view.drawable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// PlayIcon is the play button: a solid circle with the word "Play"
@Composable
fun PlayIcon(modifier: Modifier = Modifier) {
    // The caller's modifier comes first in the chain, so a clickable passed in, as Controls does,
    // covers the whole circle.
    Box(
        modifier = modifier
            .size(72.dp)
            .background(Color(0xFF1565C0), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // This text becomes a semantics text node, and tests find it and tap it by the label
        // "Play".
        BasicText(text = "Play", style = TextStyle(color = Color.White, fontSize = 18.sp))
    }
}
