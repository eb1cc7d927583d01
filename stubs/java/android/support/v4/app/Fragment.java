// Stands in for the old support library's android.support.v4.app.Fragment, which Glide 3 links against (com.android.support:support-fragment is served, but aapt rejects its resources beside androidx's: the same attributes in other formats).
package android.support.v4.app;

/**
 * Only for compiling and loading Glide 3: the app has no such fragments, so Glide never gets one.
 */
public class Fragment {
}
