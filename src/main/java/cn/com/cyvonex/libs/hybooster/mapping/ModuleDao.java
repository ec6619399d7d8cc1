/*
 * Writes the module_entry table, one row per module holding its version, base URL and static base
 * URL. Each static method only queues a Runnable on DaoCenter's single executor and returns, so
 * the write happens later on that thread, in order with RouterDao's tasks and with queries.
 * DaoCenter.init must have run, since every method reaches the executor and helper through
 * getInstance.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class ModuleDao implements IDao {

    static void insertOrReplace(ModuleEntry mModuleEntry) {
        DaoCenter.getInstance().getExecutor().execute(new InsertOrReplaceTask(mModuleEntry));
    }

    static void deleteModule(String moduleName) {
        DaoCenter.getInstance().getExecutor().execute(new DeleteModuleTask(moduleName));
    }

    static void clean() {
        DaoCenter.getInstance().getExecutor().execute(new CleanTask());
    }

    private static class InsertOrReplaceTask implements Runnable {
        private ModuleEntry mModuleEntry;

        InsertOrReplaceTask(ModuleEntry entry) {
            this.mModuleEntry = entry;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // Deleting the module's rows before inserting, inside one transaction, keeps at most
            // one row per module for rows written this way, so a second insert replaces rather
            // than duplicates.
            database.delete("module_entry", "module_name = ?", new String[]{mModuleEntry.moduleName});
            ContentValues contentValues = new ContentValues();
            contentValues.put("module_name", mModuleEntry.moduleName);
            contentValues.put("module_version", mModuleEntry.moduleVersion);
            contentValues.put("module_base_url", mModuleEntry.moduleBaseUrl);
            contentValues.put("module_base_static_url", mModuleEntry.moduleBaseStaticUrl);
            database.insert("module_entry", null, contentValues);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class DeleteModuleTask implements Runnable {
        private String moduleName;

        DeleteModuleTask(String moduleName) {
            this.moduleName = moduleName;
        }

        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // Removes every row for the name; a name with no rows leaves the table unchanged.
            database.delete("module_entry", "module_name = ?", new String[]{moduleName});
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    private static class CleanTask implements Runnable {
        @Override
        public void run() {
            SQLiteDatabase database = DaoCenter.getInstance().getDBHelper().getWritableDatabase();
            database.beginTransaction();
            // A null where clause deletes every row of module_entry.
            database.delete("module_entry", null, null);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }
}
