// Stand-in for android.support.v4.app.FragmentTransaction (old support library): referenced by Glide 3.7.0's
// support-fragment path, which the app never takes (see FragmentActivity).
package android.support.v4.app;

public abstract class FragmentTransaction {
    public abstract FragmentTransaction add(Fragment fragment, String tag);

    public abstract int commitAllowingStateLoss();
}
