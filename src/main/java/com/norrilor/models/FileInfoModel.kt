/*
 * Mutable file record; every field defaults to null, and createdAt is kept as String.
 */
package com.norrilor.models

data class FileInfoModel(
    var id: Int? = null,
    var uuid: String? = null,
    var fileName: String? = null,
    var fileUrl: String? = null,
    var createdAt: String? = null
)
