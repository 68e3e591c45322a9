/*
 * Lets the user type an error report and pass it to CommonFunction.reportBug. onCreate binds the
 * message field and shows the toolbar send icon. onResume sets the title, attaches the click
 * listeners and loads a banner ad when FCIP returns false and check_internet passes. A tap on the
 * send icon goes through SendMail, which hides the keyboard and then shows a Snackbar instead of
 * sending when the message is too short or there is no connection.
 */
package com.mellania.texttransferbetweenmobiledesktop.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mellania.texttransferbetweenmobiledesktop.R
import com.mellania.texttransferbetweenmobiledesktop.nativehandle.nativeMethod
import com.mellania.texttransferbetweenmobiledesktop.utilitis.AK
import com.mellania.texttransferbetweenmobiledesktop.utils.CommonFunction
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar

class SendErrorActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mEditTextErrorMessage: EditText
    private lateinit var mTextViewToolbarTitle: TextView
    private lateinit var mToolbarImageViewBack: ImageView
    private lateinit var mToolbarImageViewSelect: ImageView

    //ads
    private lateinit var mAdView: AdView
    private lateinit var adRequest: AdRequest
    private lateinit var ak: AK

    init {
        System.loadLibrary("Native")
    }
    private val mCommonFunction = CommonFunction()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_an_error)

        mEditTextErrorMessage = findViewById(R.id.edittext_error_message)
        mTextViewToolbarTitle = findViewById(R.id.toolbar_title)

        mToolbarImageViewBack = findViewById(R.id.toolbar_back)

        mToolbarImageViewSelect = findViewById(R.id.image_send)
        // The send icon is hidden by default in the shared toolbar layout only if the layout says
        // so; here it is always made visible so onClick can route its taps to SendMail.
        mToolbarImageViewSelect.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        nativeMethod.AV(this@SendErrorActivity)

        mTextViewToolbarTitle.text = getString(R.string.help_send_as_error)
        mToolbarImageViewBack.setOnClickListener(this)
        // The listeners are attached in onResume, so they are set again after every return to the
        // screen.
        mToolbarImageViewSelect.setOnClickListener(this)

        //ads
        if (!nativeMethod.FCIP(this@SendErrorActivity)) {
            if (mCommonFunction.check_internet(this@SendErrorActivity)) {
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

    override fun onClick(v: View) {
        // The InputMethodManager is looked up on every click, but only the send branch uses it.
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        when (v.id) {
            R.id.toolbar_back -> onBackPressed()
            R.id.image_send -> {//send feedback email
                SendMail(v, imm)
            }
            else -> {
            }
        }
    }

    private fun SendMail(v: View, imm: InputMethodManager) {
        // The keyboard is hidden with the tapped view's window token before any check, so it
        // closes whether the Snackbar or the report follows.
        imm.hideSoftInputFromWindow(v.windowToken, 0)
        // length() counts the characters in the field, so "app crashed" (11 characters) gets the
        // Snackbar and any text of 12 or more characters goes on to the connection check.
        if (mEditTextErrorMessage.length() < 12) {
            val snack = Snackbar.make(v, resources.getString(R.string.txt_send_error_message), Snackbar.LENGTH_SHORT)
            snack.show()
        } else {
            if (mCommonFunction.check_internet(this@SendErrorActivity)) {
                // The recipient and the app name come from string resources, and the typed text is
                // passed as is, with 0F as the last argument.
                mCommonFunction.reportBug(this@SendErrorActivity, getString(R.string.app_recipient), resources.getString(R.string.app_name), mEditTextErrorMessage.text.toString(), 0F)
            } else {
                val snack = Snackbar.make(v, resources.getString(R.string.no_internet_desc), Snackbar.LENGTH_SHORT)
                snack.show()
            }
        }
    }
}
