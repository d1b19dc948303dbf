// Stand-in for android.support.v4.app.FragmentManager (old support library): referenced by Glide 3.7.0's
// support-fragment path, which the app never takes (see FragmentActivity).
package android.support.v4.app;

public abstract class FragmentManager {
    public abstract FragmentTransaction beginTransaction();

    public abstract Fragment findFragmentByTag(String tag);
}
