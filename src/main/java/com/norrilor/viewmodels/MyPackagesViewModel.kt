/*
 * Holds the state of the package-tracking screens: a list of batches, the result of a single
 * lookup, page-visibility flags and a network-error flag, all exposed as LiveData. On creation it
 * shows the cached batches, then refreshes them from the tracking API on the IO dispatcher. A
 * single lookup uses the same request path with one code. It merges the result into the cache,
 * reloads the full list and switches to the result page on the main thread. The toggle methods use
 * setValue, so callers must be on the main thread, while background work uses postValue.
 */
package com.norrilor.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norrilor.datacache.PackagesCache
import com.norrilor.enums.ResponseEnum
import com.norrilor.models.BatchModel
import com.norrilor.models.TrackingRequestModel
import com.norrilor.network.AppRetrofit
import com.norrilor.network.PackagesAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyPackagesViewModel(application: Application) : AppViewModel(application) {

    private val packagesCache = PackagesCache(application)
    private var packagesAPI = AppRetrofit.instance.create(PackagesAPI::class.java)
    private var hasNetworkError = MutableLiveData(false)
    var isTrackingSinglePackage = false
    private val showMyPackagesPage = MutableLiveData(false)
    private val showTrackPackagePage = MutableLiveData(false)
    private val showTrackSinglePackageResult = MutableLiveData(false)
    private var allBatches = arrayListOf<BatchModel>()
    /**
     * Starts out holding the same list object as allBatches. Later steps assign a new list to the
     * field and post it.
     */
    private var batchesLiveData = MutableLiveData(allBatches)

    private var singleBatch = arrayListOf<BatchModel>()
    private var singleBatchLiveData = MutableLiveData(singleBatch)

    private var packageNotExists = MutableLiveData(false)

    init {
        // The cached list is posted before the network refresh starts, so the page has data to
        // show while the request runs.
        getLocalPackagesInfo()
        trackPackages()
    }

    private fun getLocalPackagesInfo(){
        allBatches = packagesCache.getPackages()
        batchesLiveData.postValue(allBatches)
    }

    fun trackSinglePackage(trackingCode:String){
        trackPackages(false, trackingCode)
    }

    /**
     * With the defaults this refreshes every cached package. Passing false with no code sends a
     * single empty-string tracking code.
     */
    fun trackPackages(isTrackingAllPackages:Boolean = true, trackingCode:String = ""){
        // Uses setValue, so this call must start on the main thread. It clears any earlier error
        // before each attempt.
        hasNetworkError.value = false
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val trackingCodeModel = TrackingRequestModel(arrayListOf())
                if(isTrackingAllPackages){
                    val previousAllPackages = packagesCache.getPackages()
                    // With an empty cache no request is sent, and observers receive an empty list.
                    if(previousAllPackages.isEmpty()){
                        allBatches = arrayListOf()
                        batchesLiveData.postValue(allBatches)
                        return@launch
                    }
                    // Batches whose trackingCode is null are skipped. map is used only for its
                    // side effect of filling the request.
                    previousAllPackages.map { batchModel ->
                        batchModel.packageDetails.trackingCode?.let { trackingCode->
                            trackingCodeModel.trackingCodes.add(trackingCode)
                        }
                    }
                } else {
                    trackingCodeModel.trackingCodes.add(trackingCode)
                }

                val response = packagesAPI.trackPackages(trackingCodeModel).execute()
                if (!response.isSuccessful) {
                    hasNetworkError.postValue(true)
                    return@launch
                }

                val result = response.body()
                // The call counts as successful only when the body is non-null and its code equals
                // the SUCCESS status. A null body is therefore reported as a network error.
                val isSuccessful =
                    if (result?.code != null)
                        result.code == ResponseEnum.SUCCESS.status
                    else
                        false

                if (!isSuccessful) {
                    hasNetworkError.postValue(true)
                    return@launch
                }

                // A successful response with null data changes nothing and raises no error.
                result?.data?.let { data ->
                    if(isTrackingAllPackages) {
                        allBatches = data
                        batchesLiveData.postValue(allBatches)
                        packagesCache.storePackages(data, true)
                    } else {
                        if(data.isEmpty()) {
                            packageNotExists.postValue(true)
                            return@launch
                        }
                        singleBatch = data
                        singleBatchLiveData.postValue(singleBatch)
                        // should store to ensure that it appears on myPackages page
                        packagesCache.storePackages(data, false)
                        // Reloads from the cache rather than posting only the single result, so
                        // the list shows the new package together with what the cache already
                        // held.
                        allBatches = packagesCache.getPackages()
                        batchesLiveData.postValue(allBatches)

                        // toggleMyPackagesPage uses setValue, which must run on the main thread,
                        // so the call switches away from IO.
                        withContext(Dispatchers.Main) {
                            toggleMyPackagesPage(true, true)
                        }
                    }
                }

            } catch (e: Exception) {
                // Any exception, including a failed request or a parsing error, is reported
                // through the same error flag.
                hasNetworkError.postValue(true)
            }
        }
    }

    override fun networkErrorObserver(): LiveData<Boolean>{
        return hasNetworkError
    }

    /**
     * When isTrackingPackageResult is true, showPage is ignored and showMyPackagesPage keeps its
     * current value.
     */
    fun toggleMyPackagesPage(showPage:Boolean, isTrackingPackageResult:Boolean = false){
        if(isTrackingPackageResult){
            showTrackSinglePackageResult.value = true
            isTrackingSinglePackage = true
            return
        }
        isTrackingSinglePackage = false
        showMyPackagesPage.value = showPage
    }

    fun myPackagesToggleObserver(): LiveData<Boolean>{
        return showMyPackagesPage
    }

    /**
     * Opening the track page also clears packageNotExists, so a not-found message from an earlier
     * lookup is not shown again.
     */
    fun toggleTrackPackagePage(showPage: Boolean){
        showTrackPackagePage.value = showPage
        isTrackingSinglePackage = true
        packageNotExists.value = false
    }

    fun trackPackageToggleObserver(): LiveData<Boolean>{
        return showTrackPackagePage
    }

    fun packagesObserver(): LiveData<ArrayList<BatchModel>>{
        return batchesLiveData
    }

    fun singlePackageObserver(): LiveData<ArrayList<BatchModel>>{
        return singleBatchLiveData
    }

    fun packageNotExistObserver(): LiveData<Boolean>{
        return packageNotExists
    }

    fun showTrackPackageResultObserver(): LiveData<Boolean>{
        return showTrackSinglePackageResult
    }

    /**
     * The loop removes the first batch whose uuid matches and then breaks at once. Continuing the
     * for-each after a remove would throw ConcurrentModificationException.
     */
    fun stopTrackingPackage(batch: BatchModel){
        viewModelScope.launch(Dispatchers.IO) {
            for(batchItem in allBatches){
                if(batchItem.packageDetails.uuid == batch.packageDetails.uuid){
                    allBatches.remove(batchItem)
                    batchesLiveData.postValue(allBatches)
                    packagesCache.storePackages(allBatches, true)
                    break
                }
            }
        }
    }
}
