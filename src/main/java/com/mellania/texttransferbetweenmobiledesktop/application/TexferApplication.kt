/*
 * Application subclass that loads the native library when an instance is created and, on each
 * process start, increments two counters persisted through LocalStored.
 */
package com.mellania.texttransferbetweenmobiledesktop.application

import android.app.Application
import com.mellania.texttransferbetweenmobiledesktop.utilitis.AK
import com.mellania.texttransferbetweenmobiledesktop.utils.LocalStored

class TexferApplication : Application() {

    private var ak: AK? = null

    private lateinit var mLocalStored: LocalStored
    var count: Int?=null
    /**
     * Runs during construction, before onCreate, so the "Native" library is loaded before any code
     * that runs after this point.
     */
    init {
        System.loadLibrary("Native")
    }

    override fun onCreate() {
        super.onCreate()

        mLocalStored = LocalStored(applicationContext)
        // Each counter is read with a default of 0, so the first launch stores 1 for both keys.
        count = mLocalStored.getIntValue(LocalStored.APP_COUNT, 0)
        count = count!! + 1
        mLocalStored.setIntValue(LocalStored.APP_COUNT,count!!)
        count = mLocalStored.getIntValue(LocalStored.RATE_COUNT, 0)
        count = count!! + 1
        mLocalStored.setIntValue(LocalStored.RATE_COUNT,count!!)



    }

}
