/*
 * Holds one job search result in private backing fields exposed through open properties, so
 * subclasses can override any getter while the base class keeps the stored values. Several setters
 * ignore null and keep the earlier value, and setPostalCode keeps only the part before the first
 * dash. The Parcel constructor and writeToParcel walk the fields in the same fixed order, with the
 * postal code last, and copy builds a new instance field by field. The AvailableListItem methods
 * return fixed values, except getRequest, which carries the job order id.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSDepartment
import com.velvotia.serveturelibrary.model.AvailableListItem
import com.velvotia.serveturelibrary.model.Request

/**
 * The open class has a no-arg primary constructor, so subclasses and the CREATOR can build empty
 * instances. Every field starts as null or 0.
 */
open class BaseJobSearchItem() : Parcelable, AvailableListItem {
    private var baseOrderId: Long? = null
    /**
     * This field is non-null with a default of 0, unlike baseOrderId, so jobOrderId never returns
     * null even though it is typed Long?.
     */
    private var baseJobOrderId: Long = 0
    private var baseMunicipality: String? = null
    private var baseRegion: String? = null
    private var basePostalCode: String? = null
    private var baseDateOrderTaken: String? = null
    private var baseStartDate: String? = null
    private var baseJobTitle: String? = null
    private var baseJobDescription: String? = null
    private var baseCategory: String? = null
    /**
     * baseCategoryList, baseSkills and basejobAddress are carried over by copy but are never
     * written to or read from a Parcel, so an unparcelled item has them null.
     */
    private var baseCategoryList: ArrayList<BHCategory>? = null
    private var basePayRate: Double? = null
    private var baseSkills: ArrayList<String>? = null
    private var baseOrderType: String? = null
    private var baseJobOrderType: String? = null
    private var basePayFrequency: String? = null
    private var baseBranchName: String? = null
    private var basejobAddress: ExternalJobsAddress? = null
    /**
     * Stored as an Int with a default of 0. The distance property exposes it as Int? but never
     * returns null, and SearchAdapter treats 0 as no distance.
     */
    private var baseDistance: Int = 0
    /**
     * This field is public, unlike the other backing fields, so it can be assigned directly
     * without going through setLatLong's null check.
     */
    var baseLatLng: LatLng? = null
    private var baseJobBoardUrl: String? = null
    private var baseLocationString: String? = null
    private var baseJobSubmissionId: Long = 0
    private var baseBrandCode: String? = null
    private var basePrimaryOwnerId: Int? = null
    private var baseCandidateId: Long = 0

    private var baseDepartment: RGSDepartment? = null

    open val orderId: Long?
        get() = baseOrderId

    /**
     * Assigns null as well, unlike the setters below that skip null.
     */
    fun setOrderId(orderId: Long?) {
        baseOrderId = orderId
    }

    open val jobOrderId: Long?
        get() = baseJobOrderId



    open val municipality: String?
        get() = baseMunicipality

    /**
     * A null argument leaves the stored value unchanged, so this setter cannot clear the field.
     * setRegion, setDescription, setBrandCode, setLatLong and the payRate and distance setters
     * follow the same rule.
     */
    fun setMunicipality(municipality: String?) {
        municipality?.let { baseMunicipality = it }
    }

    open val region: String?
        get() = baseRegion

    fun setRegion(region: String?) {
        region?.let { baseRegion = it }
    }

    open val postalCode: String?
        get() = basePostalCode

    /**
     * Only non-null input reaches setBasePostalCode, so null keeps the old value.
     */
    fun setPostalCode(postalCode: String?) {
        postalCode?.let { setBasePostalCode(it) }
    }

    /**
     * Keeps the text before the first dash, so "12345-6789" becomes "12345", and input without a
     * dash is kept whole. When called directly with null, it stores null.
     */
    private fun setBasePostalCode(postalCode: String?) {
        val strings = postalCode?.split("-")
        basePostalCode = strings?.get(0)
    }
    open val dateOrTake: String?
        get() = baseDateOrderTaken

    open var startDate: String?
        get() = baseStartDate
        set(value) {
            baseStartDate = value
        }

    open var jobTitle: String?
        get() = baseJobTitle
        set(value) {
            baseJobTitle = value
        }

    open val jobDescription: String?
        get() = baseJobDescription

    fun setDescription(description: String?) {
        description?.let { baseJobDescription = it }
    }

    open val category: String?
        get() = baseCategory

    open var payRate: Double?
        get() = basePayRate
        set(value) {
            value?.let { basePayRate = it }
        }

    open val categories: ArrayList<BHCategory>?
        get() = baseCategoryList

    open val locationString: String?
        get() = baseLocationString

    fun setLocation(location: String?) {
        baseLocationString = location
    }

    open var distance: Int?
        get() = baseDistance
        set(value) {
            value?.let { baseDistance = it }
        }

    open val latLong: LatLng?
        get() = baseLatLng

    fun setLatLong(latLng: LatLng?) {
        latLng?.let { baseLatLng = it }
    }

    open var jobSubmissionId: Long
        get() = baseJobSubmissionId
        set(value) {
            baseJobSubmissionId = value
        }

    open val brandCode: String?
        get() = baseBrandCode

    fun setBrandCode(brandCode: String?) {
        brandCode?.let { baseBrandCode = it }
    }

    open var primaryOwnerId: Int?
        get() = basePrimaryOwnerId
        set(value) {
            basePrimaryOwnerId = value
        }

    /**
     * Backed by a non-null Long, so it always returns a value, which is 0 when unset.
     */
    open val candidateId: Long?
        get() = baseCandidateId

    open fun getRGSDepartment(): RGSDepartment? {
        return baseDepartment
    }

