/*
 * Models one paycheck as an Android Parcelable: scalar totals, a check date string, and six lists
 * of nested Serializable detail records. Getter properties turn the nullable amounts into dollar
 * strings and the timestamp into MM/dd/yyyy, using formatter fields shared across calls.
 * writeToParcel emits the scalars in a fixed order and then each list as a serialized ArrayList.
 * The Parcel constructor reads them back in that same order, and CREATOR connects that constructor
 * to Android's unparcelling.
 */
package paystub.com.serveture.paystublibrary.network.model.bold

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

class BoldPaycheck : Parcelable {

    var checkDate: String? = null
    /**
     * Example: 1234.5 becomes "1,234.50" and 0.5 becomes "0.50". The amount getters
     * return "$0.00" for zero themselves.
     */
    @Transient private val moneyFormatter = DecimalFormat("#,##0.00")
    /**
     * This one instance serves every dateFormatted call, and that getter resets its zone to UTC
     * before each use.
     */
    @Transient private val dateDisplayFormat = SimpleDateFormat("MM/dd/yyyy")
    /**
     * The six lists are non-null and start empty, so writeToParcel can copy each one into an
     * ArrayList without a null check.
     */
    var talentPayCheckTransaction: List<TalentPayCheckTransaction> = ArrayList()
    var talentPayCheckTax: List<TalentPayCheckTax> = ArrayList()
    var talentPayCheckDeduction: List<TalentPayCheckDeduction> = ArrayList()
    var talentPayCheckAccural: List<TalentPayCheckAccural> = ArrayList()
    var talentPayCheckBenefit: List<TalentPayCheckBenefit> = ArrayList()
    var talentPayCheckBank: List<TalentPayCheckBank> = ArrayList()
    var paymentCheckGuid: String?=null
    var checkNumber: String?=null
    var grossAmount: Double?=null
    var netAmount: Double?=null
    var totalTaxes: Double?=null
    var totalDeductions: Double?=null
    /**
     * Unlike the amounts, this flag is non-null, so it is parceled as a plain byte rather than
     * through writeValue.
     */
    var isDirectDeposit: Boolean=false
    var ytdGross: Double?=null
    var totalHours: Double?=null

    /**
     * A null grossAmount fails the == 0.0 test but then falls back to 0.0, so it also shows
     * "$0.00". For example, 1234.5 gives "$1,234.50" and -12.0 gives "$-12.00", with the sign
     * placed after the dollar sign.
     */
    val grossAmountFormatted: String
        get() {
            // Only exactly 0.0 takes this branch. Other values go through moneyFormatter.
            if (grossAmount==0.0){
                return "$0.00"
            }else {

                return "$" + moneyFormatter.format(grossAmount ?: 0.0)
            }
        }

    /**
     * Follows the same null, zero and sign rules as grossAmountFormatted, applied to netAmount.
     */
    val netAmountFormatted: String
        get() {
            if (netAmount==0.0){
                return "$0.00"
            }else {
                return "$" + moneyFormatter.format(netAmount ?: 0.0)
            }
        }

    /**
     * Follows the same rules for totalTaxes.
     */
    val totalTaxesFormatted: String
        get() {
            if (totalTaxes==0.0){
                return "$0.00"
            }else {
                return "$" + moneyFormatter.format(totalTaxes ?: 0.0)
            }
        }

    /**
     * Follows the same rules for totalDeductions.
     */
    val totalDeductionsFormatted: String
        get() {
            if (totalDeductions==0.0){
                return "$0.00"
            }else {
                return "$" + moneyFormatter.format(totalDeductions ?: 0.0)
            }
        }

