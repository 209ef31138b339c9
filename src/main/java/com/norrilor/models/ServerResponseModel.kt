/*
 * Wraps a payload of any type with a numeric code and message, all nullable.
 */
package com.norrilor.models

data class ServerResponseModel<T> (
    var code: Int? = null,
    var message: String? = null,
    var data: T? = null
)
