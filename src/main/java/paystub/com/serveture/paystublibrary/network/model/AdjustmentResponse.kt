/*
 * Carries a list of Adjustment entries plus an optional total count, and lets Android pass it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order: the list first, then the count.
 */
package paystub.com.serveture.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

class AdjustmentResponse() : Item(), Parcelable {
    var data: List<Adjustment>? = null
    var totalCount: Int? = null

    /**
     * Leaves totalCount null.
     */
    constructor (data: List<Adjustment>?) : this() {
        this.data = data
    }

    constructor(parcel: Parcel) : this() {
        // Adjustment's companion serves as the Parcelable.Creator here, and a list written as null
        // reads back as null.
        data = parcel.createTypedArrayList(Adjustment)
        totalCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(data)
        parcel.writeValue(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdjustmentResponse> {
        override fun createFromParcel(parcel: Parcel): AdjustmentResponse {
            return AdjustmentResponse(parcel)
        }

        override fun newArray(size: Int): Array<AdjustmentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
