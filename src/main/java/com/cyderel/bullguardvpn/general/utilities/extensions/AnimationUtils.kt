/*
 * Animation extensions for views and lists. smoothScrollToTop and fadeIn use the platform's
 * LinearSmoothScroller and ViewPropertyAnimator, while the array fades pass a copy of the array,
 * three fixed values and their timing to animateViews. That function runs them through the c_2 and
 * a_2 call chain, with the callbacks wrapped in StartActionListener and EndActionListener.
 */
package com.cyderel.bullguardvpn.general.utilities.extensions

import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.a.a.a.a_2
import com.a.a.a.c_2

fun RecyclerView.smoothScrollToTop() {
    // The lazy scroller is built only when a layout manager exists; without one the call does
    // nothing.
    val smoothScroller by lazy {
        object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
    }

    layoutManager?.let {
        smoothScroller.targetPosition = 0
        it.startSmoothScroll(smoothScroller)
    }
}

fun View.fadeIn(
    duration: Long = 400L,
    onStart: () -> Unit = {}
) {
    // A view already fully opaque is left alone, and onStart is then never called.
    if (alpha != 1f) {
        animate()
            .alpha(1f)
            .setDuration(duration)
            .withStartAction(RunnableAction(onStart))
            .start()
    }
}

fun Array<View>.fadeOutViews(
    startDelay: Long = 0,
    onStart: () -> Unit = {},
    onStop: () -> Unit = {}
) {
    animateViews(
        views = clone(),
        values = floatArrayOf(1f, .5f, 0f),
        duration = 250L,
        startDelay = startDelay,
        onStart = onStart,
        onStop = onStop
    )
}

fun Array<View>.fadeInViews(
    onStart: () -> Unit = {},
    onStop: () -> Unit = {}
) {
    animateViews(
        views = clone(),
        values = floatArrayOf(0f, .5f, 1f),
        duration = 500L,
        startDelay = 100,
        onStart = onStart,
        onStop = onStop
    )
}

private fun animateViews(
    views: Array<View>,
    values: FloatArray,
    duration: Long,
    startDelay: Long,
    onStart: () -> Unit,
    onStop: () -> Unit
) {
    // An empty array leaves animator null, so nothing starts and neither onStart nor onStop is
    // called.
    var animator: a_2? = null

    // The first view starts the animation chain, the following views are appended to it.
    views
        .forEachIndexed { i, view ->
            when (i) {
                // Only index 0 assigns animator; results for later views are discarded, so
                // animator keeps the object from the first view.
                0 -> animator = c_2
                    .a(view)
                    .b(*values)

                else -> animator?.a(view)
                    ?.b(*values)
            }
        }

    animator
        ?.a(duration)
        ?.a(StartActionListener(onStart))
        ?.a(EndActionListener(onStop))
        ?.b(startDelay)
        ?.c()
}
