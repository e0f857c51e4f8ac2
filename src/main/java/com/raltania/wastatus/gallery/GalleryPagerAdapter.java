/*
 * Supplies the gallery tabs as fragments: position 0 is an ImagesFragment and position 1 a
 * VideosFragment, both given a Bundle carrying the saved flag. The page count comes from the
 * caller, so with a count above 2 getItem returns null for the extra positions.
 */
package com.raltania.wastatus.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raltania.wastatus.fragments.ImagesFragment;
import com.raltania.wastatus.fragments.VideosFragment;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    int count;
    /**
     * One Bundle instance is shared by every fragment this adapter creates.
     */
    Bundle args = new Bundle();
    boolean saved;

    public GalleryPagerAdapter(FragmentManager fragmentManager, int count,boolean saved) {
        super(fragmentManager);
        this.count = count;
        this.saved = saved;
        args.putBoolean("saved", saved);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        switch (position) {
            case 0:
                f = new ImagesFragment();
                f.setArguments(args);
                break;
            case 1:
                f = new VideosFragment();
                f.setArguments(args);
                break;
        }

        return f;
    }

    @Override
    public int getCount() {
        return count;
    }
}
