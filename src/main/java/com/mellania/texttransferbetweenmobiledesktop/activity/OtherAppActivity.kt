/*
 * Shows a two-column grid of other apps whose list comes from a JSON string in Firebase Remote
 * Config. onCreate binds the views and sets up the grid. Each onResume runs nativeMethod.AV and,
 * when check_wifi passes, calls getBannerData to fetch and activate the config. The "our_apps_1"
 * value is then parsed into OtherAppGetSet items, which setOtherAppsData hands to a new
 * OtherAppAdapter. The progress panel shown at the start of a fetch is hidden once the list is
 * shown, found empty or fails to parse, and a banner ad loads separately when FCIP returns false
 * and check_internet passes.
 */
package com.mellania.texttransferbetweenmobiledesktop.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellania.texttransferbetweenmobiledesktop.R
import com.mellania.texttransferbetweenmobiledesktop.adapter.OtherAppAdapter
import com.mellania.texttransferbetweenmobiledesktop.model.OtherAppGetSet
import com.mellania.texttransferbetweenmobiledesktop.nativehandle.nativeMethod
import com.mellania.texttransferbetweenmobiledesktop.utilitis.AK
import com.mellania.texttransferbetweenmobiledesktop.utils.CommonFunction
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.json.JSONException
import org.json.JSONObject

class OtherAppActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var lin_progress: LinearLayout
    private lateinit var mToolbarImageViewBack: ImageView
    private lateinit var mTextViewToolbarTitle: TextView
    private lateinit var mRecyclerView: RecyclerView

    private var mOtherAppList: ArrayList<OtherAppGetSet>? = null
    private var mOtherAppAdapter: OtherAppAdapter? = null

    //Ads
    private lateinit var mAdView: AdView
    private lateinit var adRequest: AdRequest
    private lateinit var ak: AK

    /**
     * Runs when the instance is built, so the "Native" library is loaded before onResume reaches
     * the nativeMethod calls.
     */
    init {
        System.loadLibrary("Native")
    }

    private val mCommonFunction = CommonFunction()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_apps)

        mTextViewToolbarTitle = findViewById(R.id.toolbar_title)
        mToolbarImageViewBack = findViewById(R.id.toolbar_back)

        lin_progress = findViewById(R.id.lin_progress)

        mRecyclerView = findViewById(R.id.recycler_other_apps)
        // A span count of 2 lays the app items out two per row.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 2)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.isNestedScrollingEnabled = false

    }

    override fun onResume() {
        super.onResume()
        nativeMethod.AV(this@OtherAppActivity)

        mTextViewToolbarTitle.text = getString(R.string.other_app)

        mToolbarImageViewBack.setOnClickListener(this)

        // Because this runs on every resume, coming back to the screen starts a new fetch each
        // time check_wifi passes; otherwise only the no-internet panel is shown and the list is
        // left as it was.
        if (mCommonFunction.check_wifi(this@OtherAppActivity)) {
            findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.GONE
            getBannerData()
        } else {
            findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.VISIBLE
        }

        //ads
        if (!nativeMethod.FCIP(this@OtherAppActivity)) {
            if (mCommonFunction.check_internet(this@OtherAppActivity)) {
                mAdView = findViewById(R.id.adView)
                adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
                mAdView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        mAdView.visibility = View.VISIBLE
                    }
                }
                mAdView.loadAd(adRequest)
            }
        }
    }

    fun getBannerData() {
        lin_progress.visibility = View.VISIBLE
        mOtherAppList = ArrayList()

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()


        // With a 3600-second minimum interval, fetches within an hour of the last one may be
        // served from the cached values instead of the server.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        // The XML defaults supply "our_apps_1" whenever no fetched value has been activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        //fetch and activate
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, object : OnCompleteListener<Boolean?> {
            override fun onComplete(task: Task<Boolean?>) {
                displayData()
            }

            private fun displayData() {
                if (mFirebaseRemoteConfig != null) {

                    val jsonString = mFirebaseRemoteConfig.getString("our_apps_1")

                    // The list is emptied before parsing so that a repeated completion does not
                    // append a second copy of every app.
                    if (mOtherAppList == null)
                        mOtherAppList = ArrayList()
                    if (mOtherAppList != null && mOtherAppList!!.size > 0)
                        mOtherAppList!!.clear()
                    try {
                        // The string must be an object with an "otherapps" array whose elements
                        // each carry all six string keys, spelled exactly as below. A single
                        // missing key throws, which ends the loop and skips setOtherAppsData,
                        // although the entries added before the bad one stay in the list.
                        val jsonObject = JSONObject(jsonString)
                        val jsonArray = jsonObject.getJSONArray("otherapps")

                        for (i in 0 until jsonArray.length()) {
                            val jsonObjectNew = jsonArray.getJSONObject(i)

                            val app_name = jsonObjectNew.getString("app_name")
                            val app_desc = jsonObjectNew.getString("app_desc")
                            val app_packagename = jsonObjectNew.getString("app_package_name")
                            val app_shortURL = jsonObjectNew.getString("app_short_url")
                            val app_icon = jsonObjectNew.getString("app_icon_url")
                            val app_feature_graphic = jsonObjectNew.getString("app_feature_garphic")

                            // The loop index becomes the item's first argument, so three array
                            // entries yield items numbered 0, 1 and 2 in array order.
                            val mOtherAppDataSet = OtherAppGetSet(i, app_name, app_desc, app_packagename, app_shortURL, app_icon, app_feature_graphic)
                            mOtherAppList!!.add(mOtherAppDataSet)
                        }

                        // An empty "otherapps" array leaves the size at 0, so only the progress
                        // panel is hidden and the grid keeps any adapter it already had.
                        if (mOtherAppList!!.size > 0) {
                            setOtherAppsData()
                        } else {
                            lin_progress.visibility = View.GONE
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        lin_progress.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Each successful parse builds a new adapter over the shared list and replaces the one on the
     * RecyclerView.
     */
    private fun setOtherAppsData() {
        lin_progress.visibility = View.GONE
        if (mOtherAppList != null) {
            if (mOtherAppList!!.size > 0) {
                mOtherAppAdapter = OtherAppAdapter(this@OtherAppActivity, mOtherAppList!!)
                mRecyclerView.adapter = mOtherAppAdapter
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_back -> onBackPressed()
            else -> {
            }
        }
    }
}
