/*
 * Stores booleans and strings in one private preferences file opened when an instance is built;
 * the companion's constants are the keys callers pass in.
 */
package com.norrilor

import android.content.Context
import android.content.SharedPreferences

class AppSharedPrefs(context: Context) {

    private var sharedPrefs: SharedPreferences = context.getSharedPreferences("target_cargo_shared_prefs", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPrefs.getBoolean(key, defaultValue)
    }

    fun setBoolean(key: String, value: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later read already sees the new value.
        sharedPrefs.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String): String? {
        return sharedPrefs.getString(key, null)
    }

    fun setString(key: String, value: String) {
        sharedPrefs.edit().putString(key, value).apply()
    }

    companion object {
        const val ABOUT_US = "about_us"
        const val CONTACT_US = "contact_us"
        const val PACKAGES_LIST = "packages_list"
        const val FIRST_LAUNCH_APP = "first_launch_1.0"
        const val LOGIN_TOKEN = "login_token"
    }

}
