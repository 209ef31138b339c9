package com.norrilor

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.norrilor.models.BatchModel
import com.norrilor.models.TrackingRequestModel
import com.norrilor.network.AppRetrofit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Serves the shipping service's endpoints with the replies a test gives, and points the app at it.
 * track-packages answers the batches of the [packages] that each request names; a path with no
 * reply answers 404.
 */
class FakeService : Dispatcher(), TestRule {
    val server = MockWebServer()
    val requests = mutableListOf<RecordedRequest>()
    private val replies = mutableMapOf<String, MockResponse>()
    val packages = mutableMapOf<String, String>()

    fun start(): FakeService {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = this
        server.start()
        System.setProperty(AppRetrofit.SERVICE_URL_PROPERTY, server.url("/api/").toString())
        // AppRetrofit keeps the Retrofit it built first; a new one takes this server's URL.
        clearStatic(AppRetrofit::class.java, "retrofit")
        // The view models' factory keeps the first test's Application; each test has a new one.
        clearStatic(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance")
        return this
    }

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            start()
            try {
                base.evaluate()
            } finally {
                server.shutdown()
            }
        }
    }

    /** Answers [path] with a ServerResponseModel of [code] that carries [data] (JSON). */
    fun reply(path: String, data: String, code: Int = 200) {
        replies[path] = answer(data, code)
    }

    private fun answer(data: String, code: Int = 200) = MockResponse().setBody("""{"code":$code,"message":"","data":$data}""")

    fun fail(path: String) {
        replies[path] = MockResponse().setResponseCode(500)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        synchronized(requests) { requests.add(request) }
        val path = request.path!!.removePrefix("/api/")
        if (path == "track-packages" && path !in replies) {
            val codes = Gson().fromJson(request.body.clone().readUtf8(), TrackingRequestModel::class.java).trackingCodes
            return answer(codes.mapNotNull { packages[it] }.toString())
        }
        return replies[path] ?: MockResponse().setResponseCode(404)
    }

    fun requestsTo(path: String) = synchronized(requests) { requests.filter { it.path == "/api/$path" } }
}

private fun clearStatic(owner: Class<*>, field: String) =
    owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)

/** Waits out the splash screen's 3.5 s timer, which runs on a thread of its own. */
fun waitOutSplash() {
    Thread.sleep(4000)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until [condition] holds, while the app's background calls finish. */
fun idleUntil(condition: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("condition not met in time", condition())
}

fun latestToastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString()

/** One BatchModel as the service sends it, with its package [code] inside. */
fun batchJson(code: String, status: Int = 1, packageStatus: Int = status) =
    """{"uuid":"b-$code","origin":"Port City","destination":"Hill Town","dispatchDate":"2026-11-02T08:30:00Z",
    "status":$status,"delayReason":"Road closed","packageDetails":{"uuid":"p-$code","trackingCode":"$code",
    "weight":2.5,"status":$packageStatus,"receiverDetails":{"name":"Asha"},"confirmerDetails":{"fullName":"Grace"}}}"""

fun batch(code: String, status: Int = 1, packageStatus: Int = status): BatchModel =
    Gson().fromJson(batchJson(code, status, packageStatus), BatchModel::class.java)

/** The text that a share chooser started by the app sends. */
fun sharedText(chooser: Intent): String? {
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION")
    val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_SEND, share.action)
    return share.getStringExtra(Intent.EXTRA_TEXT)
}
