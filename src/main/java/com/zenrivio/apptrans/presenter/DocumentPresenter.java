/*
 * Narrows the explore categories to document kinds. categories() replaces the base list, so
 * loadData shows these seven entries, and getCountAsync counts each one through the base class's
 * Statistical. The order here is the order the view receives.
 */
package com.zenrivio.apptrans.presenter;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.view.viewinterface.IExploreView;
import com.zenrivio.apptrans.viewmodel.expore.ExploreCategory;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

/**
 * The document types (the ones Statistical counts) and their counts.
 */
public class DocumentPresenter extends ExplorePresenter<IExploreView> {

    public DocumentPresenter(IExploreView view) {
        super(view);
    }

    @Override
    protected List<ExploreVM> categories() {
        List<ExploreVM> list = new ArrayList<>();
        // Literal titles, not string resources, so they read the same in every language.
        list.add(create("Word", R.drawable.explore_icon_word, ExploreCategory.word));
        list.add(create("Excel", R.drawable.explore_icon_excel, ExploreCategory.excel));
        list.add(create("PPT", R.drawable.explore_icon_ppt, ExploreCategory.ppt));
        list.add(create("TXT", R.drawable.explore_icon_txt, ExploreCategory.txt));
        list.add(create("PDF", R.drawable.explore_icon_pdf, ExploreCategory.pdf));
        list.add(create("EPUB", R.drawable.explore_icon_epub, ExploreCategory.epub));
        list.add(create("ZIP", R.drawable.explore_icon_zip, ExploreCategory.zip));
        return list;
    }
}
