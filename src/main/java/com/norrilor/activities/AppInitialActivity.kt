package com.norrilor.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norrilor.AppUtils
import com.norrilor.R
import com.norrilor.fragments.AppIntroFragment
import com.norrilor.fragments.SplashScreenFragment

/**
 * Initial Activity that is launched when user launches the app.
 * It shows the splash screen.
 */

class AppInitialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This layout must contain R.id.container, which the fragment transactions below add into.
        setContentView(R.layout.activity_splash_screen)

        // Both the first launch and later launches currently show the splash screen; a recreated
        // activity gets its splash back from the fragment manager.
        if(savedInstanceState != null) return
        if(AppUtils.isFirstTimeLaunchApp(this)) {
            showSplashScreen()
        }else{
            showSplashScreen()
        }
    }

    private fun showSplashScreen(){
        // commitNow runs the transaction synchronously, so the splash fragment is attached before
        // onCreate returns; it cannot be combined with addToBackStack.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
            .add(R.id.container, SplashScreenFragment.newInstance()).commitNow()
    }

    private fun showAppIntroSlides(){
        supportFragmentManager.beginTransaction()
            .add(R.id.container, AppIntroFragment.newInstance()).commitNow()
    }
}
