/*
 * Parcelable record of an integer id and string fields, built empty, from individual values, or
 * from a Parcel. The Parcel constructor and writeToParcel share one order, the id as an int
 * followed by five strings. CREATOR hands each incoming parcel to that constructor.
 */
package com.mellania.texttransferbetweenmobiledesktop.model

import android.os.Parcel
import android.os.Parcelable

class OtherAppGetSet : Parcelable {
    var id: Int = 0
    lateinit var app_name: String
    lateinit var app_desc: String
    lateinit var app_package_name: String
    lateinit var app_short_url: String
    lateinit var app_icon_url: String
    /**
     * Private and assigned only by the seven-argument constructor. It is not part of the Parcel
     * stream.
     */
    private lateinit var app_feature_garphic: String

    /**
     * Leaves every lateinit string unassigned, so reading one before it is set throws.
     */
    constructor()
    /**
     * Delegates to the empty constructor first, then reads the int and five strings in the order
     * writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        app_name = parcel.readString()
        app_desc = parcel.readString()
        app_package_name = parcel.readString()
        app_short_url = parcel.readString()
        app_icon_url = parcel.readString()
    }
    constructor(
        id: Int, app_name: String, app_desc: String,
        app_package_name: String, app_short_url: String,
        app_icon_url: String, app_feature_garphic: String
    ) : this() {
        this.id = id
        this.app_name = app_name
        this.app_desc = app_desc
        this.app_package_name = app_package_name
        this.app_short_url = app_short_url
        this.app_icon_url = app_icon_url
        this.app_feature_garphic = app_feature_garphic
    }

    /**
     * Must stay in step with the Parcel constructor: int id, then name, description, package name,
     * short URL and icon URL.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(app_name)
        parcel.writeString(app_desc)
        parcel.writeString(app_package_name)
        parcel.writeString(app_short_url)
        parcel.writeString(app_icon_url)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OtherAppGetSet> {
        override fun createFromParcel(parcel: Parcel): OtherAppGetSet {
            return OtherAppGetSet(parcel)
        }

        override fun newArray(size: Int): Array<OtherAppGetSet?> {
            return arrayOfNulls(size)
        }


    }
}
