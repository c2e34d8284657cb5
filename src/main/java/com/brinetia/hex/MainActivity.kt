/*
 * Hosts a full-screen VideoPlayer in a Compose activity. It passes the intent's data string as the
 * url and a dark grey colour as the loading placeholder.
 */
package com.brinetia.hex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import com.brinetia.ui.view.video.VideoPlayer

// MainActivity shows the VideoPlayer over the whole screen for the url it is opened with
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // With no intent data, orEmpty gives an empty url. The other options keep their
            // defaults, so playback starts paused and muted.
            VideoPlayer(
                url = intent.dataString.orEmpty(),
                modifier = Modifier.fillMaxSize(),
                placeholder = ColorPainter(Color.DarkGray),
            )
        }
    }
}
