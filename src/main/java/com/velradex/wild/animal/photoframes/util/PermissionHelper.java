/*
 * Runs Android runtime permission requests for storage and camera through static state shared by
 * all calls. initialize queues the missing permissions, asks for them at once with request code 34
 * and keeps the queue. checkStoragePermission either calls back at once or, through a rationale
 * dialog, asks for one permission with code 33 and records its kind in currentRequest. The
 * activity must pass its permission results to onRequestPermissionsResult. That method maps code
 * 34 results back onto the queue by index, so initialize must run first, and it turns a code 33
 * result into a callback, a toast or a settings dialog.
 */
package com.velradex.wild.animal.photoframes.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PermissionHelper
{
    /**
     * Used as the settings dialog title and built into both prompt messages; initialize replaces
     * it.
     */
    private static String appName = "Funny Photo Editor";
    /**
     * Set by initialize and checkStoragePermission; until one of them runs it is false, and
     * isStoragePermissionMissing then reports nothing missing.
     */
    private static boolean runtimePermissions;
    /**
     * Position i here must match position i of the permission array sent with code 34.
     */
    private static ArrayList<PermissionType> requestedPermissions;
    /**
     * 0 means storage for saving, 1 storage for reading images, 2 camera; it picks the messages
     * and callback for a code 33 result.
     */
    private static int currentRequest;
    /**
     * Built from the default name at class load; refreshMessages rebuilds both messages after the
     * name changes.
     */
    private static String storageMessage = ("To Use Your Photos in this App, allow " + appName + " to Access Storage");
    private static String cameraMessage = ("To Capture Photos using your device Camera, allow " + appName + " to Capture photos");

    public enum PermissionType {
        READ,
        WRITE,
        CAMERA
    }

    public static void initialize(Activity activity, final String appName)
    {
        PermissionHelper.appName = appName;
        refreshMessages();
        // Below Android 6.0 permissions are granted at install, so nothing is asked and the queue
        // stays empty.
        runtimePermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

        requestedPermissions = new ArrayList<>();

        if (runtimePermissions) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // On runtime-permission devices this stays true until the first initialize finishes,
            // so the first run asks even when no rationale would be shown.
            boolean isFirstTime = preferences.getBoolean("first_time", true);

            // Missing permissions are asked for on first launch, or later only if a rationale would be shown
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && (isFirstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))) {
                requestedPermissions.add(PermissionType.CAMERA);
            }
            // A missing read or write grant is queued as READ alone, so only the read permission
            // is named in the batch request.
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                if (isFirstTime
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestedPermissions.add(PermissionType.READ);
                }
            }
            if (requestedPermissions.size() > 0) {
                requestPermissions(activity, requestedPermissions);
            }
            // Cleared after the request is sent, so later launches ask again only when the system
            // says a rationale should be shown.
            if (isFirstTime) {
                preferences.edit().putBoolean("first_time", false).apply();
            }
        }
    }

    /**
     * Turns the queue into permission strings in the same order and asks for all of them with code
     * 34; an empty list sends nothing.
     */
    private static void requestPermissions(Activity activity, ArrayList<PermissionType> permissions) {
        if (permissions.size() > 0) {
            String[] arrayPermissions = new String[permissions.size()];

            for (int i = 0; i < arrayPermissions.length; i++) {
                PermissionType type = permissions.get(i);
                if (type == PermissionType.READ) {
                    arrayPermissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                } else if (type == PermissionType.WRITE) {
                    arrayPermissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                } else if (type == PermissionType.CAMERA) {
                    arrayPermissions[i] = Manifest.permission.CAMERA;
                }
            }

            ActivityCompat.requestPermissions(activity, arrayPermissions, 34);
        }
    }

    /**
     * Called when storage is already available and no request is needed.
     */
    public interface NoPermissionListener
    {
        void onNoPermissionNeeded();
    }

    /**
     * Receives the outcomes decoded by onRequestPermissionsResult: the single-permission grants
     * for code 33 and the granted subset for code 34.
     */
    public interface PermissionCallback {
        void onStorageGranted();

        void onCameraGranted();

        void onPermissionsResult(ArrayList<PermissionType> granted);
    }

    // Request code 34 is the batch request from initialize, 33 the single request from the rationale dialog
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // An empty result array, as the system sends when a request is interrupted, is reported as
        // not handled.
        if (grantResults.length == 0) {
            return false;
        }
        if (requestCode == 34) {
            ArrayList<PermissionType> granted = new ArrayList<>();
            // A queue of [CAMERA, READ] with results [granted, denied] yields [CAMERA]. The loop
            // walks the returned permissions and reads the queue at the same index.
            for (int index = 0; index < permissions.length; index++) {
                PermissionType permissionType = requestedPermissions.get(index);
                // Only granted entries are collected.
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissionType);
                }
            }
            callback.onPermissionsResult(granted);

            return true;
        }

        if (requestCode == 33) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both storage kinds share one grant callback; only their denial messages differ.
                if (currentRequest == 1 || currentRequest == 0) {
                    callback.onStorageGranted();
                } else if (currentRequest == 2) {
                    callback.onCameraGranted();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // If the rationale flag is still true after a denial, the user can be asked again,
                // so only a toast is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    String message = null;
                    if (currentRequest == 0) {
                        message = "Sorry.. images can not be stored, please allow storage permission in app settings";
                    } else if (currentRequest == 1) {
                        message = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                    } else if (currentRequest == 2) {
                        message = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                    }
                    if (message != null) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Denied permanently: only the app settings can grant it now
                    if (currentRequest == 0) {
                        showSettingsDialog(activity, "You need to allow Access to Storage for Store images");
                    } else if (currentRequest == 1) {
                        showSettingsDialog(activity, "You need to allow Access to Storage to use your images in this App");
                    } else if (currentRequest == 2) {
                        showSettingsDialog(activity, "You need to allow Access to Camera to capture images in this App ");
                    }
                }
            }
            // Code 33 is reported as handled in every branch, including a currentRequest value
            // that has no message.
            return true;
        }
        // Any other request code is left for the caller to handle.
        return false;
    }

    /**
     * Shows customText with Not Now and Continue buttons before asking for the permission that
     * requestType names (0 write, 1 read, 2 camera). Any other type falls back to the read
     * permission with an empty denial message.
     */
    private static void showRationaleDialog(final Context context, final int requestType,
                                            final String customText) {
        String rationaleMessage = "";

        final Activity activity = (Activity) context;

        String permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;

        if (requestType == 1) {
            permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
            rationaleMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
        } else if (requestType == 0) {
            permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            rationaleMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
        } else if (requestType == 2) {
            permissionName = Manifest.permission.CAMERA;
            rationaleMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
        }

        // When the system would show no rationale, the permission is requested straight away with
        // code 33 and no dialog appears. This happens on a first request, and after a permanent
        // denial, where the result handler then offers the settings dialog.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)) {
            ActivityCompat.requestPermissions(activity, new String[] { permissionName }, 33);
            return;
        }

        // The dialog is built in code: the message and a two-button row sit in contentLayout,
        // which becomes the dialog content.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        LinearLayout bgLayout = new LinearLayout(activity);
        bgLayout.setOrientation(LinearLayout.VERTICAL);
        bgLayout.setBackgroundColor(Color.WHITE);

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setPadding(20, 20, 20, 20);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.setMargins(0, 20, 0, 10);
        final TextView rationale = new TextView(activity);
        rationale.setLayoutParams(contentLayoutParams);
        rationale.setTextColor(Color.BLACK);
        rationale.setGravity(Gravity.CENTER);
        contentLayout.addView(rationale);

        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setBackgroundColor(Color.WHITE);
        buttonLayout.setWeightSum(2.0f);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 30, 0, 30);
        buttonLayout.setLayoutParams(buttonParams);

        TextView cancelBtn = new TextView(activity);
        cancelBtn.setText("Not Now");
        cancelBtn.setTextSize(20.0f);
        cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        cancelBtn.setTextColor(Color.parseColor("#009688"));
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setTypeface(Typeface.DEFAULT_BOLD);
        buttonLayout.addView(cancelBtn);

        TextView continueBtn = new TextView(activity);
        continueBtn.setText("Continue");
        continueBtn.setTextSize(20.0f);
        continueBtn.setTypeface(Typeface.DEFAULT_BOLD);
        continueBtn.setGravity(Gravity.CENTER);
        continueBtn.setTextColor(Color.parseColor("#009688"));
        continueBtn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        buttonLayout.addView(continueBtn);
        contentLayout.addView(buttonLayout);

        dialog.setContentView(contentLayout);
        rationale.setText(customText);

        final String deniedMessage = rationaleMessage;
        // Not Now closes the dialog and shows the denial message without asking the system.
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View view) {
                dialog.dismiss();
                Toast.makeText(activity, deniedMessage, Toast.LENGTH_SHORT).show();
            }
        });
        final String requestedPermission = permissionName;
        continueBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View view) {
                try {
                    dialog.dismiss();
                } finally {
                    // The request waits 100 ms on a Handler bound to the calling thread, and the
                    // finally block makes it run even if dismissing throws.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run() {
                            ActivityCompat.requestPermissions(activity, new String[] { requestedPermission }, 33);
                        }
                    }, 100L);
                }
            }
        });

        dialog.show();
    }

    /**
     * OK opens this app's settings page; Cancel has no listener and only closes the dialog.
     */
    private static void showSettingsDialog(final Activity activity, final String rationale) {
        final AlertDialog d = new AlertDialog.Builder(activity).setMessage(rationale).setTitle(appName).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings(activity);
            }
        }).setNegativeButton("Cancel", null).create();

        d.show();
    }

    private static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Settings opens as a separate task that is not kept in history or recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        activity.startActivity(intent);

        // Shown after settings opens, to point the user at the permissions section.
        Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
    }

    /**
     * Called from initialize after appName is replaced, so later dialogs show the new name.
     */
    private static void refreshMessages() {
        storageMessage = "To Store/Get Photos from your device, allow " + appName + " to Access photos";
        cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    }

    /**
     * Recomputes runtimePermissions itself, so it works without initialize. With storage available
     * the listener runs at once. Otherwise the listener is not called here, and a grant arrives as
     * onStorageGranted through a code 33 result.
     */
    public static void checkStoragePermission(Activity activity, NoPermissionListener listener) {
        runtimePermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        if (!runtimePermissions || (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            listener.onNoPermissionNeeded();
            return;
        } else {
            currentRequest = 0;
            // Type 0 requests the write permission, whose denial messages speak of storing images.
            showRationaleDialog(activity, 0, storageMessage);
        }
    }

    /**
     * Uses runtimePermissions as last set, not the SDK level, and reports storage missing when
     * either the read or the write permission is not granted.
     */
    public static boolean isStoragePermissionMissing(Activity activity) {
        if (runtimePermissions && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }
}
