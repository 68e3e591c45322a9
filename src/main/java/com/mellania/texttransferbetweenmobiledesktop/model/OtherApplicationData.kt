/*
 * Holder for a Gson-mapped response in which the JSON keys status, data and otherapps fill these
 * fields. Both lists start empty when constructed.
 */
package com.mellania.texttransferbetweenmobiledesktop.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OtherApplicationData {

    @Expose
    @SerializedName("status")
    lateinit var status: String

    @Expose
    @SerializedName("data")
    var value: ArrayList<MultiHeaderData> = ArrayList()

    @Expose
    @SerializedName("otherapps")
    var otherapps: ArrayList<OtherAppGetSet> = ArrayList()
}
