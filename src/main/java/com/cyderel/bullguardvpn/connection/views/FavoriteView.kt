package com.cyderel.bullguardvpn.connection.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.cyderel.bullguardvpn.R

class FavoriteView(
    context: Context,
    attributeSet: AttributeSet?
) : RelativeLayout(context, attributeSet) {
    companion object {
        /**
         * Frames 0..35 span the whole toggle: BASE_FRAME is the resting not-favorite pose and
         * TARGET_FRAME the resting favorite pose.
         */
        const val BASE_FRAME: Int = 0
        const val TARGET_FRAME: Int = 35

        const val BASE_SPEED: Float = 3.5F
    }

    init {
        inflate(context, R.layout.favorite_view, this)
    }

    fun animateFavorite(isFavorite: Boolean, onClick: () -> Unit) {
        val animation = findViewById<LottieAnimationView>(R.id.favoriteAnimation)

        // Only jump to the resting frame while no animation is running
        if (!animation.isAnimating) {
            animation.frame = if (isFavorite) TARGET_FRAME else BASE_FRAME
        }

        // A new listener is set on every call and replaces the previous one, so the captured
        // isFavorite always matches the current state.
        animation.setOnClickListener(AnimationClickListener(animation, this, isFavorite, onClick))
    }

    private class AnimationClickListener(
        private val animation: LottieAnimationView,
        private val favoriteView: FavoriteView,
        private val isFavorite: Boolean,
        private val onClick: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A negative speed makes Lottie run frames backwards, from TARGET_FRAME toward
            // BASE_FRAME, when un-favoriting.
            animation.speed = if (isFavorite) -BASE_SPEED else BASE_SPEED
            animation.playAnimation()
            onClick()
            // Re-arms with the flipped state, so each tap alternates direction.
            favoriteView.animateFavorite(!isFavorite, onClick)
        }
    }
}
