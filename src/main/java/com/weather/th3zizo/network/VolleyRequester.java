package com.weather.th3zizo.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.utility.DebugLog;
import com.weather.th3zizo.BaseApplication;
import com.weather.th3zizo.helpers.WeatherFormatter;

public class VolleyRequester
{
    public void requestStringWithContext( Context context, String url, final String tag, boolean cancelExisting, final ResponseCallback callback )
    {
        l stringRequest = new l( 0, url,
                new p.b_2<String>( )
                {
                    @Override
                    public void a( String response )
                    {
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
                }, new p.a_2( )
        {
            @Override
            public void a( u error )
            {
                if ( callback != null )
                {
                    callback.onResult( false, String.valueOf( error ) );
                }
            }
        } )
        {
            @Override
            protected p<String> a( k response )
            {
                String parsed;
                p<String> output = null;
                try
                {
                    parsed = new String( response.b, "UTF-8" );
                    output = p.a( parsed, com.a.a.a.g.a( response ) );
                }
                catch ( Exception ignored )
                {
                }

                return output;
            }
        };
        stringRequest.a( false );
        try
        {
            if ( cancelExisting )
                BaseApplication.getInstance( ).getRequestQueue( ).a( tag );
            BaseApplication.getInstance( ).addToRequestQueue( stringRequest, tag );
        }
        catch ( Exception ignored )
        {
        }
    }

    public void requestString( String url, final String tag, boolean cancelExisting, final ResponseCallback callback )
    {
        l stringRequest = new l( 0, url,
                new p.b_2<String>( )
                {
                    @Override
                    public void a( String response )
                    {
                        response = WeatherFormatter.decodeResponse( response );
                        DebugLog.logd( "response: " + response );
                        if ( callback != null )
                            callback.onResult( true, response == null ? "" : response );
                    }
                }, new p.a_2( )
        {
            @Override
            public void a( u error )
            {
                if ( callback != null )
                {
                    callback.onResult( true, error );
                }
            }
        } )
        {
            @Override
            protected p<String> a( k response )
            {
                String parsed;
                p<String> output = null;
                try
                {
                    parsed = new String( response.b, "UTF-8" );
                    output = p.a( parsed, com.a.a.a.g.a( response ) );
                }
                catch ( Exception ignored )
                {
                }

                return output;
            }
        };
        stringRequest.a( new com.a.a.e( 5 * 1000, 0, 0 ) );
        stringRequest.a( false );
        try
        {
            if ( cancelExisting )
                BaseApplication.getInstance( ).getRequestQueue( ).a( tag );
            BaseApplication.getInstance( ).addToRequestQueue( stringRequest, tag );
        }
        catch ( Exception ignored )
        {
        }
    }

    public void requestWeatherData( String url, final String tag, boolean cancelExisting, final WeatherCallback listener, final WeatherRequestType requestType )
    {
        l stringRequest = new l( 0, url,
                new p.b_2<String>( )
                {
                    @Override
                    public void a( String response )
                    {
                        response = WeatherFormatter.decodeResponse( response );
                        DebugLog.logd( "response: " + response );
                        if ( listener != null )
                            listener.onSuccess( requestType, response, "" );
                    }
                }, new p.a_2( )
        {
            @Override
            public void a( u error )
            {
                Log.e( "VolleyError", error.toString( ) );

                if ( listener != null )
                {
                    if ( error instanceof t )
                        listener.onFailure( requestType, 408, "Network Error" );
                    else if ( error instanceof com.a.a.l )
                        listener.onFailure( requestType, 201, "Network Error" );
                    else if ( error instanceof com.a.a.a_2 )
                        listener.onFailure( requestType, 401, "Network Error" );
                    else if ( error instanceof s )
                        listener.onFailure( requestType, 100, "Network Error" );
                    else if ( error instanceof j )
                        listener.onFailure( requestType, 102, "Network Error" );
                    else if ( error instanceof m )
                        listener.onFailure( requestType, 103, "Network Error" );
                }
            }
        } )
        {
            @Override
            protected p<String> a( k response )
            {
                String parsed;
                p<String> output = null;
                try
                {
                    parsed = new String( response.b, "UTF-8" );
                    output = p.a( parsed, com.a.a.a.g.a( response ) );
                }
                catch ( Exception ignored )
                {
                }

                return output;
            }
        };
        stringRequest.a( new com.a.a.e( 5 * 1000, 0, 0 ) );
        stringRequest.a( false );
        try
        {
            if ( cancelExisting )
                BaseApplication.getInstance( ).getRequestQueue( ).a( tag );
            BaseApplication.getInstance( ).addToRequestQueue( stringRequest, tag );
        }
        catch ( Exception ignored )
        {
        }
    }

    public void requestWeatherDataTagged( String url, final String tag, boolean cancelExisting, final WeatherCallback listener, final WeatherRequestType requestType, final String extTag )
    {
        l stringRequest = new l( 0, url,
                new p.b_2<String>( )
                {
                    @Override
                    public void a( String response )
                    {
                        DebugLog.logd( "response: " + WeatherFormatter.decodeResponse( response ) );
                        if ( listener != null )
                            listener.onSuccess( requestType, WeatherFormatter.decodeResponse( response ), extTag );
                    }
                }, new p.a_2( )
        {
            @Override
            public void a( u error )
            {
                Log.e( "VolleyError", error.toString( ) );

                if ( listener != null )
                {
                    if ( error instanceof t )
                        listener.onFailure( requestType, 408, "Network Error" );
                    else if ( error instanceof com.a.a.l )
                        listener.onFailure( requestType, 201, "Network Error" );
                    else if ( error instanceof com.a.a.a_2 )
                        listener.onFailure( requestType, 401, "Network Error" );
                    else if ( error instanceof s )
                        listener.onFailure( requestType, 100, "Network Error" );
                    else if ( error instanceof j )
                        listener.onFailure( requestType, 102, "Network Error" );
                    else if ( error instanceof m )
                        listener.onFailure( requestType, 103, "Network Error" );
                }
            }
        } )
        {
            @Override
            protected p<String> a( k response )
            {
                String parsed;
                p<String> output = null;
                try
                {
                    parsed = new String( response.b, "UTF-8" );
                    output = p.a( parsed, com.a.a.a.g.a( response ) );
                }
                catch ( Exception ignored )
                {
                }

                return output;
            }
        };
        stringRequest.a( new com.a.a.e( 5 * 1000, 0, 0 ) );
        stringRequest.a( false );
        try
        {
            if ( cancelExisting )
                BaseApplication.getInstance( ).getRequestQueue( ).a( tag );
            BaseApplication.getInstance( ).addToRequestQueue( stringRequest, tag );
        }
        catch ( Exception ignored )
        {
        }
    }
}
