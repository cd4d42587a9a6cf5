/*
 * Wraps Volley GET requests in four variants that differ in what they pass back.
 * requestStringWithContext returns the raw body to a ResponseCallback, and requestString returns
 * the body after WeatherFormatter.decodeResponse. The two weather methods decode the body and
 * report to a WeatherCallback, with a fixed error code for each Volley error type. Every variant
 * reads the body as UTF-8, turns off response caching, can cancel earlier requests under the same
 * tag, and enqueues through BaseApplication's shared queue. Any exception while enqueueing is
 * swallowed, so a failed enqueue produces no callback at all.
 */
package com.weather.th3zizo.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.utility.DebugLog;
import com.weather.th3zizo.BaseApplication;
import com.weather.th3zizo.helpers.WeatherFormatter;

public class VolleyRequester
{
    /**
     * This variant sets no retry policy, so Volley's default applies, unlike the other three
     * variants.
     */
    public void requestStringWithContext( Context context, String url, final String tag, boolean cancelExisting, final ResponseCallback callback )
    {
        StringRequest stringRequest = new StringRequest( Request.Method.GET, url,
                new Response.Listener<String>( )
                {
                    @Override
                    public void onResponse( String response )
                    {
                        // A null or empty body is reported as a failure with the text "Server
                        // error", so a true result here always carries a non-empty string.
                        if ( response != null && !response.isEmpty( ) )
                        {
                            if ( callback != null )
                                callback.onResult( true, response );
                        }
                        else
                        {
                            if ( callback != null )
                                callback.onResult( false, "Server error" );
                        }
                    }
                }, new Response.ErrorListener( )
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                if ( callback != null )
                {
                    // The error is passed as its string form, not as the VolleyError object that
                    // requestString passes.
                    callback.onResult( false, String.valueOf( error ) );
                }
            }
        } )
        {
            // Decodes the body as UTF-8, whatever charset the headers name, and keeps their cache
            // metadata. If decoding throws, null is returned.
            @Override
            protected Response<String> parseNetworkResponse( NetworkResponse response )
            {
                String parsed;
                Response<String> output = null;
                try
                {
                    parsed = new String( response.data, "UTF-8" );
                    output = Response.success( parsed, HttpHeaderParser.parseCacheHeaders( response ) );
                }
                catch ( Exception ignored )
                {
                }

                return output;
            }
        };
        // Caching is turned off, so no response is stored for later reuse.
        stringRequest.setShouldCache( false );
        try
        {
            // With cancelExisting, any queued or running request under the same tag is cancelled
            // first, so only the newest request delivers.
            if ( cancelExisting )
                BaseApplication.getInstance( ).getRequestQueue( ).cancelAll( tag );
            BaseApplication.getInstance( ).addToRequestQueue( stringRequest, tag );
        }
        catch ( Exception ignored )
        {
        }
    }

    /**
     * Proxy variant: it decodes the body, and on success it never hands over null; an empty string
     * takes its place.
     */
    public void requestString( String url, final String tag, boolean cancelExisting, final ResponseCallback callback )
    {
        StringRequest stringRequest = new StringRequest( Request.Method.GET, url,
                new Response.Listener<String>( )
                {
                    @Override
                    public void onResponse( String response )
                    {
                        // Success is reported even when the decoded body is empty, so callers must
                        // check the content themselves, as LocationFinder and WeatherRequester do.
                        response = WeatherFormatter.decodeResponse( response );
                        DebugLog.logd( "response: " + response );
                        if ( callback != null )
                            callback.onResult( true, response == null ? "" : response );
                    }
                }, new Response.ErrorListener( )
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                if ( callback != null )
                {
                    // Hands over the VolleyError object itself. The shown callers read only the
                    // success flag in this case.
                    callback.onResult( false, error );
                }
            }
        } )
        {
            @Override
            protected Response<String> parseNetworkResponse( NetworkResponse response )
            {
                String parsed;
                Response<String> output = null;
                try
                {
                    parsed = new String( response.data, "UTF-8" );
                    output = Response.success( parsed, HttpHeaderParser.parseCacheHeaders( response ) );
                }
                catch ( Exception ignored )
                {
                }

                return output;
            }
        };
        // 5-second timeout, zero retries and no backoff, so a request ends well before the
        // 10-second timeout tasks in LocationFinder and WeatherRequester.
        stringRequest.setRetryPolicy( new DefaultRetryPolicy( 5 * 1000, 0, 0 ) );
        stringRequest.setShouldCache( false );
        try
        {
            if ( cancelExisting )
                BaseApplication.getInstance( ).getRequestQueue( ).cancelAll( tag );
            BaseApplication.getInstance( ).addToRequestQueue( stringRequest, tag );
        }
        catch ( Exception ignored )
        {
        }
    }

    /**
     * Decodes the body and passes it to onSuccess with an empty tag. Unlike the ResponseCallback
     * variants, this one does not check the body for emptiness.
     */
    public void requestWeatherData( String url, final String tag, boolean cancelExisting, final WeatherCallback listener, final WeatherRequestType requestType )
    {
        StringRequest stringRequest = new StringRequest( Request.Method.GET, url,
                new Response.Listener<String>( )
                {
                    @Override
                    public void onResponse( String response )
                    {
                        response = WeatherFormatter.decodeResponse( response );
                        DebugLog.logd( "response: " + response );
                        if ( listener != null )
                            listener.onSuccess( requestType, response, "" );
                    }
                }, new Response.ErrorListener( )
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                // The error string is logged before mapping. The message passed on is always
                // "Network Error"; only the code differs.
                Log.e( "VolleyError", error.toString( ) );

                if ( listener != null )
                {
                    // Checked from most to least specific. In Volley, NoConnectionError is a
                    // subclass of NetworkError, so testing NetworkError first would hide code 201.
                    // Any unlisted error type gets -101.
                    if ( error instanceof TimeoutError )
                        listener.onFailure( requestType, 408, "Network Error" );
                    else if ( error instanceof NoConnectionError )
                        listener.onFailure( requestType, 201, "Network Error" );
                    else if ( error instanceof AuthFailureError )
                        listener.onFailure( requestType, 401, "Network Error" );
                    else if ( error instanceof ServerError )
                        listener.onFailure( requestType, 100, "Network Error" );
                    else if ( error instanceof NetworkError )
                        listener.onFailure( requestType, 102, "Network Error" );
                    else if ( error instanceof ParseError )
                        listener.onFailure( requestType, 103, "Network Error" );
                    else
                        listener.onFailure( requestType, -101, "Network Error" );
                }
            }
        } )
        {
            @Override
            protected Response<String> parseNetworkResponse( NetworkResponse response )
            {
                String parsed;
                Response<String> output = null;
                try
                {
                    parsed = new String( response.data, "UTF-8" );
                    output = Response.success( parsed, HttpHeaderParser.parseCacheHeaders( response ) );
                }
                catch ( Exception ignored )
                {
                }

                return output;
            }
        };
        stringRequest.setRetryPolicy( new DefaultRetryPolicy( 5 * 1000, 0, 0 ) );
        stringRequest.setShouldCache( false );
        try
        {
            if ( cancelExisting )
                BaseApplication.getInstance( ).getRequestQueue( ).cancelAll( tag );
            BaseApplication.getInstance( ).addToRequestQueue( stringRequest, tag );
        }
        catch ( Exception ignored )
        {
        }
    }

    /**
     * Same as requestWeatherData, except that extTag is forwarded as the onSuccess tag so a caller
     * can match each response to its request.
     */
    public void requestWeatherDataTagged( String url, final String tag, boolean cancelExisting, final WeatherCallback listener, final WeatherRequestType requestType, final String extTag )
    {
        StringRequest stringRequest = new StringRequest( Request.Method.GET, url,
                new Response.Listener<String>( )
                {
                    @Override
                    public void onResponse( String response )
                    {
                        // The body is decoded twice, once for the log and once for the listener;
                        // both calls start from the same raw string.
                        DebugLog.logd( "response: " + WeatherFormatter.decodeResponse( response ) );
                        if ( listener != null )
                            listener.onSuccess( requestType, WeatherFormatter.decodeResponse( response ), extTag );
                    }
                }, new Response.ErrorListener( )
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                Log.e( "VolleyError", error.toString( ) );

                if ( listener != null )
                {
                    // Same error-to-code mapping as requestWeatherData; change the two together.
                    if ( error instanceof TimeoutError )
                        listener.onFailure( requestType, 408, "Network Error" );
                    else if ( error instanceof NoConnectionError )
                        listener.onFailure( requestType, 201, "Network Error" );
                    else if ( error instanceof AuthFailureError )
                        listener.onFailure( requestType, 401, "Network Error" );
                    else if ( error instanceof ServerError )
                        listener.onFailure( requestType, 100, "Network Error" );
                    else if ( error instanceof NetworkError )
                        listener.onFailure( requestType, 102, "Network Error" );
                    else if ( error instanceof ParseError )
                        listener.onFailure( requestType, 103, "Network Error" );
                    else
                        listener.onFailure( requestType, -101, "Network Error" );
                }
            }
        } )
        {
            @Override
            protected Response<String> parseNetworkResponse( NetworkResponse response )
            {
                String parsed;
                Response<String> output = null;
                try
                {
                    parsed = new String( response.data, "UTF-8" );
                    output = Response.success( parsed, HttpHeaderParser.parseCacheHeaders( response ) );
                }
                catch ( Exception ignored )
                {
                }

                return output;
            }
        };
        stringRequest.setRetryPolicy( new DefaultRetryPolicy( 5 * 1000, 0, 0 ) );
        stringRequest.setShouldCache( false );
        try
        {
            // Cancellation uses tag, while the listener receives extTag, so the two values can
            // differ.
            if ( cancelExisting )
                BaseApplication.getInstance( ).getRequestQueue( ).cancelAll( tag );
            BaseApplication.getInstance( ).addToRequestQueue( stringRequest, tag );
        }
        catch ( Exception ignored )
        {
        }
    }
}
