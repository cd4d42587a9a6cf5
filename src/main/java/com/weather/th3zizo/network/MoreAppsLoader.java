/*
 * Fetches a small JSON document and opens the app list it points to. loadMoreApps sends the
 * request with this object as its callback. onResult reads the "moreapp" field and passes that URL
 * to ShareHelper.showMoreApps. The request address comes from the weather.moreapps system property
 * when that property is set.
 */
package com.weather.th3zizo.network;

import android.content.Context;

import com.utility.DebugLog;
import com.weather.th3zizo.helpers.ShareHelper;

import org.json.JSONObject;

public class MoreAppsLoader implements ResponseCallback
{
    private Context context;

    public MoreAppsLoader( Context c )
    {
        context = c;
    }

    public void loadMoreApps( )
    {
        if ( context != null )
        {
            VolleyRequester requester = new VolleyRequester( );
            // cancelExisting is false, so repeated calls queue more requests instead of replacing
            // the earlier one.
            requester.requestStringWithContext( context,
                    System.getProperty( "weather.moreapps", "https://play.google.com/store/apps/developer?id=Example_Studio" ),
                    "com.example.weatherMORE_APPS_API", false, this );

        }
    }

    @Override
    public void onResult( boolean success, Object responseOb )
    {
        if ( context != null )
        {
            if ( success )
            {
                try
                {
                    // A body that is not JSON, or that lacks "moreapp", throws here and is only
                    // logged.
                    JSONObject json = new JSONObject( String.valueOf( responseOb ) );
                    String url = json.getString( "moreapp" );
                    DebugLog.loge( url );
                    ShareHelper.showMoreApps( context, url );
                }
                catch ( Exception e )
                {
                    DebugLog.loge( e );
                }
            }
            else
            {
                DebugLog.loge( responseOb );
            }
        }
    }
}
