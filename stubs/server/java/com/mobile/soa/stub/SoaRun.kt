// Stand-in for the phone around the app under Robolectric: the SOA server stand-in is up, the
// permissions are granted, GPS is on with a fix, and the camera and scanner answer as a phone's would.
package com.mobile.soa.stub

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.client.android.Intents
import com.mobile.soa.MainActivity
import com.mobile.soa.data.api.SoaApiClient
import com.mobile.soa.session.Session
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.OkHttpClient
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.io.File
import java.lang.reflect.Proxy

object SoaRun {
    val server get() = SoaStubServer.shared
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A fresh phone: seed state on the server, no stored session, permissions granted, GPS on with a fix. */
    fun freshPhone(lat: Double = -6.2088, lng: Double = 106.8456) {
        server.reset()
        // FileProvider caches its roots statically, and each test gets a new cache dir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
        Session.clear(app)
        Session.isOcrDone = false
        Session.isAtmPhotoDone = false
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        setGps(true, lat, lng)
    }

    fun setGps(on: Boolean, lat: Double = -6.2088, lng: Double = 106.8456) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(on)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /**
     * The runs' compose rule. On a StandardTestDispatcher the app's coroutines resume on the main
     * thread, as on a phone, each time the clock is advanced. The rule's teardown runs what is still
     * queued, and Compose's UI dispatcher posts the last snapshot changes to the main looper:
     * Robolectric empties that looper between tests and the dispatcher would wait for its post
     * forever, so the looper is idled last.
     */
    @OptIn(ExperimentalTestApi::class)
    fun composeRule(): ComposeTestRule {
        val rule = createEmptyComposeRule(StandardTestDispatcher())
        return object : ComposeTestRule by rule {
            override fun apply(base: Statement, description: Description) = object : Statement() {
                override fun evaluate() = try {
                    rule.apply(base, description).evaluate()
                } finally {
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
        }
    }

    fun activity(scenario: ActivityScenario<MainActivity>): Activity {
        var a: Activity? = null
        scenario.onActivity { a = it }
        return a!!
    }

    /**
     * The ATM screen's check-in timer never lets Compose's clock rest, so a run drives the clock by
     * hand (autoAdvance off): a frame at a time until [done] holds or the real-time limit passes.
     */
    fun ComposeTestRule.advanceUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        mainClock.autoAdvance = false
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "$what did not happen within $timeoutMs ms; the screen: ${texts()}" }
            mainClock.advanceTimeByFrame()
            Thread.sleep(5)
        }
    }

    /** The app's HTTP calls in flight. OkHttp hands a reply to Retrofit, which queues the app's resumption, before the call stops counting. */
    private val callsInFlight: Int get() {
        val handler = Proxy.getInvocationHandler(SoaApiClient.api)
        val retrofit = handler.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(handler) as Retrofit
        return (retrofit.callFactory() as OkHttpClient).dispatcher.runningCallsCount()
    }

    /**
     * After an action: a frame starts the calls it launched, then the run advances until they are
     * answered, and a last frame resumes the app with the replies on the main thread.
     */
    fun ComposeTestRule.awaitReplies() {
        mainClock.advanceTimeByFrame()
        advanceUntil("the app's calls answered") { callsInFlight == 0 }
        mainClock.advanceTimeByFrame()
    }

    /** The texts on the screen, top to bottom. */
    fun ComposeTestRule.texts(): List<String> {
        fun of(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::of)
        return of(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
        advanceUntil("\"$text\"", timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeTestRule.nextRequest(activity: Activity, action: String): Intent {
        advanceUntil(action) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult.intent.also { check(it.action == action) { "$it" } }
    }

    /** Answers the camera's TakePicture request by writing [image] to the file it asked for. */
    fun ComposeTestRule.answerCamera(activity: Activity, image: ByteArray) {
        val intent = nextRequest(activity, MediaStore.ACTION_IMAGE_CAPTURE)
        val uri = intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(activity.cacheDir, uri.lastPathSegment!!).writeBytes(image)
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
    }

    /** Answers the zxing scanner's request with the text read, as the phone's camera would; null backs out of it. */
    fun ComposeTestRule.answerScanner(activity: Activity, text: String?) {
        val intent = nextRequest(activity, Intents.Scan.ACTION)
        shadowOf(activity).receiveResult(intent, if (text == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            text?.let { Intent().putExtra(Intents.Scan.RESULT, it) })
    }
}
