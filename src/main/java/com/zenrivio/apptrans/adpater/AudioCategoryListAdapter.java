/*
 * Adds no behaviour of its own: the constructor hands the context and the ExploreVM list to
 * ExploreAdapter, and all row binding is inherited.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;

import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;

import java.util.List;

/**
 * The music sub-categories (songs, recordings, ringtones, albums, artists): rows like the explore
 * categories.
 */
public class AudioCategoryListAdapter extends ExploreAdapter {

    public AudioCategoryListAdapter(Context context, List<ExploreVM> exploreVMS) {
        super(context, exploreVMS);
    }
}
