/*
 * Fills an ExploreVM with the item count and total size of its category. count maps the category
 * string to a media model and copies that model's statistics into the view model. The "documents"
 * category instead sums seven document types, each counted on its own pool thread and joined with
 * a latch before the total is returned.
 */
package com.zenrivio.apptrans.cmodel.common;

import android.text.TextUtils;

import com.zenrivio.apptrans.cmodel.apk.CApkModel;
import com.zenrivio.apptrans.cmodel.audio.CAudioModel;
import com.zenrivio.apptrans.cmodel.contact.CContactModel;
import com.zenrivio.apptrans.cmodel.document.CDocumentModel;
import com.zenrivio.apptrans.cmodel.photo.CPhotoModel;
import com.zenrivio.apptrans.cmodel.video.CVideoModel;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Statistical {

    /**
     * The consumer is called only with a non-null result, so an empty category gives no callback.
     */
    public void getCount(ExploreVM exploreVM, IConsumer<ExploreVM> exploreVMConsumer) {
        new RxJavaUtil<ExploreVM>().syncRun(
                exploreVM,
                input -> count(exploreVM),
                counted -> {
                    if(counted!=null&&exploreVMConsumer!=null){
                        exploreVMConsumer.accept(counted);
                    }
                }
        );
    }

    private ExploreVM count(ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        // This check also keeps a null category away from the switch, where a null string would
        // throw NullPointerException.
        if(TextUtils.isEmpty(category))
        {
            return null;
        }
        StatisticalResult statisticalResult = null;
        // A category that matches no case leaves the view model unchanged, and it is still
        // returned.
        switch (category)
        {
            case "image":
                CPhotoModel cPhotoModel = new CPhotoModel();
                statisticalResult = cPhotoModel.statistical();
                break;
            case "video":
                CVideoModel cVideoModel = new CVideoModel();
                statisticalResult = cVideoModel.statistical();
                break;
            case "audio":
                CAudioModel cAudioModel = new CAudioModel();
                statisticalResult = cAudioModel.statistical();
                break;
            // Unlike the single types, "documents" adds up all seven document models.
            case "documents":
                statisticalResult = getDocCount();
                break;
            case "word":
                CDocumentModel cdWordModel = new CDocumentModel("word");
                statisticalResult = cdWordModel.statistical();
                break;
            case "excel":
                CDocumentModel cdExcelModel = new CDocumentModel("excel");
                statisticalResult = cdExcelModel.statistical();
                break;
            case "ppt":
                CDocumentModel cdPPTModel = new CDocumentModel("ppt");
                statisticalResult = cdPPTModel.statistical();
                break;
            case "txt":
                CDocumentModel cdTXTModel = new CDocumentModel("txt");
                statisticalResult = cdTXTModel.statistical();
                break;
            case "pdf":
                CDocumentModel cdPDFModel = new CDocumentModel("pdf");
                statisticalResult = cdPDFModel.statistical();
                break;
            case "epub":
                CDocumentModel cdEpubModel = new CDocumentModel("epub");
                statisticalResult = cdEpubModel.statistical();
                break;
            case "zip":
                CDocumentModel cdZipModel = new CDocumentModel("zip");
                statisticalResult = cdZipModel.statistical();
                break;
            case "apk":
                CApkModel cApkModel = new CApkModel();
                statisticalResult = cApkModel.statistical();
                break;
            case "contact":
                CContactModel cContactModel = new CContactModel("contact");
                statisticalResult = cContactModel.statistical();
                break;
        }
        // A model that returns null leaves the view model's count and size as they were.
        if(statisticalResult != null){
            exploreVM.setCount(statisticalResult.getCount());
            exploreVM.setSize(statisticalResult.getSize());
        }

        return exploreVM;
    }

    /**
     * Sums the seven types in parallel, e.g. word with 3 files of 100 bytes and pdf with 2 files
     * of 50 bytes, the rest empty, gives count 5 and size 150.
     */
    private StatisticalResult getDocCount(){
        StatisticalResult statisticalResult = new StatisticalResult();
        List<String> docTypes = Arrays.asList("word", "excel", "ppt",
                "pdf", "txt", "epub", "zip");
        // The latch starts at the number of types, so await returns only after every task has
        // counted down.
        CountDownLatch countDownLatch = new CountDownLatch(docTypes.size());

        // Seven threads, one per type, so all counts can run at once.
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(7);
        for (String type : docTypes){
            scheduledExecutorService.execute(() -> {
                try {
                    CDocumentModel cModel = new CDocumentModel(type);
                    StatisticalResult ret = cModel.statistical();
                    if(ret != null)
                    {
                        // the workers share one result
                        synchronized (statisticalResult) {
                            // Each total is read and written under the same lock, so no task's
                            // addition is lost.
                            statisticalResult.setCount(statisticalResult.getCount() + ret.getCount());
                            statisticalResult.setSize(statisticalResult.getSize() + ret.getSize());
                        }
                    }
                } finally {
                    // Placed in finally so that a model that throws still counts down; otherwise
                    // await would block for good.
                    countDownLatch.countDown();
                }
            });
        }
        // Refuses new tasks while the queued ones still run; the threads end once those finish.
        scheduledExecutorService.shutdown();

        try{
            // If this wait is interrupted, the sum gathered so far is returned.
            countDownLatch.await();
        }catch (Exception ex){

        }

        return statisticalResult;
    }

}
