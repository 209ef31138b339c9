/*
 * Holds one package's weight, rate and status (ARRIVED by default), plus its batch uuid and
 * receiver and confirmer references, each given as a uuid with optional nested details.
 */
package com.norrilor.models

import com.norrilor.enums.PackageStatusEnum

data class PackageModel (
    var uuid : String? = null,
    var trackingCode: String? = null,
    var weight : Double = 0.0,
    var rate : Double = 0.0,
    var receiverUuid : String? = null,
    var receiverDetails : CustomerModel? = null,

    var confirmerUuid : String? = null,
    var confirmerDetails : UserModel? = null,
    var status : Int = PackageStatusEnum.ARRIVED.status,
    var batchUuid : String?  = null
)
