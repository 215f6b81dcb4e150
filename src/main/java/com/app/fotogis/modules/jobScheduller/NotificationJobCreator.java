/*
 * A factory for the job manager that builds a new NotificationJob for every tag, ignoring the
 * tag's value.
 */
package com.app.fotogis.modules.jobScheduller;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class NotificationJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        return new NotificationJob();
    }

}
