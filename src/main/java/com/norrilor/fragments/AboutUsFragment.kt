/*
 * Shows the about-us text held in a view model shared across the activity, and closes the page
 * through that same model. Once the view exists it binds the text view, sets the toolbar title and
 * wires the close button. It then observes the text with the view's lifecycle, so updates stop
 * reaching it once the view is destroyed.
 */
package com.norrilor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norrilor.R
import com.norrilor.viewmodels.AboutUsViewModel

class AboutUsFragment: Fragment(), View.OnClickListener {
    companion object {
        fun newInstance(): AboutUsFragment = AboutUsFragment()
    }

    private lateinit var aboutUsViewModel: AboutUsViewModel

    private var aboutUsTV: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping the provider to the activity returns the same instance that MainFragment
        // fetches, so both fragments share its state.
        this.aboutUsViewModel = ViewModelProvider(requireActivity())[AboutUsViewModel::class.java]

        this.aboutUsTV = view.findViewById(R.id.aboutUsTV)
        this.requireView().findViewById<TextView>(R.id.appTitle)?.text = getString(R.string.about_us)
        this.requireView().findViewById<LinearLayout>(R.id.closeModule)?.setOnClickListener(this)

        this.attachObservers()
    }

    private fun attachObservers() {
        this.aboutUsViewModel.aboutUsObserver().observe(viewLifecycleOwner, object: Observer<String> {
            override fun onChanged(aboutUs: String?) {
                // The text is rendered as HTML in compact mode, and a null value becomes an empty
                // string before parsing.
                aboutUsTV?.text = HtmlCompat.fromHtml(aboutUs.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
        })
    }

    override fun onClick(view: View?){
        when(view?.id){
            R.id.closeModule -> {
                // This only sets the view model's page flag to false; the fragment does not remove
                // itself here.
                this.aboutUsViewModel.toggleAboutUsPage(false)
            }
        }
    }
}
