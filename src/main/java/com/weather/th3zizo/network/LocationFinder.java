/*
 * Finds the current location by IP in two stages. If no lookup key is stored, it first fetches one
 * through the weather proxy, saves it, and then calls the IP lookup service with that key. Results
 * go to the WeatherCallback: the raw lookup body on success, or code -101 on any failure. Each
 * stage posts a timeout task on the Handler. A response that arrives first removes both tasks; a
 * timeout that fires first cancels the tagged request and reports failure. The volatile flags
 * record which stage is pending and are read by those tasks.
 */
package com.weather.th3zizo.network;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.th3zizo.BaseApplication;
import com.weather.th3zizo.database.PreferenceHelper;

public class LocationFinder
{
    private WeatherCallback listener;
    /**
     * True while a key request is in flight; it stops detectLocation from starting a second key
     * request.
     */
    private boolean apiKeyRequested = false;
    private WeatherRequestType requestType = WeatherRequestType.CURRENT_LOCATION_IP;
    /**
     * Delay for both timeout tasks, in milliseconds.
     */
    private static int timeoutMillis = 10000;
    /**
     * True from the start of either stage until a result or a timeout ends detection.
     */
    private volatile boolean locating = false;
    /**
     * This flag and networkReady are false only while their stage waits for an answer. Each
     * timeout task acts only when its own flag is still false.
     */
    private volatile boolean keyReady = true;
    private volatile boolean networkReady = true;
    private Handler handler;

    Runnable networkTimeoutTask = new Runnable( )
    {
        @Override
        public void run( )
        {
            // A false flag means the lookup has not answered within timeoutMillis. Its tagged
            // request is cancelled so that a late answer does not also reach the listener.
            if ( !networkReady )
            {
                DebugLog.loge( "Cancel get location from network" );
                locating = false;
                networkReady = true;
                BaseApplication.getInstance( ).getRequestQueue( ).cancelAll( "GET_ADDRESS_FROM_NETWORK" );
                if ( listener != null )
                    listener.onFailure( requestType, -101, "Detect current location failed." );
            }
        }
    };

    Runnable keyTimeoutTask = new Runnable( )
    {
        @Override
        public void run( )
        {
            if ( !keyReady )
            {
                DebugLog.loge( "Cancel get API key" );
                locating = false;
                keyReady = true;
                // Clearing apiKeyRequested lets the next detectLocation try to fetch a key again.
                apiKeyRequested = false;
                BaseApplication.getInstance( ).getRequestQueue( ).cancelAll( "REQUEST_TAG_GET_KEY" );
                if ( listener != null )
                    listener.onFailure( requestType, -101, "Detect current location failed." );
            }
        }
    };


    public LocationFinder( WeatherCallback l )
    {
        listener = l;
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be built on a thread that has one.
        handler = new Handler( );
    }

    public boolean isLocating( )
    {
        return locating;
    }

    /**
     * Does nothing for a null context. The key stage runs only when the stored key is empty and no
     * key request is pending.
     */
    public void detectLocation( final Context context )
    {
        if ( context != null )
        {
            final String apiKey = PreferenceHelper.getApiKeyFindLocation( context );
            if ( apiKey.isEmpty( ) && !apiKeyRequested )
            {
                requestApiKey( context );
            }
            else
            {
                DebugLog.loge( "getAddressFromNetwork" );

                // The lookup stage is marked pending before sending, so the timeout task can tell
                // that no answer has come yet.
                networkReady = false;
                locating = true;
                VolleyRequester requester = new VolleyRequester( );
                String url = UrlBuilder.buildIpFindUrl( apiKey );
                // cancelExisting with this tag drops any earlier lookup still queued. The tag is
                // also the one that networkTimeoutTask cancels.
                requester.requestStringWithContext( context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback( )
                {
                    @Override
                    public void onResult( boolean success, Object responseOb )
                    {
                        locating = false;
                        networkReady = true;
                        // Removes both timeouts, whichever stage posted them, so neither fires
                        // after this result.
                        handler.removeCallbacks( networkTimeoutTask );
                        handler.removeCallbacks( keyTimeoutTask );

                        if ( success )
                        {
                            String response = String.valueOf( responseOb );
                            // Success counts only if the body contains "country_code". Any other
                            // body, or an error, falls through to the -101 failure.
                            if ( response.contains( "country_code" ) )
                            {
                                listener.onSuccess( requestType, String.valueOf( responseOb ), "" );
                                return;
                            }
                        }
                        if ( listener != null )
                            listener.onFailure( requestType, -101, "Detect current location failed." );
                    }
                } );

                try
                {
                    // Clears any earlier timeout before posting a fresh one, so exactly one is
                    // pending on this handler.
                    handler.removeCallbacks( networkTimeoutTask );
                    handler.removeCallbacks( keyTimeoutTask );
                    handler.postDelayed( networkTimeoutTask, timeoutMillis );
                }
                catch ( Exception ignored )
                {
                }
            }
        }
    }

    /**
     * Fetches the lookup key from the proxy URL. requestString decodes the body and uses a
     * 5-second timeout with no retries, well inside timeoutMillis.
     */
    private void requestApiKey( final Context context )
    {
        apiKeyRequested = true;
        keyReady = false;
        locating = true;
        VolleyRequester requester = new VolleyRequester( );
        String url = UrlBuilder.buildIpLookupUrl( );
        requester.requestString( url, "REQUEST_TAG_GET_KEY", true, new ResponseCallback( )
        {
            @Override
            public void onResult( boolean success, Object responseOb )
            {
                // The key-stage flags are reset before branching, so the detectLocation call below
                // sees no pending key request. locating stays true.
                keyReady = true;
                apiKeyRequested = false;
                handler.removeCallbacks( networkTimeoutTask );
                handler.removeCallbacks( keyTimeoutTask );

                if ( success )
                {
                    String apiKey = String.valueOf( responseOb );
                    DebugLog.loge( "apiKey received" );
                    // Rejects an empty body and any body containing the Volley package name or
                    // "Exception"; such a body is reported as a failure, not stored as a key.
                    if ( !apiKey.isEmpty( ) && !apiKey.contains( "com.android.volley" ) && !apiKey.contains( "Exception" ) )
                    {
                        // The key is written only when it differs from the stored one.
                        // detectLocation then reads it back as non-empty and moves on to the
                        // lookup stage.
                        if ( !apiKey.equals( PreferenceHelper.getApiKeyFindLocation( context ) ) )
                            PreferenceHelper.saveApiKeyFindLocation( context, apiKey );
                        detectLocation( context );
                    }
                    else if ( listener != null )
                    {
                        locating = false;
                        listener.onFailure( requestType, -101, "Detect current location failed." );
                    }
                }
                else
                {
                    locating = false;
                    if ( listener != null )
                        listener.onFailure( requestType, -101, "Detect current location failed." );
                }
            }
        } );

        try
        {
            handler.removeCallbacks( networkTimeoutTask );
            handler.removeCallbacks( keyTimeoutTask );
            // The key-stage timeout is posted after any earlier timeout is cleared.
            handler.postDelayed( keyTimeoutTask, timeoutMillis );
        }
        catch ( Exception ignored )
        {

        }
    }
}
