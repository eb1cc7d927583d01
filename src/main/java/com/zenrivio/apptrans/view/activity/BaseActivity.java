/*
 * Base activity whose lifecycle callbacks each call the AppCompatActivity version first and then
 * log the callback name, tagged with the runtime subclass's class name so each log line shows
 * which screen it came from. On creation it also hides the action bar, sets the status bar colour
 * and adds the shared floating view. onStart attaches that view to this activity and onStop
 * detaches it, so the view follows whichever subclass is on screen. Subclasses that override these
 * callbacks must call super to keep this behaviour.
 */
package com.zenrivio.apptrans.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivio.apptrans.util.RenderActionBar;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.imuxuan.floatingview.FloatingView;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window styling runs inside super.onCreate of a subclass, so a subclass that calls
        // super first, such as GuideWebViewActivity, gets it before it sets its content view.
        RenderActionBar.NoActionBar(this);
        RenderActionBar.statusBarColor(this);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onCreate..........");
        FloatingView.get().add();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onSaveInstanceState..........");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onRestart..........");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attach and detach are paired on start and stop. When activity A opens B, B's onStart
        // attaches the view before A's onStop detaches it from A, so the view ends up on the
        // screen being shown.
        FloatingView.get().attach(this);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onStart..........");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatingView.get().detach(this);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onStop..........");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onPause..........");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onResume..........");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onDestroy..........");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onPostResume..........");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onLowMemory..........");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The level is appended after a ">", so level 15 logs
        // "..........onTrimMemory..........>15".
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onTrimMemory.........." + ">" + level);
    }

}
