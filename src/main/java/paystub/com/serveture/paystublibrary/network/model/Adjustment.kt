/*
 * A pay check's adjustment line, a name and an amount withheld, that Android can pass between
 * components as a Parcelable, written out and rebuilt field by field through CREATOR.
 */
package paystub.com.serveture.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One adjustment line of a pay check: its name and the amount.
 */
class Adjustment() : Parcelable {
    var adjustment: String? = null
    var adjustmentAmountWithheld: Double? = null

    constructor(name: String?, value: Double?) : this() {
        this.adjustment = name
        this.adjustmentAmountWithheld = value
    }

    /**
     * Reads in the same order writeToParcel writes: the string first, then the boxed Double.
     * Changing the order on only one side would misread every later field.
     */
    constructor(parcel: Parcel) : this() {
        adjustment = parcel.readString()
        adjustmentAmountWithheld = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adjustment)
        parcel.writeValue(adjustmentAmountWithheld)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Adjustment> {
        override fun createFromParcel(parcel: Parcel): Adjustment {
            return Adjustment(parcel)
        }

        override fun newArray(size: Int): Array<Adjustment?> {
            return arrayOfNulls(size)
        }
    }
}
