// Stand-in for android.support.v4.app.FragmentActivity (old support library, not used by the app): Glide 3.7.0
// names it in its with(...) overloads and in RequestManagerRetriever, so it must exist to compile and link.
// The app's activities are androidx activities, so Glide takes its android.app.Activity path and never
// gets an instance of this class.
package android.support.v4.app;

import android.app.Activity;

/**
 * Abstract here, unlike the support library's concrete class.
 */
public abstract class FragmentActivity extends Activity {
    public abstract FragmentManager getSupportFragmentManager();
}
