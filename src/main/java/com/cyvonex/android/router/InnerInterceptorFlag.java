/*
 * Flag bit, priority and name for the external-access control interceptor.
 */
package com.cyvonex.android.router;

public class InnerInterceptorFlag {
    /**
     * SDK关于路由的标志位(flag)
     */

    static final String OUTTERVISIT_DESCRIPTION = Constant.INNER_INTERCEPTOR_PREFIX + "应用外部访问权限控制";
    static final int OUTTERVISIT_PRIORITY = 1;
    /**
     * Routes must set this bit in their extras to accept external links.
     */
    public static final int OUTTERVISIT = 0x10000000;
}
