/* Stand-in for the native library libpatch.so that the code loads with System.loadLibrary: it has no functions. */
