/*
 * Stand-in for the ads SDK's AdSize: only the banner size that the app names.
 * No ad service is rebuilt.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
