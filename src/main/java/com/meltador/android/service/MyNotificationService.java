package com.meltador.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.util.DbHelper;
import com.meltador.android.util.PrefManager;

/**
 * Posts or replaces the single "new messages" notification. The notification's badge number is the
 * unread count from the database.
 */
public class MyNotificationService extends IntentService {
    /**
     * A fixed id makes each notification replace the previous one instead of stacking.
     */
    private static final int notifyID = 1;
    private static int TotalUnseenMessagesCount = 0;
    private DbHelper dbHandler;

    public MyNotificationService() {
        super("MyNotificationService");
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onHandleIntent(Intent intent) {

        dbHandler = new DbHelper(this);
        // The count is read fresh on each call and kept in a static field.
        TotalUnseenMessagesCount = dbHandler.GetTotalUnreadMessagesCount();

        Intent notificationintent;

        NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        PrefManager pref = new PrefManager(getApplicationContext());

        String user_id = pref.getUserId();

        // Trainer ids start with "Trnr"
        if (user_id.toString().matches("(?i)Trnr.*")) {
            // The match is case-insensitive and only checks the prefix.
            notificationintent = new Intent(this, TrnrHomeScreenActivity.class);
        } else {
            notificationintent = new Intent(this, MbrHomeScreenActivity.class);
        }


        notificationintent.putExtra("position", 1);

        // With request code 0 and no flags, a matching PendingIntent that already exists is
        // returned with its original extras.
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, notificationintent, 0);

        int icon = R.drawable.app_icon;

        long when = System.currentTimeMillis();

        String currentText = "You have received new messages";


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentIntent(pendingintent);
        // Tapping the notification opens the home screen and removes the notification.
        builder.setAutoCancel(true);
        builder.setSmallIcon(icon);
        builder.setWhen(when);
        builder.setTicker("New Messages");
        builder.setContentTitle("MeltaDor");
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentText(currentText).setNumber(TotalUnseenMessagesCount);


        Notification notification = builder.build();


        notificationmanager.notify(notifyID, notification);

    }


}
