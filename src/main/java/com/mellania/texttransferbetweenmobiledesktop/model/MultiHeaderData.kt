/*
 * Parcelable record of thirteen string fields and one boolean flag. The two public constructors
 * assign only some of the fields. The parcel constructor and writeToParcel move every field
 * through a Parcel in one fixed order. CREATOR rebuilds instances from that stream by calling the
 * parcel constructor.
 */
package com.mellania.texttransferbetweenmobiledesktop.model

import android.os.Parcel
import android.os.Parcelable

class MultiHeaderData : Parcelable {

    /**
     * Every lateinit field here throws if read before it is assigned, and writeToParcel reads all
     * of them. All fields must therefore be set before an instance is parcelled.
     */
    lateinit var id: String
    lateinit var enable: String
    lateinit var multi_enable: String
    lateinit var type: String
    lateinit var user: String
    lateinit var banner_text: String
    lateinit var image_url: String
    lateinit var link: String
    lateinit var redirection: String
    lateinit var banner_color: String
    lateinit var text_color: String
    lateinit var last_modified_date: String
    lateinit var offer_inapp_id: String
    var is_clickable = false

    /**
     * Assigns only four fields. The other fields, id, enable, user and so on, stay unassigned
     * until set by the caller.
     */
    constructor(multi_enable: String, type: String, link: String, redirection: String) {

        this.multi_enable = multi_enable
        this.type = type
        this.link = link
        this.redirection = redirection
    }

    constructor(multi_enable: String, type: String, link: String, redirection: String, banner_text: String) {

        this.multi_enable = multi_enable
        this.type = type
        this.link = link
        this.redirection = redirection
        this.banner_text = banner_text
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, including is_clickable as a
     * byte between redirection and banner_color. Changing one order without the other shifts every
     * later field.
     */
    protected constructor(parcel: Parcel) {
        id = parcel.readString()
        enable = parcel.readString()
        multi_enable = parcel.readString()
        type = parcel.readString()
        user = parcel.readString()
        banner_text = parcel.readString()
        image_url = parcel.readString()
        link = parcel.readString()
        redirection = parcel.readString()
        // Any non-zero byte is read as true, and writeToParcel emits only 1 or 0.
        is_clickable = parcel.readByte().toInt() != 0
        banner_color = parcel.readString()
        text_color = parcel.readString()
        last_modified_date = parcel.readString()
        offer_inapp_id = parcel.readString()
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        dest.writeString(id)
        dest.writeString(enable)
        dest.writeString(multi_enable)
        dest.writeString(type)
        dest.writeString(user)
        dest.writeString(banner_text)
        dest.writeString(image_url)
        dest.writeString(link)
        dest.writeString(redirection)
        dest.writeByte((if (is_clickable) 1 else 0).toByte())
        dest.writeString(banner_color)
        dest.writeString(text_color)
        dest.writeString(last_modified_date)
        dest.writeString(offer_inapp_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Being named CREATOR exposes this object as the static CREATOR field that the Android
     * unparcelling mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<MultiHeaderData> {
        override fun createFromParcel(parcel: Parcel): MultiHeaderData {
            return MultiHeaderData(parcel)
        }

        override fun newArray(size: Int): Array<MultiHeaderData?> {
            return arrayOfNulls(size)
        }
    }


}
