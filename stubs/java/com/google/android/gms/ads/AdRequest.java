/*
 * Only the no-fill code.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (ads are not rebuilt).
 */
public class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;
}
