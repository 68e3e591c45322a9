/*
 * Wraps the private preferences file "TEXFER" in typed get and set calls for strings, ints, floats
 * and booleans, and holds shared key names. The preferences are opened once in init. With a null
 * context they stay null, so every setter does nothing and every getter returns null instead of
 * its default. Setters write with apply, which commits asynchronously.
 */
package com.mellania.texttransferbetweenmobiledesktop.utils

import android.content.Context
import android.content.SharedPreferences

class LocalStored(context:Context?) {
    var context:Context? = null
    var sharedPreferences:SharedPreferences? = null
    /**
     * Key names for stored flags and counters, meant to be passed to the typed getters and
     * setters.
     */
    companion object{
        const val IS_FIRST_TIME = "ISFIRSTTIME"
        const val NO_THANKS:String = "NOTHANKS"
        const val RATE_COUNT:String = "RATECOUNT"
        const val APP_COUNT:String = "APPCOUNT"
    }
    init {
        this.context = context
        sharedPreferences =
            this.context?.getSharedPreferences("TEXFER", Context.MODE_PRIVATE)
    }

    fun setStringValue(key:String,value:String){
        // Each setter opens its own editor and applies a single key.
        var editor:SharedPreferences.Editor? = sharedPreferences?.edit()
        editor?.putString(key,value)
        editor?.apply()
    }
    /**
     * Returns the default when the key is absent, and null only when no preferences file was
     * opened.
     */
    fun getStringValue(key:String,default:String):String?{
        return sharedPreferences?.getString(key,default)
    }

    fun setIntValue(key:String,value:Int){
        var editor:SharedPreferences.Editor? = sharedPreferences?.edit()
        editor?.putInt(key,value)
        editor?.apply()
    }
    fun getIntValue(key:String,defaultValue:Int):Int?{
        return sharedPreferences?.getInt(key,defaultValue)
    }
    fun setFloatValue(key:String,value:Float){
        var editor:SharedPreferences.Editor? = sharedPreferences?.edit()
        editor?.putFloat(key,value)
        editor?.apply()
    }
    fun getFloatValue(key:String,defaultValue:Float):Float?{
        return sharedPreferences?.getFloat(key,defaultValue)
    }

    fun setBooleanValue(key:String,value:Boolean){
        var editor:SharedPreferences.Editor? = sharedPreferences?.edit()
        editor?.putBoolean(key,value)
        editor?.apply()
    }

    fun getBooleanValue(key:String,defaultValue:Boolean):Boolean?{
        return sharedPreferences?.getBoolean(key,defaultValue)
    }

    /**
     * Returns a fixed key name, not a stored value.
     */
    fun getMessagePosition():String{
        return "MESSAGEPOSITION"
    }
}
