/*
 * Writes the router_entry table, which stores one row per origin-to-target URL pair of a module.
 * Like ModuleDao, each static method queues a Runnable on DaoCenter's single executor and returns
 * at once, so writes apply in submission order on that thread, and only after DaoCenter.init has
 * run. DaoCenter's query groups these rows by module_name back into RouterTable objects.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

final class RouterDao implements IDao {

    static void insertOrReplace(RouterTable table) {
        DaoCenter.getInstance().getExecutor().execute(new InsertOrReplaceTask(table));
    }

    static void deleteModule(String tableName) {
        DaoCenter.getInstance().getExecutor().execute(new DeleteTask(tableName));
    }

    static void clean() {
        DaoCenter.getInstance().getExecutor().execute(new CleanTask());
    }

    private static class InsertOrReplaceTask implements Runnable {
        private RouterTable table;

        InsertOrReplaceTask(RouterTable table) {
            this.table = table;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // A null table still opens and commits an empty transaction.
            if (table != null) {
                // All previous pairs of the module are removed first, so the table's items replace
                // rather than merge; with empty items the module ends with no rows and is left out
                // of later queries.
                database.delete("router_entry", "module_name= ?",
                        new String[]{table.tableName});
                if (table.items != null && table.items.size() > 0) {
                    // Each map entry becomes its own row; e.g. items with two entries for module
                    // "m" yield two rows whose module_name is "m".
                    for (Map.Entry<String, String> item : table.items.entrySet()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("module_name", table.tableName);
                        contentValues.put("origin_url", item.getKey());
                        contentValues.put("target_url", item.getValue());
                        database.insert("router_entry", null, contentValues);
                    }
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class DeleteTask implements Runnable {
        private String moduleName;

        DeleteTask(String moduleName) {
            this.moduleName = moduleName;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            database.delete("router_entry", "module_name= ?",
                    new String[]{moduleName});
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class CleanTask implements Runnable {
        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // A null where clause empties router_entry.
            database.delete("router_entry", null, null);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }
}
