/*
 * Result sink: a failure with a code, or a response with a tag.
 */
package com.weather.th3zizo.network;

public interface WeatherCallback
{
    void onFailure( WeatherRequestType requestType, int errorCode, String message );

    void onSuccess( WeatherRequestType requestType, String response, String tag );
}
