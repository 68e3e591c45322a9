/*
 * Shows a RecyclerView list of message rows mixed with date header rows, choosing each position's
 * layout from its model's isSelected value and binding text from the same model. Tapping a message
 * row sends a broadcast, limited to this app's own package, that carries the row's text, its
 * deleted and favorite values and the constructor's flag, and then rebinds every row. The list
 * passed in is kept by reference, so later changes to it only show after a notify call.
 */
package com.mellania.texttransferbetweenmobiledesktop.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellania.texttransferbetweenmobiledesktop.R
import com.mellania.texttransferbetweenmobiledesktop.model.SingleItemListModel
import com.mellania.texttransferbetweenmobiledesktop.storage.MessageDataBase
import com.mellania.texttransferbetweenmobiledesktop.utils.CommonFunction

/**
 * flag plays no part in layout or binding; it is only forwarded as the message extra of each click
 * broadcast.
 */
class MessageDataAdapter(context: Context,
                         singleItemListModels: ArrayList<SingleItemListModel>,
                         flag: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by a message row's click handler to that row's adapter position and read within the same
     * click.
     */
    private var pos: Int? = null
    private val mMessageDataBase: MessageDataBase = MessageDataBase()
    private val mCommonFunction: CommonFunction = CommonFunction()
    private val mContext: Context
    private var mSingleItemListModels: ArrayList<SingleItemListModel>
    private var flag: Boolean? = null

    init {
        mContext = context
        mSingleItemListModels = singleItemListModels
        // The database connection is set up and opened during construction, using the application
        // context so the connection does not hold on to an activity context.
        mMessageDataBase.getDatabaseConn()
        mMessageDataBase.openConnection(mContext.applicationContext)
        this.flag = flag
        notifyDataSetChanged()
    }

    // View type 2 is a message row, 1 is a date header row
    override fun getItemViewType(position: Int): Int {
        // Only an exact false gives a message row; true or null gives a date header, so a model
        // whose isSelected is null is bound through SingleListDateHolder.
        return if (mSingleItemListModels[position].isSelected == false) {
            2
        } else
            1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_single, parent, false)
            SingleListItemHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_date, parent, false)
            SingleListDateHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            // A message row with isDeleted true or null is bound with empty text, so a recycled
            // holder does not keep its previous text.
            if (mSingleItemListModels[position].isSelected == false) {
                if (mSingleItemListModels[position].isDeleted == false) {
                    val mSingleListItemHolder = holder as SingleListItemHolder
                    mSingleListItemHolder.mItemData?.text =
                        mSingleItemListModels[position].itemData
                    mSingleListItemHolder.mTextTime?.text =
                        mSingleItemListModels[position].itemTime
                } else {
                    (holder as SingleListItemHolder).mItemData?.text = ""
                    holder.mTextTime?.text = ""
                }
            } else {
                val mSingleListDateHolder = holder as SingleListDateHolder
                mSingleListDateHolder.mItemDate?.text = mSingleItemListModels[position].itemDate
            }
        } catch (e: Exception) {
            Log.e("MessageDataAdapter", e.message)
        }
    }

    override fun getItemCount(): Int {
        return mSingleItemListModels.size
    }

    inner class SingleListItemHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        var mItemData: TextView?
        var mTextTime: TextView?

        init {
            mItemData = v.findViewById(R.id.text_content)
            mTextTime = v.findViewById(R.id.text_time)
            v.setOnClickListener(this)
            setIsRecyclable(true)

        }

        override fun onClick(v: View?) {
            // adapterPosition is -1 (RecyclerView.NO_POSITION) when the row has no current
            // position, such as while it is being removed; the check keeps that value out of the
            // list index.
            pos = adapterPosition
            if (pos != -1) {
                val intent = Intent("com.ebizzinfotech.referesh.USER_ACTION")
                intent.putExtra(
                    "deleted", mSingleItemListModels[pos!!].isDeleted
                )
                intent.putExtra(
                    "favorite", mSingleItemListModels[pos!!].isFavorite
                )
                intent.putExtra(
                    "message", flag
                )
                intent.putExtra("single_data", mSingleItemListModels[pos!!].itemData)
                // setPackage limits delivery to receivers in this app, so the message text is not
                // broadcast to other apps.
                mContext.sendBroadcast(intent.setPackage(mContext.packageName))
                // Rebinds every row after each tap, not only the tapped one.
                notifyDataSetChanged()
            }
        }


    }

    inner class SingleListDateHolder(v: View) : RecyclerView.ViewHolder(v) {
        var mItemDate: TextView?

        init {
            mItemDate = v.findViewById(R.id.text_date)
            setIsRecyclable(true)
        }
    }

    /**
     * Opens the system share chooser with message as the text and the app name as the subject. The
     * mContext parameter shadows the field, and any failure, such as no app being able to handle
     * the intent, is ignored without notice.
     */
    fun shareApp(mContext: Context, message: String?) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.resources.getString(R.string.app_name))
            intent.putExtra(Intent.EXTRA_TEXT, message)
            mContext.startActivity(
                Intent.createChooser(
                    intent,
                    mContext.resources.getString(R.string.share_intentName)
                )
            )
        } catch (ex: Exception) {
        }

    }
}
