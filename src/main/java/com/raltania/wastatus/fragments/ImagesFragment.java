/*
 * Lists one folder, sorts its entries newest first by last-modified time, keeps those whose name
 * ends in the extension field, and shows them in a three-column grid through MediaGridAdapter.
 * Subclasses set extension and mediaType in their constructor, which runs before onCreateView
 * reads them.
 */
package com.raltania.wastatus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltania.wastatus.R;
import com.raltania.wastatus.gallery.MediaGridAdapter;
import com.raltania.wastatus.storage.StatusFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The grid of .jpg statuses: the saved ones when the "saved" argument is true, else the recent
 * ones in WhatsApp's status folder. Newest first.
 */
public class ImagesFragment extends Fragment {
    protected String extension = ".jpg";
    protected String mediaType = "IMAGES";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.fragment_media, container, false);
        // The arguments bundle must be set before the view is created; a missing "saved" key reads
        // as false.
        boolean saved = getArguments().getBoolean("saved");

        File[] all = new File(saved ? StatusFiles.paths.appDir : StatusFiles.paths.whatsAppDir).listFiles();
        ArrayList<File> files = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, which leaves the grid
        // empty.
        if (all != null) {
            // Sorting before filtering carries the order into the filtered list. A file modified
            // at 200 comes before one modified at 100, because b and a are swapped in the
            // comparison.
            Arrays.sort(all, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : all) {
                // The comparison ignores case, so "A.JPG" matches ".jpg".
                if (StatusFiles.getExtension(file.getName()).equalsIgnoreCase(extension)) files.add(file);
            }
        }

        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        grid.setAdapter(new MediaGridAdapter(getActivity(), files, mediaType, saved));
        return grid;
    }
}
