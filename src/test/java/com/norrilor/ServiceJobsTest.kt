/*
 * Runs each home page against FakeService replies and checks what the page shows, what it sends
 * and what it leaves in the caches. openPage opens every page from a fresh MainActivity and keeps
 * its controller, which home, the share checks and recreate use afterwards. Replies arrive on
 * background threads, so the assertions go through idleUntil, which idles the main looper and
 * polls until a view or cache reaches the expected state, failing after 250 rounds. Card text is
 * read from RecyclerView children, and the tall-screen qualifier keeps every card laid out.
 */
package com.norrilor

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrilor.activities.MainActivity
import com.norrilor.datacache.AboutUsCache
import com.norrilor.datacache.PackagesCache
import com.norrilor.dialogs.PackageBottomSheet
import com.norrilor.fragments.MyPackagesFragment
import com.norrilor.viewmodels.FilesManagerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

// A tall screen, so that every card of a list is laid out.
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    @get:Rule
    val service = FakeService()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by openPage or directly by a test; home always reads the activity of the latest
     * controller.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val home get() = controller.get()

    /**
     * Each call builds a new activity, so a second call in the same test replaces both controller
     * and home.
     */
    private fun openPage(tile: Int): Fragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        home.findViewById<View>(tile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return home.supportFragmentManager.fragments.last()
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun Fragment.cards(): RecyclerView = requireView().findViewById(R.id.packagesRecyclerView)

    /**
     * getChildAt indexes laid-out children, which match adapter positions only while the list is
     * unscrolled and every card fits on screen.
     */
    private fun RecyclerView.cardText(position: Int, id: Int) =
        getChildAt(position).findViewById<TextView>(id).text.toString()

    /**
     * Uppercases the first character of each space-separated word of the resource, as the app's
     * toasts show it.
     */
    private fun capitalised(id: Int) = app.getString(id).split(" ").joinToString(" ") { it.replaceFirstChar(Char::uppercase) }

    @Test
    fun aboutUsShowsTheServiceTextAndTheCachedTextWhenTheServiceIsDown() {
        // The cache is seeded first, so that the fresh reply can be seen to overwrite it.
        AboutUsCache(app).storeAboutUs("Cached <i>words</i>")
        service.reply("about-us", """{"id":1,"aboutUs":"<b>Fresh</b> words"}""")
        val page = openPage(R.id.aboutUs)
        // The view shows the text with its HTML tags rendered away, while the cache keeps the raw
        // HTML.
        idleUntil { page.text(R.id.aboutUsTV) == "Fresh words" && AboutUsCache(app).getAboutUs() == "<b>Fresh</b> words" }

        // The cache is seeded again, so the offline page can only show this text by reading the
        // cache.
        AboutUsCache(app).storeAboutUs("Cached <i>words</i>")
        service.fail("about-us")
        val offline = openPage(R.id.aboutUs)
        // Waiting for the second request ensures the failure has been served before the fallback
        // is checked.
        idleUntil { service.requestsTo("about-us").size == 2 }
        idleUntil { offline.text(R.id.aboutUsTV) == "Cached words" }
    }

    @Test
    fun ourOfficesListsTheOfficesAndCallsOneThroughTheDialer() {
        // The first address carries HTML, which must reach the card as plain text.
        service.reply("contact-us", """[{"id":1,"name":"Head office","address":"<b>Harbour Road</b>","phone":"+255700000001"},
            {"id":2,"name":"North branch","address":"Hill Town","phone":"+255700000002"}]""")
        val page = openPage(R.id.ourOffices)
        val offices = page.requireView().findViewById<RecyclerView>(R.id.officeLocationsRecyclerview)
        idleUntil { offices.childCount == 2 }
        assertEquals("Harbour Road", offices.getChildAt(0).findViewById<TextView>(R.id.addressTV).text.toString())

        // The second card's button must dial the second office's number, so the click resolves the
        // office through the card's position.
        offices.getChildAt(1).findViewById<View>(R.id.callBtn).performClick()
        val dial = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+255700000002", dial.dataString)
    }

    @Test
    fun trackPackageRejectsWrongCodesAndRestoresTheFormAfterFailures() {
        val page = openPage(R.id.trackPackage)
        val code = page.requireView().findViewById<TextView>(R.id.trackingCodeET)
        val submit = page.requireView().findViewById<View>(R.id.submitBtn)

        // A code of the wrong form is rejected on the device: a toast is shown, and the service
        // sees no request.
        code.text = "TC123"
        submit.performClick()
        assertEquals(capitalised(R.string.wrong_tracking_number), latestToastText())
        assertTrue(service.requestsTo("track-packages").isEmpty())

        code.text = "UNKNOWN001"
        submit.performClick()
        // The submit button is hidden while the lookup is in flight and comes back once the reply
        // arrives.
        assertEquals(View.GONE, submit.visibility)
        idleUntil { latestToastText() == capitalised(R.string.package_not_exist) }
        assertEquals(View.VISIBLE, submit.visibility)
        // The request body names exactly the one code typed.
        assertEquals("""{"trackingCodes":["UNKNOWN001"]}""", service.requestsTo("track-packages").last().body.readUtf8())

        service.fail("track-packages")
        submit.performClick()
        idleUntil { latestToastText() == capitalised(R.string.network_error) }
        assertEquals(View.VISIBLE, submit.visibility)
        // A failed lookup adds nothing to the tracked packages.
        assertTrue(PackagesCache(app).getPackages().isEmpty())
    }

    @Test
    fun trackingAKnownCodeOpensTheResultPageAndAddsItToMyPackages() {
        // The cached batch has status 0; opening the page refreshes it to 2 before the lookup,
        // which the wait below confirms.
        PackagesCache(app).storePackages(arrayListOf(batch("TC00000001", 0)))
        service.packages["TC00000001"] = batchJson("TC00000001", 2)
        service.packages["TC00000005"] = batchJson("TC00000005", 4, 5)
        val page = openPage(R.id.trackPackage)
        idleUntil { PackagesCache(app).getPackages().single().status == 2 }
        page.requireView().findViewById<TextView>(R.id.trackingCodeET).text = "TC00000005"
        page.requireView().findViewById<View>(R.id.submitBtn).performClick()

        // The result page is a MyPackagesFragment titled for tracking, showing just the one batch
        // that was found.
        idleUntil { home.supportFragmentManager.fragments.lastOrNull() is MyPackagesFragment }
        val result = home.supportFragmentManager.fragments.last()
        idleUntil { result.cards().childCount == 1 }
        assertEquals(app.getString(R.string.track_package), result.text(R.id.appTitle))
        assertEquals("TC00000005", result.cards().cardText(0, R.id.trackingNumberTV))
        // The found code is appended after the codes already tracked.
        assertEquals(listOf("TC00000001", "TC00000005"), PackagesCache(app).getPackages().map { it.packageDetails.trackingCode })
    }

    @Test
    fun myPackagesRefreshesTheTrackedPackagesFromTheService() {
        PackagesCache(app).storePackages(arrayListOf(batch("TC00000001", 0), batch("TC00000002", 0)))
        service.packages["TC00000001"] = batchJson("TC00000001", 2)
        service.packages["TC00000002"] = batchJson("TC00000002", 3)
        val page = openPage(R.id.myPackages)
        val cards = page.cards()
        // Waiting on the second card's status makes sure the refreshed data has been bound, not
        // just the cached rows.
        idleUntil { cards.childCount == 2 && cards.cardText(1, R.id.packageStatusTV) == app.getString(R.string.delayed) }
        assertEquals(app.getString(R.string.on_transit), cards.cardText(0, R.id.packageStatusTV))
        assertEquals("02 Nov 2026", cards.cardText(0, R.id.dispatchDateTV))
        assertEquals("Receiver: Asha", cards.cardText(0, R.id.receiverNameTV))
        // A single request names every tracked code, in cache order.
        assertEquals("""{"trackingCodes":["TC00000001","TC00000002"]}""", service.requestsTo("track-packages").last().body.readUtf8())
        assertEquals(3, PackagesCache(app).getPackages()[1].status)

        // The private listener field is read so the refresh can be fired as a swipe would fire it,
        // without touch events.
        val refresh = page.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Refreshing is set to true first, so that seeing it false proves the page reset it when
        // the reply came.
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { !refresh.isRefreshing }
        // One request came from opening the page and one from the refresh.
        assertEquals(2, service.requestsTo("track-packages").size)
        assertEquals(capitalised(R.string.operation_successful), latestToastText())
    }

    @Test
    fun myPackagesShowsTheEmptyAndNetworkErrorStates() {
        // With nothing tracked, the page shows the empty state without calling the service.
        val empty = openPage(R.id.myPackages)
        idleUntil { empty.requireView().findViewById<View>(R.id.noData).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_tracking_packages), empty.text(R.id.noDataText))
        assertTrue(service.requestsTo("track-packages").isEmpty())

        PackagesCache(app).storePackages(arrayListOf(batch("TC00000001")))
        service.fail("track-packages")
        val failed = openPage(R.id.myPackages)
        // When the refresh fails, the network error view replaces the list, even though the cache
        // holds a batch.
        idleUntil { failed.requireView().findViewById<View>(R.id.networkError).visibility == View.VISIBLE }
        assertEquals(View.GONE, failed.cards().visibility)
    }

    @Test
    fun aCardSharesItsTrackingCode() {
        PackagesCache(app).storePackages(arrayListOf(batch("TC00000001")))
        service.packages["TC00000001"] = batchJson("TC00000001")
        val cards = openPage(R.id.myPackages).cards()
        idleUntil { cards.childCount == 1 }
        cards.getChildAt(0).findViewById<View>(R.id.shareCodeBtn).performClick()

        // The shared text is the formatted resource that wraps the card's code.
        assertEquals(app.getString(R.string.tracking_number_is, "TC00000001"), sharedText(shadowOf(home).nextStartedActivity))
    }

    @Test
    fun stopTrackingRemovesThePackageOnlyAfterYes() {
        PackagesCache(app).storePackages(arrayListOf(batch("TC00000001"), batch("TC00000002")))
        service.packages["TC00000001"] = batchJson("TC00000001")
        service.packages["TC00000002"] = batchJson("TC00000002")
        val cards = openPage(R.id.myPackages).cards()
        idleUntil { cards.childCount == 2 }

        // Opens the first card's sheet by its tag, presses stop tracking, then answers the confirm
        // dialog with the given button.
        fun stopTracking(answer: Int) {
            cards.getChildAt(0).findViewById<View>(R.id.moreBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = home.supportFragmentManager.findFragmentByTag("package bottom sheet") as DialogFragment
            sheet.requireView().findViewById<View>(R.id.stopTrackingBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        stopTracking(DialogInterface.BUTTON_NEGATIVE)
        // Answering no keeps both batches.
        assertEquals(2, PackagesCache(app).getPackages().size)
        stopTracking(DialogInterface.BUTTON_POSITIVE)
        // Answering yes removes the first card and its cache entry.
        idleUntil { cards.childCount == 1 }
        assertEquals("TC00000002", cards.cardText(0, R.id.trackingNumberTV))
        assertEquals(listOf("TC00000002"), PackagesCache(app).getPackages().map { it.packageDetails.trackingCode })

        // A sheet still open when the activity is recreated, after a rotation say, comes back.
        cards.getChildAt(0).findViewById<View>(R.id.moreBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment manager restores the open sheet by its tag when the activity is recreated.
        controller.recreate()
        assertTrue(home.supportFragmentManager.findFragmentByTag("package bottom sheet") is PackageBottomSheet)
    }

    @Test
    fun filesManagerListsTheFilesAndUploadsOne() {
        // The test never asks for the file list; it only waits for the list to be published.
        service.reply("admin/retrieve-files", """{"pageNum":1,"result":[{"id":1,"fileName":"old.png"}]}""")
        service.reply("upload-file", """{"id":2,"uuid":"f-2","fileName":"parcel.png","fileUrl":"http://files/f-2"}""")
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val files = ViewModelProvider(home)[FilesManagerViewModel::class.java]
        idleUntil { files.files.value != null }
        assertEquals("old.png", files.files.value!!.result!!.single().fileName)

        // The temp file's text lets the multipart body be checked for the file's contents.
        val image = File.createTempFile("parcel", ".png").apply { writeText("picture") }
        files.uploadImage(image)
        idleUntil { files.filesUpdates.value != null }
        assertEquals("f-2", files.filesUpdates.value!!.uuid)
        val upload = service.requestsTo("upload-file").single().body.readUtf8()
        // The part must use the field name fileLangu and carry the file's own name.
        assertTrue(upload.contains("""name="fileLangu"; filename="${image.name}""""))
        assertTrue(upload.contains("picture"))

        // Failed calls publish nothing and throw nothing at the app's threads.
        val crashes = mutableListOf<Throwable>()
        // The default handler is swapped out to collect exceptions from any thread, and restored
        // in finally so that later tests keep the usual handling.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> crashes.add(error) }
        try {
            service.fail("admin/retrieve-files")
            service.fail("upload-file")
            val failing = ViewModelProvider(Robolectric.buildActivity(MainActivity::class.java).setup().get())[FilesManagerViewModel::class.java]
            failing.uploadImage(image)
            // Each endpoint must have served its second, failing request before the results are
            // checked.
            idleUntil { service.requestsTo("upload-file").size == 2 && service.requestsTo("admin/retrieve-files").size == 2 }
            // Failure callbacks may still be queued, so the sleep and the idle give them a chance
            // to run.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf<Throwable>(), crashes)
            // This is null only when neither value was published.
            assertEquals(null, failing.files.value ?: failing.filesUpdates.value)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
