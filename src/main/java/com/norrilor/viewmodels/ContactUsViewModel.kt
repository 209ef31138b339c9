/*
 * Supplies the list of office contacts for the screen. On creation it loads the cached list and,
 * at the same time, requests a fresh one through ContactUsAPI, with both running on the IO
 * dispatcher. Server data replaces the list, is posted to observers and stored back in the cache,
 * and failures post true to the network-error LiveData. A flag set from the UI records whether the
 * offices page is shown.
 */
package com.norrilor.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norrilor.datacache.ContactUsCache
import com.norrilor.enums.ResponseEnum
import com.norrilor.models.ContactUsModel
import com.norrilor.network.AppRetrofit
import com.norrilor.network.ContactUsAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactUsViewModel(application: Application) : AppViewModel(application) {

    private val contactUsAPI: ContactUsAPI

    private val contactUsCache: ContactUsCache

    private val hasNetworkError: MutableLiveData<Boolean>

    private val showOurOfficesPage: MutableLiveData<Boolean>

    /**
     * Starts empty, so observers first receive an empty list until the cache or the server posts
     * one.
     */
    private var contactUsList = arrayListOf<ContactUsModel>()

    private var contactUsLiveData: MutableLiveData<ArrayList<ContactUsModel>>

    init {
        contactUsAPI = AppRetrofit.instance.create(ContactUsAPI::class.java)

        contactUsCache = ContactUsCache(application)

        hasNetworkError = MutableLiveData(false)

        showOurOfficesPage = MutableLiveData(false)

        contactUsLiveData = MutableLiveData(contactUsList)

        getLocalOfficeLocations()

        getOfficeLocations()
    }

    private fun getLocalOfficeLocations() {
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception from the cache read is swallowed, so the list keeps whatever value it
            // had before.
            try {
                contactUsList = contactUsCache.getContactUs()
                contactUsLiveData.postValue(contactUsList)
            }
            catch (ex: Exception) {}
        }
    }

    private fun getOfficeLocations() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val contactUsData = contactUsAPI.getContactUs().execute()

                if (contactUsData.isSuccessful) {
                    // Checks the HTTP status code of the response against
                    // ResponseEnum.SUCCESS.status; when they do not match, nothing is posted and
                    // the error flag stays unchanged.
                    if (contactUsData.code() == ResponseEnum.SUCCESS.status) {
                        val serverResponseModel = contactUsData.body()

                        // A null body or null data leaves both the list and the cache untouched.
                        serverResponseModel?.data?.let {
                            contactUsList = it
                            contactUsLiveData.postValue(contactUsList)
                            contactUsCache.storeContactUs(it)
                        }

                    }
                }
                else hasNetworkError.postValue(true)
            }
            catch (ex: Exception) { hasNetworkError.postValue(true) }
        }
    }

    fun contactUsObserver(): LiveData<ArrayList<ContactUsModel>> {
        return contactUsLiveData
    }

    override fun networkErrorObserver(): LiveData<Boolean> {
        return hasNetworkError
    }

    fun toggleOurOfficesPage(state: Boolean) {
        // Uses setValue, so it must be called on the main thread.
        showOurOfficesPage.value = state
    }

    fun ourOfficesToggleObserver(): LiveData<Boolean> {
        return showOurOfficesPage
    }

}
