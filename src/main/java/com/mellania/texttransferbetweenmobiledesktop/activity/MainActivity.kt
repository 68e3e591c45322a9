/*
 * Runs the app's single main screen, which has three panels: connection, message list and
 * favorites. It starts and stops a local HTTP server through HttpServletConnection, and keeps
 * messages in MessageDataBase. Typed text and incoming text both arrive as an app-only broadcast
 * to MessageReceiver, which stores the text and rebuilds the list. ConnectionReceiver marks the
 * link as up, and RefreshListReceiver opens the per-message dialog. The fields isConnection and
 * isConnected together decide the connect button's label and what a tap on it does. onCreate binds
 * views and starts the billing check, onResume registers the receivers and wires every click
 * listener, and onStop unregisters the receivers so the next onResume can register them again.
 */
package com.mellania.texttransferbetweenmobiledesktop.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.mellania.texttransferbetweenmobiledesktop.R
import com.mellania.texttransferbetweenmobiledesktop.adapter.MessageDataAdapter
import com.mellania.texttransferbetweenmobiledesktop.model.SingleItemListModel
import com.mellania.texttransferbetweenmobiledesktop.nativehandle.nativeMethod
import com.mellania.texttransferbetweenmobiledesktop.server.HttpServletConnection
import com.mellania.texttransferbetweenmobiledesktop.service.RunForeGroundService
import com.mellania.texttransferbetweenmobiledesktop.storage.MessageDataBase
import com.mellania.texttransferbetweenmobiledesktop.utilitis.AK
import com.mellania.texttransferbetweenmobiledesktop.utilitis.PurchaseHelper
import com.mellania.texttransferbetweenmobiledesktop.utilitis.SP
import com.mellania.texttransferbetweenmobiledesktop.utilitis.SearchHelper
import com.mellania.texttransferbetweenmobiledesktop.utils.CommonFunction
import com.mellania.texttransferbetweenmobiledesktop.utils.LocalStored
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.skyfishjy.library.RippleBackground

import java.util.Calendar

import org.eclipse.jetty.server.Server

