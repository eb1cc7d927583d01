// Stand-in for the phone's job scheduler: it runs each work item enqueued for a JobIntentService through the service's onHandleWork on a background thread.
package com.zenrivio.host;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Robolectric's JobScheduler keeps the jobs but runs none. As on the phone, the work items are
 * handled one after another, each by a service instance of the job's class.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        Context context = RuntimeEnvironment.getApplication();
        String serviceClass = job.getService().getClassName();
        Intent intent = work.getIntent();
        worker.execute(() -> {
            try {
                // The service gets no onCreate or other lifecycle call before its work, as it
                // would on the phone. An exception from onHandleWork is only printed, where on the
                // phone it ends the app's process.
                Object service = Class.forName(serviceClass).getDeclaredConstructor().newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, context);
                Method onHandleWork = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(service, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return result;
    }
}
