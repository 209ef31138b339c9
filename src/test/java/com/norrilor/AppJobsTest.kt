/*
 * Drives the launch and home screens under Robolectric and checks which activity or fragment each
 * user step opens and which intents leave the app. Every test builds its own activity through a
 * Robolectric controller, and the FakeService rule starts a mock server before each test, so any
 * network call a screen makes lands there. Timing rests on two things: waitOutSplash for the
 * splash timer, and idling the main looper after each click so fragment transactions have
 * committed before the fragment manager is read. Started activities are read back with
 * shadowOf(activity).nextStartedActivity, which hands each recorded intent out only once.
 */
package com.norrilor

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norrilor.activities.AppInitialActivity
import com.norrilor.activities.MainActivity
import com.norrilor.fragments.AboutUsFragment
import com.norrilor.fragments.LoginFragment
import com.norrilor.fragments.MainFragment
import com.norrilor.fragments.MyPackagesFragment
import com.norrilor.fragments.OurOfficesFragment
import com.norrilor.fragments.SplashScreenFragment
import com.norrilor.fragments.TrackPackageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * As a rule it starts the server and points AppRetrofit at it before each test, and shuts the
     * server down afterwards even when the test fails.
     */
    @get:Rule
    val service = FakeService()
    /**
     * The share and rate tests compare against this text, so it must match the package id the
     * tests run under.
     */
    private val storeLink = "https://play.google.com/store/apps/details?id=com.norrilor"

    /**
     * setup() takes the activity through create, start and resume, so the splash fragment and its
     * timer are already running when this returns.
     */
    private fun launch(): AppInitialActivity = Robolectric.buildActivity(AppInitialActivity::class.java).setup().get()

    @Test
    fun launchShowsTheSplashThenOpensHome() {
        val activity = launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is SplashScreenFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logo).visibility)
        // Launching has written the first-launch flag; reading it with a default of true tells a
        // written false apart from a missing entry.
        assertFalse(AppSharedPrefs(activity).getBoolean(AppSharedPrefs.FIRST_LAUNCH_APP, true))
        // Nothing may start before the timer runs out.
        assertNull(shadowOf(activity).nextStartedActivity)

        waitOutSplash()
        // waitOutSplash has slept past the timer's thread and then idled the looper, so the start
        // it posted has already run.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Leaving while the logo still grows: its animation must not reach for the gone view.
        ShadowChoreographer.setPaused(true)
        // With the choreographer paused, animation frames are held, so the logo is still
        // mid-animation when this second activity is destroyed; idling two seconds afterwards lets
        // any delayed callback fire, and the test fails if one of them throws.
        Robolectric.buildActivity(AppInitialActivity::class.java).setup().pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun developerLinkOpensTheBrowserAndStopsTheTimerTillTheUserComesBack() {
        // The controller is kept, not just the activity, so that pause and resume can be driven
        // later.
        val splash = Robolectric.buildActivity(AppInitialActivity::class.java).setup()
        val activity = splash.get()
        activity.findViewById<View>(R.id.developerLink).performClick()

        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.developer-studio.example", browser.dataString)
        // While the browser is open the timer is stopped, so a full wait starts nothing.
        waitOutSplash()
        assertNull(shadowOf(activity).nextStartedActivity)

        // Pause followed by resume, as when the user comes back from the browser, restarts the
        // timer, and a second full wait then opens home.
        splash.pause().resume()
        waitOutSplash()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun eachHomeTileOpensItsPageAndCloseTakesItAway() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = home.get()
        assertEquals(activity.getString(R.string.app_name), activity.findViewById<TextView>(R.id.appTitle).text)
        // Each home tile id, paired with the class of the page fragment it must add.
        val pages = mapOf<Int, Class<out Fragment>>(
            R.id.aboutUs to AboutUsFragment::class.java,
            R.id.ourOffices to OurOfficesFragment::class.java,
            R.id.myPackages to MyPackagesFragment::class.java,
            R.id.trackPackage to TrackPackageFragment::class.java,
        )
        for ((tile, page) in pages) {
            activity.findViewById<View>(tile).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The new page is added above MainFragment, so it is the last entry in the manager's
            // list.
            val top = activity.supportFragmentManager.fragments.last()
            assertEquals(page, top.javaClass)

            top.requireView().findViewById<View>(R.id.closeModule).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // single() fails if the page is still attached, and also if a second home fragment has
            // appeared.
            assertTrue(activity.supportFragmentManager.fragments.single() is MainFragment)
        }

        // A recreated home screen, after a rotation say, gets its one home page back.
        home.recreate()
        // After recreate the fragment manager restores MainFragment by itself; single() fails if
        // the activity also adds one of its own.
        assertTrue(home.get().supportFragmentManager.fragments.single() is MainFragment)
    }

    @Test
    fun shareAppSendsTheStoreLinkThroughAChooser() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.shareApp).performClick()

        // sharedText checks that the chooser wraps an ACTION_SEND, and returns the text that
        // intent carries.
        assertEquals(storeLink, sharedText(shadowOf(activity).nextStartedActivity))
    }

    @Test
    fun rateAppOpensTheStorePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.rateApp).performClick()

        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(storeLink, store.dataString)
    }

    @Test
    fun loginButtonOpensHome() {
        val activity = launch()
        // commitNow adds the login page synchronously, so its view and button exist before the
        // click.
        activity.supportFragmentManager.beginTransaction().add(R.id.container, LoginFragment.newInstance()).commitNow()
        val login = activity.supportFragmentManager.fragments.last()
        login.requireView().findViewById<View>(R.id.loginBtn).performClick()

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
