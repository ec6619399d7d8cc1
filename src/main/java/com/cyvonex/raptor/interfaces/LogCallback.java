/*
 * Contract for receiving a module name together with a log message through sc.
 */
package com.cyvonex.raptor.interfaces;

public interface LogCallback {

    void sc(String module,String logInfo);

}
