/*
 * Shows each ResolveInfo in the share list as a row from LauncherLayouts.shareListItem, with the
 * target's label and icon loaded from the PackageManager. ShareLauncher builds it from the same
 * candidates list that shareWith indexes, so row positions match shareWith positions.
 */
package com.norratro.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.Ids;
import com.galsanix.vividruntime.launcher.LauncherLayouts;

import java.util.ArrayList;

final class ShareTargetAdapter extends ArrayAdapter { private ArrayList items;
    final ShareLauncher owner;
    /**
     * Initialized from getContext() during construction. This works because field initializers run
     * after the ArrayAdapter constructor has stored the context.
     */
    PackageManager packageManager = getContext().getPackageManager();

    public ShareTargetAdapter(ShareLauncher shareLauncher, Context context, ArrayList items) {
        super(context, LauncherLayouts.shareListItem, items);
        this.owner = shareLauncher;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row view is reused; only a null convertView inflates a new row.
        if (convertView == null)
            view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LauncherLayouts.shareListItem, null);
        // Any failure while binding the label or icon is swallowed, and the row is returned as it
        // was inflated or recycled.
        try {
            TextView label = (TextView)view.findViewById(Ids.shareItemLabel);
            ImageView icon = (ImageView)view.findViewById(Ids.shareItemIcon);
            ResolveInfo shareTargetInfo = (ResolveInfo)this.items.get(position);
            label.setText(shareTargetInfo.loadLabel(packageManager));
            icon.setBackgroundDrawable(shareTargetInfo.activityInfo.loadIcon(packageManager));
        }
        catch (Exception e) {
        }
        return view;
    }
}
