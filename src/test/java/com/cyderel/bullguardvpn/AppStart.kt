package com.cyderel.bullguardvpn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyderel.bullguardvpn.general.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import java.io.File

/**
 * The app's start (README): the backend stand-in on the loopback port of res/values/config.xml, then the app as
 * the manifest declares it (its Application, then the launcher activity). Leaves target/app-start.png and
 * target/app-start-texts.txt (the shown texts and content descriptions). Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.config_base_api_url)).port
        val backend = BackendServer.start(port)
        try {
            val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
            ShadowLooper.idleMainLooper()
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val texts = shownTexts(root)
            File("target/app-start-texts.txt").writeText(texts.joinToString("\n", postfix = "\n"))
            println("App started; screen: target/app-start.png; shown texts:\n" + texts.joinToString("\n"))
        } finally {
            backend.stop()
        }
    }

    private fun shownTexts(view: View): List<String> = if (!view.isShown) emptyList() else
        listOfNotNull((view as? TextView)?.text?.toString(), view.contentDescription?.toString()).filter { it.isNotBlank() } +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shownTexts(group.getChildAt(it)) } } ?: emptyList())
}
