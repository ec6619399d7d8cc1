/* Stand-in for the native library libtrtckit.so that the code loads with System.loadLibrary: it has no functions. */
