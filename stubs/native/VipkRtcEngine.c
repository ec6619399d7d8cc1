/* Stand-in for the native library libVipkRtcEngine.so that the code loads with System.loadLibrary: it has no functions. */
