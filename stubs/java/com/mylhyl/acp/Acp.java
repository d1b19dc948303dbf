// Stand-in for com.mylhyl.acp.Acp (the Acp runtime-permission helper, not served here):
// checks the permissions through the platform; those already granted are reported at once, the others
// are asked for through the transparent AcpActivity, which reports the user's answer back here.
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private static Acp sInstance;

    private final Context mContext;
    private final SparseArray<AcpListener> mPending = new SparseArray<>();
    private int mNextRequestId = 1;

    private Acp(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Acp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Acp(context);
        }
        return sInstance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        int requestId = mNextRequestId++;
        mPending.put(requestId, listener);
        Intent intent = new Intent(mContext, AcpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AcpActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        intent.putExtra(AcpActivity.EXTRA_REQUEST_ID, requestId);
        mContext.startActivity(intent);
    }

    /** Called by AcpActivity with the permissions the user refused (empty when all were granted). */
    void onResult(int requestId, List<String> denied) {
        AcpListener listener = mPending.get(requestId);
        if (listener == null) {
            return;
        }
        mPending.remove(requestId);
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
