/*
 * Package delivery stages, each tied to an integer code from 0 to 5.
 */
package com.norrilor.enums

enum class PackageStatusEnum(val status: Int) {
    AWAITING_DISPATCH(0), DISPATCHED(1), TRANSIT(2), DELAYED(3), ARRIVED(4), DELIVERED(5),
}
