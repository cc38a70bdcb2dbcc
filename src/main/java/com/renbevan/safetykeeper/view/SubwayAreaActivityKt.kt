/*
 * Hosts a regional subway map fragment and a train info fragment that share one sliding panel, and
 * links the two. Map results reach vectorListener, go through postResult to handleResult on the UI
 * thread, and code 100 loads the tapped station after a short delay. loadStation looks up the
 * station, anchors the panel, installs a slide listener and passes the station to the train
 * fragment. The train fragment reports back through onMainAction, which highlights the station on
 * the map's web view. The back key lowers the panel one step before leaving the screen. initLayout
 * must run first, because it assigns every lateinit field.
 */
package com.renbevan.safetykeeper.view

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController
import android.widget.FrameLayout
import app.base.BaseActivity
import com.renbevan.safetykeeper.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import app.model.StationLineData
import app.dialog.CustomDialog
import app.dialog.DisplayStrings
import app.dialog.Logger
import app.dialog.MapWebInterface
import app.station.train.SubwayFragment
import app.station.train.TrainInfoFragment
import app.listener.AppBackKeyListener
import org.json.JSONException
import org.json.JSONObject
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import app.sollaria.ActivityHelper
import app.sollaria.ActivityUtils
import app.sollaria.StationUtil
import app.sollaria.ToastHelper

class SubwayAreaActivityKt  : BaseActivity(R.layout.activity_subway_area_kt), AppBackKeyListener {

     private val logTag = "[지방노선도]"

    /**
     * Read from the "areaCd" intent extra in initLayout. It sets the title, configures both
     * fragments and selects the line list used in station lookups.
     */
    private lateinit var mAreaCd : String

     private lateinit var mSubwayVectorFragment: SubwayFragment
     private lateinit var mTrainFragment: TrainInfoFragment
     private lateinit var mStationDetailLayout: SlidingUpPanelLayout
     private lateinit var mAreaTrainDragView: FrameLayout
     private lateinit var mVAreaDim: View
     /**
      * Holds the station found by the last loadStation call, or null when the lookup threw or
      * found nothing.
      */
     private var stationLine: StationLineData? = null
     /**
      * Holds the listener that loadStation installed, so the next call can remove it before adding
      * its own; without this, each tapped station would stack another listener on the panel.
      */
     private var panelSlideListener: SlidingUpPanelLayout.PanelSlideListener? = null
     private lateinit var mDlg: CustomDialog
     /**
      * The first lambda argument is the result code that handleResult switches on, despite its
      * name.
      */
     private val vectorListener: SubwayFragment.LoadResultListener =
        SubwayFragment.LoadResultListener{ toolbar,param->
            postResult(toolbar,param)
    }

