/*
 * Keeps the about-us text in the app's shared preferences under a single key; each store
 * overwrites the previous text.
 */
package com.norrilor.datacache

import android.content.Context
import com.norrilor.AppSharedPrefs

class AboutUsCache(context: Context) {
    private val sharedPrefs: AppSharedPrefs = AppSharedPrefs(context)

    fun storeAboutUs(aboutUs: String){
        sharedPrefs.setString(
            AppSharedPrefs.ABOUT_US,
            aboutUs
        )
    }

    fun getAboutUs(): String {
        // A missing entry comes back as an empty string, not null, so callers need no null check.
        return sharedPrefs.getString(AppSharedPrefs.ABOUT_US) ?: ""
    }
}
