// Stand-in for android.support.v4.app.Fragment (old support library): Glide 3.7.0 names it in with(Fragment)
// and extends it in SupportRequestManagerFragment, so it must exist to compile and link. Only the members
// Glide calls; no support FragmentManager hosts it in this app (see FragmentActivity).
package android.support.v4.app;

import android.app.Activity;

public class Fragment {
    private FragmentActivity mActivity;

    public Fragment() {
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public Fragment getParentFragment() {
        return null;
    }

    public FragmentManager getChildFragmentManager() {
        // Throws here, unlike the support library, which returns the child FragmentManager of an
        // attached fragment.
        throw new UnsupportedOperationException("no support FragmentManager in this app");
    }

    public void onAttach(Activity activity) {
        mActivity = (FragmentActivity) activity;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
        mActivity = null;
    }

    public void onLowMemory() {
    }
}
