/*
 * Groups app-wide helpers for snackbars, network checks, building the local server address, and a
 * rating dialog that sends users either to a feedback email or to the store page. The rating flow
 * starts in showSayThanksDialog. Its positive button calls either reportBug, which opens an email
 * chooser and falls back to showDialog, or showRateDialog. The dialog's views are kept in instance
 * fields that its listeners read when an event fires. Several UI helpers catch and discard
 * exceptions, so their failures are silent.
 */
package com.mellania.texttransferbetweenmobiledesktop.utils

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.mellania.texttransferbetweenmobiledesktop.R
import com.google.android.material.snackbar.Snackbar

class CommonFunction {
    /**
     * Set by showSayThanksDialog and read by its rating listener. Each call to that method
     * replaces it, so listeners act on the dialog this instance built last.
     */
    private var mTextViewRatingValue: TextView? = null
    private var rating_bar: RatingBar? = null
    /**
     * Fixed port that getPort reports and getGlobalAddress appends to the address.
     */
    private val port = 8080
    /**
     * Shows a short snackbar anchored to v. A null view does nothing, and any exception from
     * Snackbar.make, such as finding no suitable parent view, is discarded.
     */
    fun showSnackBar(v: View?, snackMessage: String) {
       try {
           if (v != null) {
               val snackbar = Snackbar.make(v, "" + snackMessage, Snackbar.LENGTH_SHORT)
               snackbar.show()
            }
        }catch (ex:Exception){}
    }

