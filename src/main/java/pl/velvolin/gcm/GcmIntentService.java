/*
 * Handles incoming GCM pushes: the JSON in the "message" extra is parsed into a Notification, and
 * only type "url" becomes a system notification. Without an external URL it opens a conversation
 * screen over a MainActivity back stack, records the conversation id and broadcasts a new-message
 * intent; with one it opens the URL in a browser. Notifications are tagged and numbered by the
 * header id, so a later push for the same conversation replaces the earlier one.
 */
package pl.velvolin.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import pl.velvolin.R;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.activities.myadslists.MyConversationActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.Notification;
import pl.velvolin.data.NotificationIdsManager;
import pl.velvolin.logic.ApiV2;

public class GcmIntentService extends IntentService {

    /**
     * Action and extra keys of the in-app broadcast sent for each conversation push; receivers
     * must match these strings.
     */
    public static final String ACTION_NEW_MESSAGE = "pl.tablica.android.new_message";
    public static final String INTENT_NEW_MESSAGE_CONVERSATION_ID = "conversation_id";
    public static final String INTENT_NEW_MESSAGE_LAST_MESSAGE_ID = "last_message_id";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);

        // Parse and delivery errors are caught and logged, so a bad payload never prevents the
        // completion call below.
        if (extras != null && !extras.isEmpty()) {
            if(intent.getExtras().containsKey("message")) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Notification note = mapper.readValue(intent.getExtras().getString("message"), Notification.class);
                    if (note.type != null && note.type.equals("url")) {
                        sendNotification(note.alert, note.data);
                    }
                }catch (Exception e){
                    Log.e("E", e.toString());
                }
            } else {
                // Reached when extras exist but lack the "message" key; null or empty extras skip
                // this logging.
                Crashlytics.log("GCM Intent Service without Extras");
            }
        }
        // Runs on every path, failures included, so the intent is always passed back to
        // GcmBroadcastReceiver.completeWakefulIntent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, Notification.NotificationData data) {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);



        PendingIntent contentIntent = null;

        final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        if(data.externalUrl == null){


            // MainActivity sits beneath the conversation in the back stack, carrying a route extra
            // for it to read.
            Intent rootIntent = new Intent(getApplicationContext(), MainActivity.class);
            rootIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            rootIntent.putExtra("ROUTE_NAME", "ROUTE_TO_MY_OLX");

            stackBuilder.addNextIntent(rootIntent);

            Intent targetIntent = new Intent(getApplicationContext(), MyConversationActivity.class);

            Uri uri = Uri.parse(Config.getBaseUrl());


            Uri.Builder builder = uri.buildUpon();

            // The target URL is the base URL plus myaccount/answer/<headerId>/ with the autologin
            // token as alog, then the shared API query parameters; headerId 42 gives
            // .../myaccount/answer/42/?alog=... .
            builder.appendEncodedPath("myaccount/answer/");
            builder.appendEncodedPath(data.headerId + "/");
            builder.appendQueryParameter("alog", data.autologin);

            ApiV2.appendQueryParamsToUri(builder);

            targetIntent.putExtra("conversationUrl", builder.build().toString());

            stackBuilder.addNextIntent(targetIntent);

            int requestId = 0;

            try {
                 // The header id doubles as the PendingIntent request code so each conversation
                 // gets its own intent; a non-numeric id leaves it 0, and FLAG_CANCEL_CURRENT
                 // discards any older intent with the same code.
                 requestId = (int)Long.parseLong(data.headerId);
            } catch (Exception e){

            }

            contentIntent = stackBuilder.getPendingIntent(requestId, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationIdsManager.add(data.headerId);
            
            sendBroadcastAboutNewMessages(data.headerId, data.lastAnswerId);
        } else {
            Intent browerIntent = new Intent(Intent.ACTION_VIEW);
            browerIntent.setData(Uri.parse(data.externalUrl));
            contentIntent = PendingIntent.getActivity(this, 0,browerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if(contentIntent != null) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentText(msg)
                            .setSound(alarmSound)
                            .setAutoCancel(true);

            mBuilder.setContentIntent(contentIntent);

            // A null or non-numeric header id throws NumberFormatException here, which
            // onHandleIntent catches and logs, so nothing is posted.
            Pair<String, Integer> notificaitonTagIdPair = getNotificationTagAndId(data.headerId);
            mNotificationManager.notify(notificaitonTagIdPair.first, notificaitonTagIdPair.second
                    ,mBuilder.build());
        }
    }

    public static Pair<String, Integer> getNotificationTagAndId(String conversationId){
        String notificaitonTag = conversationId;
        long longNotificaitonId = Long.parseLong(conversationId);
        // The long is truncated to its low 32 bits: 4294967297 becomes 1, so such ids share a
        // number but still differ by tag.
        int notificationId = (int) longNotificaitonId;
        return new Pair<String, Integer>(notificaitonTag, notificationId);
    }
    
    public void sendBroadcastAboutNewMessages(String conversationId, String lastMessageId) {
        Intent messageIntent = new Intent();
        
        messageIntent.setAction(ACTION_NEW_MESSAGE);
        messageIntent.putExtra(INTENT_NEW_MESSAGE_CONVERSATION_ID, conversationId);
        messageIntent.putExtra(INTENT_NEW_MESSAGE_LAST_MESSAGE_ID, lastMessageId);
        
        sendBroadcast(messageIntent);
    }
}
