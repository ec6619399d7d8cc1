/* Stand-in for the native library libdevice-manager.so that the code loads with System.loadLibrary: it has no functions. */
