/*
 * Builds the request URLs that the network classes use. Every method except buildIpFindUrl writes
 * the real upstream request as an inner query string made of version, a type number, the app id
 * and the target URL. It then encodes that whole string with WeatherFormatter.encodeParam and
 * passes it as the single param value to the proxy returned by apiUrl. System properties can
 * override the proxy base and the IP lookup base. The unencoded inner string is logged at debug
 * level before encoding.
 */
package com.weather.th3zizo.network;

import com.utility.DebugLog;
import com.weather.th3zizo.helpers.WeatherFormatter;

public class UrlBuilder
{
    /**
     * The weather proxy; the system property weather.api points it elsewhere.
     */
    private static String apiUrl( )
    {
        return System.getProperty( "weather.api", "http://api.weather.example/api.php" );
    }

    public static String buildIpFindUrl( String apiKey )
    {
        // Calls the lookup service directly, not through the proxy. The key is appended as given,
        // so an empty key produces an empty auth value.
        return System.getProperty( "weather.ipfind", "https://ipfind.co/me" ) + "?auth=" + apiKey;
    }

    public static String buildIpLookupUrl( )
    {
        // Inner string for the key request; the lookup URL it carries reaches the proxy as part of
        // the single encoded param.
        StringBuilder urlToConvertBuilder = new StringBuilder( "version=1&" + "type=1" );
        urlToConvertBuilder.append( "&app_id=" ).append( "YOUR_APP_ID" );
        urlToConvertBuilder.append( "&request=" )
                .append( "https://ipfind.co/me?auth=" ).append( "APP_KEY" );
        String msg = WeatherFormatter.encodeParam( urlToConvertBuilder.toString( ) );

        DebugLog.logd( "URL: " + urlToConvertBuilder.toString( ) );

        return ( apiUrl( ) + "?param=" + msg ).trim( );
    }

    public static String buildGeocodeUrl( double latitude, double longitude )
    {
        StringBuilder urlToConvertBuilder = new StringBuilder( "version=1&" + "type=4" );
        urlToConvertBuilder.append( "&app_id=" ).append( "YOUR_APP_ID" );
        // Coordinates are appended with StringBuilder.append(double), so 40.5 and -3.7 become
        // "latlng=40.5,-3.7". The inner string is encoded as a whole only afterwards.
        urlToConvertBuilder.append( "&request=" ).append( "https://maps.googleapis.com/maps/api/geocode/json?" ).append( "latlng=" )
                .append( latitude ).append( "," ).append( longitude );
        urlToConvertBuilder.append( "&key=" ).append( "APP_KEY" );
        String msg = WeatherFormatter.encodeParam( urlToConvertBuilder.toString( ) );

        DebugLog.logd( "URL: " + urlToConvertBuilder.toString( ) );

        return ( apiUrl( ) + "?param=" + msg ).trim( );
    }

    public static String buildAddressGeocodeUrl( String address )
    {
        StringBuilder urlToConvertBuilder = new StringBuilder( "version=1&" + "type=4" );
        urlToConvertBuilder.append( "&app_id=" ).append( "YOUR_APP_ID" );
        // The address is free text, so it is URL-encoded before it joins the inner string.
        // Otherwise its spaces and ampersands would break the parameter layout.
        urlToConvertBuilder.append( "&request=" ).append( "https://maps.googleapis.com/maps/api/geocode/json?" ).append( "address=" )
                .append( WeatherFormatter.urlEncode( address ) );
        urlToConvertBuilder.append( "&key=" ).append( "APP_KEY" );
        String msg = WeatherFormatter.encodeParam( urlToConvertBuilder.toString( ) );

        DebugLog.logd( "URL: " + urlToConvertBuilder.toString( ) );

        return ( apiUrl( ) + "?param=" + msg ).trim( );
    }

    public static String buildForecastUrl( double latitude, double longitude )
    {
        StringBuilder urlToConvertBuilder = new StringBuilder( "version=1&" + "type=2" );
        urlToConvertBuilder.append( "&app_id=" ).append( "YOUR_APP_ID" );
        urlToConvertBuilder.append( "&request=" )
                .append( "https://api.forecast.io/forecast/APP_KEY/" );
        // Latitude and longitude form the last path segment of the forecast request.
        urlToConvertBuilder.append( latitude ).append( "," ).append( longitude );
        String msg = WeatherFormatter.encodeParam( urlToConvertBuilder.toString( ) );

        DebugLog.logd( "URL: " + urlToConvertBuilder.toString( ) );

        return ( apiUrl( ) + "?param=" + msg ).trim( );
    }

    public static String buildHourlyForecastUrl( double latitude, double longitude, long time )
    {
        StringBuilder urlToConvertBuilder = new StringBuilder( "version=1&" + "type=5" );
        urlToConvertBuilder.append( "&app_id=" ).append( "YOUR_APP_ID" );
        // Adds the time after the coordinates. For example, 40.5, -3.7 and 1500000000 give
        // "40.5,-3.7,1500000000".
        urlToConvertBuilder.append( "&request=" ).append( "https://api.forecast.io/forecast/APP_KEY/" )
                .append( latitude ).append( "," ).append( longitude ).append( "," ).append( time );
        String msg = WeatherFormatter.encodeParam( urlToConvertBuilder.toString( ) );

        DebugLog.logd( "URL: " + urlToConvertBuilder.toString( ) );

        return ( apiUrl( ) + "?param=" + msg ).trim( );
    }
}
