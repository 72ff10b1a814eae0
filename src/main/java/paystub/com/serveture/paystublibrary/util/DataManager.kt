/*
 * Holds session settings in one shared mutable instance, so every caller reaching it through the
 * companion reads and writes the same fields.
 */
package paystub.com.serveture.paystublibrary.util

class DataManager {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var currentApp: AppName
    var employeeId: String? =null
    var tenant: String?=null
    var subccriptionKey: String?=null
    var authToken: String? = null
    var baseURL: String?=null
    var baseURLForTax: String?=null

    companion object {
        private val sharedInstance = DataManager()
        /**
         * Renaming the getter avoids a JVM signature clash with getInstance below.
         */
        @get:JvmName("instance") val instance: DataManager get() = sharedInstance
        fun getInstance() = sharedInstance
    }

}
