/*
 * Declares five single-letter method names, each overloaded as two String arguments alone or
 * followed by a Throwable, all returning int.
 */
package com.melnetia.smallDvr.widget.image;

public interface Logger {
    int d(String str, String str2);

    int d(String str, String str2, Throwable th);

    int e(String str, String str2);

    int e(String str, String str2, Throwable th);

    int i(String str, String str2);

    int i(String str, String str2, Throwable th);

    int v(String str, String str2);

    int v(String str, String str2, Throwable th);

    int w(String str, String str2);

    int w(String str, String str2, Throwable th);
}
