/*
 * Holds only the column names used when querying router rows.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

/**
 * columns of router_entry
 */
final class RouterEntry {
    static final String[] COLUMN_ALL = {"module_name", "origin_url", "target_url"};
}
