/*
 * Mutable record; all four nullable fields must be passed, since none has a default.
 */
package com.norrilor.models

data class ContactUsModel(
    var id: Int?,
    var name: String?,
    var address: String?,
    var phone: String?
)
