/*
 * Saves the contact list as one Gson JSON string in shared preferences and rebuilds it on read;
 * each store replaces the whole saved list rather than merging.
 */
package com.norrilor.datacache

import android.content.Context
import com.google.gson.Gson
import com.norrilor.AppSharedPrefs
import com.norrilor.models.ContactUsModel

class ContactUsCache(context: Context) {
    private val sharedPrefs: AppSharedPrefs = AppSharedPrefs(context)

    fun storeContactUs(contactUsList: ArrayList<ContactUsModel>){
        val jsonContactUsList = Gson().toJson(contactUsList)
        sharedPrefs.setString(
            AppSharedPrefs.CONTACT_US,
            jsonContactUsList
        )
    }

    fun getContactUs(): ArrayList<ContactUsModel> {
        val contactUs = sharedPrefs.getString(AppSharedPrefs.CONTACT_US)
        if(contactUs != null){
            // Gson parses into an array because the list's generic type is erased at runtime, then
            // the items are copied into a new mutable list.
            return Gson().fromJson(contactUs, Array<ContactUsModel>::class.java).toCollection(arrayListOf())
        }
        // With nothing stored yet, callers get an empty list instead of null.
        return arrayListOf()
    }
}
