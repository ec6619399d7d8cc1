/*
 * Holds a single Gson instance, built when the class loads, for shared reuse.
 */
package com.cyvonex.raptor.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static Gson gson=new Gson();
    
    public static Gson getGson(){
       return gson;
    }
    
}
