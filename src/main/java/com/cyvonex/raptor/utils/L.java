/*
 * Thin wrappers over android.util.Log. Each level has one overload that takes an explicit tag and
 * one that uses the fixed TAG. Every message is turned into text with toString before it is
 * logged.
 */
package com.cyvonex.raptor.utils;

import android.util.Log;

public class L {
    public static final boolean DEBUG=true;
    public static final  String TAG="raptor";

    /**
     * A null text throws NullPointerException from toString before anything is logged, and the
     * same holds for every method in this class.
     */
    public static void d(String tag,Object text){
       Log.d(tag,text.toString());
    }

    public static void i(String tag, Object text){
        Log.i(tag, text.toString());
    }


    public static void w(String tag,Object text){
        Log.w(tag, text.toString());
    }


    public static void d(Object text){
        Log.d(TAG, text.toString());
    }

    public static void i(Object text){
        Log.i(TAG, text.toString());
    }


    public static void w(Object text){
        Log.w(TAG, text.toString());
    }


    public static void e(String tag,Object text){
        Log.e(tag, text.toString());
    }

    public static void e(Object text){
        Log.e(TAG, text.toString());
    }

    public static void v(String tag,Object text){
        Log.v(tag, text.toString());
    }

    public static void v(Object text){
        Log.v(TAG, text.toString());
    }
}
