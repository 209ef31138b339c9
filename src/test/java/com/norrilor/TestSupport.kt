package com.norrilor

import android.os.Looper
import android.widget.TextView
import com.norrilor.network.AppRetrofit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Serves the shipping service's endpoints with the replies a test gives, and points the app at it.
 * A path with no reply answers 404.
 */
class FakeService : Dispatcher() {
    val server = MockWebServer()
    val requests = mutableListOf<RecordedRequest>()
    private val replies = mutableMapOf<String, MockResponse>()

    fun start(): FakeService {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.dispatcher = this
        server.start()
        System.setProperty(AppRetrofit.SERVICE_URL_PROPERTY, server.url("/api/").toString())
        // AppRetrofit keeps the Retrofit it built first; a new one takes this server's URL.
        AppRetrofit::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, null)
        return this
    }

    /** Answers [path] with a ServerResponseModel of [code] that carries [data] (JSON). */
    fun reply(path: String, data: String, code: Int = 200) {
        replies[path] = MockResponse().setBody("""{"code":$code,"message":"","data":$data}""")
    }

    fun fail(path: String) {
        replies[path] = MockResponse().setResponseCode(500)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        synchronized(requests) { requests.add(request) }
        return replies[request.path!!.removePrefix("/api/")] ?: MockResponse().setResponseCode(404)
    }

    fun requestsTo(path: String) = synchronized(requests) { requests.filter { it.path == "/api/$path" } }
}

/** Runs the main looper until [condition] holds, while the app's background calls finish. */
fun idleUntil(condition: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("condition not met in time", condition())
}

fun latestToastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString()
