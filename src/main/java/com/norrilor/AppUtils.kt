package com.norrilor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object AppUtils {

    /**
     * True only the first time it is asked on an install; the flag is cleared on that call.
     */
    fun isFirstTimeLaunchApp(context: Context): Boolean {
        val sharedPrefs = AppSharedPrefs(context)
        val isFirstLaunch = sharedPrefs.getBoolean(AppSharedPrefs.FIRST_LAUNCH_APP, true)
        if (isFirstLaunch) {
            sharedPrefs.setBoolean(AppSharedPrefs.FIRST_LAUNCH_APP, false)
        }
        return isFirstLaunch
    }

    /**
     * The service sends ISO-8601 dates ("2026-11-02T08:30:00Z"); they are shown as "02 Nov 2026".
     * A null date gives an empty text, one in another form is shown as it came.
     */
    fun formatServerDate(date: String?): String {
        if (date == null) return ""
        return try {
            val parsed = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date)
            SimpleDateFormat("dd MMM yyyy", Locale.US).format(parsed!!)
        } catch (ex: ParseException) {
            date
        }
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideKeyboard(activity: Activity) {
        hideKeyboard(activity.currentFocus ?: View(activity))
    }

    fun shareApp(context: Context) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, storeLink(context))
            type = "text/plain"
        }
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.app_name)))
    }

    fun rateApp(context: Context) {
        openWebBrowser(storeLink(context), context)
    }

    fun openWebBrowser(url: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    fun initiateCall(context: Context, phone: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    private fun storeLink(context: Context) =
        "https://play.google.com/store/apps/details?id=${context.packageName}"
}
