/*
 * Unchecked exception with a message, handed to listeners when a download fails.
 */
package com.cyvonex.room.sdk.download;

public class DownLoadException extends RuntimeException {

    public DownLoadException(String msg) {
        super(msg);
    }
}
