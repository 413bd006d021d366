/*
 * Stand-in for libgnustl_shared.so, the Android NDK's shared GNU C++ runtime that the vendor's
 * librtspvideoz.so was linked against. The C stand-ins need no C++ runtime, so this library is
 * empty: it exists so that RtspVideo's System.loadLibrary("gnustl_shared") succeeds.
 */
