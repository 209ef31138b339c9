/*
 * Loads the about-us text for the screen. On creation it reads the cached copy and also fetches
 * the text from the server through AboutUsAPI, with both running on the IO dispatcher. A fresh
 * server value replaces the text, is posted to observers and written back to the cache, and any
 * failed request posts true to the network-error LiveData. A separate flag, set from the UI,
 * records whether the about-us page is shown.
 */
package com.norrilor.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norrilor.datacache.AboutUsCache
import com.norrilor.enums.ResponseEnum
import com.norrilor.network.AboutUsAPI
import com.norrilor.network.AppRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AboutUsViewModel(application: Application) : AppViewModel(application) {

    private val aboutUsAPI: AboutUsAPI

    private val aboutUsCache: AboutUsCache

    private val hasNetworkError: MutableLiveData<Boolean>

    private val showAboutUsPage: MutableLiveData<Boolean>

    /**
     * Holds the last text received from the cache or the server, and both loading coroutines write
     * to it.
     */
    private var aboutUsText = ""

    private var aboutUsLiveData: MutableLiveData<String>

    init {
        aboutUsAPI = AppRetrofit.instance.create(AboutUsAPI::class.java)

        aboutUsCache = AboutUsCache(application)

        hasNetworkError = MutableLiveData(false)

        showAboutUsPage = MutableLiveData(false)

        aboutUsLiveData = MutableLiveData("")

        // The cache read is launched first, but both coroutines run on the IO pool and neither
        // waits for the other.
        getLocalAboutUs()

        getAboutUsText()
    }

    private fun getLocalAboutUs() {
        viewModelScope.launch(Dispatchers.IO) {
            aboutUsText = aboutUsCache.getAboutUs()
            aboutUsLiveData.postValue(aboutUsText)
        }
    }

    private fun getAboutUsText() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val aboutUsData = aboutUsAPI.getAboutUs().execute()

                if (aboutUsData.isSuccessful) {
                    val serverResponseModel = aboutUsData.body()

                    // The body's code must equal ResponseEnum.SUCCESS.status, and a null body
                    // fails this check, so it is reported as a network error.
                    if (serverResponseModel?.code == ResponseEnum.SUCCESS.status) {
                        // If the response succeeds but data or aboutUs is null, the text stays the
                        // same and no error is posted.
                        serverResponseModel.data?.aboutUs?.let {
                            aboutUsText = it
                            aboutUsLiveData.postValue(aboutUsText)
                            aboutUsCache.storeAboutUs(aboutUsText)
                        }

                    }
                    else hasNetworkError.postValue(true)
                }
                else hasNetworkError.postValue(true)
            }
            catch (ex: Exception) { hasNetworkError.postValue(true) }
        }
    }

    fun aboutUsObserver(): LiveData<String> {
        return aboutUsLiveData
    }

    override fun networkErrorObserver(): LiveData<Boolean> {
        return hasNetworkError
    }

    fun toggleAboutUsPage(state: Boolean) {
        // Uses setValue, so it must be called on the main thread, unlike the postValue calls made
        // from the IO coroutines.
        showAboutUsPage.value = state
    }

    fun aboutUsToggleObserver(): LiveData<Boolean> {
        return showAboutUsPage
    }

}
