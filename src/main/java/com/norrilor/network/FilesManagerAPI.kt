/*
 * Retrofit endpoints for files, declared as suspend functions so they can only be called from a
 * coroutine: a multipart upload that returns the stored file's info, and an admin call that
 * returns one page of file info.
 */
package com.norrilor.network

import com.norrilor.models.FileInfoModel
import com.norrilor.models.PageInfoModel
import com.norrilor.models.ServerResponseModel
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FilesManagerAPI {

    @Multipart
    @POST("upload-file")
    suspend fun uploadFile(@Part filePart: MultipartBody.Part): ServerResponseModel<FileInfoModel>

    @GET("admin/retrieve-files")
    suspend fun getAllFiles(): ServerResponseModel<PageInfoModel<FileInfoModel>>
}
