/*
 * Lets the user enter a package tracking code and submit it to an activity-scoped
 * MyPackagesViewModel. submitForm checks the code length, swaps the submit button for a progress
 * bar, hides the keyboard and calls trackSinglePackage. Two observers watch for a missing package
 * or a network error. Each one puts the button back, hides the progress bar and shows a toast.
 * Closing the page goes through the view model's toggleTrackPackagePage instead of this fragment's
 * own manager.
 */
package com.norrilor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.norrilor.AppToast
import com.norrilor.AppUtils
import com.norrilor.R
import com.norrilor.viewmodels.MyPackagesViewModel

class TrackPackageFragment : Fragment(), View.OnClickListener {

    private var submitBtn: MaterialButton? = null
    private var submitProgress: ProgressBar? = null
    private var trackingCodeET: TextInputEditText? = null
    private lateinit var myPackagesViewModel: MyPackagesViewModel

    companion object {

        fun newInstance(): TrackPackageFragment {
            return TrackPackageFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_track_package, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        myPackagesViewModel = ViewModelProvider(requireActivity()).get(MyPackagesViewModel::class.java)
        submitBtn = view.findViewById(R.id.submitBtn)
        submitProgress = view.findViewById(R.id.submitProgress)
        trackingCodeET = view.findViewById(R.id.trackingCodeET)

        requireView().findViewById<TextView>(R.id.appTitle)?.text = getString(R.string.track_package)
        requireView().findViewById<LinearLayout>(R.id.closeModule)?.setOnClickListener(this)
        submitBtn?.setOnClickListener(this)

        attachObservers()

    }

    private fun attachObservers() {
        // Observe when the package doesn't exist
        myPackagesViewModel.packageNotExistObserver().observe(viewLifecycleOwner, Observer { isNotExist ->
            if (isNotExist) {
                submitBtn?.visibility = View.VISIBLE
                submitProgress?.visibility = View.GONE
                AppToast.showToast(requireContext(), getString(R.string.package_not_exist))
            }
        })

        // Observe the error network message
        myPackagesViewModel.networkErrorObserver().observe(viewLifecycleOwner, Observer { isError ->
            if (isError) {
                submitBtn?.visibility = View.VISIBLE
                submitProgress?.visibility = View.GONE
                AppToast.showToast(requireContext(), getString(R.string.network_error))
            }
        })

    }

    private fun submitForm() {
        // If there is no field, the safe call yields null and toString gives "null", four
        // characters, which the length check then rejects.
        val trackingCode = trackingCodeET?.text.toString()

        // Check if the tracking number is correct
        if (trackingCode.length != 10) {
            AppToast.showToast(requireContext(), getString(R.string.wrong_tracking_number))
            return
        }

        // Hiding the button while the request runs stops the same code from being submitted twice;
        // within this fragment only the two observers bring it back.
        submitBtn?.visibility = View.GONE
        submitProgress?.visibility = View.VISIBLE
        AppUtils.hideKeyboard(requireActivity())
        myPackagesViewModel.trackSinglePackage(trackingCode)

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.closeModule -> myPackagesViewModel.toggleTrackPackagePage(false)
            // Both ids arrive here because the close bar and the submit button share this fragment
            // as their click listener.
            R.id.submitBtn -> submitForm()
        }
    }


}
