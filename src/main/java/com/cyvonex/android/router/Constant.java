/*
 * Holds the router's shared string constants. A reserved prefix is the base for the
 * external-access flag key, the parameter prefix and the default group authority. The file also
 * defines the default scheme and the separators.
 */
package com.cyvonex.android.router;

class Constant {

    /**
     * Inner
     */
    static final String INNER_INTERCEPTOR_PREFIX = "__router__";
    /**
     * Gives "/__router__", the same first segment as the service route paths in this package.
     */
    static final String ROUTER_PATH_PREFIX = "/" + INNER_INTERCEPTOR_PREFIX;

    /**
     * Flag Key
     */
    public static final String FLAG_EXTERNAL_ACCESS = INNER_INTERCEPTOR_PREFIX + "external_access";

    /**
     * Flag Value
     */
    public static final String IS_EXTERNAL_ACCESS = "true";

    /**
     * Intent参数前缀
     */
    public static final String PARAMS_PREFIX = INNER_INTERCEPTOR_PREFIX;

    /**
     * Default Group
     */
    public static final String DEFAULT_DOMAIN = INNER_INTERCEPTOR_PREFIX + "group";

    /**
     * Default Scheme
     */
    public static final String DEFAULT_SCHEME = "cyvonex";

    /**
     * scheme分隔字串
     */
    public static final String SCHEME_DIVIDER = "://";

    /**
     * .
     */
    public static final String DOT = ".";

}
