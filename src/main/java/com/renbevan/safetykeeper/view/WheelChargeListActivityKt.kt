/*
 * Shows a sectioned list of station amenity records grouped by line, then lets the user narrow it
 * to one line, call a station or return a route to it. The list comes from the 4080 request
 * (areaCd "CA", amenityCd set to the "state" extra), or from the facility/facilityStatusList
 * endpoint when state is "30". Both parsers split the response into runs of consecutive records
 * with the same line code. Each run goes into wheelGroups and mArrSectionSave, and its code into
 * mArrTitleNum, and these are handed to WheelChangeSectionAdapter. For any other state a location
 * fix is requested alongside the list; after parsing, that fix picks the nearby stations and at
 * most one matching record for the header list.
 */
package com.renbevan.safetykeeper.view

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import app.adapter.NearStationAdapter2
import app.adapter.WheelChangeSectionAdapter
import app.core.LocationTracker
import app.dialog.CustomDialog
import app.dialog.DisplayStrings
import app.dialog.Logger
import app.dialog.ProgressHelper
import app.sollaria.ActivityHelper
import app.sollaria.LineListHelper
import app.sollaria.LogManager
import app.sollaria.StationUtil
import app.model.SavedLine
import app.model.StationLineData
import app.model.WheelChargeData
import app.network.TransitApiClient
import app.net.HttpRequest
import com.renbevan.safetykeeper.R
import com.renbevan.safetykeeper.component.PinnedSectionListView
import app.net.HttpResponse
import app.network.NetworkErrorMessageUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Hashtable
import app.base.BaseActivity

/**
 * Acts as the listener for location results, section and nearby item actions, list row clicks and
 * the line selector row click.
 */
