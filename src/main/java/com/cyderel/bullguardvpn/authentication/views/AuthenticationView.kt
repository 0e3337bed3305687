/*
 * A layout that plays a loading animation with a status label and, when authentication fails,
 * turns it into an error sequence. startLoading loops frames 1 to 120. showErrorMessage waits for
 * the loop's next frame 120, which the update listener reports through frameSubject. It then
 * switches to the error segment, shows the message in red and fades both views out. At frame 820
 * the listener cancels the animation and drops the error subscription. In staging builds, the
 * animation's start and cancel also move an Espresso idling resource.
 */
package com.cyderel.bullguardvpn.authentication.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.test.espresso.idling.CountingIdlingResource
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import com.airbnb.lottie.LottieAnimationView
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.general.utilities.extensions.fadeInViews
import com.cyderel.bullguardvpn.general.utilities.extensions.fadeOutViews
import com.cyderel.bullguardvpn.general.utilities.extensions.isStagingBuild
import org.koin.core.KoinComponent
import org.koin.core.get

class AuthenticationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    KoinComponent {
    private val accentColor = ContextCompat.getColor(context, R.color.darkBlue)
    /**
     * Emits when the loop reaches frame 120, and only showErrorMessage subscribes to it. A
     * PublishSubject does not replay earlier emissions to a new subscriber.
     */
    private val frameSubject = PublishSubject.create<Int>()
    /**
     * Fetched from Koin on first use, and only the staging listeners use it.
     */
    private val idlingResource: CountingIdlingResource by lazy {
        get<CountingIdlingResource>()
    }

    /**
     * Holds the error sequence's subscription. It starts out disposed so startLoading and
     * stopLoading can dispose it at any time.
     */
    private var loadingSubscription = Disposables.disposed()

    init {
        LinearLayout.inflate(context, R.layout.loading_animation, this)

        if (isStagingBuild()) {
            // Keeps the idling resource busy while the loading animation runs
            findViewById<LottieAnimationView>(R.id.loadingAnimation)
                .addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        idlingResource.decrement()
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        idlingResource.increment()
                    }
                })
        }

        findViewById<LottieAnimationView>(R.id.loadingAnimation)
            .addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener {
                val animationView = findViewById<LottieAnimationView>(R.id.loadingAnimation)
                // Frame 120 ends the loading loop, frame 820 ends the error segment
                when (animationView.frame) {
                    120 -> frameSubject.onNext(120)
                    820 -> stopLoading()
                }
            })
    }

    fun startLoading() {
        // A new attempt ends the previous attempt's error sequence, which may not have reached 820
        loadingSubscription.dispose()
        findViewById<TextView>(R.id.information).text =
            context.getString(R.string.authentication_authenticating_label)
        findViewById<TextView>(R.id.information).setTextColor(accentColor)

        findViewById<LottieAnimationView>(R.id.loadingAnimation)
            .setMinAndMaxFrame(1, 120)
        findViewById<LottieAnimationView>(R.id.loadingAnimation).playAnimation()

        arrayOf<View>(
            findViewById<LottieAnimationView>(R.id.loadingAnimation),
            findViewById<TextView>(R.id.information)
        ).fadeInViews()
    }

    /**
     * The animation does not switch right away: it waits for the next frame-120 emission. onStop
     * is passed to fadeOutViews as its completion callback.
     */
    fun showErrorMessage(message: String, onStop: () -> Unit) {
        loadingSubscription = frameSubject.subscribe {
            // Widening the range lets playback go on into the error segment, which the update
            // listener ends at frame 820.
            findViewById<LottieAnimationView>(R.id.loadingAnimation).setMinAndMaxFrame(658, 820)

            // The red message appears 700 ms after the switch, while the error segment is playing.
            postDelayed(
                {
                    findViewById<TextView>(R.id.information).setTextColor(Color.RED)
                    findViewById<TextView>(R.id.information).text = message
                },
                700
            )

            arrayOf<View>(
                findViewById<LottieAnimationView>(R.id.loadingAnimation),
                findViewById<TextView>(R.id.information)
            ).fadeOutViews(
                2000,
                onStop = { onStop() }
            )
        }
    }

    /**
     * Called by the update listener at frame 820. Cancelling fires onAnimationCancel, which in
     * staging builds decrements the idling resource.
     */
    private fun stopLoading() {
        findViewById<LottieAnimationView>(R.id.loadingAnimation).cancelAnimation()
        loadingSubscription.dispose()
    }
}
