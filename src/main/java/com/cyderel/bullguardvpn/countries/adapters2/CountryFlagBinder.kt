/*
 * Finds a flag drawable whose resource name equals the country code. A data-binding adapter loads
 * it into an ImageView through Picasso, and a plain getter returns the Drawable or null.
 */
package com.cyderel.bullguardvpn.countries.adapters2

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.squareup.picasso.Picasso

object CountryFlagBinder {

    @Suppress("DEPRECATION")
    @JvmStatic
    @BindingAdapter("android:countryFlag")
    fun setCountryFlag(iv: ImageView, countryCode: String?) {
        val context = iv.context
        val resourceId = getFlagResourceId(context, countryCode)

        // getIdentifier gives 0 when no drawable has that name, and a null code is looked up as
        // the text "null".
        if (resourceId == 0) {
            iv.setImageDrawable(null)
        }else {
            Picasso.get().load(resourceId).into(iv)
        }
    }


    fun getFlagDrawable(context: Context, countryCode: String?): Drawable? {
        return try {
            // An unknown code yields id 0, which makes getDrawable throw, and the catch turns that
            // into null.
            ContextCompat.getDrawable(context, getFlagResourceId(context,countryCode))
        } catch (e: Exception) {
            null
        }
    }

    private fun getFlagResourceId(context: Context, countryCode: String?): Int {
        return context.resources.getIdentifier(countryCode.toString(), "drawable", context.packageName)
    }
}
