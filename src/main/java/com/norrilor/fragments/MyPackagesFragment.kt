/*
 * Shows either the user's tracked packages or a single package looked up by code, in one list
 * backed by a view model shared with the host activity. onViewCreated binds the views and reads
 * the mode from the view model's isTrackingSinglePackage flag to set the title and the
 * pull-to-refresh behaviour. attachObservers then listens to three LiveData streams that switch
 * between the list, an empty panel and a network-error panel. List rows call back into
 * shareTrackingCode and showMoreOptions, and the close button asks the view model to hide this
 * page.
 */
package com.norrilor.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norrilor.AppToast
import com.norrilor.R
import com.norrilor.adapter.PackagesAdapter
import com.norrilor.dialogs.PackageBottomSheet
import com.norrilor.models.BatchModel
import com.norrilor.viewmodels.MyPackagesViewModel

/**
 * Packages: MyPackages fragment [Display packages tracked by the User]
 */
class MyPackagesFragment: Fragment(), View.OnClickListener{
    private lateinit var myPackagesViewModel: MyPackagesViewModel
    private var packagesRecyclerview : RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var packagesAdapter: PackagesAdapter? = null
    private var noDataRef: LinearLayout? = null
    private var networkErrorRef: LinearLayout? = null
    private var noDataTextRef: TextView? = null
    /**
     * Filled from the first item of each non-empty single-package result and passed back to
     * trackSinglePackage when a refresh re-tracks that package; an empty result leaves the
     * previous code in place.
     */
    private var singlePackageTrackingCode: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_packages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity rather than this fragment, so its mode flag and
        // loaded data survive this view being destroyed and rebuilt.
        myPackagesViewModel = ViewModelProvider(requireActivity()).get(MyPackagesViewModel::class.java)
        packagesRecyclerview = view.findViewById(R.id.packagesRecyclerView)
        swipeRefresh = view.findViewById(R.id.refreshLayout)
        networkErrorRef = requireView().findViewById(R.id.networkError)
        noDataRef = requireView().findViewById(R.id.noData)
        noDataTextRef = requireView().findViewById(R.id.noDataText)

        noDataTextRef?.text = getString(R.string.no_tracking_packages)

        // The mode is read once, when the view is created, so the adapter's shouldShowMoreOptions flag
        // does not follow a later mode change until the view is rebuilt.
        packagesAdapter = PackagesAdapter(requireContext(), arrayListOf(), ::shareTrackingCode, ::showMoreOptions, shouldShowMoreOptions = !myPackagesViewModel.isTrackingSinglePackage)

