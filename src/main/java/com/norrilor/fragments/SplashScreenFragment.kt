/*
 * Shows a splash screen whose logo scales in while a one-shot Timer counts 3500 ms, after which
 * MainActivity starts with a fade. The timer fires on a background thread, so its task moves to
 * the UI thread and goes on only while the fragment still has a context. Tapping the developer
 * link cancels the timer and sets isTimerStopped. onResume checks that flag and schedules a fresh
 * timer with the full delay, and onDestroy cancels whichever timer is current.
 */
package com.norrilor.fragments

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.norrilor.AppUtils
import com.norrilor.R
import com.norrilor.activities.MainActivity
import java.util.Timer
import java.util.TimerTask

class SplashScreenFragment : Fragment() {

    /**
     * Milliseconds from the view being created, or from a restart in onResume, until the home
     * screen opens.
     */
    private val splashScreenDelayTime: Long = 3500
    private lateinit var splashScreenTimer: Timer
    /**
     * Set only by the developer-link tap and cleared in onResume.
     */
    private var isTimerStopped = false

    companion object {
        fun newInstance(): SplashScreenFragment {
            return SplashScreenFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        animateLogo()
        startTimer()

        // Show the Developer
        view.findViewById<LinearLayout>(R.id.developerLink)?.setOnClickListener {
            // Stops the pending home-screen launch so it does not cover the browser; onResume
            // starts it again when the user comes back.
            splashScreenTimer.cancel()
            isTimerStopped = true
            AppUtils.openWebBrowser("https://www.developer-studio.example", requireContext())
        }

    }

    private fun animateLogo() {
        // Over the 2000 ms the scale goes from 0.3 up to 1.8 and then settles at 1.0, so the logo
        // overshoots before resting at its natural size.
        ValueAnimator.ofFloat(0.3f, 1.8f, 1f).apply {
            // The animation outlives a view that is destroyed before it ends; it then scales nothing.
            addUpdateListener { valueAnimator ->
                view?.findViewById<AppCompatImageView>(R.id.logo)?.scaleX =
                    valueAnimator.animatedValue as Float
                view?.findViewById<AppCompatImageView>(R.id.logo)?.scaleY =
                    valueAnimator.animatedValue as Float
            }
            duration = 2000 // milliseconds
        }.start()
    }

    private fun startTimer() {
        // A cancelled Timer cannot be scheduled again, so each start creates a new one and
        // replaces the field.
        splashScreenTimer = Timer()
        splashScreenTimer.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    // Skips the launch if the fragment was detached between scheduling and the
                    // posted block running.
                    context?.let {
                        goToHomeScreen()
                    }
                }
            }
        }, splashScreenDelayTime)
    }

    override fun onResume() {
        super.onResume()
        if (isTimerStopped) {
            isTimerStopped = false
            // The restart waits the full delay again, not the time that was left before the tap.
            startTimer()
        }
    }

    private fun showLoginScreen() {
        parentFragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
            .add(R.id.container, LoginFragment.newInstance()).commitNow()
    }

    private fun goToHomeScreen() {
        startActivity(Intent(activity, MainActivity::class.java))
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onDestroy() {
        splashScreenTimer.cancel()
        super.onDestroy()
    }


}
