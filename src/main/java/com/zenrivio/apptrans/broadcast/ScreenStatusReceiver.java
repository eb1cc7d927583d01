/*
 * Turns screen-on and screen-off broadcasts into a ScreenStatusEventMessage for the callback given
 * at construction, with code "902" for on and "903" for off. Any other action is ignored. An
 * exception thrown by the callback is caught, printed and logged, so it never leaves onReceive.
 */
package com.zenrivio.apptrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.apptrans.eventbus.ScreenStatusEventMessage;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

public class ScreenStatusReceiver extends BroadcastReceiver {

    /**
     * Compared with equals against the intent's action, so a null action matches neither branch.
     */
    String SCREEN_ON = Intent.ACTION_SCREEN_ON;
    String SCREEN_OFF = Intent.ACTION_SCREEN_OFF;
    CallBack callBack;
    public ScreenStatusReceiver(CallBack callBack){
        this.callBack=callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SCREEN_ON.equals(intent.getAction())) {
            //变为亮屏幕后的操作
            try {
                if (callBack != null) {
                    callBack.screenChange(new ScreenStatusEventMessage("902"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogMessagerUtil.debug(getClass(), "callback异常：" + e.getMessage());
            }
        }else if(SCREEN_OFF.equals(intent.getAction())){
            try {
                if (callBack != null) {
                    callBack.screenChange(new ScreenStatusEventMessage("903"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogMessagerUtil.debug(getClass(), "callback异常：" + e.getMessage());
            }
        }
    }

    /**
     * Implemented by the owner and called on the thread that delivers the broadcast, which is the
     * main thread for receivers registered without a handler.
     */
    public interface CallBack{
        void screenChange(ScreenStatusEventMessage message);
    }

}
