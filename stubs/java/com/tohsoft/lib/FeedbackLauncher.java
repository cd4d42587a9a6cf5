/*
 * Both intents carry FLAG_ACTIVITY_NEW_TASK so a non-activity context can start the chooser.
 */
package com.tohsoft.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the maker's feedback library (not served by any registry): opens an e-mail to
 * the given address with the subject and the hint as body.
 */
public class FeedbackLauncher
{
    public static void sendFeedback( Context context, String email, String subject, String hint )
    {
        Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:" + email ) );
        intent.putExtra( Intent.EXTRA_SUBJECT, subject );
        intent.putExtra( Intent.EXTRA_TEXT, hint );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( Intent.createChooser( intent, subject ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
    }
}
