package cn.com.cyvonex.libs.hybooster;

import cn.com.cyvonex.libs.hybooster.mapping.DaoCenter;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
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
}
