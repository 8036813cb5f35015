/*
 * Launcher screen that starts the UHF background service as soon as it is created and logs the OS
 * build display string. The service is started as a foreground service on Android 8.0 and later,
 * and as a plain service on older versions. The activity also holds a check that requests
 * phone-state and storage permissions under request code 200, and a result handler that claims
 * code 200 and passes every other code to the superclass.
 */
package com.hq.car_uhf_service;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.hq.car_uhf_service.service.UHFService;

public class MainActivity extends AppCompatActivity {

    /**
     * These permissions are checked as a group, and one missing grant re-requests the whole array.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindMyService();

        Log.e("TAG", "os版本号: " + android.os.Build.DISPLAY);

    }

    private void checkPermission() {
        try {
            // 检查权限
            int per = 0;
            for (String s : permissions) {
                int isp = checkSelfPermission(s);
                if (isp == PackageManager.PERMISSION_GRANTED) {
                    per++;
                }
            }

            // per counts the granted entries, so any shortfall re-requests all three under code
            // 200, the code the result handler matches. For example, 2 of 3 granted triggers the
            // request.
            if (per != permissions.length) {
                requestPermissions(permissions, 200);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Only code 200 results with both arrays non-null are handled here; anything else
            // falls through to the superclass.
            if (requestCode == 200 && permissions != null && grantResults != null && (permissions.length + grantResults.length > 0)) {
                for (int i = 0; i < permissions.length; i++) {
                    int isp = grantResults[i];
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 启动后台
     */
    public void bindMyService() {
        Intent service = new Intent(MainActivity.this, UHFService.class);
        // From API 26 a service started this way must be started with startForegroundService, and
        // it must then promote itself to the foreground; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }
}
