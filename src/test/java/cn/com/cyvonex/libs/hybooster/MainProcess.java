package cn.com.cyvonex.libs.hybooster;

import cn.com.cyvonex.libs.hybooster.mapping.DaoCenter;
import cn.com.cyvonex.libs.hybooster.mapping.RouterTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Each test as a fresh start of the app's main process. HyBooster keeps its tables in SQLite only
 * there, and Utils finds it by the name in /proc/pid/cmdline: a process named after the package
 * stands in for it. The singletons of an earlier test's app are dropped.
 */
public class MainProcess extends ExternalResource {
    private Process process;

    @Override
    protected void before() throws Exception {
        process = new ProcessBuilder("bash", "-c", "exec -a com.cyvonex.vkroom cat").start();
        Thread.sleep(300);
        ShadowProcess.setPid((int) process.pid());
        HyBooster.INSTANCE = null;
        Field dao = DaoCenter.class.getDeclaredField("INSTANCE");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /** A new start of the app; returns the modules it read from the database, as "name version". */
    public String restart() throws InterruptedException {
        HyBooster.INSTANCE = null;
        HyBooster.init(RuntimeEnvironment.getApplication(), null, null);
        LinkedBlockingQueue<List<RouterTable>> loaded = new LinkedBlockingQueue<>();
        HyBooster.INSTANCE.registerCallback(loaded::add);
        StringBuilder modules = new StringBuilder();
        for (RouterTable table : loaded.poll(10, TimeUnit.SECONDS)) {
            modules.append(table.tableName).append(' ').append(table.version);
        }
        return modules.toString();
    }
}
