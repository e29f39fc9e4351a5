package app.ripple

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.Interaction

private val DefaultTweenSpec = TweenSpec<Float>(durationMillis = 15, easing = LinearEasing)

// How the ripple fades in when this interaction starts
internal fun Interaction.enterSpecFor(): AnimationSpec<Float> = when (this) {
    is FocusInteraction.Focus, is DragInteraction.Start -> TweenSpec(durationMillis = 45, easing = LinearEasing)
    else -> DefaultTweenSpec
}

// How the ripple fades out when this interaction, the last one active, ends
internal fun Interaction?.exitSpecFor(): AnimationSpec<Float> = when (this) {
    is DragInteraction.Start -> TweenSpec(durationMillis = 150, easing = LinearEasing)
    else -> DefaultTweenSpec
}
