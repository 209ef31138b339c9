/*
 * Serves as the home menu. Six cards either call AppUtils directly to share or rate the app, or
 * set page flags on three view models scoped to the activity. The fragment fetches those models
 * when its view is created and titles the toolbar with the app name. Every card tap goes through
 * one click handler, which only flips flags; showing the requested page is left to whatever
 * observes them.
 */
package com.norrilor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.norrilor.AppUtils
import com.norrilor.R
import com.norrilor.viewmodels.AboutUsViewModel
import com.norrilor.viewmodels.ContactUsViewModel
import com.norrilor.viewmodels.MyPackagesViewModel

class MainFragment: Fragment(), View.OnClickListener {
    companion object {
        fun newInstance(): MainFragment = MainFragment()
    }

    private lateinit var aboutUsViewModel: AboutUsViewModel
    private lateinit var contactUsViewModel: ContactUsViewModel
    private lateinit var myPackagesViewModel: MyPackagesViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three models come from the activity's provider, so other fragments that request the
        // same classes, such as AboutUsFragment, get these same instances and see the toggles.
        this.aboutUsViewModel = ViewModelProvider(requireActivity())[AboutUsViewModel::class.java]
        this.contactUsViewModel = ViewModelProvider(requireActivity())[ContactUsViewModel::class.java]
        this.myPackagesViewModel = ViewModelProvider(requireActivity())[MyPackagesViewModel::class.java]

        this.requireView().findViewById<TextView>(R.id.appTitle).also {
            it?.text = getString(R.string.app_name)
        }

        // If a card is absent from the layout, findViewById returns null and the ?. call skips
        // attaching its listener.
        this.requireView().findViewById<CardView>(R.id.shareApp)?.setOnClickListener(this)
        this.requireView().findViewById<CardView>(R.id.rateApp)?.setOnClickListener(this)
        this.requireView().findViewById<CardView>(R.id.aboutUs)?.setOnClickListener(this)
        this.requireView().findViewById<CardView>(R.id.ourOffices)?.setOnClickListener(this)
        this.requireView().findViewById<CardView>(R.id.myPackages)?.setOnClickListener(this)
        this.requireView().findViewById<CardView>(R.id.trackPackage)?.setOnClickListener(this)
    }

    /**
     * A null view or an id outside these six cards matches no branch and does nothing.
     */
    override fun onClick(view: View?){
        when(view?.id){
            R.id.shareApp -> {
                // requireContext throws if the fragment is no longer attached when the tap
                // arrives.
                AppUtils.shareApp(requireContext())
            }
            R.id.rateApp -> {
                AppUtils.rateApp(requireContext())
            }
            R.id.aboutUs -> {
                this.aboutUsViewModel.toggleAboutUsPage(true)
            }
            R.id.ourOffices -> {
                this.contactUsViewModel.toggleOurOfficesPage(true)
            }
            // Both package pages are driven by the same view model, each through its own flag.
            R.id.myPackages -> {
                this.myPackagesViewModel.toggleMyPackagesPage(true)
            }
            R.id.trackPackage -> {
                this.myPackagesViewModel.toggleTrackPackagePage(true)
            }
        }
    }
}
