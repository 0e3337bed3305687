/*
 * Assorted app helpers: lifecycle-aware LiveData observing, opening URLs and e-mail through
 * intents, fragment navigation in MainActivity's R.id.content container, a VPN permission check,
 * logging and a build-type check. The fragment helpers do nothing when the context is null or not
 * a MainActivity, except returnToAuthentication, which casts directly.
 */
package com.cyderel.bullguardvpn.general.utilities.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Parcelable
import android.text.Spannable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Severity
import com.cyderel.bullguardvpn.BuildConfig
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.fragments.AuthenticationFragment
import com.cyderel.bullguardvpn.general.activities.MainActivity
import org.slf4j.LoggerFactory

fun <T, L : LiveData<T>> LifecycleOwner.observe(liveData: L, body: (T?) -> Unit) {
    // LiveData calls the observer only while this owner is at least started, and removes it when
    // the owner is destroyed.
    liveData.observe(this, LiveDataObserver(body))
}

fun openUrl(context: Context?, url: String) {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)

    // With a null context nothing happens; if no app handles the URL, startActivity throws
    // ActivityNotFoundException.
    context?.startActivity(intent)
}

fun showFragment(context: Context?, fragment: Fragment, slideAnimation: Boolean) {
    val mainActivity = context as? MainActivity
    val fragmentManager = mainActivity?.supportFragmentManager
    val transaction = fragmentManager?.beginTransaction()

    transaction?.apply {
        // The back stack entry lets Back undo the replace; the four animations are enter, exit,
        // pop-enter and pop-exit.
        addToBackStack(null)
        if (slideAnimation) {
            setCustomAnimations(
                R.anim.slide_from_right,
                R.anim.slide_to_left,
                R.anim.slide_from_left,
                R.anim.slide_to_right
            )
        } else {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
        replace(R.id.content, fragment)
        commit()
    }
}

fun replaceFragmentFaded(context: Context?, fragment: Fragment) {
    val activity = context as? MainActivity
    val fragmentManager = activity?.supportFragmentManager
    val transaction = fragmentManager?.beginTransaction()

    transaction?.apply {
        // No back stack entry is added, so Back does not return to the replaced fragment.
        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        replace(R.id.content, fragment)
        commit()
    }
}

fun returnToAuthentication(context: Context) {
    // This cast throws ClassCastException for any context that is not a MainActivity.
    val activity = context as MainActivity
    val fragmentManager = activity.supportFragmentManager

    // Pops the top entry synchronously, so it is gone before the authentication fragment replaces
    // the content.
    fragmentManager.popBackStackImmediate()

    replaceFragmentFaded(activity, AuthenticationFragment())
}

fun logInfo(message: String) {
    LoggerFactory.getLogger("Application").info(message)
}

fun sendEmail(context: Context, subject: String, parcelable: Parcelable? = null) {
    val beneficiaryEmail = context.getString(R.string.all_email_beneficiary)
    val intent = Intent(Intent.ACTION_SEND)

    intent.type = "message/rfc822"
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(beneficiaryEmail))
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)

    if (parcelable != null) {
        intent.putExtra(Intent.EXTRA_STREAM, parcelable)
    }

    context.startActivity(
        Intent.createChooser(
            intent,
            context.getString(R.string.intent_send_email_label)
        )
    )
}

fun isVpnPermissionGranted(context: Context): Boolean {
    return try {
        // prepare returns null once the user has consented to this app's VPN, otherwise an Intent
        // to ask; exceptions are reported as warnings and count as not granted.
        VpnService.prepare(context) == null
    } catch (exception: Exception) {
        Bugsnag.notify(exception, Severity.WARNING)
        false
    }
}

fun isStagingBuild(): Boolean {
    return BuildConfig.BUILD_TYPE == "staging"
}

fun Spannable.getSpanRange(child: String): IntRange {
    // For "Hello world" and child "world", start is 6 and end is 11; an absent child gives start
    // -1.
    val start = indexOf(child)
    val end = indexOf(child) + child.length
    return IntRange(start, end)
}
