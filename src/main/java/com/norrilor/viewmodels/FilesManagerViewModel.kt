/*
 * Fetches a page of file records from the server when the view model is created, and uploads image
 * files as multipart parts. The list goes into files, and each uploaded record goes into
 * fileModel, which is exposed as filesUpdates. Both network calls run on the IO dispatcher and
 * turn any exception into null.
 */
package com.norrilor.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norrilor.models.FileInfoModel
import com.norrilor.models.PageInfoModel
import com.norrilor.network.AppRetrofit
import com.norrilor.network.FilesManagerAPI
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FilesManagerViewModel(application: Application) : AndroidViewModel(application) {

    private val filesManagerAPI = AppRetrofit.instance.create(FilesManagerAPI::class.java)

    val files = MutableLiveData<PageInfoModel<FileInfoModel>>()

    private val fileModel = MutableLiveData<FileInfoModel>()

    /**
     * Returns the same MutableLiveData object as fileModel, so callers can also set values on it.
     */
    val filesUpdates
        get() = fileModel

    fun uploadImage(file: File) {
        viewModelScope.launch {
            val feedback = async(Dispatchers.IO) {
                val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val filePart: MultipartBody.Part = MultipartBody.Part.createFormData("fileLangu", file.name, requestFile)

                // A failed upload gives null, and nothing is published.
                return@async try { filesManagerAPI.uploadFile(filePart) } catch (ex: Exception) { null }
            }

            // postValue hands it.data to the main thread, and if several uploads finish close
            // together, observers may see only the latest value.
            feedback.await()?.let { fileModel.postValue(it.data) }
        }
    }

    // Loads the file list once when the view model is created
    init {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed call gives null and leaves the list unset.
            val data = async {
                try { filesManagerAPI.getAllFiles() } catch (ex: Exception) { null }
            }
            val serverResponse = data.await() ?: return@launch

            withContext(Dispatchers.Main) {
                files.postValue(serverResponse.data)
            }
        }
    }
}
