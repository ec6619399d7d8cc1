/*
 * Creates the two tables that hold routing rows and per-module metadata; neither has a key or
 * constraint, so uniqueness depends on the delete-then-insert writes in the DAO tasks.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class HyBoosterDbOpenHelper extends SQLiteOpenHelper {

    HyBoosterDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table router_entry (module_name text,origin_url text,target_url text)");
        db.execSQL("create table module_entry (module_name text,module_version text,module_base_url text,module_base_static_url text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, so stored routing data is
        // discarded and must be written again.
        db.execSQL("drop table if exists router_entry");
        db.execSQL("drop table if exists module_entry");
        onCreate(db);
    }
}
