package com.raltania.wastatus.fragments;

/**
 * The grid of .mp4 statuses, listed as ImagesFragment lists its images.
 */
public class VideosFragment extends ImagesFragment {

    public VideosFragment() {
        extension = ".mp4";
        mediaType = "VIDEOS";
    }
}
