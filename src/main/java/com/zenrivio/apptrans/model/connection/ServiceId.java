/*
 * getServiceId reads KEY from the preferences. When that gives nothing, it stores a newly
 * generated GUID under KEY and returns it.
 */
package com.zenrivio.apptrans.model.connection;

import android.content.Context;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.SavePreference;

/**
 * This phone's id towards its peers: made once and kept in the preferences, so it stays the same
 * across launches.
 */
public class ServiceId {
    private static final String KEY = "service_id";

    public String getServiceId() {
        Context context = MainApplication.getContext();
        String serviceId = SavePreference.getStr(context, KEY);
        // A missing or empty stored value both lead to a new id being generated and saved.
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = GenerateUniqueId.getGuid();
            SavePreference.save(context, KEY, serviceId);
        }
        return serviceId;
    }
}