    fun setRGSDepartment(department: RGSDepartment?) {
        baseDepartment = department
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one without the
     * other shifts every later value. Nullable numbers use readValue so that null survives the
     * round trip. The postal code is read last and passed through setBasePostalCode.
     */
    constructor(parcel: Parcel) : this() {
        baseOrderId = parcel.readValue(Long::class.java.classLoader) as? Long
        baseJobOrderId = parcel.readLong()
        baseMunicipality = parcel.readString()
        baseRegion = parcel.readString()
        baseDateOrderTaken = parcel.readString()
        baseStartDate = parcel.readString()
        baseJobTitle = parcel.readString()
        baseJobDescription = parcel.readString()
        baseCategory = parcel.readString()
        basePayRate = parcel.readValue(Double::class.java.classLoader) as? Double
        baseOrderType = parcel.readString()
        baseJobOrderType = parcel.readString()
        basePayFrequency = parcel.readString()
        baseBranchName = parcel.readString()
        baseDistance = parcel.readInt()
        baseLatLng = parcel.readParcelable(LatLng::class.java.classLoader)
        baseJobBoardUrl = parcel.readString()
        baseLocationString = parcel.readString()
        baseJobSubmissionId = parcel.readLong()
        baseBrandCode = parcel.readString()
        basePrimaryOwnerId = parcel.readValue(Int::class.java.classLoader) as? Int
        baseCandidateId = parcel.readLong()
        baseDepartment = parcel.readParcelable(RGSDepartment::class.java.classLoader)
        setBasePostalCode(parcel.readString())

    }


    /**
     * The write order must mirror the Parcel constructor. writeValue preserves null for the
     * nullable Long, Double and Int fields, while the non-null fields use writeLong and writeInt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(baseOrderId)
        parcel.writeLong(baseJobOrderId)
        parcel.writeString(baseMunicipality)
        parcel.writeString(baseRegion)
        parcel.writeString(baseDateOrderTaken)
        parcel.writeString(baseStartDate)
        parcel.writeString(baseJobTitle)
        parcel.writeString(baseJobDescription)
        parcel.writeString(baseCategory)
        parcel.writeValue(basePayRate)
        parcel.writeString(baseOrderType)
        parcel.writeString(baseJobOrderType)
        parcel.writeString(basePayFrequency)
        parcel.writeString(baseBranchName)
        parcel.writeInt(baseDistance)
        parcel.writeParcelable(baseLatLng, flags)
        parcel.writeString(baseJobBoardUrl)
        parcel.writeString(baseLocationString)
        parcel.writeLong(baseJobSubmissionId)
        parcel.writeString(baseBrandCode)
        parcel.writeValue(basePrimaryOwnerId)
        parcel.writeLong(baseCandidateId)
        parcel.writeParcelable(baseDepartment, flags)
        parcel.writeString(basePostalCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds a fresh instance field by field. The category list, skills, address, LatLng and
     * department are assigned by reference, so the copy shares those objects with the original.
     */
    fun copy(): BaseJobSearchItem {
        return BaseJobSearchItem().also {
            it.setOrderId(this.orderId)
            // The elvis defaults here and for candidateId never apply, because both properties are
            // backed by non-null Longs.
            it.baseJobOrderId = this.jobOrderId ?: 0
            it.baseJobSubmissionId = this.jobSubmissionId
            it.baseMunicipality = this.municipality
            it.baseRegion = this.region
            it.setBasePostalCode(this.postalCode)
            it.baseDateOrderTaken = this.dateOrTake
            it.startDate = this.startDate
            it.jobTitle = this.jobTitle
            it.baseJobDescription = this.jobDescription
            it.baseCategory = this.category
            it.baseCategoryList = this.categories
            it.basePayRate = this.payRate
            it.baseOrderType = this.baseOrderType
            it.baseJobOrderType = this.baseJobOrderType
            it.basePayFrequency = this.basePayFrequency
            it.baseBranchName = this.baseBranchName
            it.basejobAddress = this.basejobAddress
            it.baseSkills = this.baseSkills
            it.distance = this.distance
            it.setLatLong(this.latLong)
            it.baseJobBoardUrl = this.baseJobBoardUrl
            it.baseLocationString = this.locationString
            it.baseBrandCode = this.brandCode
            it.basePrimaryOwnerId = this.primaryOwnerId
            it.baseCandidateId = this.candidateId ?: 0
            it.baseDepartment = this.getRGSDepartment()

        }
    }

    /**
     * These AvailableListItem members do nothing or return fixed values: appendRequest adds
     * nothing, there is no expiry time, the ids are 0 and the position is 0,0.
     */
    override fun appendRequest(request: Request) {

    }

    override fun getTimeTilExpires(): Long = 0

    override fun isJob(): Boolean {
        return true
    }

    override fun getJobInstanceId(): Int {
        return 0
    }

    override fun getWhenType(): Int {
        return 0
    }

    override fun getJobId(): Int {
        return 0
    }


    override fun getPosition(): LatLng {
        return LatLng(0.0,0.0)
    }

    /**
     * Only jobOrderId is set. toInt keeps the low 32 bits, so an id above Int.MAX_VALUE wraps to a
     * different number.
     */
    override fun getRequest(): Request {
        return Request().apply {
            this.jobOrderId = baseJobOrderId.toInt()
        }
    }


    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable handling looks up. newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<BaseJobSearchItem> {
        override fun createFromParcel(parcel: Parcel): BaseJobSearchItem {
            return BaseJobSearchItem(parcel)
        }

        override fun newArray(size: Int): Array<BaseJobSearchItem?> {
            return arrayOfNulls(size)
        }
    }
}
