// Stand-in for the view-animation library the app was built with (not served by any registry), backed
// by Android's animators: c_2.a(view) starts a builder for one view, a_2.b(keyframes) animates alpha,
// a_2.a(view) adds a view animated together with the previous ones, a_2.a(duration) gives the runner
// (start/end callbacks, start delay, c() = start). Only the members AnimationUtils.kt calls.
package com.a.a.a

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

class a_2 internal constructor(private val runner: c_2, private var view: View) {

    fun b(vararg values: Float): a_2 {
        runner.animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, *values))
        return this
    }

    fun a(view: View): a_2 {
        this.view = view
        return this
    }

    fun a(duration: Long): c_2 {
        runner.duration = duration
        return runner
    }
}

interface b_2 {
    interface a_2 {
        fun a()
    }

    interface b_3 {
        fun a()
    }
}

class c_2 private constructor() {
    internal val animators = mutableListOf<Animator>()
    internal var duration = 0L
    private var startDelay = 0L
    private var onStart: b_2.a_2? = null
    private var onEnd: b_2.b_3? = null

    fun a(listener: b_2.a_2): c_2 {
        onStart = listener
        return this
    }

    fun a(listener: b_2.b_3): c_2 {
        onEnd = listener
        return this
    }

    fun b(delay: Long): c_2 {
        startDelay = delay
        return this
    }

    fun c() {
        val set = AnimatorSet()
        set.playTogether(animators)
        set.duration = duration
        set.startDelay = startDelay
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                onStart?.a()
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.a()
            }
        })
        set.start()
    }

    companion object {
        fun a(view: View): a_2 = a_2(c_2(), view)
    }
}
