/*
 * Shows the splash screen, starts an in-app purchase check and, after a delay, opens MainActivity,
 * sometimes after an interstitial ad. onCreate builds the PurchaseHelper, runs loadData on a new
 * thread and sets the delay: 6000 ms with an ad request when check_internet is true and FCIP is
 * false, otherwise 3000 ms. onResume posts the delayed navigation and onPause cancels it, so each
 * return to the screen waits the full delay again. Purchase and history results come back through
 * inAppHelperListener, and any owned full-version product is passed to callInappVerification. If
 * billing is not connected when loadData runs, isPurchaseQueryPending holds the query until
 * onServiceConnected.
 */
package com.mellania.texttransferbetweenmobiledesktop.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.mellania.texttransferbetweenmobiledesktop.R
import com.mellania.texttransferbetweenmobiledesktop.nativehandle.nativeMethod
import com.mellania.texttransferbetweenmobiledesktop.utilitis.AK
import com.mellania.texttransferbetweenmobiledesktop.utilitis.PurchaseHelper
import com.mellania.texttransferbetweenmobiledesktop.utilitis.SearchHelper
import com.mellania.texttransferbetweenmobiledesktop.utils.CommonFunction
import com.mellania.texttransferbetweenmobiledesktop.utils.LocalStored
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivty : AppCompatActivity() {

    // The init block runs while the object is built, so the "Native" library is loaded before
    // onCreate reaches any nativeMethod call.
    init {
        System.loadLibrary("Native")
    }

    private var mLocalStored: LocalStored? = null
    private val mCommonFunction = CommonFunction()


    // Delay in milliseconds for the runnable posted in onResume; onCreate sets it first because
    // onCreate always runs before onResume.
    internal var SPLASH_TIME_OUT = 0
    private var ak: AK? = null
    // Set by loadData when billing is not yet connected, and cleared by onServiceConnected once it
    // has run the deferred query, so the query runs one time.
    internal var isPurchaseQueryPending = false
    internal var purchaseHistory: List<Purchase>? = null
    internal var handler = Handler()
    // Cleared in onPause and read when the posted runnable fires, so an ad is only shown while the
    // screen is in front.
    internal var isActivityIsVisible = true
    internal var purchaseInAppHelper: PurchaseHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mLocalStored = LocalStored(applicationContext)


        nativeMethod.AV(this)

        text_version_code.text = "Version 1.2"

        // The helper is assigned before the loadData thread starts, so that thread sees a non-null
        // helper.
        purchaseInAppHelper = PurchaseHelper(this, inAppHelperListener)
        Thread(Runnable { loadData() }).start()
        // Example: online with FCIP false gives a 6000 ms wait, a visible spinner and an ad
        // request; offline gives 3000 ms and no ad.
        if (mCommonFunction.check_internet(this) && !nativeMethod.FCIP(this)) {
            SPLASH_TIME_OUT = 6000
            splash_progress.visibility = View.VISIBLE
            requestInterstitialAd()
        } else {
            splash_progress.visibility = View.GONE
            SPLASH_TIME_OUT = 3000
        }

    }


    override fun onResume() {
        super.onResume()
        isActivityIsVisible = true
        // The condition is checked again when the runnable fires, because connectivity may have
        // changed during the delay.
        handler.postDelayed({
            if (mCommonFunction.check_internet(this) && !nativeMethod.FCIP(this)){

            if (isActivityIsVisible) {
                // If the ad has not loaded by the time the delay ends, navigation goes ahead
                // without it; when it is shown, onAdClosed does the navigation instead.
                if (mInterstitialAd != null && mInterstitialAd!!.isLoaded && !isFinishing) {
                    mInterstitialAd!!.show()
                } else {
                    call()
                }
            } else {
                call()
            }
            }else{
    call()
}


        }, SPLASH_TIME_OUT.toLong())
    }

    var mInterstitialAd: InterstitialAd? = null
    fun requestInterstitialAd() {
        mInterstitialAd = InterstitialAd(this)
        val adsid = resources.getString(R.string.interestial_ads_id)
        Log.e("adsid", adsid)
        mInterstitialAd!!.adUnitId = adsid
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        // Closing the ad or a failed load both lead to MainActivity; onAdLoaded does nothing
        // because the runnable in onResume decides whether to show the ad.
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                call()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                call()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()

            }
        }
    }

    fun call() {
        var mainIntent = Intent(applicationContext, MainActivity::class.java)
        // finish removes the splash screen from the back stack, so Back in MainActivity does not
        // return here.
        startActivity(mainIntent)
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every pending callback, so no navigation happens while paused;
        // onResume posts a new one with the full delay.
        handler.removeCallbacksAndMessages(null)
        isActivityIsVisible = false
    }

    // The getter builds a new listener object on each read; the one passed to PurchaseHelper in
    // onCreate is the one that receives results.
    val inAppHelperListener: PurchaseHelper.PurchaseHelperListener
        get() = object : PurchaseHelper.PurchaseHelperListener {
            override fun onPurchasesUpdated(
                responseCode: BillingResult?,
                purchases: List<Purchase>?
            ) {
                Log.e("::KP::DDD1", "onPurchasesUpdated: $responseCode")
                if (responseCode!!.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (purchases != null) {
                        for (purchase in purchases) {
                            // Each purchase whose skus contains the full-version id starts one
                            // verification, so several matching purchases verify more than once.
                            if (purchase.skus.contains("com.mellania.texttransferbetweenmobiledesktop.full")) {
                                nativeMethod.callInappVerification(this@SplashActivty, 1, this@SplashActivty)
                            }
                        }
                    }
                }
            }

            override fun onPurchasehistoryResponse(purchaseList: List<Purchase>?) {
                purchaseHistory = purchaseList
                if (purchaseHistory != null) {
                    val inAppIdLst: MutableList<String> = ArrayList()


                    inAppIdLst.add("com.mellania.texttransferbetweenmobiledesktop.full")

                    //copy of the known product ids
                    val inAppIdLstLocal: MutableList<String> = ArrayList(inAppIdLst)

                    //product ids the billing service reports as purchased
                    val inAppIdLstServer: List<String> =
                        SearchHelper.getPurchasedProductIdListing(purchaseHistory)
                    // Example: if the server list holds the full id, inAppIdLstLocal becomes
                    // [full] and verification runs, and the removeAll below empties inAppIdLst so
                    // no SKU query is made; otherwise inAppIdLst keeps [full] and getSkuDetails is
                    // called.
                    inAppIdLstLocal.retainAll(inAppIdLstServer)
                    for (item in inAppIdLstLocal) {
                        //verify the owned full version
                        if (item == "com.mellania.texttransferbetweenmobiledesktop.full") {
                            nativeMethod.callInappVerification(this@SplashActivty, 1, this@SplashActivty)
                        }
                    }

                    //product ids not purchased yet
                    inAppIdLst.removeAll(inAppIdLstServer)
                    for (pid in inAppIdLst) {
                        if (pid == "com.mellania.texttransferbetweenmobiledesktop.full") {

                        }
                    }

                    //query details of the products not purchased yet
                    if (inAppIdLst.size > 0) {
                        purchaseInAppHelper!!.getSkuDetails(inAppIdLst, "inapp")
                    }
                }
            }

            override fun onSkuQueryResponse(skuList: List<SkuDetails>?) {

            }

            // The deferred query from loadData runs here once billing reports a connection.
            override fun onServiceConnected(resultCode: Int) {
                if (isPurchaseQueryPending) {
                    purchaseInAppHelper!!.getPurchasedItems("inapp")
                    //execute the pending query

                    //Handle and perform pending query
                    isPurchaseQueryPending = false
                }
            }
        }

    override fun onBackPressed() {
        //back navigation is disabled on the splash screen
    }
    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection the helper opened, so it does not outlive the activity.
        if (purchaseInAppHelper != null) {
            purchaseInAppHelper!!.endConnection()
        }
    }


    private fun loadData() {
        //Before we can use the purchase helper we need to make sure it is connected to billing services

        //can execute query here
        //Else handle query later
        if ((purchaseInAppHelper != null) && purchaseInAppHelper!!.isServiceConnected) {
            // The query runs on loadData's worker thread when the helper is already connected.
            purchaseInAppHelper!!.getPurchasedItems("inapp")
        } else {
            isPurchaseQueryPending = true
        }
    }
}