class WheelChargeListActivityKt : BaseActivity(R.layout.activity_wheel_charge_list),
    LocationTracker.LocationListener, WheelChangeSectionAdapter.OnWheelItemActionListener,
    AdapterView.OnItemClickListener, View.OnClickListener,
    NearStationAdapter2.OnNearItemActionListener {

    private val TAG: String = "" + WheelChargeListActivityKt::class.java.simpleName

    /**
     * Location source; onLocation stops its updates before handling any result.
     */
    private lateinit var mGpsMgr: LocationTracker
    private lateinit var fileLogger: LogManager

    /**
     * Shared dialog instance; confirmConnect sets a new listener on it each time it is called.
     */
    private lateinit var mDlg: CustomDialog
    private lateinit var mLoading: ProgressHelper

    private lateinit var mWheelList: PinnedSectionListView
    private lateinit var mLvNearStn: ListView
    private lateinit var mNearTxt: LinearLayout
    private lateinit var mTvErr: TextView
    private lateinit var mRlListLine: RelativeLayout
    private lateinit var mTvListLine: TextView

    /**
     * Header inflated once and attached by showListTitle; it holds the nearby list, its label and
     * the line selector row.
     */
    private lateinit var mHeader1: View
    private lateinit var mWheelAdapter: WheelChangeSectionAdapter
    private lateinit var mWheelNearStnAdapter: NearStationAdapter2

    /**
     * Amenity code from the "state" extra; "30" switches both loading and line selection to the
     * facility status path.
     */
    private var lineState: String = ""

    /**
     * Stations within range, sorted by ascending distance; index 0 is highlighted in the adapter
     * and used as the route start in finishWithStation.
     */
    private var mArrNearStn = ArrayList<StationLineData>()
    /**
     * Every parsed record in arrival order; the nearby lookup in onLocation matches against
     * this once the list has been parsed.
     */
    private var allWheelData = ArrayList<WheelChargeData>()
    /**
     * The run being filled while parsing; it is replaced with a fresh list whenever the line
     * changes, so finished sections are not appended to again.
     */
    private var mArrWheelChargeData = ArrayList<WheelChargeData>()
    /**
     * Sections currently displayed; they are the same list objects as those in mArrSectionSave,
     * not copies.
     */
    private var wheelGroups = ArrayList<ArrayList<WheelChargeData>>()
    /**
     * Sections kept in parse order, parallel to mArrTitleNum, so index n here and index n there
     * describe the same line. wheelGroups is replaced on line selection; this list only when all
     * lines are reloaded.
     */
    private var mArrSectionSave = ArrayList<ArrayList<WheelChargeData>>()
    /**
     * Line code of each section, in parse order; after a parse its size equals the number of
     * sections, because a title is added exactly when a run opens.
     */
    private var mArrTitleNum = ArrayList<String>()
    /**
     * Output of matchNearStations, which holds zero or one record.
     */
    private var nearWheelData = ArrayList<WheelChargeData>()
    /**
     * Set only at the end of dataBuildAsync; until then onLocation stores the fix instead of
     * matching it against an empty list.
     */
    private var mListReady = false
    /**
     * A fix that arrived before the list was ready; dataBuildAsync replays it and clears it.
     */
    private var mPendingFix: Location? = null

    /**
     * Wires views, listeners and adapters, shows the "all" title, then starts loading for the
     * requested state; the header and both adapters must exist before showListTitle attaches them.
     */
    override fun initLayout(savedInstanceState: Bundle?) {
        val inflater = this.layoutInflater
        mHeader1 = inflater.inflate(R.layout.wheel_list_header, null, false)

        mDlg = CustomDialog(this)
        mLoading = ProgressHelper(this)

        mGpsMgr = LocationTracker(this)
        mGpsMgr.listener = this

        fileLogger = LogManager.getInstance(this)
        mTvErr = findViewById(R.id.tv_err)

        mWheelList = findViewById(R.id.lv_wheel_charge_list)
        mWheelList.onItemClickListener = this
        mNearTxt = mHeader1.findViewById(R.id.ll_near_txt_lv)
        mLvNearStn = mHeader1.findViewById(R.id.lv_near_station)
        mTvListLine = mHeader1.findViewById(R.id.tv_wheel_list_line)
        mRlListLine = mHeader1.findViewById(R.id.rl_wheel_list_line)
        mRlListLine.setOnClickListener(this)

        mWheelAdapter = WheelChangeSectionAdapter(this, android.R.layout.simple_list_item_1, this)
        mWheelNearStnAdapter = NearStationAdapter2(this, this)

        // The nearby label stays hidden until onLocation finds a matching record.
        mNearTxt.visibility = View.GONE

        showListTitle(getString(R.string.list_all))

        lineState = intent.getStringExtra("state").toString()
        setToolbarTitle(facilityTitleFor(lineState))

        if (lineState != null) {
            // State "30" loads the facility status list without location tracking, so nearby
            // matching never runs for it.
            if (lineState == "30") {
                requestFacilityStatus()
            } else {
                // Tracking starts before the list request so both run at once; a fix that arrives
                // first is held until the list has been parsed.
                mGpsMgr.startTracking(2000)
                // The loading message stays until dataBuildAsync, an error callback or onError
                // dismisses it.
                mLoading.showMessage(getString(R.string.loading_location))
                requestWheelChargeList("CA", lineState)
            }
            "appCreate: " + mArrNearStn.size + " , " + lineState
        }
    }

    override fun onAppDestroy() {
        getLocalClassName()
        mGpsMgr.stopUpdates()
    }

    override fun onAppResume() {
        getLocalClassName()
    }

    /**
     * Reason 1 carries a fix to match, 0 is only logged and -1 shows a not-found toast; updates
     * are stopped before any of these branches runs.
     */
    override fun onLocation(reason: Int, location: Location?) {
        mGpsMgr.stopUpdates()

        when (reason) {
            1 -> {
                try {
                    Logger.info(
                        TAG,
                        "GPS OK_UPDATE :: " + location!!.getLatitude() + " , " + location
                            .getLongitude()
                    )

                    // Matching reads allWheelData, so a fix that arrives before the parse finishes
                    // is parked and the method returns; dataBuildAsync replays it later.
                    if (!mListReady) {
                        mPendingFix = location
                        return
                    }
                    mArrNearStn = collectNearStations(location)
                    // Example: stations ranked A then B, with no record at A and two at B, give
                    // just B's first record.
                    nearWheelData = matchNearStations(allWheelData, mArrNearStn)
                    Logger.debug(
                        TAG,
                        "onGpsReceive2 - RECEIVE_UPDATE " + mArrNearStn.size + ", " + nearWheelData.size
                    )

                    if (nearWheelData.size > 0) {
                        mNearTxt.visibility = View.VISIBLE
                        mWheelNearStnAdapter.setItems(nearWheelData)
                        // Highlights the nearest station overall, which may not be the station of
                        // the matched record.
                        mWheelAdapter.setSelectedPath(mArrNearStn[0])
                        mLvNearStn.setAdapter(mWheelNearStnAdapter)
                    } else {
                        // The title is empty for unknown state codes, and then no toast is shown.
                        val title = facilityTitleFor(lineState) + "가 설치된 역이 없습니다."
                        if (facilityTitleFor(lineState) != "") {
                            showToast(this, getString(R.string.nearby_no_facility, title))
                        }
                    }
                } catch (e: NullPointerException) {
                    Logger.error(TAG, "error 519=======================\n${e}")
                    fileLogger.logWithTag("onGpsReceive2", "error 519 : ${e}")
                }
            }
            0 -> {
                Logger.info(
                    TAG,
                    "GPS OK :: " + location!!.getLatitude() + " , " + location.getLongitude()
                )
            }
            -1 -> {
                showToast(this, getString(R.string.location_not_found_2))
            }
        }
    }

    /**
     * Action 0 finishes with a route from the nearest station to this record, 1 offers to call the
     * record's phone number, and any other value is ignored.
     */
    override fun onItemAction(action: Int, wheelChargeDataVO: WheelChargeData) {
        when (action) {
            0 -> {
                finishWithStation(wheelChargeDataVO)
            }
            1 -> {
                confirmConnect(wheelChargeDataVO)
            }
            else -> {}
        }
    }

    /**
     * Applies the same action mapping to rows of the nearby header list.
     */
    override fun onNearItemAction(action: Int, wheelChargeDataVO: WheelChargeData) {
        when (action) {
            0 -> {
                finishWithStation(wheelChargeDataVO)
            }
            1 -> {
                confirmConnect(wheelChargeDataVO)
            }
            else -> {}
        }
    }

    /**
     * Handles a location failure: dismisses loading, writes the codes to logcat and the file log,
     * and shows a failure toast.
     */
    override fun onError(errorCode: Int, errorType: Int) {
        hideLoading()
        Logger.error(TAG, "GPS OK_FAIL :: " + errorCode + " , " + errorType)
        fileLogger.logWithTag("onGpsFail", "GPS OK_FAIL :: " + errorCode + " , " + errorType)
        showToast(this, getString(R.string.location_query_failed))
    }

    /**
     * Only the line selector row is handled; it opens LineSelectDialog over the line list, with an
     * "all" entry built first.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rl_wheel_list_line -> {
                val allItem = SavedLine()
                allItem.lineName = getString(R.string.list_all)

                val lineListHelper = LineListHelper(applicationContext)
                var items = lineListHelper.buildLineList(this, allItem, "CA") as ArrayList<SavedLine>

                // For state "30" the list is cut down to entries without a line code, followed by
                // the lines present in mArrTitleNum in mArrTitleNum order, which is the order the
                // tag - 1 mapping below relies on.
                if (lineState == "30") {
                    val facilityLines = ArrayList<SavedLine>()
                    for (i in items.indices) {
                        val ld = items.get(i)
                        if (ld.lineCode == null) {
                            facilityLines.add(ld)
                        }
                    }
                    for (k in mArrTitleNum.indices) {
                        val title = mArrTitleNum.get(k)
                        for (i in items.indices) {
                            val ld = items.get(i)
                            if (ld.lineCode != null && ld.lineCode == title) {
                                facilityLines.add(ld)
                            }
                        }
                    }
                    // If the filtered list has one entry or none, the full list is kept instead.
                    if (facilityLines.size > 1) {
                        items = facilityLines
                    }
                }

                val lineDialog = LineSelectDialog()
                lineDialog.setData(items) { tag ->
                    Logger.debug(TAG, "[편의시설] " + tag)
                    // Tag 0 is the "all" entry and reloads from the server; any other tag is
                    // mapped to an index into mArrSectionSave and mArrTitleNum.
                    if (tag == 0) {
                        val allText = getString(R.string.list_all)
                        // Every collection is reset before reloading because both parsers only
                        // append; without this, sections and titles would appear twice.
                        wheelGroups = ArrayList()
                        mArrSectionSave = ArrayList()
                        mArrTitleNum = ArrayList()
                        mArrWheelChargeData = ArrayList()
                        allWheelData = ArrayList()
                        showListTitle(allText)
                        if (lineState == "30") {
                            requestFacilityStatus()
                        } else {
                            requestWheelChargeList("CA", lineState)
                        }
                    } else {
                        // For state "30" the tag is shifted down by one to index the sections.
                        // Otherwise the chosen entry's line code is looked up: titles
                        // ["1","2","4"] with chosen code "4" give index 2, and an absent code
                        // gives -1, which the bound check below rejects.
                        val navListTag = if (lineState == "30") tag - 1 else mArrTitleNum.indexOf(items[tag].lineCode)
                        try {
                            wheelGroups = ArrayList()
                            Logger.info(TAG, "mArrSectionSave : " + mArrSectionSave.size + ", " + navListTag)
                            // A negative or out-of-range index gives null, which falls through to
                            // the no-information dialog.
                            var secVO = if (navListTag >= 0 && mArrSectionSave.size > navListTag) mArrSectionSave.get(navListTag) else null
                            if (secVO != null && secVO.size > 0) {
                                wheelGroups.add(secVO)
                                val numTitle = mArrTitleNum.get(navListTag)
                                Logger.info(TAG, "드롭박스 데이터 선택: " + navListTag + " ., " + numTitle)

                                showListTitle(numTitle)
                                var tmpNumList = arrayListOf<String>()
                                tmpNumList.add(numTitle)
                                // The adapter gets the chosen section alone, with its position in
                                // the full list passed separately.
                                mWheelAdapter.setSelectedPosition(navListTag)
                                mWheelAdapter.rebuildList(wheelGroups, tmpNumList)
                            } else {
                                this@WheelChargeListActivityKt.mDlg.showMessage(
                                    getString(R.string.dialog_alert_title),
                                    facilityTitleFor(lineState) + " 정보가 없습니다",
                                    2
                                )
                            }
                        } catch (e: NullPointerException) {
                            this@WheelChargeListActivityKt.mDlg.showMessage(
                                getString(R.string.dialog_alert_title),
                                facilityTitleFor(lineState) + " 정보가 없습니다",
                                2
                            )
                            this@WheelChargeListActivityKt.fileLogger.logWithTag(
                                "onClick",
                                "error 695 : " + e
                            )
                            Logger.error(TAG, "error 695=======================\n${e}")
                        }
                    }
                }
                lineDialog.show(supportFragmentManager, lineDialog.tag)
            }
            else -> {}
        }
    }

    /**
     * Rows that carry a String tag show it as an address in a dialog; rows without a tag do
     * nothing, and a tag of another type is caught by the generic handler.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Logger.debug(TAG, "onItemClick : " + mArrNearStn.size)

        try {
            if (view != null && view.getTag() != null) {
                val address = view.getTag() as String
                mDlg.showMessage("위치정보", address, -1)

            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(TAG, "onItemClick - exception : " + e)
        }
    }

    /**
     * Shows "all" unchanged and any other value as a line label, attaches the header while the
     * list has no child views, and then reassigns the section adapter.
     */
    private fun showListTitle(title: String) {
        val msg = if (title == getString(R.string.list_all)) title else DisplayStrings.lineLabel(this, title)

        mTvListLine.text = msg
        if(mWheelList.getChildCount() === 0 ){
            mWheelList.addHeaderView(mHeader1)
        }
        mWheelList.adapter = mWheelAdapter
    }

    /**
     * Requests the amenity list (4080) for the given area and amenity codes.
     */
    private fun requestWheelChargeList(stnCode: String, state: String) {
        emptyHook()

        val dataTable = Hashtable<String, String>()
        dataTable.put("areaCd", stnCode)
        dataTable.put("amenityCd", state)

        val thread = HttpRequest(this)
        thread.request("4080", dataTable, true)
        thread.setCallback(object: HttpRequest.ApiCallback {
            // This callback only hides loading and shows the response text; list building happens
            // in onResponse, and only when isSuccess() holds.
            override fun onError(receiveData: HttpResponse) {
                hideLoading()
                Logger.debug(TAG, "[교통약자] 전송 에러 > " + receiveData)
                showAlert(receiveData.toString())

            }
            override fun onResponse(netId: String, receiveData: HttpResponse): Boolean {
                if(receiveData.isSuccess()){
                    dataBuildAsync(state, receiveData)
                }
                return false
            }

            override fun onFailure(receiveData: HttpResponse) {
                hideLoading()
                Logger.debug(TAG, "[교통약자] 서버 에러 > " + receiveData)
                showAlert(receiveData.toString())
            }
        })

    }

    /**
     * Loads the facility status list with no parameters and parses it with the same run-by-line
     * grouping as dataBuildAsync, but reads the line from "line" instead of "lineNumCd".
     */
    private fun requestFacilityStatus() {
        val apiClient: TransitApiClient = TransitApiClient()
        apiClient.postMobileApi(this, "facility/facilityStatusList",  Hashtable<String, String>())

        apiClient.setListener(object : TransitApiClient.ResponseListener {
            override fun onError(what: String, msg: String) {
                Logger.error(TAG, "승강기 고장정보 error >> " + what + " ,  " + msg)
                fileLogger.logWithTag("facilityDataBuildAsync", "error 승강기 고장정보 : "+ what + ", " + msg)
                showAlert(msg)
            }

            override fun onResponse(url: String?, statusCode: Int, data: Any?) {
                Logger.debug(TAG, "고장정보 >> " + url + " , " + statusCode + " , " + data)

                // The body is expected to be a JSONObject; an "isValid" of false shows the generic
                // network error instead of a list.
                val resData = data as JSONObject
                try {
                    if (resData.getBoolean("isValid")) {
                        val rootVO = resData
                        val facilityStatusList = rootVO.getJSONArray("facilityStatusList")
                        var tmpLine = ""
                        var flag = true

                        val size = facilityStatusList.length()
                        for (i in 0 until size) {
                            val amenity = facilityStatusList.getJSONObject(i)
                            Logger.debug(TAG, "고장정보 :: " + amenity)

                            val wheelChargeData = WheelChargeData()
                            wheelChargeData.lineNumCode = amenity.getString("line")
                            wheelChargeData.stationCode = amenity.getString("stationCd")
                            wheelChargeData.stationName = StationLineData.getNameByStationCode(
                                this@WheelChargeListActivityKt,
                                wheelChargeData.stationCode
                            )
                            wheelChargeData.phoneNumber = amenity.getString("phoneNum")
                            wheelChargeData.setFacilityDesc(amenity)

                            wheelChargeData.videoPhoneDesc = ""
                            wheelChargeData.troubleInfoDesc = ""
                            wheelChargeData.safePlatformDesc = ""

                            // Only the first record adds its title here; later titles are added
                            // when the line changes.
                            if (!flag) {
                            } else {
                                tmpLine = wheelChargeData.lineNumCode
                                mArrTitleNum.add(wheelChargeData.lineNumCode)
                                flag = false

                            }

                            // A new section starts whenever the line changes
                            if (wheelChargeData.lineNumCode == tmpLine) {

                            } else {
                                var msg = "onAction: ${wheelChargeData.stationName} , ${wheelChargeData.lineNumCode}"
                                // Example: lines A, A, B, A give titles [A, B, A] and sections
                                // [[a1, a2], [b1], [a3]]; a line that comes back later forms a
                                // separate section.
                                wheelGroups.add(mArrWheelChargeData)
                                mArrSectionSave.add(mArrWheelChargeData)
                                mArrTitleNum.add(wheelChargeData.lineNumCode)
                                mArrWheelChargeData = arrayListOf<WheelChargeData>()
                            }

                            allWheelData.add(wheelChargeData)
                            mArrWheelChargeData.add(wheelChargeData)
                            tmpLine = wheelChargeData.lineNumCode
                        }
                        Logger.debug("WheelActivity", "facilityDataBuildAsync - mArrWheelChargeData : " + mArrWheelChargeData)
                        // The last run is closed only after the loop; an empty run means no
                        // records were parsed, so the error text is shown instead of a list.
                        if(mArrWheelChargeData.size > 0){
                            wheelGroups.add(mArrWheelChargeData)
                            mArrSectionSave.add(mArrWheelChargeData)

                            mWheelAdapter.rebuildList(wheelGroups, mArrTitleNum)

                            mWheelAdapter.setFilterType(lineState)
                            mTvErr.visibility = View.GONE
                        }else{
                            mTvErr.text = errorMessageFor(lineState)
                            mTvErr.visibility = View.VISIBLE
                        }
                        mLoading.dismissLoading()
                    } else {
                        Logger.error(TAG, "승강기 고장정보 서버 에러")

                        val message = NetworkErrorMessageUtil.getErrorMessage(this@WheelChargeListActivityKt)
                        showAlert(message)
                    }
                } catch (e: JSONException) {
                    // A missing key or wrong type in any entry aborts the whole parse with the
                    // generic network error.
                    Logger.error(TAG, "error 264 승강기 고장정보 >> ${e}")
                    fileLogger.logWithTag("facilityDataBuildAsync", "error 264 승강기 고장정보 : ${e}")

                    val message = NetworkErrorMessageUtil.getErrorMessage(this@WheelChargeListActivityKt)
                    showAlert(message)
                }

            }
        })

    }

    /**
     * Parses amenityVOList from a successful 4080 response into line sections and fills
     * allWheelData for nearby matching. It then marks the list ready and replays any parked fix;
     * nothing happens when the response has no data.
     */
    private fun dataBuildAsync(state: String, data: HttpResponse) { // 편의시설
        try {
            if (data.hasData()) {
                val rootVO = data.json
                // A missing amenityVOList, or a missing lineNumCd, stationCd or phoneNum in an
                // entry, throws a JSONException, which is handled below with an alert.
                val amenityVOs = rootVO["amenityVOList"] as JSONArray

                Logger.debug(TAG, "[편의시설][교통약자] array :: $amenityVOs")
                var tmpLine = ""
                var flag = true

                for (j in 0 until amenityVOs.length()) {
                    val amenity = amenityVOs[j] as JSONObject

                    val wheelChargeData = WheelChargeData()
                    wheelChargeData.lineNumCode = amenity.getString("lineNumCd")
                    wheelChargeData.stationCode = amenity.getString("stationCd")
                    wheelChargeData.stationName = StationLineData.getNameByStationCode(this@WheelChargeListActivityKt, wheelChargeData.stationCode)
                    wheelChargeData.phoneNumber = amenity.getString("phoneNum")
                    wheelChargeData.wheelchairChargerDesc = StationLineData.getNameByStationCode(this@WheelChargeListActivityKt, wheelChargeData.stationCode)

                    // isNull is true for absent keys as well as JSON null, so both optional
                    // descriptions default to an empty string.
                    wheelChargeData.videoPhoneDesc = if (amenity.isNull("videoPhoneDesc")) "" else amenity.getString("videoPhoneDesc")
                    wheelChargeData.troubleInfoDesc = ""
                    wheelChargeData.safePlatformDesc = if (amenity.isNull("safePlatformDesc")) "" else amenity.getString("safePlatformDesc")

                    if (!flag) {

                    } else {
                        tmpLine = wheelChargeData.lineNumCode
                        mArrTitleNum.add(wheelChargeData.lineNumCode)
                        flag = false
                    }

                    // A new section starts whenever the line changes
                    if (wheelChargeData.lineNumCode == tmpLine) {
                    } else {
                        // The finished run is stored by reference in both lists before a fresh one
                        // starts, as traced in requestFacilityStatus.
                        wheelGroups.add(mArrWheelChargeData)
                        mArrSectionSave.add(mArrWheelChargeData)

                        mArrTitleNum.add(wheelChargeData.lineNumCode)
                        mArrWheelChargeData = arrayListOf<WheelChargeData>()
                    }

                    allWheelData.add(wheelChargeData)
                    mArrWheelChargeData.add(wheelChargeData)

                    tmpLine = wheelChargeData.lineNumCode
                }

                Logger.debug("WheelActivity", "dataBuildAsync - mArrWheelChargeData : " + mArrWheelChargeData)
                if (mArrWheelChargeData.size > 0) {
                    wheelGroups.add(mArrWheelChargeData)
                    mArrSectionSave.add(mArrWheelChargeData)
                    mWheelAdapter.rebuildList(wheelGroups, mArrTitleNum)

                    mWheelAdapter.setFilterType(state)
                    mTvErr.visibility = View.GONE
                } else {
                    mTvErr.text = errorMessageFor(lineState)
                    mTvErr.visibility = View.VISIBLE
                }
                hideLoading()
                mListReady = true
                // The fix is cleared before replay so it is handled once; with mListReady already
                // true, onLocation goes straight to matching.
                mPendingFix?.let { mPendingFix = null; onLocation(1, it) }
            }
        } catch (e: JSONException) {
            hideLoading()

            Logger.error(TAG, "error 393=======================\n${e}")
            fileLogger.logWithTag("dataBuildAsync", "error 393 : ${e}")
            showAlert(e.toString())
        }

    }

    /**
     * Returns the stations within 1500 m of the given location, sorted by distance.
     */
    private fun collectNearStations(location: Location): ArrayList<StationLineData> {
        val results = arrayListOf<StationLineData>()
        try {
            val stationForAreaCode = StationLineData()
                .queryLines(this@WheelChargeListActivityKt, DisplayStrings.defaultAreaCode)

            val nSize = stationForAreaCode.size
            for (i in 0 until nSize) {
                val sld = stationForAreaCode.get(i) as StationLineData

                // A station may carry several coordinate pairs; the closest pair in range sets
                // distance and stationIndex, which later indexes the station's codes, and the
                // station is added only once.
                var added = false
                var k = 0
                while (k < sld.gpsX.size) {
                    if (sld.gpsX.size == 1) {
                        k = 0
                    }
                    val x = sld.gpsX[k].toDouble()
                    val y = sld.gpsY[k].toDouble()

                    // gpsX is passed in the latitude position and gpsY in the longitude position.
                    val distance = mGpsMgr.distanceBetween(location.latitude, location.longitude, x, y)
                    // Example: pairs at 1200 and 900 add the station at 1200 with index 0, then
                    // update it to 900 with index 1; pairs at 1800 and 900 skip the first and add
                    // the station at 900.
                    if (distance <= 1500 && (!added || distance < sld.distance)) {
                        Logger.info(TAG, "GPS OK station:: " + sld.copyStationLine().get(k) + "," + sld.stationName + " , " + distance)
                        sld.distance = distance
                        sld.setStationIndex(k)
                        if (!added) results.add(sld)
                        added = true
                    }
                    k++
                }
            }
            // Sorted by ascending distance.
            results.sortWith(object : Comparator<StationLineData> {
                override fun compare(lhs: StationLineData, rhs: StationLineData): Int {
                    return lhs.distance.compareTo(rhs.distance)
                }
            })

        } catch (e: NullPointerException) {
            // On a null value the stations gathered so far are returned, unsorted because the sort
            // comes after the loop.
            Logger.error(TAG, "error 600=======================\n${e}")
            fileLogger.logWithTag("getDistanceStatioin", "error 600 : ${e}")
        }
        return results
    }

    /**
     * Text for an empty list: the facility-specific message for state "30", the generic no-data
     * message for any other state.
     */
    private fun errorMessageFor(state: String): String {
        var errorMsg = getString(R.string.error_no_data)
        if (state == "30") {
            errorMsg = getString(R.string.error_no_facility_info)
        }
        return errorMsg
    }

    /**
     * Walks the near stations in distance order, takes each one's code at its stationIndex, and
     * returns the first record with that code; both loops stop at the first match, so the result
     * has zero or one element.
     */
    private fun matchNearStations(
        arrWheelData: ArrayList<WheelChargeData>,
        arrNearStn: ArrayList<StationLineData>
    ): ArrayList<WheelChargeData>{
        val result = arrayListOf<WheelChargeData>()

        val size = arrNearStn.size
        var flag = false
        for(i in 0 until size){
            val stationLineData = arrNearStn.get(i)
            val stationCode = stationLineData.copyStationCodes().get(stationLineData.stationIndex)
            Logger.info(TAG, "getNearStation - stationLineData : " + stationLineData.stationName + ", " + stationLineData.copyStationCodes())

            val size = arrWheelData.size
            for (j in 0 until size) {
                val wheelChargeDataVO = arrWheelData.get(j)
                Logger.debug(TAG, "getNearStation - wheelChargeDataVO : " + wheelChargeDataVO.stationName + ", " + wheelChargeDataVO.stationCode)
                // Records without a station code are skipped rather than compared.
                if(wheelChargeDataVO.stationCode == null) continue
                if (wheelChargeDataVO.stationCode.equals(stationCode)) {
                    result.add(wheelChargeDataVO)
                    Logger.error(TAG, "getNearStation - add " + wheelChargeDataVO.stationName)
                    flag = true
                    break
                }
            }

            if (flag) break
        }

        return result
    }

    /**
     * Maps amenity codes to display titles; an unknown code yields an empty string, which also
     * becomes the toolbar title and suppresses the toast in onLocation.
     */
    private fun facilityTitleFor(state: String): String {
        val title = when (state) {
            "1" -> getString(R.string.facility_menu_nursing)
            "2" -> getString(R.string.facility_menu_ticket)
            "4" -> getString(R.string.facility_menu_parking)
            "7" -> getString(R.string.facility_video_call)
            "6" -> getString(R.string.facility_auto_wheel)
            "8" -> getString(R.string.facility_menu_toilet)
            "9" -> getString(R.string.facility_auto_safety)
            "10" -> getString(R.string.facility_lift_service)
            "30" -> getString(R.string.facility_error_info)
            else -> ""
        }

        return title
    }

    private fun hideLoading() {
        mLoading.dismissLoading()
    }

    /** Shows an alert dialog with the shared title and the given [msg]. */
    private fun showAlert(msg: String) {
        mDlg.showMessage(getString(R.string.dialog_alert_title), msg, 1)
    }

    /**
     * No-op; requestWheelChargeList calls it before building each request.
     */
    protected fun emptyHook() {

    }

    /**
     * Asks whether to connect to the record's station and, on confirmation, dials its phone number
     * with hyphens removed; the listener is set after the dialog is shown, and any result type
     * other than 10001 does nothing.
     */
    private fun confirmConnect(wheelChargeDataVO: WheelChargeData) {
        mDlg.showConfirmDialog(getString(R.string.dialog_alert_title),
                (" " + StationUtil.toShortStationName(this, wheelChargeDataVO.stationName) + "역 으로 연결하시겠습니까?").trimIndent(), "")
        mDlg.setListener { dialog, type, result, param ->
            if(type != 10001) return@setListener
            val helper = ActivityHelper(applicationContext)
            var phone = helper.createCallIntent(wheelChargeDataVO.phoneNumber.replace("-", ""))
            startActivity(phone)
        }
    }

    /**
     * Returns result 7001 with the chosen record as the end and the nearest station, with its code
     * at stationIndex, as the start. If no nearby station has been found yet, it only shows a
     * searching toast and the screen stays open.
     */
    private fun finishWithStation(wheelChargeDataVO: WheelChargeData) {
        Logger.debug(TAG, "wheelFindPath : " + mArrNearStn.size)
        if (mArrNearStn.size > 0) {
            val stationLineData = mArrNearStn.get(0)
            val intent = Intent()
            intent.putExtra("endStnName", wheelChargeDataVO.stationName)
            intent.putExtra("startStnName", stationLineData.stationName)
            intent.putExtra("endStnCd", wheelChargeDataVO.stationCode)
            intent.putExtra("startStnCd", stationLineData.copyStationCodes().get(stationLineData.stationIndex))
            Logger.debug(TAG, "wheelFindPath - startStnName : " + stationLineData.stationName)
            Logger.debug(TAG, "wheelFindPath - endStnName : " + wheelChargeDataVO.stationName)
            Logger.debug(TAG, "wheelFindPath - startStnCd : " + stationLineData.copyStationCodes().get(stationLineData.stationIndex))
            Logger.debug(TAG, "wheelFindPath - endStnCd : " + wheelChargeDataVO.stationCode)
            setResult(7001, intent)
            finish()
        } else {
            runOnUiThread {
                showToast(this@WheelChargeListActivityKt, getString(R.string.nearby_station_searching))
            }
        }
    }
}
