/*
 * Mutable data holder whose every field has a default, so BatchModel() with no arguments is valid.
 */
package com.norrilor.models

import com.norrilor.enums.PackageStatusEnum

data class BatchModel(
    var uuid: String? = null,
    var batchNumber: String? = null,
    var origin: String? = null,
    var destination: String? = null,
    var dispatchDate: String? = null,
    var arrivalDate: String? = null,
    var status: Int = PackageStatusEnum.AWAITING_DISPATCH.status,
    var packageDetails: PackageModel = PackageModel(),
    var isDelayed: Boolean=false,
    var delayReason: String? = null

)
