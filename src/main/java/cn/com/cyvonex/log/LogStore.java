package cn.com.cyvonex.log;

/**
 * the log library's store of log files; its listener is handed each file to upload
 */
public final class LogStore {

    public interface LogStoreListener {
        /**
         * @param logFile path of the log file
         * @param full    true when the file is full, false when it is flushed early
         */
        void onFull(String logFile, boolean full);

        void onError();
    }
}