    /**
     * Pads the view by the system bar and display cutout insets.
     */
    private var applyInsets = { v : View, insets: WindowInsetsCompat ->
        val padding = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                or WindowInsetsCompat.Type.displayCutout())
        v.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        WindowInsetsCompat.CONSUMED
    }

    /**
     * The panel is looked up before either fragment is built, because both fragments are handed
     * the same SlidingUpPanelLayout instance.
     */
    override fun initLayout(savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.root_subway_area),
            applyInsets
        )

        // light status bar appearance on Android 15 and later
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.VANILLA_ICE_CREAM){
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        }

        mDlg = CustomDialog(this)
        mAreaCd = intent.getStringExtra("areaCd").toString()
        setToolbarTitle(DisplayStrings.areaName(this, mAreaCd))
        val trainSearchContainer = findViewById<FrameLayout>(R.id.area_container)
        mStationDetailLayout = findViewById(R.id.sl_area_train_detail)
        mAreaTrainDragView = findViewById(R.id.drag_area_view)
        mVAreaDim = findViewById(R.id.v_area_dim)

        mSubwayVectorFragment = SubwayFragment().apply {
            setSubwayMode(0)
            setRegionCode(mAreaCd)
            resultListener = vectorListener
            setSlidingPanel(mStationDetailLayout)
        }
        showFragment(trainSearchContainer, mSubwayVectorFragment)
        // Registers this activity as the navigator, so the fragment's actions arrive in
        // onMainAction.
        mTrainFragment = TrainInfoFragment().apply {
            setSlidingPanel(mStationDetailLayout)
            setNavigator(this@SubwayAreaActivityKt)
            setAreaCode(mAreaCd)
        }
        showFragment(mAreaTrainDragView, mTrainFragment)
    }

    override fun onAppResume() { }

    override fun onAppDestroy() {
        // Result code 900 is returned to the caller.
        setResult(900)
    }

    /**
     * runOnUiThread runs the block at once when the caller is already on the UI thread and posts
     * it otherwise, so the listener may fire from any thread.
     */
    private fun postResult(result: Int, param: Any?) {
        runOnUiThread {
            handleResult(result, param)
        }
    }

    // 100: a station node was selected on the map, 200: collapse the detail panel
    private fun handleResult(result: Int, param: Any?) {
        // Result codes other than 100 and 200 are ignored.
        when (result) {
            100 -> {
                // When offline, the method shows the dialog and returns before param is read, so
                // no station is loaded.
                if (ActivityUtils.getNetworkStatus(this) == ActivityUtils.NOT_CONNECTED) {
                    mDlg.showMessage(
                        getString(R.string.dialog_alert_title),
                        "인터넷 연결을 확인해주세요..",
                        2
                    )
                    return
                }
                // param must be a JSONObject carrying a "node" string; a missing key throws
                // JSONException, which is logged and nothing is loaded.
                val json = param as JSONObject
                try {
                    val node = json.getString("node")
                    // The node is loaded on the main looper 100 ms later rather than inline.
                    Handler(Looper.getMainLooper()).postDelayed({ loadStationNode(node) }, 100)
                } catch (e: JSONException) {
                    Logger.error(
                        localClassName,
                        "error 76 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n$e"
                    )
                }
            }
            200 -> {
                // Collapsing the panel also fires the collapsed branch of the listener from
                // loadStation, if one is installed.
                mStationDetailLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }
    }

    private fun loadStationNode(node: String) {
        loadStation(node)
    }

    /**
     * Only tag 160 is handled. It loads a script into the map's web view, built from the station
     * node and a type code derived from the size of the copied line list.
     */
    override fun onMainAction(tag: Int, stationNode: Any?, param: Any?) {
        when (tag) {
            160 -> {
                val sl = stationNode as StationLineData
                try {
                    if (sl.copyStationLine() != null) mSubwayVectorFragment.webView.loadUrl(
                        MapWebInterface.buildSearchStationScript(
                            sl.node, StationLineData.toTypeCode(sl.copyStationLine().size)
                        )
                    )
                } catch (e: NullPointerException) {
                    // A NullPointerException while building the script is logged, and the map is
                    // left unchanged.
                    Logger.error(logTag, "line info null")
                }
            }
        }
    }

    private fun showNoStationInfo() {
        ToastHelper.show(this, "[ 역정보 없음 ]")
    }

    /**
     * Each failure path, whether a thrown NullPointerException or a null result, resets the map
     * route, shows a toast and returns before the panel is touched.
     */
    private fun loadStation(stationCd: String) {
        try {
            stationLine = StationUtil.findStation(
                this,
                StationUtil.getLineList(mAreaCd),
                1,
                stationCd
            )
            Logger.debug(logTag,"[역클릭] $stationCd  $mAreaCd $stationLine")
        } catch (e: NullPointerException) {
            Logger.error(logTag,"error 155>>> $e")
            stationLine = null
        }
        if (stationLine == null) {
            mSubwayVectorFragment.resetRoute()
            runOnUiThread { showNoStationInfo() }
            return
        }
        // The same raw 0.42 serves twice: ActivityHelper converts it into the panel's anchor
        // point, and onPanelSlide compares it with the slide offset.
        val anchor = 0.42f
        val anchorPoint = ActivityHelper(this).toAnchorPoint(anchor)
        mStationDetailLayout.setAnchorPoint(anchorPoint)
        mStationDetailLayout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
        mStationDetailLayout.shadowHeight = 0
        // Removes the listener added by the previous call so that only one stays installed.
        panelSlideListener?.let { mStationDetailLayout.removePanelSlideListener(it) }
        mStationDetailLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                // Example: at offset 0.7 the dim view shows with alpha 0.7; at 0.3 it is left as
                // it was.
                if (slideOffset > anchor) {
                    mVAreaDim.visibility = View.VISIBLE
                    mVAreaDim.alpha = slideOffset
                }
            }

            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState,
                newState: SlidingUpPanelLayout.PanelState) {
                // Collapsing hides the dim view and the map's info, and stops the train fragment's
                // refresh.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mVAreaDim.visibility = View.INVISIBLE
                    mSubwayVectorFragment.setInfoVisible(false)
                    mTrainFragment.stopRefresh()
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    mVAreaDim.visibility = View.INVISIBLE
                }
            }
        }.also { panelSlideListener = it })
        // Prev/next station data is set before the train fragment receives the station.
        StationUtil.setStationPreNextData(
            this,
            StationUtil.getLineList(mAreaCd),
            stationLine
        )
        mTrainFragment.scrollToTop()
        mTrainFragment.onStationChanged(stationLine)
    }

    /**
     * Each press lowers the panel one step: EXPANDED goes to ANCHORED, ANCHORED goes to COLLAPSED,
     * and only in any other state does the activity handle back itself.
     */
    override fun onBackPressed() {
        if (mStationDetailLayout.panelState === SlidingUpPanelLayout.PanelState.ANCHORED) {
            mStationDetailLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else if (mStationDetailLayout.panelState === SlidingUpPanelLayout.PanelState.EXPANDED) {
            mStationDetailLayout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
        } else {
            super.onBackPressed()
        }
    }

}
