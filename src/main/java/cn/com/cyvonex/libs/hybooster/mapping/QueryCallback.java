/*
 * Receives, as one list, the router tables that a query produced.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import java.util.List;

public interface QueryCallback {
    void onResult(List<RouterTable> tables);
}
