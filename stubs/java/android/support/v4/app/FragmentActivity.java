// Stands in for the old support library's android.support.v4.app.FragmentActivity, which Glide 3 links against (com.android.support:support-fragment is served, but aapt rejects its resources beside androidx's: the same attributes in other formats).
package android.support.v4.app;

import android.app.Activity;

/**
 * Only for compiling and loading Glide 3: the app's activities are androidx ones, so Glide's
 * instanceof check on this class is false and it takes its plain Activity path.
 */
public class FragmentActivity extends Activity {
}
