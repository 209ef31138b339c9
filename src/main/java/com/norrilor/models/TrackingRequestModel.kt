/*
 * Carries a mutable list of tracking codes, which must be given because it has no default.
 */
package com.norrilor.models

import java.util.ArrayList

data class TrackingRequestModel (
    var trackingCodes: ArrayList<String>

)
