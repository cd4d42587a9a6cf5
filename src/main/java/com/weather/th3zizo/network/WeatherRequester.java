/*
 * Fetches forecast data through the proxy for one request type, plus a separate hourly stream, and
 * reports to a WeatherCallback. Each stream has a loading flag that refuses overlapping requests.
 * Each also uses a Volley tag built from "GET_WEATHER_DATA" and the type name, so a newer request
 * replaces an older one, and a 10-second timeout Runnable on a lazily created Handler that cancels
 * that tag. A response is valid only if it contains both "timezone" and "hourly". Every refusal,
 * throttle, error or timeout is reported as onFailure with -101 and an empty message.
 */
package com.weather.th3zizo.network;

import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.th3zizo.BaseApplication;
import com.weather.th3zizo.helpers.WeatherFormatter;

public class WeatherRequester
{
    /**
     * Type used in callbacks and in the Volley tag of the main stream; the two-argument
     * constructor sets it.
     */
    private WeatherRequestType requestType = WeatherRequestType.WEATHER_REQUEST;
    private WeatherRequestType hourlyRequestType = WeatherRequestType.WEATHER_REQUEST_HOURLY;
    private WeatherCallback listener;
    private boolean loading = false;
    private boolean loadingHourly = false;
    private Handler timeoutHandler;
    private Handler hourlyTimeoutHandler;

    /**
     * Passed back as the onSuccess tag of main-stream results; it never goes into the request URL.
     */
    private String units = "";


    public WeatherRequester( WeatherCallback l )
    {
        listener = l;
    }

    public WeatherRequester( WeatherRequestType type, WeatherCallback l )
    {
        listener = l;
        requestType = type;
    }

    public void setUnits( String units )
    {
        this.units = units;
    }


    Runnable weatherTimeoutTask = new Runnable( )
    {
        @Override
        public void run( )
        {
            // Acts only if the request is still pending. Once a response has cleared loading, this
            // run does nothing, so a completed request is not reported a second time.
            if ( loading )
            {
                DebugLog.loge( "Cancel get weather data" );
                loading = false;
                BaseApplication.getInstance( ).getRequestQueue( ).cancelAll( "GET_WEATHER_DATA" + requestType.toString( ) );
                if ( listener != null )
                    listener.onFailure( requestType, -101, "" );
            }
        }
    };

    Runnable hourlyTimeoutTask = new Runnable( )
    {
        @Override
        public void run( )
        {
            if ( loadingHourly )
            {
                DebugLog.loge( "Cancel get weather data hourly" );
                loadingHourly = false;
                BaseApplication.getInstance( ).getRequestQueue( ).cancelAll( "GET_WEATHER_DATA" + hourlyRequestType.toString( ) );
                if ( listener != null )
                    listener.onFailure( hourlyRequestType, -101, "" );
            }
        }
    };

    /**
     * Lets a caller set or clear the busy flag directly, for example to allow a new request while
     * one is still marked pending.
     */
    public void setLoading( boolean l )
    {
        loading = l;
    }


    public void fetchWeather( double lat, double lng, long lastUpdate )
    {
        DebugLog.loge( "getWeatherData" );

        // Throttle example: if lastUpdate was ten minutes ago, 600000 ms < 900000 ms, so no
        // request is sent and failure -101 is reported. A lastUpdate of 0 or less always goes on
        // to requestWeather.
        if ( lastUpdate > 0 && System.currentTimeMillis( ) - lastUpdate < 15 * 60 * 1000 )
        {
            Log.d( getClass( ).getSimpleName( ), "\nRETURN WHEN request lower 15 minutes:: " +
                    "\nCurrent Time: " + WeatherFormatter.formatTime( System.currentTimeMillis( ), "HH:mm:ss" ) +
                    "\nUpdated Time: " + WeatherFormatter.formatTime( lastUpdate, "HH:mm:ss" ) );


            if ( listener != null )
                listener.onFailure( requestType, -101, "" );

        }
        else
        {
            requestWeather( lat, lng );
        }
    }

