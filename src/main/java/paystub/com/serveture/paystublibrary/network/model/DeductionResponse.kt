/*
 * Wraps a list of Tax entries with an optional total count as a Parcelable, so PayCheck can hold
 * its deductions and write them into its own parcel.
 */
package paystub.com.serveture.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

class DeductionResponse() : Item(), Parcelable {
    var data: List<Tax>? = null
    var totalCount: Int? = null

    constructor (data: List<Tax>?) : this() {
        this.data = data
    }

    /**
     * Reads in the order writeToParcel writes: the typed list through Tax's creator, then the
     * boxed totalCount, which can come back null.
     */
    constructor(parcel: Parcel) : this() {
        data = parcel.createTypedArrayList(Tax)
        totalCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(data)
        parcel.writeValue(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeductionResponse> {
        override fun createFromParcel(parcel: Parcel): DeductionResponse {
            return DeductionResponse(parcel)
        }

        override fun newArray(size: Int): Array<DeductionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
