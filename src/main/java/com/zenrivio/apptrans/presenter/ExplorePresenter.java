/*
 * Builds the explore categories and delivers their counts to the screen. loadData takes the
 * overridable categories() list and passes it straight to the view. The view then asks for each
 * entry's count through getCountAsync, which goes through the one Statistical this presenter
 * keeps. Subclasses change only categories() and keep the loading and counting path.
 */
package com.zenrivio.apptrans.presenter;

import android.content.Context;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.common.Statistical;
import com.zenrivio.apptrans.view.viewinterface.IExploreView;
import com.zenrivio.apptrans.viewmodel.expore.ExploreCategory;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of "my resources" and their counts. The order is the one ExploreFragment reads
 * for its storage bar: 0 photos, 1 audio, 2 video, 3 contacts, 4 documents, 5 apps, then files.
 */
public class ExplorePresenter<V extends IExploreView> extends BasePresenter<V> {
    /**
     * One per presenter, reused for every count request.
     */
    private Statistical statistical = new Statistical();

    public ExplorePresenter(V view) {
        super(view);
    }

    public void loadData() {
        // Built even while no view is attached, and then dropped.
        List<ExploreVM> list = categories();
        if (view != null) {
            view.showCategroy(list);
        }
    }

    /**
     * Titles come from string resources through the app context, so they follow the device
     * language.
     */
    protected List<ExploreVM> categories() {
        Context context = MainApplication.getContext();
        List<ExploreVM> list = new ArrayList<>();
        list.add(create(context.getString(R.string.explore_photo), R.drawable.explore_icon_image, ExploreCategory.image));
        list.add(create(context.getString(R.string.manager_category_music), R.drawable.explore_icon_audio, ExploreCategory.audio));
        list.add(create(context.getString(R.string.explore_video), R.drawable.explore_icon_video, ExploreCategory.video));
        list.add(create(context.getString(R.string.pop_select_category_contact), R.drawable.explore_icon_contact, ExploreCategory.contact));
        list.add(create(context.getString(R.string.explore_documents), R.drawable.explore_icon_documents, ExploreCategory.documents));
        list.add(create(context.getString(R.string.apk_apk), R.drawable.explore_icon_apk, ExploreCategory.apk));
        list.add(create(context.getString(R.string.manager_category_files), R.drawable.explore_icon_files, ExploreCategory.files));
        return list;
    }

    /**
     * The count arrives on the main thread, filled into the same ExploreVM.
     */
    public void getCountAsync(ExploreVM exploreVM) {
        statistical.getCount(exploreVM, counted -> {
            // view is checked when the count arrives, since the screen may have detached while
            // counting.
            if (view != null) {
                view.showCountAsync(counted);
            }
        });
    }

    /**
     * Package-private and static so DocumentPresenter builds its entries the same way; the count
     * is left unset until getCountAsync fills it.
     */
    static ExploreVM create(String title, int iconId, String category) {
        ExploreVM exploreVM = new ExploreVM();
        exploreVM.setTitle(title);
        exploreVM.setIconId(iconId);
        exploreVM.setCategory(category);
        return exploreVM;
    }
}
