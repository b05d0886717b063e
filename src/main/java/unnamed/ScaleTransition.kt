/*
 * A Visibility transition that scales a view on both axes, from scale to full size when it appears
 * and back to scale when it disappears. It ignores the captured start and end values.
 */
package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility

/**
 * Grows a view from [scale] to full size as it appears, and shrinks it back to [scale] as it
 * disappears.
 */
class ScaleTransition(private val scale: Float) : Visibility() {

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator = animate(view, scale, 1f)

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator = animate(view, 1f, scale)

    /**
     * One animator drives scaleX and scaleY together so they stay in step; with scale 0.5,
     * appearing runs 0.5 to 1 and disappearing runs 1 to 0.5.
     */
    private fun animate(view: View, from: Float, to: Float): Animator =
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to)
        )
}
