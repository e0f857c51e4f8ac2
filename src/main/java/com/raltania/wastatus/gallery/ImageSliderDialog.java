/*
 * Shows a full-screen, swipeable viewer for a list of image files, with a page counter and buttons
 * to save, share or close. The caller must supply arguments holding the file list under images, a
 * start index under position and a saved flag; onCreateView reads them, hides the save button when
 * saved is true, attaches the inner ImagePagerAdapter and jumps to the start page. Each page loads
 * its file with Glide into a zoomable PhotoView, and tapping a page toggles the overlay controls,
 * while the page-change listener keeps the counter in step.
 */
package com.raltania.wastatus.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import uk.co.senab.photoview.PhotoView;
import com.raltania.wastatus.Controller;
import com.raltania.wastatus.R;
import com.raltania.wastatus.settings.AppSettings;
import com.raltania.wastatus.storage.StatusFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageSliderDialog extends DialogFragment {
    private String TAG = ImageSliderDialog.class.getSimpleName();
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private Controller controller;
    private TextView countLabel;
    private ImageButton saveButton,shareButton,backButton;
    private ArrayList<File> files;
    private boolean isSaved = false;
    private int position = 0;
    private LinearLayout optionsBar;
    /**
     * Passed to setControlsVisible before being flipped, so from the starting false the first tap
     * hides the controls and the second shows them again.
     */
    private boolean uiVisible = false;
    private AppSettings settings;


    /**
     * Only page selection matters here; it rewrites the counter for the newly selected index.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateCounter(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /** The system calls this to get the DialogFragment's layout, regardless
     of whether it's being displayed as a dialog or an embedded fragment. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.fragment_image_slider,container,false);
        controller =  Controller.getInstance();
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        countLabel = (TextView)view.findViewById(R.id.lbl_count);
        saveButton = (ImageButton)view.findViewById(R.id.ib_save);
        shareButton = (ImageButton)view.findViewById(R.id.ib_share);
        backButton = (ImageButton)view.findViewById(R.id.ib_back);
        optionsBar = (LinearLayout)view.findViewById(R.id.ll_option);


        settings = new AppSettings(getActivity());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file under the current page is used, not the position the dialog opened on.
                String mediaPath = files.get(viewPager.getCurrentItem()).getAbsolutePath();
                // The copy keeps the file name inside the saved folder. The toast appears only if
                // the target exists afterwards. An IOException is logged and says the save failed.
                String newPath = StatusFiles.paths.appDir + File.separator + StatusFiles.getFileName(mediaPath);
                try {
                    StatusFiles.copyFile(new File(mediaPath),new File(newPath));
                    File f = new File(newPath);
                    if(f.exists()){
                        Toast.makeText(getActivity(),"Status saved",Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Error saving",Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The MIME type found from the extension sets both the intent type and the chooser
                // title, for example image/jpeg gives Share image using.
                String mediaPath = files.get(viewPager.getCurrentItem()).getAbsolutePath();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType( getMimeType(mediaPath));
                // The file is handed out as a content Uri through FileProvider; the authority
                // string has to match a provider the app declares, or getUriForFile throws.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.raltania.wastatus.provider", new File(mediaPath)));
                getActivity().startActivity(Intent.createChooser(shareIntent, "Share " + getMimeType(mediaPath).split("/")[0] + " using"));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



        // The click listeners above read files only when clicked, so it can be assigned after
        // them; it must be set before the adapter is attached, because getCount and updateCounter
        // read its size.
        files = (ArrayList<File>) getArguments().getSerializable("images");

        // With a single file the counter is hidden here, and setControlsVisible never shows it
        // again.
        if (files != null && files.size() == 1){
            countLabel.setVisibility(View.GONE);
        }
        position = getArguments().getInt("position");
        isSaved = getArguments().getBoolean("saved");
        saveButton.setVisibility(isSaved ? View.GONE : View.VISIBLE);

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setPageTransformer(true,new DepthPageTransformer());
        showPage(position);

        return view;

    }

    /**
     * Shows or hides the back button and options bar together; the counter follows them only when
     * there is more than one file.
     */
    private void setControlsVisible(boolean visible){
        if (files.size() != 1){
            countLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        optionsBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes the extension from the path, such as jpg from /dir/a.jpg, and looks it up in the
     * platform MIME table, which returns null for an unknown extension.
     */
    private String getMimeType(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private void showPage(int position) {
        // The jump is made without animation, and the counter is set directly because selecting
        // the page that is already current, such as index 0 on a fresh pager, fires no
        // onPageSelected.
        viewPager.setCurrentItem(position,false);
        updateCounter(this.position);

    }

    /**
     * Counts from one, so index 0 of 5 files reads 1/5.
     */
    private void updateCounter(int position) {
        countLabel.setText((position+1)+"/"+files.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Applies a black, title-less full-screen theme, so the dialog covers the whole screen.
       setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public static ImageSliderDialog newInstance() {
        return new ImageSliderDialog();
    }

   @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
       super.onResume();
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // getDialog is non-null only when the fragment is shown as a dialog, as MediaGridAdapter
        // does through show(); the window animation style is set once that dialog exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Builds one page view per file on demand; each page's view is both what instantiateItem
     * returns and what destroyItem removes, which is why isViewFromObject compares by identity.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.image_fullscreen_preview, container, false);
            final PhotoView previewImage = (PhotoView)view.findViewById(R.id.image_preview);

            // Tapping the image toggles the counter, back button and options bar
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setControlsVisible(uiVisible);
                    uiVisible = !uiVisible;
                }
            });

            // The placeholder comes from the main_placeholder_image attribute of the NightMode
            // style, and the attribute array is released with recycle straight after reading.
            TypedArray placeholderAttrs = getActivity().getTheme().obtainStyledAttributes(R.style.NightMode, new int[]{R.attr.main_placeholder_image});
            int placeholderId = placeholderAttrs.getResourceId(0, 0);
            placeholderAttrs.recycle();

            // Glide shows a half-size thumbnail first, then the full file, caching both source and
            // resized results on disk.
            Glide.with(getActivity())
                    .load(files.get(position).getAbsoluteFile())
                    .thumbnail(0.5f)
                    .crossFade()
                    .placeholder(ContextCompat.getDrawable(getActivity(), placeholderId))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(previewImage);
           // The page must be added to the container before it is returned, or the pager has
           // nothing to display.
           container.addView(view);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

}
