/*
 * Holds one paycheck's amounts, status, employer and nested adjustment, tax and deduction
 * responses, read from JSON with Gson and passed between Android components as a Parcelable. The
 * check date arrives as a raw string, and localCheckDate turns it into a Joda DateTime on each
 * read. Parcelling writes the fields in a fixed order, and the Parcel constructor reads them back
 * in that same order. The three nested responses are written through their own writeToParcel.
 */
package paystub.com.serveture.paystublibrary.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

class PayCheck() : Item(), Parcelable {
    var paycheckId: Long? = null
    var checkNumber: Int? = null
    var checkStatus: String? = null
    var grossPay: Double? = null
    var totalAdjustmentAmountWithheld: Double? = null
    var netPay: Double? = null
    var totalEmployeeTaxAmountWithheld: Double? = null
    var totalHours: Double? = null

	/**
	 * Gson fills this from the JSON key checkDate, and the raw text kept here is what
	 * localCheckDate parses.
	 */
	@SerializedName("checkDate")
    var checkDateString: String? = null

    var employerId: Int? = null
    var employer: String? = null

    var adjustments: AdjustmentResponse? = null
    var taxes: TaxResponse? = null
    var deductions: DeductionResponse? = null
    var description:String? = null

    /**
     * The getter is computed from checkDateString on every read and does not return the backing
     * field that the setter writes.
     */
    var localCheckDate: DateTime? = null
        get() {
            // Try to parse into a date using the ISO_8601 format
            val dateString = checkDateString
            if (dateString != null) {
                // For example, "abc" makes DateTime.parse throw; the empty catch drops the
                // exception and control falls through to the final return.
                try {
                    return DateTime.parse(dateString)
                } catch (e: Exception) {
                }
            }

            // Return null if the date is not provided or could not be parsed
            return null
        }
        set(newValue) { field = newValue }

    /**
     * Leaves paycheckId, checkStatus, employerId and employer null. The localCheckDate argument
     * goes through the setter, so later reads still come from checkDateString.
     */
    constructor(checkNumber: Int?, grossPay: Double?, totalAdjustmentAmountWithheld: Double?, netPay: Double?,
                totalEmployeeTaxAmountWithheld: Double?, totalHours: Double?, checkDateString: String?, localCheckDate: DateTime?,
                adjustments: AdjustmentResponse?, taxes: TaxResponse?, deductions: DeductionResponse?, description:String?) : this() {
        this.checkNumber = checkNumber
        this.grossPay = grossPay
        this.totalAdjustmentAmountWithheld = totalAdjustmentAmountWithheld
        this.netPay = netPay
        this.totalEmployeeTaxAmountWithheld = totalEmployeeTaxAmountWithheld
        this.totalHours = totalHours
        this.checkDateString = checkDateString
        this.localCheckDate = localCheckDate
        this.adjustments = adjustments
        this.taxes = taxes
        this.deductions = deductions
        this.description = description
    }

    /**
     * Must read exactly the sequence that writeToParcel writes. Nullable numbers use readValue, so
     * a written null comes back as null, and the as? casts also turn a value of another type into
     * null. localCheckDate is not parcelled, because its getter rebuilds it from checkDateString.
     */
    constructor(parcel: Parcel) : this() {
        paycheckId = parcel.readValue(Long::class.java.classLoader) as? Long
        checkNumber = parcel.readValue(Int::class.java.classLoader) as? Int
        checkStatus = parcel.readString()
        grossPay = parcel.readValue(Double::class.java.classLoader) as? Double
        totalAdjustmentAmountWithheld = parcel.readValue(Double::class.java.classLoader) as? Double
        netPay = parcel.readValue(Double::class.java.classLoader) as? Double
        totalEmployeeTaxAmountWithheld = parcel.readValue(Double::class.java.classLoader) as? Double
        totalHours = parcel.readValue(Double::class.java.classLoader) as? Double
        checkDateString = parcel.readString()
        employerId = parcel.readValue(Int::class.java.classLoader) as? Int
        employer = parcel.readString()
        // Each nested response is read with its own class's loader and rebuilt through that
        // class's CREATOR.
        adjustments = parcel.readParcelable(AdjustmentResponse::class.java.classLoader)
        taxes = parcel.readParcelable(TaxResponse::class.java.classLoader)
        deductions = parcel.readParcelable(DeductionResponse::class.java.classLoader)
        description = parcel.readString()
    }

    /**
     * A new field has to go in at the same position here and in the Parcel constructor, or every
     * later field would be read from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(paycheckId)
        parcel.writeValue(checkNumber)
        parcel.writeString(checkStatus)
        parcel.writeValue(grossPay)
        parcel.writeValue(totalAdjustmentAmountWithheld)
        parcel.writeValue(netPay)
        parcel.writeValue(totalEmployeeTaxAmountWithheld)
        parcel.writeValue(totalHours)
        parcel.writeString(checkDateString)
        parcel.writeValue(employerId)
        parcel.writeString(employer)
        parcel.writeParcelable(adjustments, flags)
        parcel.writeParcelable(taxes, flags)
        parcel.writeParcelable(deductions, flags)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this to rebuild PayCheck objects, and arrays of them, from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PayCheck> {
        override fun createFromParcel(parcel: Parcel): PayCheck {
            return PayCheck(parcel)
        }

        override fun newArray(size: Int): Array<PayCheck?> {
            return arrayOfNulls(size)
        }
    }
}
