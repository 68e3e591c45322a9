/*
 * Drives a purchase screen for one in-app product. A PurchaseHelper connects to billing and reads
 * the user's existing purchases. An owned product is passed to the native verification call;
 * otherwise its price is fetched and a button is wired to start the billing flow. The listener
 * below receives every billing callback, and isPurchaseQueryPending carries a query requested
 * before the service connected over to onServiceConnected. onResume rebuilds the helper and
 * re-queries on each visit when the network check passes, else it swaps the purchase view for a
 * no-internet panel, and a completed purchase ends with a dialog that restarts the app.
 */
package com.mellania.texttransferbetweenmobiledesktop.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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

class InAppBillingActivity : AppCompatActivity(), View.OnClickListener {

    init {
        // The init block runs for each instance, so the library is loaded before onResume reaches
        // the nativeMethod calls.
        System.loadLibrary("Native")
    }

    private val TAG = "InAppBillingActivity"
    private val ACTION_OPEN_IN_APP_PURCHASE = 1001

    private var mTextViewAdsBuy: TextView? = null
    private var mTextViewToolbarTitle: TextView? = null
    private var mToolbarImageViewBack: ImageView? = null
    private var mLocalStored: LocalStored? = null
    private var textViewTryNow: TextView? = null

    private var ak: AK? = null
    internal var purchaseInAppHelper: PurchaseHelper? = null
    internal var purchaseHistory: List<Purchase>? = null
    /**
     * Set when loadData runs before the helper reports a connection; onServiceConnected clears it
     * after issuing the query it stood for.
     */
    internal var isPurchaseQueryPending: Boolean = false
    private val skuList = ArrayList<String>()
    private val commonFunction = CommonFunction()
    private var mLinearLayoutNoInternet: View? = null
    private var mScrollViewStampGetPremiumApp: ScrollView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp)
        mLocalStored = LocalStored(applicationContext)
        mTextViewToolbarTitle = findViewById(R.id.toolbar_title)
        mToolbarImageViewBack = findViewById(R.id.toolbar_back)
        mTextViewAdsBuy = findViewById(R.id.textview_buy_ads)
        textViewTryNow = findViewById(R.id.textview_try_again)
        mScrollViewStampGetPremiumApp = findViewById(R.id.scrollViewPurchase)
        mLinearLayoutNoInternet = findViewById(R.id.include_no_internet)
        mTextViewToolbarTitle!!.text = getString(R.string.app_name)
        mToolbarImageViewBack!!.setOnClickListener(this)
        mTextViewAdsBuy?.setOnClickListener(this)
        textViewTryNow!!.setOnClickListener(this)
        // Shows the stored "priceV" text, or "BUY NOW" when nothing is stored, until
        // onSkuQueryResponse replaces it with the live price.
        mTextViewAdsBuy!!.text = mLocalStored!!.getStringValue("priceV", "BUY NOW")
        purchaseInAppHelper = PurchaseHelper(this, inAppHelperListener)
        // loadData only reads the connection state and then either queries or raises the pending
        // flag, so it is started on a plain thread here and again in onResume.
        val apiThread = Thread { loadData() }
        apiThread.start()
    }

    public override fun onResume() {
        super.onResume()
        if (commonFunction.check_internet(this)) {
            // The scroll view is made visible only when FCIP returns false; when it returns true
            // its visibility is left as it was.
            if (!nativeMethod.FCIP(this)) {
                mScrollViewStampGetPremiumApp?.visibility = View.VISIBLE
            }
            mLinearLayoutNoInternet?.visibility = View.GONE
            // A new helper is built on every resume with network, and its purchase query is issued
            // directly here as well as through loadData.
            purchaseInAppHelper =
                PurchaseHelper(this, inAppHelperListener)
            purchaseInAppHelper!!.getPurchasedItems(BillingClient.SkuType.INAPP)
            val apiThread = Thread { loadData() }
            apiThread.start()
        } else {
            mScrollViewStampGetPremiumApp?.visibility = View.GONE
            mLinearLayoutNoInternet?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.toolbar_back -> onBackPressed()
                // The retry button reruns onResume so the connectivity check and the purchase
                // queries repeat without recreating the activity.
                R.id.textview_try_again -> onResume()
            }
        } catch (e: Exception){

        }

    }

    /**
     * Called only after a successful purchase; setCancelable(false) keeps back presses and outside
     * taps from dismissing it, so the only way out is the restart button.
     */
    fun createRestartDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.congratulations))
            builder.setMessage(resources.getString(R.string.restart_msg))
            builder.setPositiveButton(resources.getString(R.string.restart_app)) { dialog: DialogInterface, which: Int ->
                val intent =
                    Intent(this@InAppBillingActivity, SplashActivty::class.java)
                // The two flags are separate bits, so adding them equals OR-ing them; together
                // they start the splash screen in a fresh task with the old activities cleared.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            builder.setCancelable(false)
            builder.create().show()
        } catch (e: Exception) {
        }
    }


    // Create listener object for different callbacks
    val inAppHelperListener: PurchaseHelper.PurchaseHelperListener
        get() = object : PurchaseHelper.PurchaseHelperListener {
            // The getter builds a new listener object each time it is read. On connection, a query
            // deferred by loadData is issued now, and the flag is cleared so it runs once.
            override fun onServiceConnected(resultCode: Int) {
                if (isPurchaseQueryPending) {
                    purchaseInAppHelper!!.getPurchasedItems(BillingClient.SkuType.INAPP)
                    isPurchaseQueryPending = false
                }
            }

            override fun onSkuQueryResponse(skuDetailsList: List<SkuDetails>?) {
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        // Only the entry for the full product is used: its price replaces the
                        // button text, and the click handler on text_remove_ads captures that
                        // SkuDetails, so launchBillingFLow gets the object returned by the query.
                        if (skuDetails.sku == "com.mellania.texttransferbetweenmobiledesktop.full") {
                            mTextViewAdsBuy!!.text = skuDetails.price
                            findViewById<TextView>(R.id.text_remove_ads).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (purchaseInAppHelper != null) {
                                        purchaseInAppHelper!!.launchBillingFLow(skuDetails)
                                    }
                                }
                            })
                        }
                    }
                }
            }

            override fun onPurchasehistoryResponse(list: List<Purchase>?) {
                purchaseHistory = list
                // A null list leaves the screen unchanged; an empty list falls through to the
                // price query because no product counts as purchased.
                if (purchaseHistory != null) {
                    val premiumSKUList: ArrayList<String> = ArrayList()
                    premiumSKUList.add("com.mellania.texttransferbetweenmobiledesktop.full")
                    Log.e("DDD1", "getPremiumCityProductIdListing:$premiumSKUList")
                    val tempSkuList =
                        ArrayList(premiumSKUList)
                    Log.e("::MG::DDD1", "tempSkuList:$tempSkuList")
                    val purchasedSkuList: List<String> =
                        SearchHelper.getPurchasedProductIdListing(
                            purchaseHistory!!.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                        )
                    Log.e("DDD1", "purchasedSkuList:$tempSkuList")
                    // The two set operations split the product list. With purchasedSkuList =
                    // [full], tempSkuList keeps full and triggers the verification call, while
                    // premiumSKUList becomes empty. With purchasedSkuList = [], tempSkuList is
                    // emptied and premiumSKUList keeps full.
                    tempSkuList.retainAll(purchasedSkuList)
                    for (purchased in tempSkuList) {
                        Log.e("A_SUBCHECK", "Already Purchased:$purchased")
                        if (purchased == "com.mellania.texttransferbetweenmobiledesktop.full") {
                            nativeMethod.callInappVerification(this@InAppBillingActivity, 1, this@InAppBillingActivity)
                        }
                    }
                    premiumSKUList.removeAll(purchasedSkuList)
                    for (pending in premiumSKUList) {
                        Log.e("A_SUBCHECK", "Yet to purchase:$pending")
                        if (pending == "com.mellania.texttransferbetweenmobiledesktop.full") {
                        }
                    }
                    // Price details are requested only for products not yet owned, so an owner
                    // never reaches onSkuQueryResponse through this path.
                    if (premiumSKUList.size > 0) {
                        purchaseInAppHelper!!.getSkuDetails(premiumSKUList, BillingClient.SkuType.INAPP)
                    }
                }
            }

            override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
                // Any response code other than OK, including a user cancel, or a null list, leaves
                // the screen unchanged.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        if (purchase.skus.contains("com.mellania.texttransferbetweenmobiledesktop.full")
                            && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            nativeMethod.callInappVerification(this@InAppBillingActivity, 1, this@InAppBillingActivity)
                            // The dialog is shown for each matching purchase in the list, right
                            // after the verification call for it.
                            createRestartDialog()
                        }
                    }
                }
            }
        }


    public override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection of the helper currently held in purchaseInAppHelper.
        purchaseInAppHelper?.endConnection()
    }

    private fun loadData() {
        // Runs on the worker thread started in onCreate or onResume; when the helper is absent or
        // not yet connected, the query is deferred to onServiceConnected instead of being issued.
        if (purchaseInAppHelper != null && purchaseInAppHelper!!.isServiceConnected) {
            purchaseInAppHelper!!.getPurchasedItems(BillingClient.SkuType.INAPP)
        } else {
            isPurchaseQueryPending = true
        }
    }

}