    public void fetchWeatherIfOld( double lat, double lng, long lastUpdate )
    {
        // Same check with a 30-minute window of 1800000 ms. A lastUpdate 20 minutes old is
        // refused; one 31 minutes old is fetched.
        if ( lastUpdate > 0 && System.currentTimeMillis( ) - lastUpdate < 30 * 60 * 1000 )
        {
            Log.e( getClass( ).getSimpleName( ), "\nRETURN WHEN request lower 30 minutes:: " +
                    "\nCurrent Time: " + WeatherFormatter.formatTime( System.currentTimeMillis( ), "HH:mm:ss" ) +
                    "\nUpdated Time: " + WeatherFormatter.formatTime( lastUpdate, "HH:mm:ss" ) );

            if ( listener != null )
                listener.onFailure( requestType, -101, "" );

        }
        else
        {
            requestWeather( lat, lng );
        }
    }


    private void requestWeather( double lat, double lng )
    {
        // A second call while one is in flight is refused with -101 rather than queued.
        if ( loading )
        {
            if ( listener != null )
                listener.onFailure( requestType, -101, "" );
        }
        else
        {
            loading = true;
            VolleyRequester requester = new VolleyRequester( );
            String url = UrlBuilder.buildForecastUrl( lat, lng );
            // requestString applies a 5-second Volley timeout with no retries. cancelExisting
            // clears any earlier request under this tag.
            requester.requestString( url, "GET_WEATHER_DATA" + requestType.toString( ), true, new ResponseCallback( )
            {
                @Override
                public void onResult( boolean success, Object responseOb )
                {
                    // The flag is cleared first, so even a failure below leaves the next request
                    // free to start.
                    loading = false;
                    if ( success )
                    {
                        String response = String.valueOf( responseOb );
                        // Both keywords must appear. Any other body, including an empty decoded
                        // one, is reported as a failure.
                        if ( response != null && !response.isEmpty( ) && response.contains( "timezone" ) && response.contains( "hourly" ) )
                        {
                            if ( listener != null )
                                listener.onSuccess( requestType, response, units );
                            return;
                        }
                    }
                    if ( listener != null )
                        listener.onFailure( requestType, -101, "" );
                }
            } );

            // The no-argument Handler binds to the calling thread's Looper, so the first fetch
            // must come from a thread that has one.
            if ( timeoutHandler == null )
                timeoutHandler = new Handler( );

            // Removing the old task first keeps a single pending timeout for this stream.
            timeoutHandler.removeCallbacks( weatherTimeoutTask );
            timeoutHandler.postDelayed( weatherTimeoutTask, 10000 );
        }
    }

    /**
     * Hourly stream with its own flag, tag, timeout and Handler, so it runs independently of the
     * main request. The time comes back as the onSuccess tag, so the caller can match each
     * response to the time it asked for.
     */
    public void fetchHourlyWeather( double lat, double lng, long time )
    {
        if ( loadingHourly )
        {
            if ( listener != null )
                listener.onFailure( hourlyRequestType, -101, "" );
        }
        else
        {
            loadingHourly = true;
            VolleyRequester requester = new VolleyRequester( );
            String url = UrlBuilder.buildHourlyForecastUrl( lat, lng, time );
            requester.requestString( url, "GET_WEATHER_DATA" + hourlyRequestType.toString( ), true, new ResponseCallback( )
            {
                @Override
                public void onResult( boolean success, Object responseOb )
                {
                    loadingHourly = false;
                    if ( success )
                    {
                        String response = String.valueOf( responseOb );
                        if ( response != null && !response.isEmpty( ) && response.contains( "timezone" ) && response.contains( "hourly" ) )
                        {
                            // The requested time, as a string, is the tag that identifies this
                            // response.
                            if ( listener != null )
                                listener.onSuccess( hourlyRequestType, response, String.valueOf( time ) );

                            return;
                        }
                    }
                    if ( listener != null )
                        listener.onFailure( hourlyRequestType, -101, "" );
                }
            } );

            if ( hourlyTimeoutHandler == null )
                hourlyTimeoutHandler = new Handler( );

            hourlyTimeoutHandler.removeCallbacks( hourlyTimeoutTask );
            hourlyTimeoutHandler.postDelayed( hourlyTimeoutTask, 10000 );
        }
    }
}
