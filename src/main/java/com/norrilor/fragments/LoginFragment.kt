/*
 * Shows a login button that, when tapped, hides the keyboard and opens MainActivity with a fade
 * transition. The tap path reads no input fields before it moves on to the home screen.
 */
package com.norrilor.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.norrilor.AppUtils
import com.norrilor.R
import com.norrilor.activities.MainActivity

class LoginFragment: Fragment(), View.OnClickListener {
    companion object {
        fun newInstance(): LoginFragment = LoginFragment()
    }

    private var loginBtn: MaterialButton? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.loginBtn = view.findViewById(R.id.loginBtn)

        this.bindOnClickListeners()
    }

    private fun bindOnClickListeners(){
        this.loginBtn?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.loginBtn -> {
                // The keyboard is hidden using the tapped view before the next activity starts.
                AppUtils.hideKeyboard(view)
                this.goToHomeScreen()
            }
        }
    }

    private fun goToHomeScreen(){
        // The current activity is not finished here, so it stays on the back stack beneath
        // MainActivity.
        startActivity(Intent(activity, MainActivity::class.java))
        // This has to follow startActivity so that the fade animations apply to that transition.
        // With no attached activity, the call is skipped.
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
