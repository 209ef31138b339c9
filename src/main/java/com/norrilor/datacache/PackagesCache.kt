package com.norrilor.datacache

import android.content.Context
import com.google.gson.Gson
import com.norrilor.AppSharedPrefs
import com.norrilor.models.BatchModel

class PackagesCache(context: Context) {
    private val sharedPrefs: AppSharedPrefs = AppSharedPrefs(context)

    /**
     * Merges with what is already stored unless shouldClearAll is set, in which case the new list
     * replaces it.
     */
    fun storePackages(packages: ArrayList<BatchModel>, shouldClearAll: Boolean=false){
        val allPackages = this.getPackages()
        if(shouldClearAll)
            allPackages.clear()
        allPackages.addAll(packages)
        // associateBy keeps each uuid where it first stood but with its last entry, so incoming
        // entries replace stored ones with the same uuid. Stored [A(u1)] plus new [A2(u1), B(u2)]
        // saves [A2, B].
        val uniquePackages = allPackages.associateBy { it.packageDetails.uuid }.values
        val jsonPackages = Gson().toJson(uniquePackages)
        sharedPrefs.setString(
            AppSharedPrefs.PACKAGES_LIST,
            jsonPackages
        )
    }

    fun getPackages(): ArrayList<BatchModel> {
        val packages = sharedPrefs.getString(AppSharedPrefs.PACKAGES_LIST)
        if(packages != null){
            return Gson().fromJson(packages, Array<BatchModel>::class.java).toCollection(arrayListOf())
        }
        return arrayListOf()
    }
}
