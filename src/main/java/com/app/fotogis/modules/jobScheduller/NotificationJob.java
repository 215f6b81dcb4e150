/*
 * A background job for the android-job library. It counts Photo rows that are not synchronized and
 * have creationState 2, and posts a notification when the count is above zero. onRunJob runs a
 * DBFlow COUNT query and then calls showNotification. The notification is built only while
 * IM.context() is a HomeActivity, and tapping it opens HomeActivity.
 */
package com.app.fotogis.modules.jobScheduller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.app.fotogis.R;
import com.app.fotogis.activities.HomeActivity;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.evernote.android.job.Job;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class NotificationJob extends Job {

    /**
     * NotificationJobCreator returns this job for every tag, so this value does not affect which
     * job gets built.
     */
    public static final String TAG = "job_demo_tag";

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        // Equivalent to SELECT COUNT(*) FROM Photo WHERE isSynchronized = 0 AND creationState = 2.
        long notSynchronizedPhotos = SQLite.select(Method.count()).from(Photo.class)
                .where(OperatorGroup.clause().and(Photo_Table.isSynchronized.eq(false)).and(Photo_Table.creationState.eq(2))).count();

        if (notSynchronizedPhotos > 0) {
            showNotification();
        }
        // Returns SUCCESS even when nothing was shown, so an empty queue is not reported as a
        // failure.
        return Result.SUCCESS;
    }

    private void showNotification() {
        // When the current context is not a HomeActivity, the method does nothing and no
        // notification appears.
        if (IM.context() instanceof HomeActivity) {
            Intent intent = new Intent(IM.context(), HomeActivity.class);
            // The request code is the current time truncated to int, which makes the code vary
            // from run to run.
            PendingIntent pendingIntent = PendingIntent.getActivity(IM.context(), (int) System.currentTimeMillis(), intent, 0);
            String text = IM.context().getResources().getString(R.string.unsync_photos_notification_text);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(IM.context());
            notification.setSmallIcon(R.drawable.ic_notificationicon);
            notification.setColor(Color.BLUE);
            notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notification.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            notification.setContentText(text);
            notification.setContentTitle(IM.context().getResources().getString(R.string.app_name));
            notification.setContentIntent(pendingIntent);
            notification.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) IM.context().getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses a fixed id of 1, so each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(1, notification.build());
        }
    }
}