        packagesRecyclerview?.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = packagesAdapter
        }

        // In single-package mode the swipe gesture is disabled, so the user cannot pull to refresh
        // here.
        if (myPackagesViewModel.isTrackingSinglePackage) {
            requireView().findViewById<TextView>(R.id.appTitle)?.text = getString(R.string.track_package)
            swipeRefresh?.isEnabled = false
        }else{
            requireView().findViewById<TextView>(R.id.appTitle)?.text = getString(R.string.my_packages)
        }

        swipeRefresh?.setColorSchemeResources(R.color.colorAccent, R.color.colorDanger, R.color.colorSuccess)

        requireView().findViewById<LinearLayout>(R.id.closeModule)?.setOnClickListener(this)

        // The refresh branch is chosen from the mode at the moment of the swipe, not from the mode
        // captured when the adapter was built.
        swipeRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (myPackagesViewModel.isTrackingSinglePackage) {
                    myPackagesViewModel.trackSinglePackage(singlePackageTrackingCode)
                } else {
                    myPackagesViewModel.trackPackages(true)
                }
            }
        })

        attachObservers()
    }

    private fun attachObservers() {
        // Only applies updates while in multi-package mode; the single-package stream below
        // mirrors it for the other mode.
        myPackagesViewModel.packagesObserver().observe(viewLifecycleOwner, Observer<ArrayList<BatchModel>> { list ->
            swipeRefresh?.let {
                // The success toast only appears when the update ends a refresh that is in
                // progress, so loads not started by the spinner stay silent.
                if (it.isRefreshing) {
                    AppToast.showToast(requireContext(), getString(R.string.operation_successful))
                }
                it.isRefreshing = false
            }

            // The spinner is cleared before this mode check, so an update from the other mode's
            // stream still stops the refresh animation but never touches the list.
            if (myPackagesViewModel.isTrackingSinglePackage) return@Observer

            // On an empty list the adapter keeps its old items and only the no-data panel is shown
            // over a hidden list.
            if (list.isEmpty()) {
                packagesRecyclerview?.visibility = View.GONE
                noDataRef?.visibility = View.VISIBLE
                networkErrorRef?.visibility = View.GONE
            }else {
                packagesRecyclerview?.visibility = View.VISIBLE
                noDataRef?.visibility = View.GONE
                networkErrorRef?.visibility = View.GONE

                packagesAdapter?.updateList(list)
            }
        })

        myPackagesViewModel.singlePackageObserver().observe(viewLifecycleOwner, Observer<ArrayList<BatchModel>> { list ->
            swipeRefresh?.let {
                if (it.isRefreshing) {
                    AppToast.showToast(requireContext(), getString(R.string.operation_successful))
                }
                it.isRefreshing = false
            }

            // Opposite guard to the packages stream: updates are ignored unless the view model is
            // in single-package mode.
            if (!myPackagesViewModel.isTrackingSinglePackage) return@Observer

            if (list.isEmpty()) {
                packagesRecyclerview?.visibility = View.GONE
                noDataRef?.visibility = View.VISIBLE
                networkErrorRef?.visibility = View.GONE
            }else {
                packagesRecyclerview?.visibility = View.VISIBLE
                noDataRef?.visibility = View.GONE
                networkErrorRef?.visibility = View.GONE

                packagesAdapter?.updateList(list)
            }

            // For example, a result holding one package stores that package's code, while an empty
            // result keeps the code from the last non-empty one.
            if (list.isNotEmpty()) {
                singlePackageTrackingCode = list[0].packageDetails.trackingCode.toString()
            }
        })

        myPackagesViewModel.networkErrorObserver().observe(viewLifecycleOwner, Observer<Boolean> { isNetworkError ->
            if (isNetworkError) {
                swipeRefresh?.isRefreshing = false

                packagesRecyclerview?.visibility = View.GONE
                noDataRef?.visibility = View.GONE
                networkErrorRef?.visibility = View.VISIBLE
            }
        })
    }

    private fun shareTrackingCode(trackingCode: String) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            // The tracking code is inserted into the formatted string resource as its only
            // argument.
            putExtra(Intent.EXTRA_TEXT, getString(R.string.tracking_number_is, trackingCode))
            type = "text/plain"
        }

        // Wrapping in a chooser makes the system show the app picker every time instead of reusing
        // a default sharing app.
        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_number_via))

        this@MyPackagesFragment.requireActivity().startActivity(shareIntent)
    }

    private fun showMoreOptions(index: Int, batch: BatchModel) {
        // The bottom sheet's callback opens a confirmation dialog, and the view model is asked to
        // stop tracking the batch only if the user taps yes.
        PackageBottomSheet {
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.confirmation))
                .setMessage(getString(R.string.stop_tracking_confirmation))
                .setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                    myPackagesViewModel.stopTrackingPackage(batch)
                    // The toast is shown straight after stopTrackingPackage is called, without
                    // waiting for any result from the view model.
                    AppToast.showToast(requireContext(), getString(R.string.operation_successful))
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }.show(this@MyPackagesFragment.parentFragmentManager, "package bottom sheet")
    }

    /**
     * newInstance takes no arguments, so the mode comes only from the shared view model, not from
     * fragment arguments.
     */
    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment MyPackagesFragment.
         */
        fun newInstance() =
            MyPackagesFragment()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Only the close button is registered with this listener; any other id falls through
            // the when without effect.
            R.id.closeModule ->  myPackagesViewModel.toggleMyPackagesPage(false)
        }
    }
}
