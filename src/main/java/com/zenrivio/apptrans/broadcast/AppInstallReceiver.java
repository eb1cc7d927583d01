/*
 * Passes package broadcasts on to an owner-supplied CallBack. Added and replaced packages go to
 * install and removed ones to uninstall, each with the intent's data URI. Replace, install,
 * restart and change events also show a short toast with the intent's data string.
 */
package com.zenrivio.apptrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenrivio.apptrans.widget.ToastUIView;

public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Optional listener, checked for null before every call, so a null listener leaves added and
     * removed events with no effect.
     */
    private CallBack callBack;

    public AppInstallReceiver(CallBack callBack){
        this.callBack=callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions outside the six cases fall through the switch and do nothing.
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED: {
                if (callBack != null) {
                    callBack.install(intent.getData());
                }
                break;
            }
            case Intent.ACTION_PACKAGE_REMOVED: {
                if (callBack != null) {
                    callBack.uninstall(intent.getData());
                }
                break;
            }

            // A replacement goes to install, the same as a new package, and also shows a toast.
            case Intent.ACTION_PACKAGE_REPLACED: {
                if (callBack != null) {
                    callBack.install(intent.getData());
                }
                ToastUIView.makeText(context, "应用被替换:" + intent.getDataString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case Intent.ACTION_PACKAGE_INSTALL: {
                ToastUIView.makeText(context, "应用在安装:" + intent.getDataString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case Intent.ACTION_PACKAGE_RESTARTED: {
                ToastUIView.makeText(context, "应用被重启:" + intent.getDataString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case Intent.ACTION_PACKAGE_CHANGED: {
                ToastUIView.makeText(context, "应用被更改:" + intent.getDataString(), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    /**
     * Implemented by the owner, and each method receives the data URI of the affected package.
     */
    public interface CallBack {
        void install(Uri uri);

        void uninstall(Uri uri);
    }
}
