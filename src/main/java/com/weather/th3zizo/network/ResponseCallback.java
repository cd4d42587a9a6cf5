package com.weather.th3zizo.network;

/**
 * implement this interface in order to get result callback from volley
 */
public interface ResponseCallback
{
    /**
     * call back function executed when get response from async volley
     *
     * @param success    - whether the requester reports the request as successful
     * @param responseOb - the response string, or the error object
     */
    void onResult( boolean success, Object responseOb );
}
