package com.brinetia.ui.lifecycle

import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

// Calls onEvent each time the screen's lifecycle reaches the given event
@Composable
fun OnLifecycleEvent(event: Lifecycle.Event, onEvent: () -> Unit) {
    LifecycleEventEffect(event, onEvent = onEvent)
}
