package com.cyvonex.room.sdk.download;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test with a download manager of its own: the manager is a process-wide singleton, but each
 * test has a new Application (statics outlive it).
 */
public class FreshDownloadManager extends ExternalResource {

    @Override
    protected void before() {
        ReflectionHelpers.setStaticField(VKDownLoadManagerImpl.class, "vkDownLoadManager", null);
    }

    @Override
    protected void after() {
        before();
    }
}