    /**
     * Same as showSnackBar but with the long duration.
     */
    fun showSnackBarLong(v: View?, snackMessage: String) {
        try {
        if(v!= null){  val snackbar = Snackbar.make(v, "" + snackMessage, Snackbar.LENGTH_LONG)
            snackbar.show()
        }}catch (ex:Exception){}
    }
    //check internet connection
    fun check_internet(context: Context?): Boolean {
        if(context!=null){
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // Only wifi and mobile connections count. Any other active network type, such as
            // ethernet, gives false, and so does having no active network.
            if (networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)) {
                return true
            }
        }
        return false
    }
    //check Wifi available or not
    fun check_wifi(context: Context?): Boolean {
        if (context != null) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // True only for an active wifi network. A null context or no active network gives
            // false.
            return networkInfo!= null && networkInfo.type == ConnectivityManager.TYPE_WIFI
        }
        return false
    }

    fun validateString(data: String?): Boolean {
        // Rejects null, empty and the literal text "null", so "null" gives false while " " gives
        // true, because blanks are not trimmed.
        return data != null && data.isNotEmpty() && data != "null"
    }
    private var mGlobalAddress: String? = null

    fun getGlobalAddress(context: Context): String {
        val address = "http://" + getWifiIpAddress(context) + ":" + getPort()
        mGlobalAddress = address
        return address
    }

    fun getPort(): Int {
        return port
    }

    fun getWifiIpAddress(context: Context?): String {
        val wifiManager: WifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Checks only that the wifi radio is enabled, not that it is connected. When it is off, a
        // fixed string is returned instead of an address.
        return if (wifiManager.isWifiEnabled) {
            // Assume that we have wifi
            val wifiInfo = wifiManager.connectionInfo
            val ip: Int = wifiInfo.ipAddress
            intToIp(ip)
        } else {
            "000.0.000.000"
        }
    }

    private fun intToIp(ipAddress: Int): String {
        return ((ipAddress and 0xFF).toString() + "." + (ipAddress shr 8 and 0xFF) + "." + (ipAddress shr 16 and 0xFF)
                + "." + (ipAddress shr 24 and 0xFF))
    }
    fun showSayThanksDialog(mContext: Context, title: String, message: String, positiveStringResource: Int, negativeStringResource: Int){

        try {
            val dialogView = View.inflate(mContext, R.layout.dialog_say_thanks, null)
            // The dialog is not cancelable, so back presses and outside touches do not close it;
            // only the two buttons do.
            val alertDialog = AlertDialog.Builder(mContext)
                .setView(dialogView)
                .setCancelable(false)
                .create()
            val textViewTitle = dialogView.findViewById<TextView>(R.id.txt_rate_title)
            val textViewPositive = dialogView.findViewById<TextView>(R.id.textview_positive)
            val textViewNegative = dialogView.findViewById<TextView>(R.id.textview_negative)
            val textViewMessage = dialogView.findViewById<TextView>(R.id.txt_rate_message)
            mTextViewRatingValue = dialogView.findViewById(R.id.textview_rate_app_value)
            rating_bar = dialogView.findViewById(R.id.rating_bar)
            // Whole-number steps keep the rating a whole number, which lets the listener and the
            // positive button compare it with exact float values.
            rating_bar!!.stepSize = 1f
            // Sets the label to the text for the chosen star count. A rating of 0 matches no
            // branch and leaves the label unchanged.
            rating_bar!!.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, _, _ ->
                if (rating_bar!!.rating == 1f) {
                    mTextViewRatingValue!!.text = mContext.resources.getString(R.string.rate_app_one_star)
                } else if (rating_bar!!.rating == 2f) {
                    mTextViewRatingValue!!.text = mContext.resources.getString(R.string.rate_app_two_star)
                } else if (rating_bar!!.rating == 3f) {
                    mTextViewRatingValue!!.text = mContext.resources.getString(R.string.rate_app_three_star)
                } else if (rating_bar!!.rating == 4f) {
                    mTextViewRatingValue!!.text = mContext.resources.getString(R.string.rate_app_four_star)
                } else if (rating_bar!!.rating == 5f) {
                    mTextViewRatingValue!!.text = mContext.resources.getString(R.string.rate_app_five_star)
                }
            }
            // The cast requires the bar's progress drawable to be a LayerDrawable. The layer at
            // index 2 is then tinted with the primary color using SRC_ATOP.
            val stars = rating_bar!!.progressDrawable as LayerDrawable
            stars.getDrawable(2).setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)

            textViewMessage.text = message
            textViewTitle.text = title
            textViewPositive.setOnClickListener {
                // Routes by rating. From 1 to 4 stars, for example 3, it sends email feedback
                // carrying the rating and closes the dialog. At 0 the dialog stays open and shows
                // the zero-star snackbar. Any other value, such as 5, opens the store page and
                // closes the dialog.
                if (rating_bar!!.rating >= 1 && rating_bar!!.rating < 5) {
                    reportBug(mContext, mContext.resources.getString(R.string.app_recipient), mContext.resources.getString(R.string.rate_app_feedback), "",rating_bar!!.rating)
                    alertDialog.dismiss()
                } else if (rating_bar!!.rating == 0f) {
                    showSnackBar(dialogView, "" + mContext.resources.getString(R.string.rate_app_zero_star))
                } else {
                    showRateDialog(mContext)
                    alertDialog.dismiss()
                }
            }
            textViewNegative.setOnClickListener { alertDialog.dismiss() }
            alertDialog.show()
        }catch (ex:Exception){

        }

    }

    private fun showRateDialog(mContext: Context) {
        // Without a connection, only a toast is shown. With one, the market: link is tried first,
        // and if no activity handles it, the web listing is opened instead.
        if (check_internet(mContext)) {
            try {
                val viewIntent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=com.mellania.texttransferbetweenmobiledesktop")
                )
                mContext.startActivity(viewIntent)
            } catch (e: ActivityNotFoundException) {
                val viewIntent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=com.mellania.texttransferbetweenmobiledesktop")
                )
                mContext.startActivity(viewIntent)
            }
        } else {
            Toast.makeText(
                mContext,
                mContext.resources.getString(R.string.no_internet_available),
                Toast.LENGTH_LONG
            ).show()
        }
    }
    fun reportBug(context: Context, emailId: String, subject: String, errorMessage: String, ratingValue: Float){
        var info: PackageInfo? = null
        try {
            info = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val version = info!!.versionName
        val manufacturer = Build.MANUFACTURER.toString() + " " + Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT
        val emails =
            arrayOf(emailId)
        val emailIntent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type steers the chooser toward email clients.
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL,
            emails
        )
        // The subject is always the app name. The body is errorMessage followed by the app
        // version, device maker and model, API level and Android release, one per line.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.app_name))
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Your Message\n" + errorMessage + "\n\nDevice Information-\n" +
                context.resources.getString(R.string.app_name) +
                "\nVersion : " + version +
                "\nDevice Name : " + manufacturer +
                "\nAndroid API : " + sdkVersion +
                "\nAndroid Version : " + androidVersion
        )
        // If no app can handle the chooser, a dialog shows the no-client message instead.
        try {
            context.startActivity(
                Intent.createChooser(
                    emailIntent,
                    context.getString(R.string.email_choose_from_client)
                )
            )
        } catch (ex: ActivityNotFoundException) {
            val info1 = context.resources.getString(R.string.email_no_client)
            showDialog(context, "", info1)
        }
    }
    private fun showDialog(context: Context?, title: String?, info: String?) {
        // A plain dialog whose OK button just closes it. The context must be non-null.
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(title)
        builder.setMessage(info)
        builder.setPositiveButton("OK") { dialog, which -> dialog.cancel() }
        builder.show()
    }
    /**
     * Opens a plain-text share chooser with the app name as the subject and the share text as the
     * body. Any failure is ignored.
     */
    fun shareApp(mContext: Context){
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.resources.getString(R.string.app_name))
            val shareMessage = mContext.getString(R.string.share_txt)
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            mContext.startActivity(Intent.createChooser(shareIntent, mContext.resources.getString(R.string.share_intentName)))
        } catch (ex: Exception) {
        }
    }
}
