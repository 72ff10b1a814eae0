/*
 * Builds the search query string for Bullhorn job searches and runs the Bullhorn sign-in chain.
 * createFullQueryString joins a title clause, a base filter from partner or general config,
 * clauses from the user's dynamic filters and an optional state clause with AND, and adds extra OR
 * or AND parts for remote jobs. setCurrentRegion should be called before building the query, or no
 * state clause is added. initBullhornService starts three chained network calls: an OAuth code,
 * then an access token, then a REST login. The REST token, URL and expiry time are stored through
 * DataManager. filterListByDate drops results older than 60 days.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.net.Uri
import android.util.Log
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField
import com.velvotia.serveturelibrary.employstream.EmployStreamServer
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHExternalJob
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer
import com.velvotia.serveturelibrary.model.ApiInfo
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime

class BHPresenter {

    /**
     * Stays null until setCurrentRegion runs, and while it is null createFullQueryString adds no
     * state clause.
     */
    private var currentStateCode: String? = null
    private var currentStateName: String? = null

    fun setCurrentRegion(region: String, currentStateName: String){
        currentStateCode = region
        this.currentStateName = currentStateName
    }

    /**
     * Every word becomes a title term and only the last one gets a trailing wildcard. For "java
     * dev" the result is "title:java AND title:dev*" OR id:"java dev"; substring(5) removes the
     * leading " AND ". "All Jobs" gives an empty clause, which the caller then drops.
     */
    private fun createTitleQuery(textSearch: String): String{
        return if(textSearch != "All Jobs"){
            val jobSearchStrings = textSearch.split(" ").map { escapeQueryTerm(it) }
            if(jobSearchStrings.isNotEmpty()) {
                "\"" + (" AND title:" + jobSearchStrings.joinToString(" AND title:") + "*").substring(5) + "\" OR id:\"${escapeQueryTerm(textSearch)}\""
            }else{
                ""
            }
        }else{
            ""
        }
    }

    /**
     * Puts a backslash before each query-syntax character, so "C++" becomes C\+\+ and the user's
     * text is matched literally inside field clauses.
     */
    private fun escapeQueryTerm(value: String): String {
        val specialCharacters = "+-&|!(){}[]^\"~*?:\\/"
        val builder = StringBuilder()
        value.forEach { c ->
            if (specialCharacters.indexOf(c) >= 0) builder.append('\\')
            builder.append(c)
        }
        return builder.toString()
    }

    fun createFullQueryString(textSearch: String, showRemoteJobs: Boolean, extraFilters: List<DynamicField>?): String {
        val titleSearchQuery = createTitleQuery(textSearch)

        // State search is on by default when the partner info exists but does not set it
        val stateSearchEnabled = Config.getInstance().defaultInitialDataResponse?.getPartnerInfoForMobilePartnerID(24)?.let {
            // Partner info for ID 24 with a job_search_state_enabled key uses that value; if there
            // is no partner info at all, the Elvis below turns state search off.
            if (it.containsKey("job_search_state_enabled")) it["job_search_state_enabled"] as Boolean else true
        } ?: false

        // The state code is quoted and the state name is not, and either one matches; for code CA
        // and name California this gives (address.state:"CA" OR address.state:California).
        val locationQuery = if(currentStateCode != null && stateSearchEnabled){
            "(address.state:\"$currentStateCode\" OR address.state:$currentStateName)"
        }else{
            ""
        }

        // Used as is only when there is no initial data response; otherwise it is replaced by the
        // converted config filter.
        var employStreamFilters = "isPublic:1 AND isDeleted:0 AND isOpen:1"

        Config.getInstance().defaultInitialDataResponse?.let {
            // The partner's added_filter_data takes precedence over the general
            // bh_job_search_filter content, and both are expected to be strings.
            val dataContent = if(it.getPartnerInfoForMobilePartnerID(24) != null && it.getPartnerInfoForMobilePartnerID(24).containsKey("added_filter_data"))
                it.getPartnerInfoForMobilePartnerID(24).get("added_filter_data") as String
            else it.getGeneralName("bh_job_search_filter").data_content as String

            convertBHJobSearchFilter(dataContent)?.let { filters ->
                employStreamFilters = filters
            }
        }

        val dynamicExtraFilters = if(extraFilters != null) {
            convertBHExtraFilters(createBHExtraFiltersMap(extraFilters)) ?: ""
        }else{
            ""
        }

        // Remote search behaves one of three ways. In telecommute mode, all normal clauses
        // (location included) must match together with customObject2s.text6='Yes'. Otherwise, a
        // job matches with its state clause or when it has no address.state value at all. Without
        // remote jobs, only the ANDed clauses apply.
        return if(showRemoteJobs && EmployStreamServer.is_tel_remote()){
            val firstQueriesString = listOf(titleSearchQuery, employStreamFilters, dynamicExtraFilters, locationQuery)
                .filter { it.isNotEmpty() }
                .joinToString(" AND ")
            listOf("($firstQueriesString)", "(id:\"^(customObject2s.text6='Yes')\")").joinToString(" AND ")
        }else if(showRemoteJobs){
            val firstQueriesString = listOf(titleSearchQuery, employStreamFilters, dynamicExtraFilters, locationQuery)
                .filter { it.isNotEmpty() }
                .joinToString(" AND ")
            // NOT address.state:[* TO *] matches jobs whose state field is empty, so the location
            // clause is left out of this branch on purpose.
            val secondQueriesString = listOf(titleSearchQuery, employStreamFilters, dynamicExtraFilters, "NOT address.state:[* TO *]")
                .filter { it.isNotEmpty() }
                .joinToString(" AND ")
            "($firstQueriesString) OR ($secondQueriesString)"
        }else{
            // With no title, no extras and state CA/California, this gives isPublic:1 AND
            // isDeleted:0 AND isOpen:1 AND (address.state:"CA" OR address.state:California).
            listOf(titleSearchQuery, employStreamFilters, dynamicExtraFilters, locationQuery).filter { it.isNotEmpty() }.joinToString(" AND ")
        }
    }

    /**
     * Keys each filter by the output_name of the JS filter whose attribute_id matches. If no
     * filter matches, the key is null, and a later filter with the same output_name overwrites an
     * earlier one. List fields store their selected choices and other fields store their default
     * value if one is set.
     */
    private fun createBHExtraFiltersMap(dynamicFilters: List<DynamicField>): Map<String?, Any> {
        val queryItems = mutableMapOf<String?, Any>()
        val jsFilters = ConfigInfo.dynamicJSFilters
        dynamicFilters.forEach { filter ->
            val jsFilter = jsFilters?.firstOrNull { jsFilter ->
                jsFilter.attribute_id?.toInt() == filter.attributeId
            }
            if (filter is MultiListDynamicField) {
                queryItems[jsFilter?.output_name] = filter.choiceList.filter { choice ->
                    choice.isSelected
                }
            }
            else if(filter is SingleListDynamicField){
                queryItems[jsFilter?.output_name] = filter.choiceList.filter { choice ->
                    choice.isSelected
                }
            }
            else{
                filter.defaultTypeValue?.let{
                    queryItems[jsFilter?.output_name] = it
                }
            }
        }
        return queryItems
    }

    /**
     * salary and payRate become open ranges up to 999999, and startDate loses its hyphens
     * (yyyy-MM-dd becomes yyyyMMdd) and runs to *. Other keys are matched as quoted values.
     */
    private fun convertBHExtraFilters(extraFilters: Map<String?, Any>): String? {
        return extraFilters.map { (key, value) ->
            when (key) {
                "salary", "payRate" -> {
                    "(${key}:[${escapeQueryTerm(value.toString())} TO 999999])"
                }
                "startDate" -> {
                    "(${key}:[${escapeQueryTerm(value.toString().replace("-",""))} TO *])"
                }
                else -> {
                    // A list becomes an OR of quoted choice names. An empty selection yields "()",
                    // which the filter below removes, so unselected list filters add nothing.
                    if (value is ArrayList<*>) {
                        "(${value.map { "(${key}:\"${escapeQueryTerm((it as ListChoice).name.toString())}\")" }.joinToString(" OR ")})"
                    } else {
                        "(${key}:\"${escapeQueryTerm(value.toString())}\")"
                    }
                }
            }
        }.filter { it.isNotEmpty() && it != "()" }.joinToString(" AND ")
    }

    /**
     * Replaces CURDATE placeholders in the config filter with a real date. For
     * startDate:[|*CURDATE -7*| TO *], splitting on "|*" leaves "CURDATE -7*| TO *]". -7 is parsed
     * and "CURDATE -7*|" is swapped for the yyyyMMdd date seven days back. The pieces are then
     * rejoined with no separator.
     */
    private fun convertBHJobSearchFilter(bhJobSearchFilter: String): String? {
        val splitQueries = bhJobSearchFilter.split("|*").toMutableList()
        for (i in 0 until splitQueries.size) {
            if (splitQueries[i].contains("CURDATE", true)) {
                val now = DateTime.now()
                val days = try {
                    splitQueries[i].subSequence(0,splitQueries[i].indexOf("*|"))
                        .toString().removePrefix("CURDATE").removePrefix(" ").toInt()
                }catch (e: NumberFormatException){
                    e.printStackTrace()
                    // An offset that is not a number counts as zero days, which means today's
                    // date.
                    0
                }
                val dateString = now.plusDays(days).toString("yyyyMMdd")
                splitQueries[i] = splitQueries[i].replace(splitQueries[i].subSequence(0, splitQueries[i].indexOf("|")+1).toString(),dateString, true)
            }
        }
        return splitQueries.joinToString("")
    }

    /**
     * Only BHExternalJob items are kept, and only when customDate1 is newer than 60 days ago. When
     * customDate1 is null, dateAdded is checked instead. Jobs with neither date, and items of any
     * other type, are dropped.
     */
    fun filterListByDate(externalJobs: ArrayList<BaseJobSearchItem>): ArrayList<BaseJobSearchItem> {
        val filteredJobs = ArrayList<BaseJobSearchItem>()
        val dates = getDates()
        externalJobs.forEach {
            if (it is BHExternalJob) {
                it.customDate1?.let {bhCustomDate ->
                    if(bhCustomDate > dates.second.time ) {
                        filteredJobs.add(it)
                    }
                } ?: run {
                    it.dateAdded?.let { bhCustomDate ->
                        if(bhCustomDate > dates.second.time) {
                            filteredJobs.add(it)
                        }
                    }
                }
            }
        }
        return filteredJobs
    }

    /**
     * Returns now and the moment 60 days earlier; filterListByDate compares only against the
     * second value, in epoch milliseconds.
     */
    private fun getDates(): Pair<Date, Date> {
        val currentDate = Calendar.getInstance().time
        val calendarBeforeDate = Calendar.getInstance()
        calendarBeforeDate.add(Calendar.DAY_OF_MONTH, -60)
        val beforeDate = calendarBeforeDate.time
        return Pair(currentDate, beforeDate)
    }

    /**
     * Does nothing when BullhornServer has no auth URL. The request runs on the IO scheduler and
     * its result is handled on the main thread. The OAuth code is taken from the query string of
     * the Location header in the raw response.
     */
    private fun setInitialDataForBullHorn() {
        BullhornServer.BHAuthURL?.let { authUrl ->
            // Get oauth code
            BullhornServer.getBullHornAuthNetworkInterface().oAuthUser(
                BullhornServer.ClientID,
                BullhornServer.APIUsername,
                BullhornServer.APIPassword,
                "code",
                "Login")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        val headers = it.headers().toString()
                        //Get token
                        getToken(Uri.parse(it.raw().header("Location")).getQueryParameter("code"))
                        Log.d("Bullhorn oauth header", headers)
                    },{e->
                        (e as java.lang.Throwable).printStackTrace()
                    })
        }
    }

    /**
     * Exchanges the OAuth code from setInitialDataForBullHorn for an access token, using the
     * client secret and the authorization_code grant.
     */
    private fun getToken(code: String?){
        BullhornServer.getBullHornAuthNetworkInterface().getToken(code!!, BullhornServer.ClientID, BullhornServer.ClientSecret, "authorization_code")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // An unsuccessful response or one without a body ends the chain quietly, and
                    // no REST login is attempted.
                    if(it.isSuccessful && it.body() != null){
                        val accessToken = it.body()!!.access_token
                        // Bull horn login and set Bhrest token
                        bullHornLogin(accessToken)
                        // Logs only whether a token arrived, not the token itself.
                        Log.d("Bullhorn accessToken: ", (accessToken != null).toString())

                    }

                },{e-> (e as java.lang.Throwable).printStackTrace()})
    }

    private fun bullHornLogin(accessToken: String?){
        // Logs in with version "2.0" and a session length of 2880.
        BullhornServer.getBullHornLoginNetworkInterface().login(accessToken!!, "2.0", 2880)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if(it.isSuccessful and (it.body() != null)){
                    val bhRestToken = it.body()!!.bhRestToken
                    val tokenExpireDate = Calendar.getInstance()
                    // 2880 * 60 = 172800 seconds, which is 48 hours, so the stored expiry assumes
                    // the 2880 passed to login is in minutes.
                    tokenExpireDate.add(Calendar.SECOND, 2880 * 60)
                    DataManager.putStringValueWithKey("BHToken", bhRestToken)
                    DataManager.putStringValueWithKey("BHRestUrl", it.body()!!.restUrl)
                    // The expiry is stored as epoch milliseconds next to the REST token and URL.
                    DataManager.putLongValueWithKey("BHTokenExpireDate", tokenExpireDate.time.time)
                    Log.d("Bullhorn BhRestToken: ", (bhRestToken != null).toString())
                }
            }, {
                (it as java.lang.Throwable).printStackTrace()
            })
    }

    /**
     * BullhornServer is initialized first so the auth URL and credentials that the sign-in chain
     * reads are in place.
     */
    fun initBullhornService(apiInfoList: List<ApiInfo>){
        BullhornServer.initializeBullhornService(apiInfoList)
        setInitialDataForBullHorn()
    }

    /**
     * The comma-separated field list includes customDate1 and dateAdded, which filterListByDate
     * depends on.
     */
    fun createFieldsString(): String{
        return "id,title,publicDescription,startDate,dateEnd,dateAdded,payRate,customDate1,address,categories,isDeleted,customText1"
    }
}
