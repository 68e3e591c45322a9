/*
 * Shows one of two web pages in a WebView, with the toolbar title chosen by the "FromWhichType"
 * intent extra. "1" selects the privacy policy; any other value, or a missing extra (null does not
 * equal "1"), selects the terms and conditions. MyWebViewClient keeps link clicks inside the
 * WebView and hides the progress bar once a page finishes.
 */
package com.mellania.texttransferbetweenmobiledesktop.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mellania.texttransferbetweenmobiledesktop.R

class WebViewActivity : AppCompatActivity(), View.OnClickListener {

    private var mTextViewToolbarTitle: TextView? = null
    private var mToolbarImageViewBack: ImageView? = null
    private var webview: WebView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        mTextViewToolbarTitle = findViewById(R.id.toolbar_title)
        mToolbarImageViewBack = findViewById<ImageView>(R.id.toolbar_back)
        webview = findViewById(R.id.webView)
        webview!!.setWebViewClient(MyWebViewClient(progressBar))
        if (intent.getStringExtra("FromWhichType").equals("1")) {
            mTextViewToolbarTitle!!.text = getString(R.string.help_privacy_policy)
            openURL("1")
        }else{
            mTextViewToolbarTitle!!.text = getString(R.string.help_term_condition)
            openURL("2")
        }
    }

    override fun onResume() {
        super.onResume()
        // The click listener is set again on every resume; onClick sends the toolbar back icon to
        // onBackPressed.
        mToolbarImageViewBack!!.setOnClickListener(this)

    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.toolbar_back -> this.onBackPressed()
        }
    }


    private fun openURL(type: String) {
        if (type == "1") {
            webview!!.loadUrl("https://sites.google.com/view/example-policy")
        }else{
            webview!!.loadUrl("http://www.vendor.example/terms_and_condition.html")

        }
        webview!!.requestFocus()

    }

    /**
     * The progress bar is made visible when the client is built and hidden after each page
     * finishes; it is never shown again for later pages.
     */
    private class MyWebViewClient(internal var progressBar: ProgressBar) : WebViewClient() {

        init {
            progressBar.visibility = View.VISIBLE
        }

        /**
         * Loading the URL in the same view and returning true keeps followed links inside this
         * WebView instead of another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }
    }

}
