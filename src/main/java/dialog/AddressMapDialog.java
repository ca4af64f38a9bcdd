/*
 * Builds one geo search intent at construction. On each show it lists the apps that can open that
 * intent and launches the chosen one directly.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Offers the installed map apps (those that open a geo: search) to navigate to the address.
 */
public class AddressMapDialog {

    private final Context context;
    private final Intent geoIntent;

    public AddressMapDialog(Context context, String city, String address) {
        this.context = context;
        String query = address == null ? "" : address;
        // The city is prefixed only when it is missing; for example, city A市 with address B路1号
        // gives A市B路1号, and a null city leaves the address alone.
        if (city != null && !query.contains(city)) {
            query = city + query;
        }
        // Coordinates 0,0 with a q parameter ask the map app to search the encoded text.
        this.geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query)));
    }

    public void show() {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(geoIntent, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("选择地图导航");
        if (apps.isEmpty()) {
            builder.setMessage("手机上未找到地图程序").setPositiveButton(android.R.string.ok, null);
        } else {
            CharSequence[] names = new CharSequence[apps.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = apps.get(i).loadLabel(pm);
            }
            // A copy pinned to the chosen package skips the system chooser and leaves geoIntent
            // untouched.
            builder.setItems(names, (dialog, which) -> context.startActivity(
                    new Intent(geoIntent).setPackage(apps.get(which).activityInfo.packageName)));
        }
        builder.show();
    }
}
