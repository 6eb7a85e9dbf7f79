/*
 * The constructor resolves the intents once into resolvedTargets. Every setter then calls
 * sortTargets, which rebuilds the visible targets list from that fixed set by rank and refreshes
 * the grid. A row click copies the target's intent, pins it to the chosen activity and hands it to
 * the listener, so the stored intents are never changed.
 */
package com.pritalia.shareapps.shareactivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritalia.share.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Grid of the activities that handle the share intent(s), each shown with its icon and label.
 * Priority packages come first, then the packages of the share history, then the rest in the order
 * the package manager returned them.
 */
public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ViewHolder> {

    public interface OnShareTargetListener {
        /**
         * intent is the share intent with the picked activity set as its component.
         */
        void onShareTarget(Intent intent, ResolveInfo resolveInfo);
    }

    /**
     * Pairs an activity with the intent it was resolved for; when several intents were given,
     * targets may carry different intents.
     */
    private static class ShareTarget {
        final Intent intent;
        final ResolveInfo resolveInfo;

        ShareTarget(Intent intent, ResolveInfo resolveInfo) {
            this.intent = intent;
            this.resolveInfo = resolveInfo;
        }
    }

    private final Context context;
    private final PackageManager packageManager;
    /**
     * Deduplicated query results in package manager order; only the constructor fills this list.
     */
    private final List<ShareTarget> resolvedTargets = new ArrayList<>();
    /**
     * The sorted copy that adapter positions refer to, rebuilt from resolvedTargets on every sort.
     */
    private final List<ShareTarget> targets = new ArrayList<>();
    private List<String> priorityPackages = new ArrayList<>();
    private ShareHistory shareHistory;
    private OnShareTargetListener listener;

    public ShareListAdapter(Context context, ArrayList<Intent> intents) {
        this.context = context;
        packageManager = context.getPackageManager();
        // An activity that handles several of the intents is listed once, for the first of them.
        HashSet<String> seen = new HashSet<>();
        for (Intent intent : intents) {
            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
                // Package plus activity class name identifies one activity, so two activities of
                // the same package are both kept.
                String key = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
                if (seen.add(key)) {
                    resolvedTargets.add(new ShareTarget(intent, resolveInfo));
                }
            }
        }
        sortTargets();
    }

    public ShareListAdapter(Context context, Intent shareIntent) {
        this(context, new ArrayList<>(Collections.singletonList(shareIntent)));
    }

    public void setOnShareTargetListener(OnShareTargetListener listener) {
        this.listener = listener;
    }

    public void setPriorityPackages(List<String> packageNames) {
        // The list is kept as given, not copied; null means no priority packages.
        priorityPackages = packageNames != null ? packageNames : new ArrayList<String>();
        sortTargets();
    }

    /**
     * null turns the history ordering off.
     */
    public void setShareHistory(ShareHistory shareHistory) {
        this.shareHistory = shareHistory;
        sortTargets();
    }

    /**
     * A priority index wins over history, history ranks start after all priority ranks, and
     * unlisted packages share the largest rank. Example: priority [A, B] and history [C, A] give A
     * 0, B 1, C 2 and any other package Integer.MAX_VALUE.
     */
    private int rank(ShareTarget target) {
        String packageName = target.resolveInfo.activityInfo.packageName;
        int index = priorityPackages.indexOf(packageName);
        if (index >= 0) {
            return index;
        }
        if (shareHistory != null) {
            index = shareHistory.getPackages().indexOf(packageName);
            if (index >= 0) {
                return priorityPackages.size() + index;
            }
        }
        return Integer.MAX_VALUE;
    }

    private void sortTargets() {
        targets.clear();
        targets.addAll(resolvedTargets);
        // The sort is stable, so targets of the same rank keep the package manager's order.
        Collections.sort(targets, new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget a, ShareTarget b) {
                // Integer.compare avoids the overflow that subtracting ranks of Integer.MAX_VALUE
                // would cause.
                return Integer.compare(rank(a), rank(b));
            }
        });
        // Every setter sorts and refreshes, so setting both priority and history sorts twice.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_target_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ResolveInfo resolveInfo = targets.get(position).resolveInfo;
        // Icon and label are loaded from the package manager on every bind.
        holder.icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
        holder.text.setText(resolveInfo.loadLabel(packageManager));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            text = view.findViewById(R.id.text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes up while the row is being removed or right after the data
                    // changed; such clicks, and clicks with no listener, are dropped.
                    if (listener == null || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ShareTarget target = targets.get(position);
                    // A copy, so setting its component does not change the intent shared by other
                    // targets of the same intent.
                    Intent intent = new Intent(target.intent);
                    intent.setComponent(new ComponentName(target.resolveInfo.activityInfo.packageName,
                            target.resolveInfo.activityInfo.name));
                    listener.onShareTarget(intent, target.resolveInfo);
                }
            });
        }
    }
}
