package com.zenrivio.apptrans.daemonservice.base;

import androidx.core.app.JobIntentService;

/**
 * A queued-work service of the app: work is queued with enqueueWork and done in onHandleWork.
 */
public abstract class BaseJobIntentService extends JobIntentService {
}
