package com.cyvonex.android.router;

import android.net.Uri;

/**
 * 自定义路由降级策略
 *
 */
public interface IDegradeStrategy {
    /**
     * resolved 路由路径
     * Uri
     */
    void resolveDegrade(Uri primeUri);
}
