/*
 * Loads the log file once in the background and turns the parser's HTML output into styled text
 * that a screen observes. It also offers two actions: open the raw file in another app, or send it
 * by email. Loading starts in the constructor on a computation thread. The result reaches
 * observers through postValue, while errors go to Bugsnag and leave the text unset. The
 * subscription is kept so onCleared can dispose of it if the view model ends before loading does.
 */
package com.cyderel.bullguardvpn.settings.storage

import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bugsnag.android.Bugsnag
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.general.components.LogParser
import com.cyderel.bullguardvpn.general.utilities.extensions.sendEmail
import com.cyderel.bullguardvpn.general.utilities.providers.FileUriProvider
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.Callable

class ActivityLogViewModel(private val logsFile: File) : ViewModel() {
    /**
     * Starts as an already-disposed handle, so dispose in onCleared always has a valid object.
     */
    private var disposable: Disposable = Disposables.disposed()
    private val logText = MutableLiveData<SpannableString>()

    init {
        disposable = Single.fromCallable(Callable { loadLogHtml() })
            .subscribeOn(Schedulers.computation())
            .subscribeBy(
                onError = { Bugsnag.notify(it) },
                onSuccess = { logText.postValue(SpannableString(it)) })
    }

    fun getLogText(): LiveData<SpannableString> {
        return logText
    }

    private fun loadLogHtml(): Spanned {
        val parsedHtml = LogParser(FileInputStream(logsFile)).parse()
        // FROM_HTML_MODE_LEGACY is passed on API 24 and later, and the one-argument overload is
        // used on older versions where the flag form is missing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(parsedHtml, Html.FROM_HTML_MODE_LEGACY)
            else
                Html.fromHtml(parsedHtml)
    }

    fun openLogFile(view: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The file goes out as a content URI, and FLAG_GRANT_READ_URI_PERMISSION lets the
        // receiving app read it. NEW_TASK is added because the view's context need not be an
        // activity.
        intent.setDataAndType(FileUriProvider.createUri(view.context, logsFile), "text/plain")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        view.context.startActivity(intent)
    }

    fun shareLog(view: View) {
        sendEmail(view.context,
            view.context.getString(R.string.email_activity_log_subject),
            FileUriProvider.createUri(view.context, logsFile)
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }
}
