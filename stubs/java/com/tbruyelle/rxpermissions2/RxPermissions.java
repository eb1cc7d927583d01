// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not served): runtime permission requests as an Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

/**
 * Asks for permissions through the activity's requestPermissions (its activity result registry)
 * and reports the answer. Subscribe on the main thread.
 */
public class RxPermissions {

    private static final AtomicInteger sequence = new AtomicInteger();

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * One Permission for all of them: granted when every one is granted; otherwise
     * shouldShowRequestPermissionRationale tells whether the system would still ask for any of
     * the refused ones (false means "never ask again" for all of them).
     */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.create(emitter -> {
            // With no permissions this emits a granted result at once, whereas RxPermissions
            // throws IllegalArgumentException for an empty list.
            if (allGranted(permissions)) {
                emitter.onNext(new Permission(TextUtils.join(", ", permissions), true, false));
                emitter.onComplete();
                return;
            }
            @SuppressWarnings("unchecked")
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            // RxPermissions asks through a headless fragment it adds to the activity; here each
            // request registers a one-off key in the activity's result registry.
            launcher[0] = activity.getActivityResultRegistry().register("RxPermissions#" + sequence.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        launcher[0].unregister();
                        boolean granted = allGranted(permissions);
                        boolean rationale = false;
                        for (String permission : permissions) {
                            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                rationale = true;
                            }
                        }
                        emitter.onNext(new Permission(TextUtils.join(", ", permissions), granted, rationale));
                        emitter.onComplete();
                    });
            launcher[0].launch(permissions);
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
