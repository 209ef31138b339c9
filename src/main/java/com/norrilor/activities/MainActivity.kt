package com.norrilor.activities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norrilor.R
import com.norrilor.fragments.AboutUsFragment
import com.norrilor.fragments.MainFragment
import com.norrilor.fragments.MyPackagesFragment
import com.norrilor.fragments.OurOfficesFragment
import com.norrilor.fragments.TrackPackageFragment
import com.norrilor.viewmodels.AboutUsViewModel
import com.norrilor.viewmodels.ContactUsViewModel
import com.norrilor.viewmodels.MyPackagesViewModel

/**
 * This is the home page of the app.
 * It hosts the about us, our offices, my packages and track package pages.
 */

class MainActivity : AppCompatActivity(), View.OnClickListener {

    // container is FrameLayout and all fragments will be added here on top of it
    private var container: FrameLayout? = null

    /**
     * Obtained through ViewModelProvider(this), so they are scoped to this activity and outlive
     * configuration changes.
     */
    private lateinit var aboutUsViewModel: AboutUsViewModel
    private lateinit var contactUsViewModel: ContactUsViewModel
    private lateinit var myPackagesViewModel: MyPackagesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // onCreate we initialize the viewModels here
        aboutUsViewModel = ViewModelProvider(this).get(AboutUsViewModel::class.java)
        contactUsViewModel = ViewModelProvider(this).get(ContactUsViewModel::class.java)
        myPackagesViewModel = ViewModelProvider(this).get(MyPackagesViewModel::class.java)

        // initializing the container and main fragment
        container = findViewById(R.id.mainContainer)
        // commitNow attaches MainFragment synchronously and without a back-stack entry, so it
        // stays at the bottom and every page below is added above it. A recreated activity gets
        // it back from the fragment manager.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.mainContainer, MainFragment.newInstance()).commitNow()

        // attaching the observers to the viewModels
        attachObservers()
    }

    /**
     * Observes the toggles of the viewModels and opens or closes
     * the matching fragment on the container.
     */
    private fun attachObservers(){
        // true adds the page over the current content with a back-stack entry. false pops the
        // topmost entry, which is whichever page was opened last, not necessarily this one. The
        // four animations are enter, exit, pop-enter and pop-exit, so the slide-down pair plays
        // when the page is popped.
        aboutUsViewModel.aboutUsToggleObserver().observe(this, Observer {
            if(it){
                // opening the called fragment here and display it
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up_in, R.anim.slide_up_out, R.anim.slide_down_in, R.anim.slide_down_out)
                    .add(R.id.mainContainer, AboutUsFragment.newInstance()).addToBackStack(ABOUT_US).commit()
            }else{
                // removing the launched fragment
                supportFragmentManager.popBackStack()
            }
        })

        contactUsViewModel.ourOfficesToggleObserver().observe(this, Observer {
            if(it){
                // opening the OurOfficesFragment
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up_in, R.anim.slide_up_out, R.anim.slide_down_in, R.anim.slide_down_out)
                    .add(R.id.mainContainer, OurOfficesFragment.newInstance()).addToBackStack(OUR_OFFICES).commit()
            }else{
                // removing the launched fragment
                supportFragmentManager.popBackStack()
            }
        })

        myPackagesViewModel.myPackagesToggleObserver().observe(this, Observer {
            if(it) {
                // opening the MyPackages fragment
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_in, R.anim.slide_up_out, R.anim.slide_down_in, R.anim.slide_down_out)
                        .add(R.id.mainContainer, MyPackagesFragment.newInstance()).addToBackStack(MY_PACKAGES).commit()
            }else {
                supportFragmentManager.popBackStack()
            }
        })

        myPackagesViewModel.trackPackageToggleObserver().observe(this, Observer {
            if(it){
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_up_in, R.anim.slide_up_out, R.anim.slide_down_in, R.anim.slide_down_out)
                        .add(R.id.mainContainer, TrackPackageFragment.newInstance()).addToBackStack(TRACK_PACKAGE).commit()
            }else{
                supportFragmentManager.popBackStack()
            }
        })

        // replace removes every fragment in the container, including MainFragment and any open
        // pages. Pressing back reverses it and restores them. A false value does nothing here.
        myPackagesViewModel.showTrackPackageResultObserver().observe(this, Observer {
            if(it){
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up_in, R.anim.slide_up_out, R.anim.slide_down_in, R.anim.slide_down_out)
                    .replace(R.id.mainContainer, MyPackagesFragment.newInstance()).addToBackStack("result page").commit()
            }
        })
    }

    override fun onClick(v: View?) {

    }

    /**
     * These names only label back-stack entries. Every pop in this class uses popBackStack() with
     * no name, so they are never used to find an entry.
     */
    companion object {
        private const val ABOUT_US = "about us"
        private const val OUR_OFFICES = "our offices"
        private const val MY_PACKAGES = "my packages"
        private const val TRACK_PACKAGE = "track package"
    }
}
