/*
 * Parcelable item holding a text value, date and time strings, and three boolean flags. It can be
 * built empty, from values, or from a Parcel. The Parcel constructor and writeToParcel exchange
 * itemData, itemDate, itemTime and isSelected in that order.
 */
package com.mellania.texttransferbetweenmobiledesktop.model

import android.os.Parcel
import android.os.Parcelable

class SingleItemListModel : Parcelable {
    /**
     * Reads the date before the time, matching writeToParcel, even though the value constructors
     * take the time before the date.
     */
    constructor(parcel: Parcel) : this() {
        itemData = parcel.readString()
        itemDate = parcel.readString()
        itemTime = parcel.readString()
        // Any non-zero byte counts as selected.
        isSelected = parcel.readByte() != 0.toByte()
    }

    constructor()

    lateinit var itemData:String
    lateinit var itemTime: String
    lateinit var itemDate: String
    var isSelected: Boolean = false
    var isFavorite: Boolean = false
    var isDeleted: Boolean = false


    /**
     * Leaves isFavorite and isDeleted at their default of false.
     */
    constructor(
        itemData: String,
        isSelected: Boolean,
        itemTime: String,
        itemDate: String
    ) : this() {
        this.itemData = itemData
        this.isSelected = isSelected
        this.itemTime = itemTime
        this.itemDate = itemDate
    }

    constructor(
        itemData: String,
        isSelected: Boolean,
        itemTime: String,
        itemDate: String,
        isFavorite: Boolean,
        isDeleted: Boolean
    ) : this() {
        this.itemData = itemData
        this.isSelected = isSelected
        this.itemTime = itemTime
        this.itemDate = itemDate
        this.isFavorite = isFavorite
        this.isDeleted = isDeleted
    }


    /**
     * Each write uses a safe call, so a null parcel results in nothing being written.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(itemData)
        parcel?.writeString(itemDate)
        parcel?.writeString(itemTime)
        // Writes 1 for selected and 0 otherwise, which the Parcel constructor reads back as a
        // non-zero test.
        parcel?.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SingleItemListModel> {
        override fun createFromParcel(parcel: Parcel): SingleItemListModel {
            return SingleItemListModel(parcel)
        }

        override fun newArray(size: Int): Array<SingleItemListModel?> {
            return arrayOfNulls(size)
        }
    }
}
