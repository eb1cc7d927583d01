/*
 * Only forwards the context and the ExploreVM list to ExploreAdapter; with no fields or overrides,
 * all row behaviour comes from the parent.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;

import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;

import java.util.List;

/**
 * The document kinds with their counts: the rows of the explore categories.
 */
public class DocumentAdapter extends ExploreAdapter {

    public DocumentAdapter(Context context, List<ExploreVM> exploreVMS) {
        super(context, exploreVMS);
    }
}
