package com.cyvonex.vkroom.base;

import android.content.pm.PackageInfo;

import com.alibaba.android.arouter.utils.Consts;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * The application Robolectric runs in place of BaseApplication (its "Test" + name rule). Before
 * BaseApplication calls Router.init, it leaves ARouter's cache as an earlier run of the installed
 * app would have left it: the route table classes found by ARouter's dex scan, for this app
 * version. A JVM has no dex files to scan; with debug off, ARouter reads the cache instead.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        try {
            Set<String> tables = new HashSet<>();
            Enumeration<URL> dirs = TestBaseApplication.class.getClassLoader()
                    .getResources(Consts.ROUTE_ROOT_PAKCAGE.replace('.', '/'));
            while (dirs.hasMoreElements()) {
                for (String file : new File(dirs.nextElement().toURI()).list()) {
                    tables.add(Consts.ROUTE_ROOT_PAKCAGE + "." + file.replace(".class", ""));
                }
            }
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, MODE_PRIVATE).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, tables)
                    .putString(Consts.LAST_VERSION_NAME, info.versionName)
                    .putInt(Consts.LAST_VERSION_CODE, info.versionCode).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