/**
 * Acts as its own drawer listener, so drawer item taps arrive in onNavigationItemSelected below.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    init {
        // Runs in the instance initializer, so the library named Native is loaded before onCreate.
        // A repeat load of an already loaded library in the same process is ignored by the
        // runtime.
        System.loadLibrary("Native")
    }

    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always fails
     * the 3000 ms test in onBackPressed and only shows the snackbar.
     */
    private var mBackPressed: Long = 0
    private var ak: AK? = null
    private var isFirstConnected: Boolean = false
    private var mRippleBackground: RippleBackground? = null
    private var mConnectionReceiver: ConnectionReceiver? = null
    private var mMessageReceiver: MessageReceiver? = null
    var server: Server? = null
    private var mConnectionWifiReceiver: ConnectionWifiReceiver? = null
    private var mRefreshListReceiver: RefreshListReceiver? = null
    lateinit var r: Runnable
    /**
     * Set true only by ConnectionReceiver. It is cleared together with isConnection when
     * connectionEstablish stops the server.
     */
    private var isConnected: Boolean = false
    /**
     * Set true when connectionEstablish starts the server. If it is true while isConnected is
     * still false, the button reads "connecting" and further taps on it do nothing.
     */
    private var isConnection: Boolean = false
    /**
     * Assigned at the start of every onResume, so it is null until the first resume. The click
     * listeners that dereference it are also attached in onResume.
     */
    private var mLocalStored: LocalStored? = null
    private val mCommonFunction = CommonFunction()
    /**
     * getDatabaseConn runs once in onCreate and openConnection runs on every resume. Every list,
     * favorite, edit and delete operation on this screen goes through this one instance.
     */
    private val mMessageDataBase = MessageDataBase()
    private var mTextStart: TextView? = null
    private var mEditContent: EditText? = null
    private var mImageContent: ImageView? = null
    private var mLinearMessage: LinearLayout? = null
    private var mLinearFavorite: LinearLayout? = null
    private var mLinearFavoriteMessage: LinearLayout? = null
    private var mFramLayoutDrawerAds: FrameLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mRecyclerViewFav: RecyclerView? = null
    private var mTextConnection: TextView? = null
    private var mTextConnectionTitle: TextView? = null
    private var mTextMessageTitle: TextView? = null
    private var mTextFavoriteTitle: TextView? = null
    private var mTextNoMessage: TextView? = null
    var mAlertShareDialog: AlertDialog? = null
    /**
     * Holds only the most recent Wi-Fi prompt. onResume dismisses it once the active network is
     * Wi-Fi again.
     */
    var mAlertwifiDialog: AlertDialog? = null
    private var mRelativeMessage: RelativeLayout? = null
    private var mLinearGetPremium: LinearLayout? = null
    /**
     * Assigned in onResume from the package info and then written into the drawer's version label.
     */
    internal lateinit var versionName: String
    private var mIntent: Intent? = null
    private var mImageConnectionIcon: ImageView? = null
    private var mImageMessageIcon: ImageView? = null
    private var mImageFavoriteIcon: ImageView? = null
    private var mLinearConnection: LinearLayout? = null
    private var mLinearSend: LinearLayout? = null
    /**
     * Rebuilt on every list load, for the message list and the favorite list alike, so it refers
     * to whichever list was loaded last.
     */
    private var mMessageDataAdapter: MessageDataAdapter? = null
    private var mAdView: AdView? = null
    private var mTextInstrunction: TextView? = null
    private var mLinearInstruction: LinearLayout? = null
    var nativeAd: UnifiedNativeAd? = null
    internal var purchaseHistory: List<Purchase>? = null
    internal var purchaseInAppHelper: PurchaseHelper? = null
    /**
     * Set by loadData when the billing service is not connected yet. It is consumed and cleared in
     * onServiceConnected.
     */
    internal var isPurchaseQueryPending = false
    private var mHttpServletConnection: HttpServletConnection? = null
    /**
     * Replaced with a fresh list from the database on each load. The message list, the favorite
     * list and the receivers all write to this one field.
     */
    private var singleItemListModels: ArrayList<SingleItemListModel> = ArrayList()
    /**
     * Binds the views once and configures both lists. It then creates the server helper, starts
     * the foreground service, sets up the drawer and the scroll-to-top button, selects the
     * connection panel and begins the purchase check. Listeners that depend on LocalStored are
     * attached later, in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        MobileAds.initialize(this) { }
        mMessageDataBase.getDatabaseConn()
        mAdView = findViewById(R.id.adView)
        mLinearInstruction = findViewById(R.id.linear_instruction)
        mImageConnectionIcon = findViewById(R.id.image_connection_icon)
        mImageMessageIcon = findViewById(R.id.image_message_icon)
        mImageFavoriteIcon = findViewById(R.id.image_favorite_icon)
        mTextConnectionTitle = findViewById(R.id.text_connection_title)
        mTextMessageTitle = findViewById(R.id.text_message_title)
        mTextFavoriteTitle = findViewById(R.id.text_favorite_title)
        mLinearGetPremium = findViewById(R.id.linearlayout_get_premium)
        // The premium link in the drawer is shown only while nativeMethod.FCIP returns false. The
        // favorites tab and the ads use the same check.
        if (nativeMethod.FCIP(this@MainActivity)) {
            mLinearGetPremium!!.visibility = View.GONE
        } else {
            mLinearGetPremium!!.visibility = View.VISIBLE
        }
        mLinearSend = findViewById(R.id.linear_send)
        mLinearConnection = findViewById(R.id.linear_connection)
        mLinearMessage = findViewById(R.id.linear_message)
        mLinearFavorite = findViewById(R.id.linear_favorite)
        mLinearFavoriteMessage = findViewById(R.id.linear_favorite_message)
        mRelativeMessage = findViewById(R.id.relative_message)
        mEditContent = findViewById(R.id.edit_content)
        mImageContent = findViewById(R.id.image_send_content)
        mTextStart = findViewById(R.id.text_connection_start)
        mTextConnection = findViewById(R.id.text_connection)
        mTextInstrunction = findViewById(R.id.instruction_steps)
        mTextNoMessage = findViewById(R.id.text_no_more_message)

        mRecyclerView = findViewById(R.id.recycler_view_single_item)
        mRecyclerViewFav = findViewById(R.id.recycler_view_favorite)
        val messageLayoutManager = LinearLayoutManager(this)
        // With reverseLayout, adapter position 0 is drawn at the bottom and later positions stack
        // above it.
        messageLayoutManager.reverseLayout = true
        mRecyclerView!!.layoutManager = messageLayoutManager
        // Nested scrolling is off, so the surrounding NestedScrollView scrolls the list together
        // with the rest of the page. The floating button scrolls that outer view back to 0,0.
        mRecyclerView!!.isNestedScrollingEnabled = false
        val favoriteLayoutManager = LinearLayoutManager(this)
        favoriteLayoutManager.reverseLayout = true
        mRecyclerViewFav!!.layoutManager = favoriteLayoutManager
        mRecyclerViewFav!!.isNestedScrollingEnabled = false
        // Built with the application context, which outlives this Activity. connectionEstablish
        // calls start and stop on it.
        mHttpServletConnection = HttpServletConnection(applicationContext)
        // Called on every onCreate. For a service that is already running, Android only delivers
        // another start command.
        startService(Intent(applicationContext, RunForeGroundService::class.java))

        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener {
            findViewById<NestedScrollView>(R.id.nestedscrollview).scrollTo(0, 0)
        }
        // Highlights the connection tab to match the panel that is visible at launch.
        setIcon(1)
        checkInApp()

    }

    /**
     * Copies the stored purchase flag, which defaults to false, into SP.IS_ADS. The billing helper
     * is created and queried only when CommonFunction.check_wifi passes. Otherwise
     * purchaseInAppHelper stays null, and onDestroy checks for that.
     */
    private fun checkInApp() {
        val save = SP(this@MainActivity)
        SP.IS_ADS = save.getBoolean(this@MainActivity, SP.IS_PURCHESH_OR_NOT, false)!!
        if (mCommonFunction.check_wifi(this@MainActivity)) {
            purchaseInAppHelper = PurchaseHelper(this@MainActivity, getInAppHelperListener())
            loadData()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        return true
    }


    /**
     * The privacy item opens WebViewActivity with FromWhichType set to "1". Any other item id is
     * left to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.help_privacy_policy -> {
                mIntent = Intent(this@MainActivity, WebViewActivity::class.java)
                mIntent!!.putExtra("FromWhichType", "1")
                startActivity(mIntent)
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    /**
     * Re-creates LocalStored, reopens the database and registers the receivers if needed. It then
     * re-attaches every click listener, updates the address label, the Wi-Fi prompt, the popups
     * and the banner. Because all of this runs on each resume, the listeners are replaced rather
     * than added twice.
     */
    override fun onResume() {
        super.onResume()
        nativeMethod.AV(this@MainActivity)
        val now = Calendar.getInstance()
        nativeMethod.SCD(now.getTimeInMillis())
        mLocalStored = LocalStored(applicationContext)
        mMessageDataBase.openConnection(applicationContext)
        // Resets the button to its idle green label on each resume. The label is reset even if the
        // server is running, until setconnect or a receiver redraws it.
        mTextStart!!.text = resources.getString(R.string.connect_with_pc)
        mTextStart!!.setBackgroundResource(R.drawable.button_green)
        // Runs only while IS_FIRST_TIME is still false, which is also its default, and then sets
        // it true, so the block runs once per install data. The welcome row is added with third
        // argument "1", while MessageReceiver stores incoming rows with "0".
        if (mLocalStored!!.getBooleanValue(LocalStored.IS_FIRST_TIME, false) == false) {
            val dd = Calendar.getInstance()
            nativeMethod.SDD(dd.getTimeInMillis())
            mLocalStored!!.setBooleanValue(LocalStored.IS_FIRST_TIME, true)

            mMessageDataBase.createTable()
            mMessageDataBase.addMessages("Welcome To TexFer", "M", "1")
        }
        // Returning false lets the EditText handle the touch as usual, so focus and the cursor
        // still work.
        mEditContent!!.setOnTouchListener(View.OnTouchListener { _, _ ->
            nativeMethod.ST()
            false
        })
        // The receivers are registered on the first onResume and on the first one after onStop,
        // which unregisters them and clears mMessageReceiver. A resume after a pause alone keeps
        // them, so no second registration leaks.
        if (mMessageReceiver == null) {
            mMessageReceiver = MessageReceiver()
            // RECEIVER_NOT_EXPORTED limits these three receivers to broadcasts from this app. The
            // send button sets its broadcast's package to match.
            ContextCompat.registerReceiver(this, mMessageReceiver, IntentFilter("com.ebizzinfotech.interation.USER_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED)
            mConnectionReceiver = ConnectionReceiver()
            ContextCompat.registerReceiver(this, mConnectionReceiver, IntentFilter("com.ebizzinfotech.connection.USER_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED)
            mRefreshListReceiver = RefreshListReceiver()
            ContextCompat.registerReceiver(this, mRefreshListReceiver, IntentFilter("com.ebizzinfotech.referesh.USER_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED)
            mConnectionWifiReceiver = ConnectionWifiReceiver()
            // This receiver listens for the system connectivity-change action and is registered
            // without the not-exported flag.
            registerReceiver(mConnectionWifiReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        }
        // check_internet_wifi returns a nullable Boolean, so the comparison is written with ==
        // false. A non-Wi-Fi network or no network at all shows the prompt.
        if (check_internet_wifi(this@MainActivity) == false) {
            showWifiPopup()
        } else {
            if (mAlertwifiDialog != null) {
                mAlertwifiDialog!!.dismiss()
            }
        }
        mRippleBackground = findViewById(R.id.content)
        // Shows the address from CommonFunction.getGlobalAddress. ConnectionWifiReceiver refreshes
        // it after Wi-Fi reconnects.
        mTextConnection!!.text = mCommonFunction.getGlobalAddress(applicationContext)
        // Records that the user has pressed connect at least once, then toggles the server state.
        mTextStart!!.setOnClickListener {
            mLocalStored!!.setBooleanValue("click", true)
            connectionEstablish()
        }

        mLinearSend!!.setOnClickListener {
            // Blank or invalid text only shows a snackbar. Valid text hides the keyboard, is
            // broadcast and then clears the field.
            if (mCommonFunction.validateString(mEditContent!!.text.toString())) {
                val now = Calendar.getInstance()
                nativeMethod.SCD(now.getTimeInMillis())
                Log.e("MainActivity", "********** " + nativeMethod.CDD() + "***************")
                Log.e("MainActivity", "********** " + nativeMethod.GL() + "***************")
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mEditContent!!.windowToken, 0)
                val iMessage = Intent("com.ebizzinfotech.interation.USER_ACTION")
                iMessage.putExtra("message", "" + mEditContent!!.text.toString())
                iMessage.putExtra("type", "M")
                // The typed text is not stored here. It goes out as a broadcast to this app only
                // and is saved and listed by MessageReceiver, the same path used for incoming
                // messages.
                sendBroadcast(iMessage.setPackage(packageName))
                mEditContent!!.setText("")
            } else {
                Snackbar.make(it, "" + resources.getString(R.string.valid_string), Snackbar.LENGTH_SHORT).show()
            }
        }
        // Only redraws the connection panel. The "click" flag and isConnected appear in the debug
        // log.
        mLinearConnection!!.setOnClickListener {
            Log.d("SH__", "" + mLocalStored!!.getBooleanValue("click", false).toString() + "--" + isConnected)
            setconnect()
        }
        mLinearMessage!!.setOnClickListener {
            setMessage()
        }
        // The favorites panel opens only when nativeMethod.FCIP returns true. Otherwise the user
        // is sent to InAppBillingActivity.
        mLinearFavorite!!.setOnClickListener {
            if ((nativeMethod.FCIP(this@MainActivity))) {
                setMessageFav()
            } else {
                startActivity(Intent(this@MainActivity, InAppBillingActivity::class.java))
            }
        }
        // Opens the billing screen and closes the drawer, so the drawer is shut when the user
        // returns.
        mLinearGetPremium!!.setOnClickListener {
            startActivity(Intent(this@MainActivity, InAppBillingActivity::class.java))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        }
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        // Re-checks the first drawer item on each resume.
        navigationView.menu.getItem(0).isChecked = true
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
        }

        findViewById<TextView>(R.id.txt_app_verstion).setText(versionName)
        // May show the share prompt or the rating prompt, depending on the counters stored in
        // LocalStored.
        hanldePopup()
        // The banner loads only when FCIP returns false and there is internet. In every other case
        // the ad view is hidden.
        if (!nativeMethod.FCIP(this@MainActivity) && mCommonFunction.check_internet(this@MainActivity)) {
            callBanner()
        } else {
            mAdView!!.visibility = View.GONE
        }
    }

    /**
     * Acts only when Wi-Fi is both enabled and connected. If the server is not started, it starts
     * it, runs the ripple, shows "connecting" and keeps the screen on. If the server is started
     * and a client has connected, it stops everything and restores the idle state. If the server
     * is started but no client has connected yet, the tap does nothing. Without Wi-Fi, it shows
     * the instruction panel and a snackbar instead.
     */
    private fun connectionEstablish() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wifiManager.isWifiEnabled && networkInfo.isConnected) {
            if (isConnection) {
                if (isConnected) {
                    // Both flags are cleared before the server stops, so setconnect and later taps
                    // see the idle state.
                    isConnected = false
                    isConnection = false
                    mHttpServletConnection!!.stop()
                    mRippleBackground!!.stopRippleAnimation()
                    mTextStart!!.setBackgroundResource(R.drawable.button_green)
                    mTextStart!!.text = resources.getString(R.string.connect_with_pc)
                    findViewById<FloatingActionButton>(R.id.fab)!!.visibility = View.INVISIBLE
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            } else {
                isConnection = true
                mHttpServletConnection!!.start()
                mRippleBackground!!.startRippleAnimation()
                mTextStart!!.setBackgroundResource(R.drawable.button_green)
                mTextStart!!.text = resources.getString(R.string.connecting)
                // The screen is kept on while the server runs. The stop branch above clears the
                // flag.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } else {
            // With no Wi-Fi, the message panel is hidden so the instruction panel and its snackbar
            // are in view.
            mRippleBackground!!.stopRippleAnimation()
            mRelativeMessage!!.visibility = View.GONE
            mLinearInstruction!!.visibility = View.VISIBLE
            mCommonFunction.showSnackBar(mTextInstrunction, resources.getString(R.string.please_connect_to_wifi))
        }
    }

    /**
     * The ad view becomes visible only in onAdLoaded and is hidden again on failure. A failed
     * request leaves no empty space on the screen.
     */
    private fun callBanner() {
        val adRequest = AdRequest.Builder().build()
        mAdView!!.loadAd(adRequest)
        mAdView!!.adListener = object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                mAdView!!.visibility = View.GONE
                Log.d("ADSL__", "fail__" + errorCode)
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("ADSL__", "Load__")
                mAdView!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * APP_COUNT must be strictly between 8 and 10, which means exactly 9, and RATE_COUNT must be 6
     * or 7. For example, APP_COUNT 9 with NO_THANKS false shows the share prompt. APP_COUNT 9 with
     * NO_THANKS true shows nothing, even if RATE_COUNT is 6, because the else-if branch is
     * skipped.
     */
    private fun hanldePopup() {

        if (mLocalStored!!.getIntValue(LocalStored.APP_COUNT, 0)!! > 8 && mLocalStored!!.getIntValue(LocalStored.APP_COUNT, 0)!! < 10) {
            if (mLocalStored!!.getBooleanValue(LocalStored.NO_THANKS, false) == false) {
                showSharePopup()
            }
        } else if (mLocalStored!!.getIntValue(LocalStored.RATE_COUNT, 0)!! > 5 && mLocalStored!!.getIntValue(LocalStored.RATE_COUNT, 0)!! < 8) {
            mCommonFunction.showSayThanksDialog(this@MainActivity, resources.getString(R.string.rate_app_title),
                    getString(R.string.rate_app_desc), R.string.rate_now, R.string.later)
            // Setting RATE_COUNT back to 0 after showing the rating dialog keeps it from appearing
            // on every resume.
            mLocalStored!!.setIntValue(LocalStored.RATE_COUNT, 0)
        }

    }


    /**
     * Shows the connection panel and hides the floating button. The connect label follows the two
     * flags: connected gives red "disconnect", started but not connected gives green "connecting",
     * and idle gives green "connect".
     */
    private fun setconnect() {
        findViewById<FloatingActionButton>(R.id.fab)!!.visibility = View.GONE
        mLinearInstruction!!.visibility = View.VISIBLE
        mRelativeMessage!!.visibility = View.GONE
        mLinearFavoriteMessage!!.visibility = View.GONE
        setIcon(1)
        // The red "disconnect" state calls connectionEstablish on tap, which stops the server only
        // when isConnection is also true.
        if (isConnected) {
            mRippleBackground!!.stopRippleAnimation()
            mTextStart!!.setBackgroundResource(R.drawable.button_red)
            mTextStart!!.text = resources.getString(R.string.disconnect)
        } else {
            mTextStart!!.setBackgroundResource(R.drawable.button_green)
            if (isConnection) {
                mTextStart!!.text = resources.getString(R.string.connecting)
            } else {
                mTextStart!!.text = resources.getString(R.string.connect_with_pc)
            }
        }
    }

    /**
     * Shows the message list panel and reloads it from the database.
     */
    private fun setMessage() {
        mLinearInstruction!!.visibility = View.GONE
        mRelativeMessage!!.visibility = View.VISIBLE
        mLinearFavoriteMessage!!.visibility = View.GONE
        setIcon(2)
        callMessage(this@MainActivity)
    }

    /**
     * Shows the favorites panel and reloads favorites. The tab click reaches this only after the
     * FCIP check passes.
     */
    private fun setMessageFav() {
        mLinearInstruction!!.visibility = View.GONE
        mRelativeMessage!!.visibility = View.GONE
        mLinearFavoriteMessage!!.visibility = View.VISIBLE
        setIcon(3)
        callFavorite()
    }

    /**
     * Called by ConnectionReceiver. Once connected, it switches to the message panel and tab.
     * Otherwise it shows the instructions.
     */
    private fun setconnection() {
        if (isConnected) {
            mLinearInstruction!!.visibility = View.GONE
            mRelativeMessage!!.visibility = View.VISIBLE
            setIcon(2)
        } else {
            mLinearInstruction!!.visibility = View.VISIBLE
            mRelativeMessage!!.visibility = View.GONE
            setIcon(1)

        }
    }

    /**
     * Unregisters all four receivers and clears mMessageReceiver. The cleared field is the signal
     * onResume uses to register them again.
     */
    override fun onStop() {
        try {
            unregisterReceiver(mMessageReceiver)
            unregisterReceiver(mConnectionReceiver)
            unregisterReceiver(mConnectionWifiReceiver)
            unregisterReceiver(mRefreshListReceiver)
            mMessageReceiver = null
            super.onStop()
        } catch (e: Exception) {
            Log.e("Error", "Error: " + e.message)
        }

    }

    /**
     * Exits only when the previous back press was less than 3000 ms ago. For example, a press at
     * 10,000 ms shows the snackbar, and a press at 12,500 ms passes because 13,000 is greater than
     * 12,500.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else {
            if (mBackPressed + 3000 > System.currentTimeMillis()) {
                super@MainActivity.onBackPressed()
            } else {
                Snackbar.make(mLinearInstruction!!, resources.getString(R.string.txt_press_again_to_exit), Snackbar.LENGTH_SHORT).show()
            }
        }
        // Updated after every press, including one that only closes the drawer. A second press
        // within 3 seconds of closing the drawer therefore exits.
        mBackPressed = System.currentTimeMillis()
    }


    /**
     * Resets all three tabs to their plain icon and text color, then highlights the tab for pos 1,
     * 2 or 3. Any other value leaves every tab plain.
     */
    fun setIcon(pos: Int) {
        mImageConnectionIcon!!.setImageResource(R.drawable.ic_connect)
        mImageMessageIcon!!.setImageResource(R.drawable.ic_message)
        mImageFavoriteIcon!!.setImageResource(R.drawable.ic_favorite)
        mTextConnectionTitle!!.setTextColor(resources.getColor(R.color.colorTextColor))
        mTextMessageTitle!!.setTextColor(resources.getColor(R.color.colorTextColor))
        mTextFavoriteTitle!!.setTextColor(resources.getColor(R.color.colorTextColor))
        when (pos) {
            1 -> {
                mImageConnectionIcon!!.setImageResource(R.drawable.ic_connect_i)
                mTextConnectionTitle!!.setTextColor(resources.getColor(R.color.colorPrimary))
            }
            2 -> {
                mImageMessageIcon!!.setImageResource(R.drawable.ic_message_i)
                mTextMessageTitle!!.setTextColor(resources.getColor(R.color.colorPrimary))
            }
            3 -> {
                mImageFavoriteIcon!!.setImageResource(R.drawable.ic_favorite_g)
                mTextFavoriteTitle!!.setTextColor(resources.getColor(R.color.colorPrimary))
            }
        }
    }

    /**
     * Every item closes the drawer and returns true. "Home" only redraws the connection panel and
     * does not close other screens.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {
                setconnect()
            }
            R.id.nav_say_thanks -> {
                mCommonFunction.showSayThanksDialog(this@MainActivity, resources.getString(R.string.rate_app_title),
                        getString(R.string.rate_app_desc), R.string.rate_now, R.string.later)
            }
            R.id.nav_share_app -> {
                mCommonFunction.shareApp(this@MainActivity)
            }
            R.id.nav_other_app -> {
                startActivity(Intent(this@MainActivity, OtherAppActivity::class.java))
            }
            R.id.nav_error -> {
                startActivity(Intent(this@MainActivity, SendErrorActivity::class.java))
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        return true
    }

    /**
     * Loads rows marked favorite. With rows, it builds a fresh adapter with its third argument
     * false, shows the list and shows the floating button. With none, it shows the empty text and
     * hides the list.
     */
    fun callFavorite() {
        singleItemListModels = mMessageDataBase.getFavListMessages()
        if (singleItemListModels.size > 0) {
            mMessageDataAdapter = MessageDataAdapter(this, singleItemListModels, false)
            findViewById<TextView>(R.id.text_no_fav)!!.visibility = View.GONE
            if (mRecyclerViewFav != null)
                mRecyclerViewFav!!.visibility = View.VISIBLE
            mRecyclerViewFav!!.adapter = mMessageDataAdapter
            if (mMessageDataAdapter != null) {
                mMessageDataAdapter!!.notifyDataSetChanged()
            }
            findViewById<FloatingActionButton>(R.id.fab)!!.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.text_no_fav)!!.visibility = View.VISIBLE
            if (mRecyclerViewFav != null)
                mRecyclerViewFav!!.visibility = View.GONE
        }
    }

    /**
     * Loads the message list, builds an adapter with its third argument true and shows the
     * floating button. An empty result only shows the no-message text.
     */
    private fun callMessage(context: Context) {
        singleItemListModels = mMessageDataBase.getListMessagesModel()
        if (singleItemListModels.size > 0) {
            mMessageDataAdapter = MessageDataAdapter(context, singleItemListModels, true)
            if (mTextNoMessage != null)
                mTextNoMessage!!.visibility = View.GONE
            mRecyclerView!!.adapter = mMessageDataAdapter
            if (mMessageDataAdapter != null) {
                mMessageDataAdapter!!.notifyDataSetChanged()
            }
            findViewById<FloatingActionButton>(R.id.fab)!!.visibility = View.VISIBLE
        } else {
            if (mTextNoMessage != null)
                mTextNoMessage!!.visibility = View.VISIBLE
        }

    }

    /**
     * Builds the dialog for one message. It shows the text with tappable web links, the favorite
     * state and buttons for edit, delete and share. flag selects which list is reloaded
     * afterwards: true for messages, false for favorites. Rows are matched in the database by the
     * message text, itemData.
     */
    private fun showPopupSelection(singleItemListModel: SingleItemListModel, flag: Boolean, editflag: Boolean) {
        try {

            @SuppressLint("InflateParams") val dialogView = View.inflate(this@MainActivity, R.layout.partial_message, null)
            val builder = AlertDialog.Builder(this)
            builder.setView(dialogView).setCancelable(true)
            val alert = builder.create()
            val editText: EditText = dialogView.findViewById(R.id.edit_message_details)
            // The native ad goes into the dialog only when there is internet and FCIP returns
            // false.
            if ((mCommonFunction.check_internet(this@MainActivity) && !nativeMethod.FCIP(this@MainActivity))) {
                bannerNative_GoogleAd(this@MainActivity, resources.getString(R.string.native_ads_id), dialogView)
            }

            // LinkMovementMethod together with Linkify makes web URLs in the text tappable. Hiding
            // the cursor and turning off touch focus keeps the field read-only until edit is
            // pressed.
            editText.movementMethod = LinkMovementMethod.getInstance()
            val spannableString = SpannableString("" + singleItemListModel.itemData)
            Linkify.addLinks(spannableString, Linkify.WEB_URLS)
            editText.setText(spannableString)
            editText.isCursorVisible = false
            editText.isFocusableInTouchMode = false
            val mImageFavoriteIcon: ImageView = dialogView.findViewById(R.id.image_favorite_icon)
            if (singleItemListModel.isFavorite == true) {
                mImageFavoriteIcon.setImageResource(R.drawable.ic_favorite_i)
            } else {
                mImageFavoriteIcon.setImageResource(R.drawable.ic_favorite)
            }
            val mImageEditIcon: ImageView = dialogView.findViewById(R.id.image_message_edit_icon)
            val mImageCancel: ImageView = dialogView.findViewById(R.id.image_close)
            mImageCancel.setOnClickListener {
                val imm: InputMethodManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
                alert.dismiss()
            }
            val mLinearFavorite: LinearLayout = dialogView.findViewById(R.id.linear_favorite)
            // For users who pass the FCIP check, this flips the favorite flag on the model and the
            // icon. It writes "1" or "0" for the row whose text equals itemData, then reloads the
            // list. Others are sent to billing. The dialog closes in both cases.
            mLinearFavorite.setOnClickListener {
                if (nativeMethod.FCIP(this@MainActivity)) {
                    if (singleItemListModel.isFavorite == true) {
                        singleItemListModel.isFavorite = false
                        mImageFavoriteIcon.setImageResource(R.drawable.ic_favorite)
                        mMessageDataBase.updateFavorite(singleItemListModel.itemData, "0")
                    } else {
                        singleItemListModel.isFavorite = true
                        mImageFavoriteIcon.setImageResource(R.drawable.ic_favorite_i)
                        mMessageDataBase.updateFavorite(singleItemListModel.itemData, "1")

                    }
                    refreshMessages(flag, singleItemListModel.isFavorite!!, editflag)
                } else {

                    startActivity(Intent(this@MainActivity, InAppBillingActivity::class.java))
                }
                alert.dismiss()
            }
            // The first tap on edit always enters edit mode. The field starts enabled, so the
            // first check disables it and clears editCount, and the second check then enables it
            // with the cursor, the save icon and the keyboard. On the second tap editCount is
            // false, so the first check is skipped and the save branch runs.
            var editCount = true
            val mLinearMessageEdit:LinearLayout = dialogView.findViewById(R.id.linear_message_edit)
            mLinearMessageEdit.setOnClickListener {
                if (editText.isEnabled && editCount) {
                    editText.isEnabled = false
                    editCount = false
                }
                if (!editText.isEnabled) {
                    editText.isEnabled = true
                    editText.isCursorVisible = true
                    editText.isFocusableInTouchMode = true
                    editText.setSelection(editText.text.length) // move the cursor to the end of text
                    mImageEditIcon.setImageResource(R.drawable.ic_save)
                    val imm: InputMethodManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                } else {
                    mImageEditIcon.setImageResource(R.drawable.ic_edit)
                    // Blank text is not saved, but the dialog still closes. The row is found by
                    // its old text before that text is replaced.
                    if (mCommonFunction.validateString(editText.text.toString())) {
                        mMessageDataBase.updateMessage(singleItemListModel.itemData, editText.text.toString())
                    }
                    editText.isFocusableInTouchMode = false
                    val imm: InputMethodManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(editText.windowToken, 0)
                    alert.dismiss()
                }
                // Reloads the chosen list on every tap, including the first one, which only opens
                // edit mode.
                refreshMessages(flag, singleItemListModel.isFavorite!!, true)
            }

            val mLinearDelete:LinearLayout = dialogView.findViewById(R.id.linear_delete)
            // The popup closes before the confirm dialog opens. Pressing "No" there rebuilds the
            // popup from the same model.
            mLinearDelete.setOnClickListener {
                alert.dismiss()
                showDeleteSelection(singleItemListModel, flag, editflag)
            }
            val mLinearShare:LinearLayout = dialogView.findViewById(R.id.linear_share)
            mLinearShare.setOnClickListener {
                alert.dismiss()
                // The message text is shared after a fixed first line, through the chooser in
                // shareApp.
                shareApp(this@MainActivity, "Share via http://share.example/app\n" + singleItemListModel.itemData)
            }
            alert.show()
        } catch (e: Exception) {
            Log.e("ADAPTER", e.message)
        }

    }

    /**
     * The dialog cannot be cancelled, so it closes only through Yes or No. Yes writes "1" through
     * updateDelete for the row matching itemData and reloads the list chosen by flag.
     */
    private fun showDeleteSelection(singleItemListModel: SingleItemListModel, flag: Boolean, editflag: Boolean) {
        try {
            AlertDialog.Builder(this)
                    .setMessage("Are you sure, you want to delete this message?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, _ ->
                        mMessageDataBase.updateDelete(singleItemListModel.itemData, "1")
                        dialog.dismiss()
                        refreshMessages(flag, singleItemListModel.isFavorite!!, editflag)
                    }.setNegativeButton("No") { dialog, _ ->
                        dialog.dismiss()
                        showPopupSelection(singleItemListModel, flag, editflag)
                    }
                    .create()
                    .show()
        } catch (e: Exception) {
            Log.e("ADAPTER", e.message)
        }
    }

    /**
     * Sends plain text through the system share chooser, with the app name as the subject. Any
     * exception is caught and ignored.
     */
    fun shareApp(mContext: Context, message: String?) {
        try {
            val share = Intent(android.content.Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_SUBJECT, mContext.resources.getString(R.string.app_name))
            share.putExtra(Intent.EXTRA_TEXT, message)
            mContext.startActivity(Intent.createChooser(share, "" + mContext.resources.getString(R.string.share_intentName)))
        } catch (e: Exception) {
        }

    }


    /**
     * Shows the existing dialog again if one is held. Otherwise it builds one. Each button clears
     * the field, so the next call builds a new dialog.
     */
    private fun showSharePopup() {
        try {
            if (mAlertShareDialog != null) {
                if (!mAlertShareDialog!!.isShowing) {
                    mAlertShareDialog!!.show()
                }
            } else {
                mAlertShareDialog = AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.app_name))
                        .setMessage(resources.getString(R.string.share_txt_msg))
                        .setCancelable(false)
                        .setNeutralButton(resources.getString(R.string.remind_later)) { _, _ ->
                            mLocalStored!!.setIntValue(LocalStored.APP_COUNT, 0)
                            if (mAlertShareDialog != null) {
                                mAlertShareDialog!!.dismiss()
                            }
                            mAlertShareDialog = null
                        }
                        .setPositiveButton(resources.getString(R.string.share)) { _, _ ->
                            mLocalStored!!.setBooleanValue(LocalStored.NO_THANKS, true)
                            if (mAlertShareDialog != null) {
                                mAlertShareDialog!!.dismiss()
                            }
                            mAlertShareDialog = null
                            mCommonFunction.shareApp(this@MainActivity)
                        }
                        .setNegativeButton(resources.getString(R.string.no_thanks)) { _, _ ->
                            mLocalStored!!.setBooleanValue(LocalStored.NO_THANKS, true)
                            if (mAlertShareDialog != null) {
                                mAlertShareDialog!!.dismiss()
                            }
                            mAlertShareDialog = null
                        }.create()
                mAlertShareDialog!!.show()
            }
        } catch (e: Exception) {
            Log.e("ADAPTER", e.message)
        }

    }

    private fun showWifiPopup() {
        try {
            // A new dialog is built on each resume without Wi-Fi, after the earlier one is
            // dismissed. The field holds only the latest, which onResume dismisses once Wi-Fi is
            // back.
            mAlertwifiDialog?.dismiss()
            mAlertwifiDialog = AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.app_name))
                    .setMessage(resources.getString(R.string.wifi_text_msg))
                    .setCancelable(false)
                    .setNegativeButton(resources.getString(R.string.wifi_button_turn_on)) { _, _ ->
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        mAlertwifiDialog!!.dismiss()
                    }.create()
            mAlertwifiDialog!!.show()
        } catch (e: Exception) {
            Log.e("ADAPTER", e.message)
        }

    }

    /**
     * Reloads either the message list (flag true) or the favorites (flag false) and highlights the
     * matching tab. With rows, it attaches a new adapter and hides the matching empty text.
     */
    private fun refreshMessages(flag: Boolean, favflag: Boolean, editflag: Boolean) {
        if (flag) {
            singleItemListModels = mMessageDataBase.getListMessagesModel()
            mRelativeMessage!!.visibility = View.VISIBLE
            setIcon(2)
        } else {
            singleItemListModels = mMessageDataBase.getFavListMessages()
            if (mRecyclerViewFav != null)
                mRecyclerViewFav!!.visibility = View.VISIBLE
            setIcon(3)
        }
        if (singleItemListModels.size > 0) {
            mMessageDataAdapter = MessageDataAdapter(this@MainActivity, singleItemListModels, flag)
            if (flag) {
                if (mTextNoMessage != null)
                    mTextNoMessage!!.visibility = View.GONE
                if (mRecyclerView != null)
                    mRecyclerView!!.visibility = View.VISIBLE
                mRecyclerView!!.adapter = mMessageDataAdapter
            } else {
                findViewById<TextView>(R.id.text_no_fav)!!.visibility = View.GONE
                if (mRecyclerViewFav != null)
                    mRecyclerViewFav!!.visibility = View.VISIBLE
                mRecyclerViewFav!!.adapter = mMessageDataAdapter
            }
            if (mMessageDataAdapter != null) {
                mMessageDataAdapter!!.notifyDataSetChanged()

            }
        } else {
            (if (flag) mRecyclerView else mRecyclerViewFav)!!.adapter = null
            if (flag) {
                if (mTextNoMessage != null)
                    mTextNoMessage!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns true only when a context is given and the active network is Wi-Fi. A null context,
     * no active network or a non-Wi-Fi network all return false, never null.
     */
    fun check_internet_wifi(context: Context?): Boolean? {
        if (context != null) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = manager.activeNetworkInfo
            if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                return true
            }
        }
        return false
    }


    /**
     * Opens the message dialog for the text in single_data. Missing boolean extras default to
     * true, so a broadcast with no "message" extra reloads the message list. The model carries
     * only the text and the two flags, which is enough because the database calls match rows by
     * text.
     */
    inner class RefreshListReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val deletedFlag = intent.getBooleanExtra("deleted", true)
            val favoritFlag = intent.getBooleanExtra("favorite", true)
            val messagFlag = intent.getBooleanExtra("message", true)
            val singleData = intent.getStringExtra("single_data")
            val mItemSelectedModel = SingleItemListModel(singleData, false, "", "", favoritFlag, deletedFlag)
            showPopupSelection(mItemSelectedModel, messagFlag, false)
        }
    }
    /**
     * Handles both sent and received text. Both extras must pass validateString, and the row is
     * stored with third argument "0". It then rebuilds the message list, shows the message panel
     * and shows the floating button.
     */
    inner class MessageReceiver : BroadcastReceiver() {
        /**
         * Hold the values from the latest broadcast. They are overwritten on every receive.
         */
        var message: String? = null
        var type: String? = null

        override fun onReceive(context: Context, intent: Intent) {
            message = intent.getStringExtra("message")
            type = intent.getStringExtra("type")

            if ((mCommonFunction.validateString(message) && mCommonFunction.validateString(type))) {
                Log.e("MainActivity", "GETMSG *********** " + nativeMethod.GMS() + " ***********")
                mMessageDataBase.addMessages(message!!, type!!, "0")
                singleItemListModels = mMessageDataBase.getListMessagesModel()
                if (singleItemListModels.size > 0) {
                    mMessageDataAdapter = MessageDataAdapter(context, singleItemListModels, true)
                    if (mTextNoMessage != null)
                        mTextNoMessage!!.visibility = View.GONE
                    mRecyclerView!!.adapter = mMessageDataAdapter
                    mRelativeMessage!!.visibility = View.VISIBLE
                    if (mMessageDataAdapter != null) {
                        mMessageDataAdapter!!.notifyDataSetChanged()
                    }
                    findViewById<FloatingActionButton>(R.id.fab)!!.visibility = View.VISIBLE
                } else {
                    if (mTextNoMessage != null)
                        mTextNoMessage!!.visibility = View.VISIBLE
                }

            }

        }
    }

    /**
     * Any broadcast on this action marks the link as connected, loads the messages and switches to
     * the message panel through setconnection.
     */
    inner class ConnectionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            callMessage(context)
            Log.d("TEST__", "call")
            isConnected = true
            setconnection()
        }
    }
    /**
     * This is used for connection fail pupup show receiver
     */
    inner class ConnectionWifiReceiver : BroadcastReceiver() {

        /**
         * When the active network is Wi-Fi and connected or connecting, and check_wifi also
         * passes, it refreshes the address label and reloads the banner if FCIP returns false. Any
         * other network state shows a "no internet" snackbar.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("android.net.conn.CONNECTIVITY_CHANGE", ignoreCase = false)) {
                val nInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                if (nInfo != null && nInfo.type == ConnectivityManager.TYPE_WIFI && nInfo.isConnectedOrConnecting) {
                    if (mCommonFunction.check_wifi(context)) {
                        mTextConnection!!.text = mCommonFunction.getGlobalAddress(applicationContext)
                        if (!nativeMethod.FCIP(this@MainActivity)) {
                            callBanner()
                        }
                    }
                } else {
                    Snackbar.make(mTextConnection!!, resources.getString(R.string.no_internet_available), Snackbar.LENGTH_SHORT).show()
                }
            } else {
                // Reached only for an action other than connectivity change. Such a broadcast
                // opens the Wi-Fi settings.
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }
    }


    /**
     * Loads one native ad into the dialog's fl_adplaceholder. Nothing happens if the context, the
     * placeholder or the ad id is null. The context is cast to Activity, so callers must pass an
     * Activity.
     */
    fun bannerNative_GoogleAd(context: Context?, ads_id: String?, dialogView: View?) {
        val frameLayout = dialogView!!.findViewById<FrameLayout>(R.id.fl_adplaceholder)

        if (context != null && frameLayout != null && ads_id != null) {
            val ad = AdLoader.Builder(context, ads_id)
            var options: VideoOptions
            ad.forUnifiedNativeAd { unifiedNativeAd ->
                if (unifiedNativeAd != null) {
                    // A result that arrives after the Activity starts finishing is dropped, so no
                    // view is inflated for a closing screen.
                    if (!(context as Activity).isFinishing) {
                        val unifiedNativeAdView = LayoutInflater.from(context).inflate(R.layout.ad_drawer_install, null) as UnifiedNativeAdView
                        google_Banner_InflateAd(unifiedNativeAd, unifiedNativeAdView)
                        frameLayout.visibility = View.VISIBLE
                        // Clearing the placeholder first means repeated loads show only the latest
                        // ad.
                        frameLayout.removeAllViews()
                        frameLayout.addView(unifiedNativeAdView)
                    }
                }
            }

            // Any video in the ad starts muted.
            options = VideoOptions.Builder()
                    .setStartMuted(true)
                    .build()
            ad.withNativeAdOptions(NativeAdOptions.Builder()
                    .setVideoOptions(options)
                    .build())
            ad.withAdListener(object : AdListener() {
            }).build().loadAd(AdRequest.Builder().build())


        }


    }


    /**
     * Binds the ad's headline, body, call-to-action, icon and star rating to their views. Each
     * field is set in its own try block, so one failing field does not stop the rest. setNativeAd
     * runs last, after every view is assigned.
     */
    private fun google_Banner_InflateAd(nativeAd: UnifiedNativeAd?, adView: UnifiedNativeAdView?) {
        if (nativeAd != null) {
            var vc: VideoController? = null


            try {
                vc = nativeAd.videoController
            } catch (e: Exception) {
                e.printStackTrace()
            }
            vc!!.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {

            }
            if (adView != null) {
                adView.headlineView = adView.findViewById(R.id.appinstall_headline)
                adView.bodyView = adView.findViewById(R.id.appinstall_body)
                adView.callToActionView = adView.findViewById(R.id.appinstall_call_to_action)
                adView.iconView = adView.findViewById(R.id.appinstall_app_icon)
                adView.starRatingView = adView.findViewById(R.id.appinstall_stars)

                try {
                    if (nativeAd.headline != null) {
                        (adView.headlineView as TextView).text = nativeAd.headline
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (nativeAd.body != null) {
                        (adView.bodyView as TextView).text = nativeAd.body
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    if (nativeAd.callToAction != null) {
                        (adView.callToActionView as Button).text = nativeAd.callToAction

                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {

                    if ((nativeAd.icon).drawable != null)
                        (adView.iconView as ImageView).setImageDrawable((nativeAd.icon).drawable)


                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {

                    if (nativeAd.starRating != null) {
                        (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Assign native ad object to the native view.
                adView.setNativeAd(nativeAd)
            }

        }
    }
    /**
     * Ends the billing connection only if checkInApp created a helper, which happens only when
     * Wi-Fi was present at onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (purchaseInAppHelper != null) {
            purchaseInAppHelper!!.endConnection()
        }
    }
    //region inappcallback
    fun getInAppHelperListener(): PurchaseHelper.PurchaseHelperListener {
        // onServiceConnected completes the handshake with loadData: a query queued before the
        // connection existed runs now, and the flag is cleared so it runs once.
        return object : PurchaseHelper.PurchaseHelperListener {
            override fun onServiceConnected(resultCode: Int) {
                if (isPurchaseQueryPending) {
                    purchaseInAppHelper!!.getPurchasedItems(BillingClient.SkuType.INAPP)
                    isPurchaseQueryPending = false
                }
            }

            override fun onSkuQueryResponse(skuDetails: List<SkuDetails>) {
            }

            /**
             * Keeps the product ids that appear in the purchase history and runs verification for
             * each one. The rest are queried for their details. For example, if the full product
             * was bought, the kept list is [full], verification runs and no details query is sent.
             * If it was not bought, the kept list is empty and its details are requested.
             */
            override fun onPurchasehistoryResponse(purchasedItems: List<Purchase>?) {
                purchaseHistory = purchasedItems
                if (purchaseHistory != null) {

                    val productSkuListToQuery = ArrayList<String>()
                    productSkuListToQuery += "com.mellania.texttransferbetweenmobiledesktop.full"

                    // The copy keeps the full list intact, because retainAll here and removeAll
                    // below split it into purchased and unpurchased ids.
                    val existingItemList = ArrayList(productSkuListToQuery)
                    val productIdToIsPurchasedListing = SearchHelper.getPurchasedProductIdListing(purchaseHistory)

                    existingItemList.retainAll(productIdToIsPurchasedListing)
                    for (itemName in existingItemList) {
                        when (itemName) {
                            "com.mellania.texttransferbetweenmobiledesktop.full" -> {
                                nativeMethod.callInappVerification(this@MainActivity, 1,this@MainActivity)
                            }
                        }
                    }

                    productSkuListToQuery.removeAll(productIdToIsPurchasedListing)
                    productSkuListToQuery.forEach { itemName ->
                        when (itemName) {
                            "com.mellania.texttransferbetweenmobiledesktop.full" -> {

                            }
                        }

                    }

                    if (productSkuListToQuery.size > 0) {
                        purchaseInAppHelper!!.getSkuDetails(productSkuListToQuery, BillingClient.SkuType.INAPP)
                    }
                }

            }

            /**
             * Only an OK result is handled. Each returned purchase whose skus include the full
             * product triggers the same verification used for past purchases. Other response codes
             * are ignored apart from the log line.
             */
            override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
                Log.e("::KP::DDD1", "onPurchasesUpdated: $billingResult")
                when (billingResult!!.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        if (purchases != null) {
                            for (purchase in purchases) {
                                when {
                                    purchase.skus.contains("com.mellania.texttransferbetweenmobiledesktop.full") -> {
                                        nativeMethod.callInappVerification(this@MainActivity, 1,this@MainActivity)
                                        //Purchase is completed
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun loadData() {
        // Query purchases now if the billing service is connected, otherwise once it connects.
        if (purchaseInAppHelper != null && purchaseInAppHelper!!.isServiceConnected()) {
            purchaseInAppHelper!!.getPurchasedItems(BillingClient.SkuType.INAPP)
        } else {
            // onServiceConnected reads this flag and runs the query once the service connects.
            isPurchaseQueryPending = true
        }
    }
    //endregion
}
