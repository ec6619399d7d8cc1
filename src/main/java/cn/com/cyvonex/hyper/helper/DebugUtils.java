/*
 * Gathers data for the debug screens in two ways: by reflection over the hyper engine's registered
 * modules, to list JS-callable bridge methods, and by reading the cookie SQLite file directly.
 * Both return a new list on each call and never return null, so callers need no null check.
 * startDebugActivity opens the debug menu from any Context.
 */
package cn.com.cyvonex.hyper.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DebugUtils {

    public static void startDebugActivity(Context context){
        Intent intent =new Intent(context,HybridDebugActivity.class);
        // NEW_TASK lets a non-Activity context, such as the Application, start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 目前支持H5主动调用Native方法的桥
    static List<BridgeInfo> getAllBridgeInfo(){

        // Reads HyperEngine's static modules map by reflection, so this code has no compile-time
        // link to it. For each registered class it takes the name from its Module annotation and
        // adds one BridgeInfo for each declared method that carries the JSMethod annotation. For
        // example, a module named toast with annotated methods show and hide gives two entries
        // that share the class and module name.
        List<BridgeInfo> infoList = new ArrayList<>();

        try {
            Class<?> aClass = Class.forName("com.cyvonex.libs.hyper.HyperEngine");
            Field modulesField = aClass.getDeclaredField("modules");
            modulesField.setAccessible(true);
            // get(null) works because modules is a static field, and its map values are cast to
            // Class below.
            Map modules = (Map) modulesField.get(null);
            Iterator iterator = modules.entrySet().iterator();
            while (iterator.hasNext()){
                // 每个Bridge类型
                Map.Entry entry = (Map.Entry) iterator.next();
                Class bridgeClass = (Class) entry.getValue();

                Class<?> moduleClass = Class.forName("com.cyvonex.libs.hyper.Module");
                // If a module class lacks the annotation, annotation is null and the invoke below
                // throws. The catch at the end then stops the whole scan and keeps the entries
                // gathered so far.
                Annotation annotation = bridgeClass.getAnnotation(moduleClass);
                Method nameMethod = moduleClass.getDeclaredMethod("name");

                String bridgeName = (String) nameMethod.invoke(annotation) ;
                String classInfo = bridgeClass.getCanonicalName() ;

                // getDeclaredMethods leaves out inherited methods, so annotated methods of a
                // superclass are not listed.
                Method[] methods = bridgeClass.getDeclaredMethods();

                for(Method method : methods){
                    Class jsMethodAnnotationClass = Class.forName("com.taobao.weex.annotation.JSMethod");
                    Annotation methodAnnotation = method.getAnnotation(jsMethodAnnotationClass);

                    if(methodAnnotation != null){
                        String methodName = method.getName();
                        infoList.add(new BridgeInfo(classInfo,methodName,bridgeName));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoList ;
    }

    static List<CookieInfo> getAllCookieInfos(Context context){
        List<CookieInfo> infoList = new ArrayList<>();
        // The files directory's parent is the app data directory, so this resolves to
        // app_webview/Cookies inside it. A table named cookies is read from that file.
        File file = new File(context.getFilesDir().getParent(),"app_webview/Cookies");
        String path = file.getPath();
        SQLiteDatabase database = file.exists() ? SQLiteDatabase.openDatabase(path,null,SQLiteDatabase.OPEN_READWRITE) : null;
        if(database != null){
            database.beginTransaction();
            Cursor cursor = database.query("cookies", null, null, null, null, null, null);
            database.setTransactionSuccessful();
            database.endTransaction();
            // Columns are looked up by name once, before the loop, so the order of columns in the
            // table does not matter.
            int domainIndex = cursor.getColumnIndex("host_key");
            int nameIndex = cursor.getColumnIndex("name");
            int valueIndex = cursor.getColumnIndex("value");
            int pathIndex = cursor.getColumnIndex("path");
            while(cursor.moveToNext()){
                String domain =  cursor.getString(domainIndex);
                String cookiePath =  cursor.getString(pathIndex);
                String name =  cursor.getString(nameIndex);
                String value =  cursor.getString(valueIndex);
                // Each row becomes one CookieInfo, in the order the cursor returns the rows.
                infoList.add(new CookieInfo(domain,cookiePath,name,value));
            }

            cursor.close();
            database.close();
        }else{
            // Reached only when the file does not exist. The empty list is still returned.
            Toast.makeText(context,"打开Cookie数据库失败",Toast.LENGTH_LONG).show();
        }

        return infoList ;
    }
}
