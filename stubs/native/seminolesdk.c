/* Stand-in for the native library libseminolesdk.so that the code loads with System.loadLibrary: it has no functions. */
