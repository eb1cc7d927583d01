/*
 * Tests the permission flow under Robolectric. PermissionModel is driven through the same
 * RequestData route the desktop uses, and PermissionActivity through intents built by hand. Grants
 * are set on the shadow application before each step. Results are read back from the shadow's
 * queue of started activities and from the permissions the activity requested. The SMS role test
 * also depends on the flag in the MessagePermissionProcess singleton, which keeps its value across
 * activities and so is reset before each case.
 */
package com.zenrivio.apptrans.model.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.zenrivio.apptrans.model.message.MessagePermissionProcess;
import com.zenrivio.apptrans.view.activity.PermissionActivity;
import com.zenrivio.serverlib.model.RequestData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionModelTest {

    /**
     * The desktop sees which permissions are granted; asking for them opens the requests for the
     * missing ones only, and nothing once all are granted.
     */
    @Test
    public void checkAndAskForTheMissingPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With only READ_CONTACTS granted, the check below must report it true and CAMERA false.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        JSONObject granted = new JSONObject(request("checkpermission"));
        assertTrue(granted.getBoolean("READ_CONTACTS"));
        assertFalse(granted.getBoolean("CAMERA"));

        // permissionSettings starts PermissionActivity with kind "permissions" and the missing
        // permissions as a JSON array of names in permissionRequire; the assertions read that
        // intent back.
        request("permissionSettings");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("permissions", intent.getStringExtra("permissionKind"));
        String[] asked = new Gson().fromJson(intent.getStringExtra("permissionRequire"), String[].class);
        // The count of nine comes from the model's own permission list, with the granted
        // READ_CONTACTS already left out.
        assertEquals(9, asked.length);
        assertFalse(Arrays.asList(asked).contains(Manifest.permission.READ_CONTACTS));

        // Granting exactly what was asked leaves nothing missing. The first started activity was
        // already taken off the queue above, so a null here means the second call started nothing.
        shadowOf(app).grantPermissions(asked);
        request("permissionSettings");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * PermissionActivity requests only the permissions not yet granted and closes on the answer.
     */
    @Test
    public void permissionActivityRequestsTheMissingOnes() {
        Application app = RuntimeEnvironment.getApplication();
        // CAMERA is granted in advance, so of the two names in the extra only READ_SMS may be
        // requested.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, PermissionActivity.class);
        intent.putExtra("permissionKind", "permissions");
        intent.putExtra("permissionRequire", new Gson().toJson(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_SMS}));

        // create() runs onCreate, where the request is made; getLastRequestedPermission then shows
        // what was asked.
        Activity activity = Robolectric.buildActivity(PermissionActivity.class, intent).create().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isFinishing());
        // A result of 0 is PERMISSION_GRANTED; the activity must finish once the answer arrives.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_SMS}, new int[]{0});
        assertTrue(activity.isFinishing());
    }

    /**
     * Asking for the SMS role opens the system's role request; once it answers, the SMS requests
     * are released again. Giving the role back while not holding it ends at once.
     */
    @Test
    public void permissionActivityAsksForTheSmsRole() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag lives on a singleton, so it is reset first; a true value afterwards can then
        // only come from this activity.
        MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(false);
        Activity activity = Robolectric.buildActivity(PermissionActivity.class, smsIntent(app, "setDefaultSMSApp")).create().get();
        // The activity starts the system role request for a result; until that answers, the flag
        // stays false.
        Intent roleRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.app.role.action.REQUEST_ROLE", roleRequest.getAction());
        assertFalse(MessagePermissionProcess.getInstance().setSMSDefaultAppFinish);

        // Even a canceled answer sets the flag and finishes the activity, so the waiting SMS
        // requests are released whatever the user chose.
        shadowOf(activity).receiveResult(roleRequest, Activity.RESULT_CANCELED, null);
        assertTrue(MessagePermissionProcess.getInstance().setSMSDefaultAppFinish);
        assertTrue(activity.isFinishing());

        MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(false);
        // Resetting while not holding the role sets the flag and finishes during create, without
        // starting a role request.
        activity = Robolectric.buildActivity(PermissionActivity.class, smsIntent(app, "resetDefaultSMSApp")).create().get();
        assertTrue(MessagePermissionProcess.getInstance().setSMSDefaultAppFinish);
        assertTrue(activity.isFinishing());
    }

    /**
     * Gives only a permissionKind extra, with no permission list, as the role kinds need none.
     */
    private Intent smsIntent(Application app, String kind) {
        Intent intent = new Intent(app, PermissionActivity.class);
        intent.putExtra("permissionKind", kind);
        return intent;
    }

    /**
     * Puts the method name as the only parameter, calls PermissionModel.request directly, with no
     * server involved, and returns the answer's JSON text.
     */
    private String request(String method) {
        RequestData requestData = new RequestData();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("method", method);
        requestData.setParameters(parameters);
        return new PermissionModel().request(requestData).getJson();
    }
}
