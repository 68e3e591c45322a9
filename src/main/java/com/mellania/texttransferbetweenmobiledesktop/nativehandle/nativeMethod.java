/*
 * Declares static entry points implemented in a native library, so every result and side effect
 * comes from that code, not from Java. The class loads no library itself, so its calls link only
 * after some class has run System.loadLibrary, as AK's static block does for "Native".
 */
package com.mellania.texttransferbetweenmobiledesktop.nativehandle;

import android.app.Activity;
import android.content.Context;

public class nativeMethod {

    public static native int IB();

    public static native void IO(String packageName);

    public static native boolean FO();

    public static native boolean FC();

    public static native boolean AF();

    public static native boolean BF();

    public static native boolean RF();

    public static native boolean CF();

    public static native int GMS();

    public static native boolean CD();

    public static native long CDD();

    public static native long GL();

    public static native void SCD(long time);

    public static native void SMS();

    public static native void SDD(long time);

    public static native void ST();

    public static native void AV(Context mContext);

    public static native boolean FCIP(Context mContext);

    public static native void callInappVerification(Activity activity, int caseNo, Context context);

}
