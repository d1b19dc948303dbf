// Stand-in for com.mylhyl.acp.AcpListener (the Acp runtime-permission helper, not served here):
// told whether the asked permissions were granted.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    /** Every asked permission is granted. */
    void onGranted();

    /** The permissions that were refused. */
    void onDenied(List<String> permissions);
}
