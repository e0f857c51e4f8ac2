/*
 * Binds a list of AppItem entries to grid cells. Each bind sets the title, loads the icon URL into
 * the ImageView with Glide, and sets a click listener that starts an ACTION_VIEW intent for the
 * item's URL through the adapter's context.
 */
package com.raltania.wastatus.SplashExit.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltania.wastatus.R;
import com.raltania.wastatus.SplashExit.model.AppItem;

import java.util.ArrayList;

/**
 * One cell per app: its icon and title. A tap opens the app's link.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder> {

    private Context context;
    private ArrayList<AppItem> apps;

    public AppAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself; the
        // parent still supplies the layout params.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // Captured as final so the listener opens the item bound now. Rebinding a recycled holder
        // replaces its listener, so an earlier item's link does not stay attached.
        final AppItem app = apps.get(position);
        holder.title.setText(app.getTitle());
        Glide.with(context).load(app.getIconUrl()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the adapter's context. ExitActivity passes itself, an
                // Activity, so no new-task flag is needed.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up the icon and title views once per holder, so binding does not search the view tree
     * again.
     */
    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        AppHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_app_icon);
            title = (TextView) view.findViewById(R.id.txt_app_name);
        }
    }
}
