/*
 * A tax or deduction line of a pay check, with an optional taxable amount, amount withheld and
 * jurisdiction, that Android can pass between components as a Parcelable.
 */
package paystub.com.serveture.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One tax (or deduction) line of a pay check.
 */
class Tax() : Parcelable {
    var taxableAmount: Double? = null
    var taxAmountWithheld: Double? = null
    var taxJurisdiction: String? = null

    /**
     * Leaves taxableAmount null, so a Tax built here parcels that field as a null value.
     */
    constructor(taxAmountWithheld: Double?, taxJurisdiction: String?) : this() {
        this.taxAmountWithheld = taxAmountWithheld
        this.taxJurisdiction = taxJurisdiction
    }

    /**
     * Reads in the order writeToParcel writes: taxable amount, then amount withheld, then
     * jurisdiction. writeValue and readValue carry a null Double through as null.
     */
    constructor(parcel: Parcel) : this() {
        taxableAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        taxAmountWithheld = parcel.readValue(Double::class.java.classLoader) as? Double
        taxJurisdiction = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(taxableAmount)
        parcel.writeValue(taxAmountWithheld)
        parcel.writeString(taxJurisdiction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tax> {
        override fun createFromParcel(parcel: Parcel): Tax {
            return Tax(parcel)
        }

        override fun newArray(size: Int): Array<Tax?> {
            return arrayOfNulls(size)
        }
    }
}
