/*
 * Shows status image or video files in a RecyclerView grid and handles taps on them. A tap first
 * shows an interstitial ad if one is loaded, then opens images in ImageSliderDialog with the whole
 * list and the tapped index, or sends a video to an external player; a long press or the item's
 * menu button opens a popup for save, delete or share. The file list is held by reference and
 * changed in place when a file is deleted, and savedMode picks the popup menu and is passed on to
 * the slider.
 */
package com.raltania.wastatus.gallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.raltania.wastatus.R;
import com.raltania.wastatus.settings.AppSettings;
import com.raltania.wastatus.storage.StatusFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<File> files;
    /**
     * Any mediaType other than this value is handled as video.
     */
    private String imagesTag = "IMAGES";
    private String mediaType;
    /**
     * Replaced each time a view holder is built; clicks show whichever ad the field holds at that
     * moment.
     */
    private InterstitialAd interstitial;
    private boolean savedMode;


    /**
     * type is compared with IMAGES to choose between image and video handling; savedMode selects
     * the popup menu and is passed to the slider.
     */
    public MediaGridAdapter(Context context, ArrayList<File> files, String type , boolean savedMode){
        this.context = context;
        this.files = files;
        this.mediaType = type;
        this.savedMode = savedMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindHolder((MediaViewHolder)vh,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildHolder(parent,viewType);
    }

    public MediaViewHolder buildHolder(ViewGroup parent,int viewType){
         View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);

         // Each new holder creates and starts loading another interstitial, so the field refers to
         // the most recently built one.
         interstitial = loadInterstitial();
         requestAd();

        final MediaViewHolder holder = new MediaViewHolder(itemView);

        // Listeners are attached once per holder and read the holder's adapter position at click
        // time, so they follow the holder when it is rebound to another file.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                if (mediaType.equals(imagesTag)){
                    Bundle bundle = new Bundle();
                    // The slider receives the whole list and the tapped index, so it can swipe
                    // through every file starting from this one.
                    bundle.putSerializable("images",files);
                    bundle.putInt("position",holder.getAdapterPosition());
                    bundle.putBoolean("saved",savedMode);
                    FragmentTransaction ft = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                    ImageSliderDialog newFragment = ImageSliderDialog.newInstance();
                    newFragment.setArguments(bundle);
                    newFragment.show(ft,"slideshow");
                } else {
                    Uri uri = FileProvider.getUriForFile(context, "com.raltania.wastatus.provider", files.get(holder.getAdapterPosition()));
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                       Toast.makeText(context, "No video player found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showPopupMenu(view,holder.getAdapterPosition());
                // Returning true consumes the long press, so the plain click does not fire as
                // well.
                return true;
            }
        });

        return holder;
    }

    public void bindHolder(final MediaViewHolder holder, int position) {


        final File f = files.get(position);
        // The play icon is shown on every item that is not an image.
        holder.videoIcon.setVisibility(mediaType.equals(imagesTag) ? View.GONE : View.VISIBLE);
        if (f != null) {
            if (mediaType.equals(imagesTag)) {

                // The placeholder is read from the NightMode or AppTheme style according to the
                // current night-mode setting.
                TypedArray placeholderAttrs = context.getTheme().obtainStyledAttributes(new AppSettings(context).isNightMode() ? R.style.NightMode : R.style.AppTheme, new int[]{R.attr.main_placeholder_image});
                int placeholderId = placeholderAttrs.getResourceId(0, 0);
                placeholderAttrs.recycle();

                // Images load from the file path with a half-size thumbnail first and both source
                // and result cached on disk.
                Glide.with(context)
                        .load(f.getAbsolutePath())
                        .thumbnail(0.5f)
                        .crossFade()
                        .placeholder(ContextCompat.getDrawable(context, placeholderId))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumbnail);

            } else {

                TypedArray placeholderAttrs = context.getTheme().obtainStyledAttributes(new AppSettings(context).isNightMode() ? R.style.NightMode : R.style.AppTheme, new int[]{R.attr.main_placeholder_video});
                int placeholderId = placeholderAttrs.getResourceId(0, 0);
                placeholderAttrs.recycle();

                // Videos load from a file Uri with a half-size thumbnail and no explicit
                // disk-cache setting.
                Glide.with(context)
                        .load(Uri.fromFile(f))
                        .thumbnail(0.5f)
                        .placeholder(ContextCompat.getDrawable(context, placeholderId))
                        .into(holder.thumbnail);
            }
        }

        // Each bind replaces the menu listener, which reads the adapter position at click time.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view,holder.getAdapterPosition());
            }
        });
    }

    /**
     * position is fixed when the menu opens and is used for whichever item is then chosen; unsaved
     * files get options_menu and saved files options_menu2.
     */
    private void showPopupMenu( View v, final int position) {
        PopupMenu popup = new PopupMenu(context, v);
        // Inflate our menu resource into the PopupMenu's Menu
        popup.inflate(!savedMode ? R.menu.options_menu : R.menu.options_menu2);
        // Set a listener so we are notified if a menu item is clicked
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                File fileItem = files.get(position);
                int id = menuItem.getItemId();
                if (id == R.id.action_save) {
                    // The copy goes into StatusFiles.paths.appDir under the same file name;
                    // success is shown only if the target exists afterwards.
                    String newPath = StatusFiles.paths.appDir + File.separator + StatusFiles.getFileName(fileItem.getAbsolutePath());
                    try {
                        StatusFiles.copyFile(fileItem,new File(newPath));
                        File f = new File(newPath);
                        if(f.exists()){
                            Toast.makeText(context,"Status saved",Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Error saving", Toast.LENGTH_SHORT).show();
                    }
                } else if (id == R.id.action_delete) {
                    // A missing file only shows a toast; the list stays unchanged.
                    if (!fileItem.exists()) {
                        Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
                    } else {
                        if (fileItem.delete()) {
                            // The entry leaves the list only after the file is deleted, and then
                            // the whole grid is redrawn.
                            files.remove(position);
                            notifyDataSetChanged();
                            Toast.makeText(context, "Deleted successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Error deleting", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (id == R.id.action_share) {

                    Uri uri = FileProvider.getUriForFile(context, "com.raltania.wastatus.provider",fileItem);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The MIME type from StatusFiles sets both the intent type and the first word
                    // of the chooser title.
                    shareIntent.setType( StatusFiles.getMimeType(fileItem.getAbsolutePath()));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(Intent.createChooser(shareIntent, "Share " + StatusFiles.getMimeType(fileItem.getAbsolutePath()).split("/")[0] + " using"));
                }
                // Returning false leaves the click marked as not handled by this listener.
                return false;
            }
        });

        popup.show();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds the thumbnail, play icon and menu button, looked up once when the item view is
     * inflated.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail, videoIcon;
        final ImageButton menuButton;
        public MediaViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            menuButton = (ImageButton) view.findViewById(R.id.three_dot);
            videoIcon = (ImageView) view.findViewById(R.id.video_ic);
        }
    }

    /**
     * Creates an interstitial with the ad unit id from resources; closing it requests the next ad
     * so a later tap has one ready.
     */
    private InterstitialAd loadInterstitial(){
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){
                // Load the next ad once this one is closed
                requestAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        return interstitial;
    }

    /**
     * Loads into the current interstitial field, so it must run after loadInterstitial has
     * assigned it.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Does nothing when no interstitial exists or it has not finished loading.
     */
    private void showAd(){
                  if (interstitial != null) {
                      if (interstitial.isLoaded()) {
                          interstitial.show();
                      }
                  }

    }
}
