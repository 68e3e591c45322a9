package com.mellania.texttransferbetweenmobiledesktop.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mellania.texttransferbetweenmobiledesktop.R
import com.mellania.texttransferbetweenmobiledesktop.model.OtherAppGetSet
import com.mellania.texttransferbetweenmobiledesktop.utils.CommonFunction

class OtherAppAdapter(context: Context,
                      otherAppGetSet: ArrayList<OtherAppGetSet>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var pos: Int? = null
    private val mCommonFunction: CommonFunction = CommonFunction()
    private val mContext: Context
    private var mOtherAppGetSet: ArrayList<OtherAppGetSet>

    init {
        mContext = context
        mOtherAppGetSet = otherAppGetSet
    }

    /**
     * Errors while binding are logged under the tag MessageDataAdapter rather than thrown.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val mSingleListItemHolder = holder as SingleListItemHolder
            mSingleListItemHolder.mItemName?.text = mOtherAppGetSet[position].app_name
            mSingleListItemHolder.mItemDesc?.text = mOtherAppGetSet[position].app_desc
            // The icon load only starts when the layout has an image_icon view, and Glide ties the
            // request to mContext.
            mSingleListItemHolder.mImageIcon?.let {
                Glide.with(mContext).load(mOtherAppGetSet[position].app_icon_url)
                        .into(it)
            }


        } catch (e: Exception) {
            Log.e("MessageDataAdapter", e.message)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.other_apps, parent, false)
        return SingleListItemHolder(view)
    }

    override fun getItemCount(): Int {
        return mOtherAppGetSet.size
    }

    /**
     * An unknown package means not installed.
     */
    private fun appInstalledOrNot(packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package the PackageManager does not
        // know, and that becomes false; any other exception still propagates.
        val pm = mContext.packageManager
        var app_installed: Boolean

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }
        return app_installed
    }

    // Opens the app if installed, otherwise its store page (short link first, then market URI)
    private fun checkAppIsInstallOrNot(
            packageName: String?,
            shortLink: String?,
            v: View
    ) {
        // packageName must be non-null, because a null value from the model throws here inside the
        // click handler.
        if (appInstalledOrNot(packageName!!)) {

            val launchIntent =
                mContext.packageManager.getLaunchIntentForPackage(packageName)
            mContext.startActivity(launchIntent)

        } else {
            if (mCommonFunction.check_internet(mContext)) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(shortLink)
                if (!MyStartActivity(mContext, intent)) {
                    intent.data =
                        Uri.parse(
                            "market://details?id=" +
                                    packageName
                        )
                    if (!MyStartActivity(mContext, intent)) {
                        mCommonFunction.showSnackBar(
                                v,
                                "Application Not Available"
                        )
                    }
                }
            } else {
                mCommonFunction.showSnackBar(
                        v,
                        mContext.resources.getString(R.string.no_internet_available)
                )
            }

        }
    }

    /**
     * Reports whether an activity was found for aIntent. Only ActivityNotFoundException becomes
     * false, and other exceptions still reach the caller.
     */
    private fun MyStartActivity(mContext: Context, aIntent: Intent): Boolean {
        try {
            mContext.startActivity(aIntent)
        } catch (e: ActivityNotFoundException) {
            return false
        }

        return true
    }

    inner class SingleListItemHolder(v: View) : RecyclerView.ViewHolder(v),
            View.OnClickListener {
        var mItemName: TextView?
        var mItemDesc: TextView?
        var mImageIcon: ImageView?
        var mTextInstall: TextView?

        init {
            mItemName = v.findViewById(R.id.text_view_app_name)
            mItemDesc = v.findViewById(R.id.text_view_app_desc)
            mImageIcon = v.findViewById(R.id.image_icon)
            mTextInstall = v.findViewById(R.id.text_install)
            // Only the install text reacts to taps, not the whole row.
            mTextInstall?.setOnClickListener(this)
            // The holder is kept out of RecyclerView's reuse pool, so it is not rebound to other
            // rows.
            setIsRecyclable(false)
        }

        override fun onClick(v: View?) {
            if (v != null && v.id == R.id.text_install) {
                pos = adapterPosition
                // -1 is RecyclerView.NO_POSITION, meaning the row has no current adapter position
                // and could not be used as a list index.
                if (pos != -1) {
                    checkAppIsInstallOrNot(
                            mOtherAppGetSet[pos!!].app_package_name,
                            mOtherAppGetSet[pos!!].app_short_url,
                            v

                    )
                }

            }
        }
    }


}
