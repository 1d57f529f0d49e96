// Stand-in for the MSA device advertising-id SDK's id supplier.
package com.bun.miitmdid.interfaces

interface IdSupplier {
    val oaid: String?
}

fun interface IIdentifierListener {
    fun onSupport(isSupport: Boolean, supplier: IdSupplier?)
}
