/*
 * Static account store kept in SPHelper preferences: setters write the token and profile fields,
 * getters read them back through the application context. Being logged in means only that the
 * stored token is not the empty string, and clear writes "" to every field so that hasLogin turns
 * false.
 */
package com.cyvonex.vkroom.account;

import android.content.Context;

import com.cyvonex.vkroom.base.BaseApplication;
import com.cyvonex.vkroom.helper.SPHelper;
import com.cyvonex.vkroom.net.bean.AccountResp;
import com.cyvonex.vkroom.sensor.SensorUtils;

public class AccountManager {
    public static void setToken(Context context,String token){
        SPHelper.setToken(context,token);
    }
    /**
     * Builds a cookie string from the stored token, e.g. a token "abc" gives "token=abc".
     */
    public static String getCookie(){
        //token=XXXXX
        return "token="+SPHelper.getToken(BaseApplication.getContext());
    }
    /**
     * A null response is ignored and leaves the stored profile as it was; the numeric id is stored
     * as its decimal string.
     */
    public static void setAccount(AccountResp accountResp){
        if (accountResp!=null){
            SPHelper.setCellPhone(BaseApplication.getContext(),accountResp.getCellphone());
            SPHelper.setEmail(BaseApplication.getContext(),accountResp.getEmail());
            SPHelper.setName(BaseApplication.getContext(),accountResp.getName());
            SPHelper.setUserId(BaseApplication.getContext(),String.valueOf(accountResp.getId()));
        }
    }
    public static String getAccountName(){
        return  SPHelper.getName(BaseApplication.getContext());
    }
    public static String getAccountEmail(){
        return  SPHelper.getEmail(BaseApplication.getContext());
    }
    public static String getAccountCellPhone(){
        return  SPHelper.getCellPhone(BaseApplication.getContext());
    }
    public static String getUserId(){
        return  SPHelper.getUserId(BaseApplication.getContext());
    }
    public static void clear(Context context){
        SPHelper.setToken(context,"");
        SPHelper.setCellPhone(context,"");
        SPHelper.setEmail(context,"");
        SPHelper.setName(context,"");
        SPHelper.setUserId(context,"");
        // Called only after all fields are blanked.
        SensorUtils.registerSuperProperties();
    }
    public static int getType(){
        // Fixed value, independent of the stored account.
        return 100;
    }
    public static boolean hasLogin(Context context){
        // Compares with "", the same value clear writes.
        return !SPHelper.getToken(context).equals("");
    }
}
