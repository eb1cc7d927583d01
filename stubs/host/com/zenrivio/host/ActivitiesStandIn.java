// Stand-in for the phone's activity manager side of activities: runs the activities that the app starts, and the system screens that answer its requests.
package com.zenrivio.host;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric records the activities an app starts and runs none of them. This takes them from
 * that record every 200 ms on the main looper, as the phone does: an activity of the app's own
 * package is created and resumed through Robolectric, the one behind it paused; a finished one is
 * closed and the one behind resumed. The system's screens answer as the phone's user says yes:
 * the installer and uninstaller (PackageInstallerStandIn), the role request (the app holds the
 * role; for the SMS role it becomes the default SMS package), the default apps settings (the SMS
 * role goes back to the phone's own messages app, the default SMS package at the start) and the device admin
 * request (the app becomes an active admin). Each hands control back to the asking activity, which
 * pauses and resumes and, if it asked for a result, receives RESULT_OK. Every intent is printed;
 * those of other apps and of system screens without a stand-in are dropped.
 */
public class ActivitiesStandIn {
    /** The app's activities on the phone's screen, the top one last. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** The phone's own messages app. */
    private static final String MESSAGES = "com.android.messaging";

    public static void install() {
        task.clear();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo messages = new PackageInfo();
        messages.packageName = MESSAGES;
        shadowOf(app.getPackageManager()).installPackage(messages);
        ShadowSms.setDefaultSmsPackage(MESSAGES);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    take(app, intent);
                }
                closeFinished();
                handler.postDelayed(this, 200);
            }
        });
    }

    /** Creates and resumes the activity of the app that the intent names, pausing the one behind. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!task.isEmpty()) {
            top().pause();
        }
        // Every start adds a new activity on top, ignoring launch modes and flags such as
        // FLAG_ACTIVITY_CLEAR_TOP or singleTop, unlike the phone, which may reuse or clear
        // activities.
        task.add(Robolectric.buildActivity(type, intent).setup());
        return top().get();
    }

    private static void take(Application app, Intent intent) {
        System.out.println("Activity started: " + intent);
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        String action = intent.getAction();
        try {
            if (component != null && app.getPackageName().equals(component.getPackageName())) {
                start(new Intent(intent).setComponent(component));
            } else if (PackageInstallerStandIn.take(app, intent)) {
                answer(intent);
            } else if (RoleManager.ACTION_REQUEST_ROLE.equals(action)) {
                String role = intent.getStringExtra(Intent.EXTRA_ROLE_NAME);
                shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(role);
                if (RoleManager.ROLE_SMS.equals(role)) {
                    ShadowSms.setDefaultSmsPackage(app.getPackageName());
                }
                answer(intent);
            } else if (Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS.equals(action)) {
                // The user makes the phone's messages app the default SMS app again.
                shadowOf(app.getSystemService(RoleManager.class)).removeHeldRole(RoleManager.ROLE_SMS);
                ShadowSms.setDefaultSmsPackage(MESSAGES);
                answer(intent);
            } else if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(action)) {
                ComponentName admin = intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
                shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
                app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
                answer(intent);
            }
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("Activity failed: " + e);
        }
    }

    /** Hands control back to the asking activity: it pauses, receives RESULT_OK if it asked for a result, and resumes. */
    private static void answer(Intent intent) {
        if (task.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> asking = top();
        asking.pause();
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Object request = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, intent));
        if ((int) ReflectionHelpers.getField(request, "requestCode") >= 0) {
            // The result never carries data here, while on the phone the answering screen may
            // return an intent with its result.
            shadowOf(asking.get()).receiveResult(intent, Activity.RESULT_OK, null);
        }
        asking.resume();
    }

    /** Closes the finished activities; the one that comes back on top resumes. */
    private static void closeFinished() {
        ActivityController<? extends Activity> top = task.isEmpty() ? null : top();
        task.removeIf(controller -> {
            // Finished activities close only on the next 200 ms pass, while the phone closes them
            // soon after finish().
            if (!controller.get().isFinishing()) {
                return false;
            }
            if (controller == top) {
                controller.pause();
            }
            controller.stop().destroy();
            return true;
        });
        if (!task.isEmpty() && top() != top) {
            top().resume();
        }
    }

    private static ActivityController<? extends Activity> top() {
        return task.get(task.size() - 1);
    }
}
