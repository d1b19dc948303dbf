// Stand-in part of the Acp runtime-permission helper (com.mylhyl.acp, not served here): a transparent
// activity that asks the platform for the permissions and reports the answer to Acp.
// Declared in the manifest with android:theme="@android:style/Theme.Translucent.NoTitleBar".
package com.mylhyl.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AcpActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "acp_permissions";
    static final String EXTRA_REQUEST_ID = "acp_request_id";
    private static final int REQUEST_CODE = 1;

    private String[] mPermissions;
    private int mRequestId;
    private boolean mReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        mRequestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        if (mPermissions == null) {
            mPermissions = new String[0];
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, mPermissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        if (grantResults.length == 0) {
            // 请求被打断，视为全部拒绝
            denied.addAll(Arrays.asList(mPermissions));
        } else {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
        }
        report(denied);
        finish();
    }

    @Override
    protected void onDestroy() {
        // 未得到结果就关闭，视为全部拒绝
        if (isFinishing()) {
            report(new ArrayList<>(Arrays.asList(mPermissions)));
        }
        super.onDestroy();
    }

    private void report(List<String> denied) {
        if (mReported) {
            return;
        }
        mReported = true;
        Acp.getInstance(this).onResult(mRequestId, denied);
    }
}
