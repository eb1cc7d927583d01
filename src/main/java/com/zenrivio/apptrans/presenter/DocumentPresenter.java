package com.zenrivio.apptrans.presenter;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.common.Statistical;
import com.zenrivio.apptrans.view.viewinterface.IExploreView;
import com.zenrivio.apptrans.viewmodel.expore.ExploreCategory;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

/**
 * The document types (the ones Statistical counts) and their counts.
 */
public class DocumentPresenter {
    private IExploreView view;
    private Statistical statistical = new Statistical();

    public DocumentPresenter(IExploreView view) {
        this.view = view;
    }

    public void attachView(IExploreView view) {
        this.view = view;
    }

    public void dettachView() {
        view = null;
    }

    public void loadData() {
        List<ExploreVM> list = new ArrayList<>();
        list.add(ExplorePresenter.create("Word", R.drawable.explore_icon_word, ExploreCategory.word));
        list.add(ExplorePresenter.create("Excel", R.drawable.explore_icon_excel, ExploreCategory.excel));
        list.add(ExplorePresenter.create("PPT", R.drawable.explore_icon_ppt, ExploreCategory.ppt));
        list.add(ExplorePresenter.create("TXT", R.drawable.explore_icon_txt, ExploreCategory.txt));
        list.add(ExplorePresenter.create("PDF", R.drawable.explore_icon_pdf, ExploreCategory.pdf));
        list.add(ExplorePresenter.create("EPUB", R.drawable.explore_icon_epub, ExploreCategory.epub));
        list.add(ExplorePresenter.create("ZIP", R.drawable.explore_icon_zip, ExploreCategory.zip));
        if (view != null) {
            view.showCategroy(list);
        }
    }

    public void getCountAsync(ExploreVM exploreVM) {
        statistical.getCount(exploreVM, counted -> {
            if (view != null) {
                view.showCountAsync(counted);
            }
        });
    }
}
