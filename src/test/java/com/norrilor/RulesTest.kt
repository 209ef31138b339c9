/*
 * Checks the rules that sit below the screens: how PackagesAdapter turns batch and package status
 * into card text and colour, how PackagesCache merges stored lists, how AppUtils.formatServerDate
 * handles odd input, and how MyPackagesViewModel reacts to failed refreshes. The classes are built
 * directly on the Robolectric application, without launching activities. Only the last test needs
 * the network, and it starts its FakeService by hand because this class has no rule.
 */
package com.norrilor

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrilor.adapter.PackagesAdapter
import com.norrilor.datacache.PackagesCache
import com.norrilor.viewmodels.MyPackagesViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * The getter fetches the application on every use, because each test runs with a new one.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun cardStatusTextAndColourFollowTheBatchAndPackageStatus() {
        // The theme wrapper lets the inflated card layout resolve the attributes of AppTheme.
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        // batch status, package status -> status text, strip colour, delay line, confirmer line
        val table = listOf(
            Triple(0, 0, listOf(context.getString(R.string.awaiting_dispatch), R.color.colorDispatched, View.GONE, View.GONE)),
            Triple(1, 1, listOf("Dispatched in Port City", R.color.colorDispatched, View.GONE, View.GONE)),
            Triple(2, 2, listOf(context.getString(R.string.on_transit), R.color.colorDispatched, View.GONE, View.GONE)),
            Triple(3, 3, listOf(context.getString(R.string.delayed), R.color.colorDispatched, View.VISIBLE, View.GONE)),
            Triple(4, 4, listOf("Arrived in Hill Town", R.color.colorArrived, View.GONE, View.GONE)),
            Triple(4, 5, listOf("Delivered to Asha", R.color.colorSuccess, View.GONE, View.VISIBLE)),
            Triple(9, 1, listOf("Dispatched in Port City", R.color.colorDispatched, View.GONE, View.GONE)),
        )
        // Every row uses the same tracking code, so only the two statuses differ from one row to
        // the next.
        val batches = ArrayList(table.map { (status, packageStatus) -> batch("TC00000001", status, packageStatus) })
        val adapter = PackagesAdapter(context, batches, {}, null)
        // A parent with a layout manager gives onCreateViewHolder something to inflate the card
        // into.
        val parent = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        // One holder for every row, as recycling does: each bind must clear what the last one showed.
        val holder = adapter.onCreateViewHolder(parent, 0)
        // For example, row (3, 3) shows the delay line; the next row, (4, 4), passes only if its
        // bind hides that line again. Row (9, 1) gives the same text as (1, 1), so a batch status
        // outside 0 to 4 falls back to the package status text.
        table.forEachIndexed { position, (status, packageStatus, expected) ->
            adapter.onBindViewHolder(holder, position)
            val shown = listOf(
                holder.packageStatus!!.text.toString(),
                (holder.colorStatus!!.background as ColorDrawable).color,
                holder.delayReason!!.visibility,
                holder.confirmStatus!!.visibility,
            )
            // ColorDrawable.color is a packed ARGB int, so the expected resource is resolved to
            // one before comparing.
            val colour = ContextCompat.getColor(context, expected[1] as Int)
            // The message names the row, so a failure points at the status pair that broke.
            assertEquals("batch $status, package $packageStatus", listOf(expected[0], colour, expected[2], expected[3]), shown)
        }
        // The last bind is row (4, 5), so the confirmer line still holds the confirmer name from
        // the fixture.
        assertEquals("Confirmed by Grace", holder.confirmStatus!!.text.toString())
    }

    @Test
    fun packagesCacheTakesFreshEntriesAndKeepsTheOthersUnlessClearingAll() {
        val cache = PackagesCache(app)
        cache.storePackages(arrayListOf(batch("TC00000001", 0), batch("TC00000003", 0)))
        // The second store replaces TC00000001 where it stood, keeps TC00000003 and appends
        // TC00000002, which gives the order 01, 03, 02.
        cache.storePackages(arrayListOf(batch("TC00000001", 2), batch("TC00000002", 1)))
        assertEquals(listOf("TC00000001" to 2, "TC00000003" to 0, "TC00000002" to 1),
            cache.getPackages().map { it.packageDetails.trackingCode to it.status })

        // Clearing all drops every entry the new list does not name.
        cache.storePackages(arrayListOf(batch("TC00000001", 2)), shouldClearAll = true)
        assertEquals(listOf("TC00000001" to 2), cache.getPackages().map { it.packageDetails.trackingCode to it.status })
    }

    @Test
    fun serverDatesShowAsDaysAndMissingOnesAsEmpty() {
        // The pattern stops at the seconds, and DateFormat.parse reads only from the start of the
        // text, so the trailing zone letter is ignored.
        assertEquals("02 Nov 2026", AppUtils.formatServerDate("2026-11-02T08:30:00Z"))
        assertEquals("", AppUtils.formatServerDate(null))
        // Text the pattern cannot parse comes back unchanged.
        assertEquals("soon", AppUtils.formatServerDate("soon"))
    }

    @Test
    fun refreshFailuresRaiseTheNetworkErrorAndKeepTheCachedList() {
        val service = FakeService().start()
        PackagesCache(app).storePackages(arrayListOf(batch("TC00000001")))
        // Sets the reply and notes how many requests have been made so far. The new view model
        // then refreshes when it is created, and the wait ends once a further request is seen, so
        // the refresh is known to have used this reply.
        fun refreshWith(reply: () -> Unit): MyPackagesViewModel {
            reply()
            val requests = service.requestsTo("track-packages").size
            return MyPackagesViewModel(app).also { idleUntil { service.requestsTo("track-packages").size > requests } }
        }

        // An HTTP 500 and an HTTP 200 whose body carries code 3 must both count as a failure.
        for (failure in listOf({ service.fail("track-packages") }, { service.reply("track-packages", "[]", code = 3) })) {
            val packages = refreshWith(failure)
            idleUntil { packages.networkErrorObserver().value == true }
            // A failed refresh leaves the cached batch in place.
            assertEquals(1, PackagesCache(app).getPackages().size)
        }

        // A reply whose data is null is neither an error nor an empty list.
        val noData = refreshWith { service.reply("track-packages", "null") }
        // No condition can signal that nothing changed, so the sleep gives the background call
        // time to finish before the values are read.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, noData.networkErrorObserver().value)
        assertEquals(listOf("TC00000001"), noData.packagesObserver().value!!.map { it.packageDetails.trackingCode })
        // The server was started by hand, so it is shut down here.
        service.server.shutdown()
    }
}
