/*
 * Both callbacks return nothing, so the screen only receives data.
 */
package com.zenrivio.apptrans.view.viewinterface;

import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;

import java.util.List;

/**
 * A screen of category tiles: first the tiles, then each tile again once it is counted.
 */
public interface IExploreView {
    void showCategroy(List<ExploreVM> categroy);

    /**
     * The counted tile equals its listed tile by category, so it can be found in that list.
     */
    void showCountAsync(ExploreVM exploreVM);
}
