/*
 * Mutable data holder; every field, including the phones list, defaults to null.
 */
package com.norrilor.models

import java.util.ArrayList

data class CustomerModel(
    var uuid:String? = null,
    var name:String? = null,
    var phones: ArrayList<String>? = null,
    var address:String? = null
)
