/*
 * Gathers small Android helpers that share no state: toasts and dialogs, the app's version name,
 * manifest meta-data and process name. It also turns a download url into a file name and launches
 * the package installer on a file. Each method reads what it needs from the given Context on every
 * call.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixrirel.judicialcontacts.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：提示、进度框、版本信息、进程名、文件名与安装包
 */
public class AppUtils {

    /**
     * An empty message (e.g. a response without Message) shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        // Resolves the resource text, then reuses the empty check of the String overload.
        showToast(context, context.getString(resId));
    }

    /**
     * Returns the dialog already shown; callers cancel it or show it again later.
     */
    public static ProgressDialog showProgressDialog(Context context, int messageRes) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.show();
        return dialog;
    }

    /**
     * A notice with only an OK button, e.g. the reward text after a share.
     */
    public static void showNotice(Context context, String message) {
        // A finishing activity can no longer host a dialog window, so the notice is dropped
        // instead.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(R.string.notice).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Sorts as text in time order, like the "1970-01-01 00:00:00" fallback of the repositories.
     */
    public static String getCurrentTime() {
        // Locale.US keeps the digits ASCII whatever the device language, which the text ordering
        // relies on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty name rather than null when the package lookup fails, so callers can
            // show it directly.
            return "";
        }
    }

    /**
     * A &lt;meta-data&gt; string of the &lt;application&gt; element, or null if absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without any meta-data entries has no bundle, which also gives null.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The last path segment of the url without its query, other characters than letters, digits,
     * '.', '-' and '_' replaced; the extension (e.g. ".apk") is kept.
     */
    public static String getSafeFileName(String url) {
        // Strips everything from the first ? or #. For example, "files/app v2.apk?x=1" becomes
        // "files/app v2.apk", then "app v2.apk", then "app_v2.apk". A url without '/' keeps its
        // whole text, and one ending in '/' gives an empty name.
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The file is handed out through the app's FileProvider (authority "&lt;package&gt;.fileprovider").
     */
    public static void installApk(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * The name of the current process, or null if unknown.
     */
    public static String getProcessName(Context context) {
        // From Android P the platform reports the name directly; earlier versions scan the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Also returns null when the system lists no process with this pid.
        return null;
    }
}
