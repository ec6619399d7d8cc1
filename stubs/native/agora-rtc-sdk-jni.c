/* Stand-in for the native library libagora-rtc-sdk-jni.so that the code loads with System.loadLibrary: it has no functions. */
