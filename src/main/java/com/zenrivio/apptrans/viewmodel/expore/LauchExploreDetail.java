/*
 * Maps a tile's category to an activity class and starts that activity with the category in the
 * "category" extra; the audio variants also pass the tile's title as "name". lauchAudio and
 * lauchTransferAudio share one private switch and differ only in the two classes they pass, one
 * for flat lists and one for album or artist groups. A category outside a switch starts nothing.
 * Each switch needs a non-null category, since switching on a null String throws.
 */
package com.zenrivio.apptrans.viewmodel.expore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.apptrans.view.contact.ContactActivity;
import com.zenrivio.apptrans.view.explore.ApkActivity;
import com.zenrivio.apptrans.view.explore.AudioActivity;
import com.zenrivio.apptrans.view.explore.AudioAlbumActivity;
import com.zenrivio.apptrans.view.explore.AudioCategoryActivity;
import com.zenrivio.apptrans.view.explore.DocumentActivity;
import com.zenrivio.apptrans.view.explore.FilesActivity;
import com.zenrivio.apptrans.view.explore.PhotoAlbumActivity;
import com.zenrivio.apptrans.view.transfer.TransferAudioActivity;
import com.zenrivio.apptrans.view.transfer.TransferAudioAlbumActivity;

/**
 * Opens the screen of a category tile.
 */
public class LauchExploreDetail {

    /**
     * Photos and videos both open the album screen, which gets the category as "category".
     */
    public void lauch(Context context, ExploreVM exploreVM) {
        Class<?> target;
        // image and video share one target; the "category" extra then tells the album screen which
        // media to show.
        switch (exploreVM.getCategory()) {
            case ExploreCategory.image:
            case ExploreCategory.video:
                target = PhotoAlbumActivity.class;
                break;
            case ExploreCategory.audio:
                target = AudioCategoryActivity.class;
                break;
            case ExploreCategory.contact:
                target = ContactActivity.class;
                break;
            case ExploreCategory.documents:
                target = DocumentActivity.class;
                break;
            case ExploreCategory.apk:
                target = ApkActivity.class;
                break;
            case ExploreCategory.files:
                target = FilesActivity.class;
                break;
            // An unknown category returns before any Intent is built, so nothing starts.
            default:
                return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("category", exploreVM.getCategory());
        context.startActivity(intent);
    }

    /**
     * Songs, recordings and ringtones open their list; albums and artists their groups first.
     */
    public void lauchAudio(Activity activity, ExploreVM exploreVM) {
        // Opens the browsing screens, in contrast with lauchTransferAudio.
        lauchAudio(activity, exploreVM, AudioActivity.class, AudioAlbumActivity.class);
    }

    /**
     * The same for picking music to send to the connected phone.
     */
    public void lauchTransferAudio(Activity activity, ExploreVM exploreVM) {
        lauchAudio(activity, exploreVM, TransferAudioActivity.class, TransferAudioAlbumActivity.class);
    }

    private void lauchAudio(Activity activity, ExploreVM exploreVM, Class<?> list, Class<?> groups) {
        Class<?> target;
        switch (exploreVM.getCategory()) {
            case ExploreCategory.song:
            case ExploreCategory.sound_recording:
            case ExploreCategory.ring:
                target = list;
                break;
            case ExploreCategory.audio_album:
            case ExploreCategory.singer:
                target = groups;
                break;
            default:
                return;
        }
        Intent intent = new Intent(activity, target);
        intent.putExtra("category", exploreVM.getCategory());
        // The title becomes "name". TransferAudioActivity shows it as its title and passes it on
        // to the manager. For songs, recordings and ringtones, the manager matches rows by
        // category, so there "name" only labels the screen.
        intent.putExtra("name", exploreVM.getTitle());
        activity.startActivity(intent);
    }
}
