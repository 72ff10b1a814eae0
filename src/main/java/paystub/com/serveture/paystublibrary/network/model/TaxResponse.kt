/*
 * Carries a list of Tax entries and an optional total count, and makes them Parcelable. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them: the typed list
 * first, then the count.
 */
package paystub.com.serveture.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

class TaxResponse : Item, Parcelable {

    var data: List<Tax>? = null

    var totalCount: Int? = null

    constructor() : super() {}

    constructor(data: List<Tax>?) : super() {
        this.data = data
    }

    constructor(`in`: Parcel) : this() {
        data = `in`.createTypedArrayList<Tax>(Tax.CREATOR)
        // The count is written with writeValue, so a null is written as null and read back as
        // null.
        totalCount = `in`.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue is used for the count so that a null count survives the round trip.
        dest.writeTypedList<Tax>(data)
        dest.writeValue(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TaxResponse> =
            object : Parcelable.Creator<TaxResponse> {
                override fun createFromParcel(`in`: Parcel): TaxResponse {
                    return TaxResponse(`in`)
                }

                override fun newArray(size: Int): kotlin.Array<TaxResponse?> {
                    return arrayOfNulls(size)
                }

            }
    }
}