    /**
     * Turns checkDate into MM/dd/yyyy for display.
     */
    val dateFormatted: String
        get() {
            var str = checkDate ?: return ""
            // A new parser is built on each call. parse(String) reads from the start and may stop
            // early, so trailing text after the seconds, such as fractional seconds, is ignored
            // rather than rejected.
            val convertInputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // Both formats use UTC, so the calendar day is not shifted by the device's time zone.
            convertInputFormat.timeZone = TimeZone.getTimeZone("UTC")
            dateDisplayFormat.timeZone = TimeZone.getTimeZone("UTC")
            // If checkDate cannot be parsed, the raw string is returned unchanged.
            try {
                // On success the display form replaces the raw value; on a ParseException the
                // catch leaves str untouched.
                str = dateDisplayFormat.format(convertInputFormat.parse(str))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return str.toString()
        }

    /**
     * The Parcel constructor delegates here so the property initializers, including the empty
     * lists, run before any fields are read.
     */
    constructor() {}

    /**
     * Fields must be read in exactly the order writeToParcel writes them. The lists travel as
     * serialized ArrayLists.
     */
    constructor(`in`: Parcel) : this() {
        this.paymentCheckGuid = `in`.readString()
        this.checkNumber = `in`.readString()
        // readValue gives back null for amounts that were null when written.
        this.grossAmount = `in`.readValue(Double::class.java!!.getClassLoader()) as? Double
        this.netAmount = `in`.readValue(Double::class.java!!.getClassLoader()) as? Double
        this.totalTaxes = `in`.readValue(Double::class.java!!.getClassLoader()) as? Double
        this.totalDeductions = `in`.readValue(Double::class.java!!.getClassLoader()) as? Double
        // The Boolean travels as a single byte: 1 for true, 0 for false.
        this.isDirectDeposit = `in`.readByte() != 0.toByte()
        this.ytdGross = `in`.readValue(Double::class.java!!.getClassLoader()) as? Double
        this.totalHours = `in`.readValue(Double::class.java!!.getClassLoader()) as? Double
        this.checkDate = `in`.readString()
        // Each list comes back as the ArrayList that writeToParcel serialized. The cast is
        // unchecked, so element types are not verified at this point.
        this.talentPayCheckTransaction = `in`.readSerializable() as List<TalentPayCheckTransaction>
        this.talentPayCheckTax = `in`.readSerializable() as List<TalentPayCheckTax>
        this.talentPayCheckDeduction = `in`.readSerializable() as List<TalentPayCheckDeduction>
        this.talentPayCheckAccural = `in`.readSerializable() as List<TalentPayCheckAccural>
        this.talentPayCheckBenefit = `in`.readSerializable() as List<TalentPayCheckBenefit>
        this.talentPayCheckBank = `in`.readSerializable() as List<TalentPayCheckBank>
    }

    /**
     * Any change to this order has to be mirrored in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(paymentCheckGuid)
        dest.writeString(checkNumber)
        dest.writeValue(grossAmount)
        dest.writeValue(netAmount)
        dest.writeValue(totalTaxes)
        dest.writeValue(totalDeductions)
        // Matches the readByte check in the Parcel constructor, where any non-zero byte reads back
        // as true.
        dest.writeByte((if (isDirectDeposit) 1 else 0).toByte())
        dest.writeValue(ytdGross)
        dest.writeValue(totalHours)
        dest.writeString(checkDate)
        // Copying into an ArrayList gives writeSerializable a Serializable container, which the
        // List interface alone does not guarantee.
        dest.writeSerializable(ArrayList(talentPayCheckTransaction))
        dest.writeSerializable(ArrayList(talentPayCheckTax))
        dest.writeSerializable(ArrayList(talentPayCheckDeduction))
        dest.writeSerializable(ArrayList(talentPayCheckAccural))
        dest.writeSerializable(ArrayList(talentPayCheckBenefit))
        dest.writeSerializable(ArrayList(talentPayCheckBank))
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The detail classes are Serializable so they can travel inside the serialized lists. All of
     * their fields are Strings or boxed primitives, which serialize without extra handling.
     */
    class TalentPayCheckTransaction : Serializable {

        var pay: Double? = null

        var hours: Double? = null

        var transactionType: String? = null
    }

    class TalentPayCheckTax : Serializable {

        var taxId: Int? = null

        var taxName: String? = null

        var taxableGross: Double? = null

        var taxAmount: Double? = null

        var taxableGrossYTD: Double? = null

        var taxAmountYTD: Double? = null
    }

    class TalentPayCheckDeduction : Serializable {

        var deductionName: String? = null

        var deductionAmount: Double? = null

        var isPermanent: Boolean = false

        var deductionAmountYTD: Double? = null

        var deductionAmountLTD: Double? = null
    }

    class TalentPayCheckAccural : Serializable {

        var planName: String? = null

        var accruedUnit: Double? = null

        var depleteUnit: Double? = null

        var remainingBalance: Double? = null
    }

    class TalentPayCheckBenefit : Serializable {

        var benefitName: String? = null

        var benefitAmount: Double? = null

        var benefitAmountYTD: Double? = null

        var benefitAmountLTD: Double? = null
    }

    /**
     * Bank entries are serialized like the other detail records; last4AccountNumber is stored as a
     * String.
     */
    class TalentPayCheckBank : Serializable {

        var last4AccountNumber: String? = null

        var accountType: String? = null

        var amount: Double? = null

        var amountYTD: Double? = null
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BoldPaycheck> = object : Parcelable.Creator<BoldPaycheck> {
            override fun createFromParcel(`in`: Parcel): BoldPaycheck {
                return BoldPaycheck(`in`)
            }

            // Returns an array of nulls of the requested size, which Parcel then fills when
            // reading arrays of this type.
            override fun newArray(size: Int): kotlin.Array<BoldPaycheck?> {
                return arrayOfNulls<BoldPaycheck>(size)
            }
        }
    }
}
