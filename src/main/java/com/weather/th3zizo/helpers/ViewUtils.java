/*
 * Creates ad views and interstitials that start loading at once with a fresh request and report
 * through the caller's listener. The banner, bottom-banner and native helpers all build the same
 * AdView and differ only in where callers place it. attachAdView lets one AdView move between
 * containers, since a view can have only one parent.
 */
package com.weather.th3zizo.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Makes the ad views and moves a shared ad view into the container that shows it.
 */
public class ViewUtils {

    public static AdRequest buildAdRequest(Context context) {
        // A new request for each load; the context is not used.
        return new AdRequest();
    }

    public static View createBannerAd(Context context, AdListener listener) {
        return createAdView(context, listener);
    }

    public static View createBottomBannerAd(Context context, AdListener listener) {
        return createAdView(context, listener);
    }

    public static View createNativeAd(Context context, AdListener listener) {
        return createAdView(context, listener);
    }

    private static View createAdView(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdListener(listener);
        // Loading starts before the view is attached, and the listener hears the outcome.
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    public static InterstitialAd createInterstitialAd(Context context, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd();
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    /**
     * Takes the ad view out of the container it was in, and puts it into this one.
     */
    public static void attachAdView(ViewGroup container, View adView) {
        if (container == null || adView == null) {
            return;
        }
        // addView throws IllegalStateException for a view that already has a parent, so the view
        // is detached first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears whatever the container held so the ad becomes its only child.
        container.removeAllViews();
        container.addView(adView);
    }
}
