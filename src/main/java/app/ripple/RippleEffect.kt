/*
 * Draws a ripple layer whose alpha follows the most recent active hover, focus or drag
 * interaction. handleInteraction keeps the active interactions in arrival order and, when the
 * newest one changes, launches an alpha animation in the caller's scope; drawRipple then paints a
 * circle at the current animated alpha, clipped to the bounds when bounded is set.
 */
package app.ripple

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RippleEffect(
    private val bounded: Boolean,
    private val rippleAlpha: () -> RippleAlpha,
) {
    private val alpha = Animatable(0f)
    private val interactions = mutableListOf<Interaction>()
    /**
     * The interaction the alpha was last animated for; compared with the list's last entry so that
     * no animation starts when the newest interaction is unchanged.
     */
    private var lastInteraction: Interaction? = null

    fun DrawScope.drawRipple(radius: Float, color: Color) {
        val realAlpha = alpha.value
        // At zero alpha nothing is drawn, which covers the idle state after the fade-out.
        if (realAlpha > 0f) {
            val targetColor = color.copy(alpha = realAlpha)
            if (bounded) {
                withBounds {
                    drawCircle(targetColor, radius)
                }
            } else {
                drawCircle(targetColor, radius)
            }
        }
    }

    fun handleInteraction(interaction: Interaction, scope: CoroutineScope) {
        // End events remove the start event they refer to, so an interaction that ends out of
        // order leaves the others in place; any other interaction type returns without touching
        // the animation.
        when (interaction) {
            is HoverInteraction.Enter -> interactions.add(interaction)
            is HoverInteraction.Exit -> interactions.remove(interaction.enter)
            is FocusInteraction.Focus -> interactions.add(interaction)
            is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
            is DragInteraction.Start -> interactions.add(interaction)
            is DragInteraction.Stop -> interactions.remove(interaction.start)
            is DragInteraction.Cancel -> interactions.remove(interaction.start)
            else -> return
        }

        // The newest remaining interaction decides the target. Example: hover enter then focus
        // gives the focused alpha; unfocus leaves hover on top, and the alpha animates back to the
        // hovered value.
        val newInteraction = interactions.lastOrNull()
        if (newInteraction != lastInteraction) {
            if (newInteraction != null) {
                val alphas = rippleAlpha()
                val newTargetAlpha = when (newInteraction) {
                    is HoverInteraction.Enter -> alphas.hoveredAlpha
                    is FocusInteraction.Focus -> alphas.focusedAlpha
                    is DragInteraction.Start -> alphas.draggedAlpha
                    else -> 0f
                }
                val animSpec = newInteraction.enterSpecFor()
                scope.launch { alpha.animateTo(newTargetAlpha, animSpec) }
            } else {
                // The list is empty, so the alpha fades to 0 using the exit spec of the
                // interaction that just ended.
                val animSpec = lastInteraction.exitSpecFor()
                scope.launch { alpha.animateTo(0f, animSpec) }
            }
            lastInteraction = newInteraction
        }
    }

    // Clips drawing to the scope's bounds, restoring canvas and size afterwards.
    private fun DrawScope.withBounds(block: DrawScope.() -> Unit) {
        val w = size.width
        val h = size.height
        val previousSize = drawContext.size
        // The save is matched by the restore in finally, so the clip does not carry over into
        // later drawing even if block throws.
        drawContext.canvas.save()
        try {
            drawContext.transform.clipRect(0f, 0f, w, h, ClipOp.Intersect)
            block()
        } finally {
            drawContext.canvas.restore()
            drawContext.size = previousSize
        }
    }
}
