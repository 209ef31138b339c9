/*
 * Shows a list of office locations in a RecyclerView, filled from a ContactUsViewModel shared at
 * activity scope. onViewCreated builds the adapter with an empty list and wires up the list and
 * the close button. attachObservers then passes each emitted list to the adapter through
 * updateLocations. Tapping an office's call action sends its phone number to
 * AppUtils.initiateCall. The close button asks the view model to hide this page instead of
 * removing the fragment itself.
 */
package com.norrilor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrilor.AppUtils
import com.norrilor.R
import com.norrilor.adapter.ContactUsAdapter
import com.norrilor.viewmodels.ContactUsViewModel

class OurOfficesFragment : Fragment(), View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    private var contactUsAdapter: ContactUsAdapter? = null
    private lateinit var contactUsViewModel: ContactUsViewModel

    companion object {

        fun newInstance(): OurOfficesFragment {
            return OurOfficesFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_our_offices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this is the same view model instance that other screens of
        // the activity use to open and close this page.
        contactUsViewModel = ViewModelProvider(requireActivity()).get(ContactUsViewModel::class.java)
        recyclerView = view.findViewById(R.id.officeLocationsRecyclerview)

        // Starts empty, so rows appear only once the observer delivers a list.
        contactUsAdapter = ContactUsAdapter(requireContext(), ArrayList(), onCallOffice = { phoneNumber ->
            AppUtils.initiateCall(requireContext(), phoneNumber)
        }
        )

        requireView().findViewById<TextView>(R.id.appTitle)?.text = getString(R.string.our_offices)

        recyclerView?.apply {
            adapter = contactUsAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<LinearLayout>(R.id.closeModule)?.setOnClickListener(this)

        // Runs after the adapter is set, so the first emitted list already has an adapter to land
        // in.
        attachObservers()

    }

    private fun attachObservers() {
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // no update reaches the released RecyclerView.
        contactUsViewModel.contactUsObserver().observe(viewLifecycleOwner, Observer { list ->
            contactUsAdapter?.apply {
                updateLocations(list)
            }
        })

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.closeModule -> contactUsViewModel.toggleOurOfficesPage(false)
        }
    }


}
