package com.norrilor.fragments

import androidx.fragment.app.Fragment

/**
 * The first-launch introduction. It has no slides yet, and nothing shows it.
 */
class AppIntroFragment : Fragment() {
    companion object {
        fun newInstance(): AppIntroFragment = AppIntroFragment()
    }
}
