/*
 * Holds the process-wide database helper and a single background thread through which all reads
 * and writes of the routing tables pass. init must run before getInstance is used, because
 * ModuleDao, RouterDao and the query task all reach the helper and executor through getInstance.
 * update and deleteModule fan out to ModuleDao and RouterDao, whose tasks run on the executor in
 * submission order. getRouterTables queues a read that joins both tables into RouterTable objects
 * and delivers them to a callback on that thread.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * dao管理，负责数据的增删改查
 */
@SuppressWarnings("unused")
public final class DaoCenter {
    private volatile HyBoosterDbOpenHelper mDbHelper;
    /**
     * A single-thread executor runs queued tasks one at a time in submission order, so a write
     * queued before a query is applied before the query reads.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private static final String DB_NAME = "hybooster_router_table";
    private static DaoCenter INSTANCE;

    /**
     * init for get instance
     *
     * @param context context
     */
    public static void init(Context context) {
        // Only the first call creates the instance; later calls, even with another Context, keep
        // the first one.
        if (INSTANCE == null) {
            INSTANCE = new DaoCenter(context);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static DaoCenter getInstance() {
        return INSTANCE;
    }

    private DaoCenter(Context context) {
        mDbHelper = new HyBoosterDbOpenHelper(context, DB_NAME, null, 3);
    }

    Executor getExecutor() {
        return executor;
    }

    HyBoosterDbOpenHelper getDBHelper() {
        return mDbHelper;
    }

    /**
     * 返回数据库中所有路由表
     *
     * @param callback callback
     */
    public void getRouterTables(QueryCallback callback) {
        // Returns at once; the callback is invoked later on the executor thread, not on the
        // caller's thread.
        getInstance().getExecutor().execute(new QueryTask(callback));
    }

    /**
     * insert / update 路由配置表
     *
     * @param routerTable 路由配置表
     */
    void update(RouterTable routerTable) {
        if (routerTable == null) {
            return;
        }
        // The module row is queued before the router rows, and both go to the same executor, so a
        // query queued after update sees both writes.
        ModuleDao.insertOrReplace(new ModuleEntry(routerTable.tableName,
                routerTable.version,
                routerTable.baseUrl,
                routerTable.baseStaticUrl));
        RouterDao.insertOrReplace(routerTable);
    }

    /**
     * delete router table for table name
     *
     * @param tableName table name
     */
    public void deleteModule(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        ModuleDao.deleteModule(tableName);
        RouterDao.deleteModule(tableName);
    }

    public void clean() {
        ModuleDao.clean();
        RouterDao.clean();
    }

    /**
     * Builds one RouterTable per module_name found in router_entry, then fills version and URLs
     * from module_entry; a module that has rows only in module_entry does not appear in the
     * result.
     */
    private class QueryTask implements Runnable {
        QueryCallback callback;

        QueryTask(QueryCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            SQLiteDatabase database = getInstance().getDBHelper().getReadableDatabase();
            database.beginTransaction();
            Cursor routerCursor = database.query("router_entry", RouterEntry.COLUMN_ALL, null,
                    null, null, null, "module_name DESC");
            Map<String, RouterTable> tables = new HashMap<>();
            int idxOriginUrl = -1;
            int idxTargetUrl = -1;
            int idxModuleName = -1;
            while (routerCursor.moveToNext()) {
                // Column indices are looked up once on the first row and reused; -1 marks an index
                // not yet looked up.
                if (idxModuleName == -1) {
                    idxModuleName = routerCursor.getColumnIndex("module_name");
                    idxOriginUrl = routerCursor.getColumnIndex("origin_url");
                    idxTargetUrl = routerCursor.getColumnIndex("target_url");
                }
                String module_name = routerCursor.getString(idxModuleName);
                String origin_url = routerCursor.getString(idxOriginUrl);
                String target_url = routerCursor.getString(idxTargetUrl);
                RouterTable table = tables.get(module_name);
                if (table == null) {
                    table = new RouterTable(module_name);
                    tables.put(module_name, table);
                }
                table.putItem(origin_url, target_url);
            }
            routerCursor.close();
            Cursor moduleCursor = database.query("module_entry", ModuleEntry.COLUMN_ALL, null,
                    null, null, null, "module_name DESC");
            int idxModuleVersion = -1;
            int idxBaseUrl = -1;
            int idxBaseStaticUrl = -1;
            while (moduleCursor.moveToNext()) {
                // idxModuleVersion serves as the flag here because idxModuleName may already be
                // set by the router loop, while the module cursor needs its own index for
                // module_name.
                if (idxModuleVersion == -1) {
                    idxModuleName = moduleCursor.getColumnIndex("module_name");
                    idxModuleVersion = moduleCursor.getColumnIndex("module_version");
                    idxBaseUrl = moduleCursor.getColumnIndex("module_base_url");
                    idxBaseStaticUrl = moduleCursor.getColumnIndex("module_base_static_url");
                }
                String module_name = moduleCursor.getString(idxModuleName);
                String module_version = moduleCursor.getString(idxModuleVersion);
                String base_url = moduleCursor.getString(idxBaseUrl);
                String base_static_url = moduleCursor.getString(idxBaseStaticUrl);
                RouterTable table = tables.get(module_name);
                if (table != null) {
                    table.version = module_version;
                    table.baseUrl = base_url;
                    table.baseStaticUrl = base_static_url;
                }
            }
            moduleCursor.close();
            // Both queries only read; the transaction makes the two cursors read within one
            // transaction.
            database.setTransactionSuccessful();
            database.endTransaction();
            // The list follows HashMap iteration order, so the DESC sort of the queries is not
            // kept.
            Set<String> keys = tables.keySet();
            List<RouterTable> queryResult = new ArrayList<>();
            for (String key : keys) {
                queryResult.add(tables.get(key));
            }
            callback.onResult(queryResult);
        }
    }

}
