/*
 * Checks which screen LauchExploreDetail starts for each ExploreVM, reading every launch back from
 * the Robolectric shadow of a bare host activity. The lauch method routes the video and files
 * categories, lauchAudio routes song and singer, and lauchTransferAudio routes audio_album. The
 * category and name extras are checked only where a target screen is given them. Each
 * getNextStartedActivity call consumes one started intent, so every launch is read back before the
 * next one.
 */
package com.zenrivio.apptrans.view.explore;

import android.app.Activity;
import android.content.Intent;

import com.zenrivio.apptrans.view.transfer.TransferAudioAlbumActivity;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;
import com.zenrivio.apptrans.viewmodel.expore.LauchExploreDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreCategoryTest {

    /**
     * A tapped category opens its screen; a music category passes on its kind and title.
     */
    @Test
    public void categoryOpensItsScreen() {
        // A plain Activity is enough as the launching context, because setup takes it through
        // create, start and resume, and its shadow then records each startActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LauchExploreDetail lauch = new LauchExploreDetail();

        lauch.lauch(activity, category("video", "Videos"));
        Intent videos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("video", videos.getStringExtra("category"));
        // The files category is checked only for its target class, not for its extras.
        lauch.lauch(activity, category("files", "Files"));
        assertEquals(FilesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        lauch.lauchAudio(activity, category("song", "Songs"));
        Intent songs = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), songs.getComponent().getClassName());
        assertEquals("song", songs.getStringExtra("category"));
        assertEquals("Songs", songs.getStringExtra("name"));
        // A singer category goes to the album list, while a song category above goes to the song
        // list.
        lauch.lauchAudio(activity, category("singer", "Artists"));
        assertEquals(AudioAlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        lauch.lauchTransferAudio(activity, category("audio_album", "Albums"));
        assertEquals(TransferAudioAlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Only category and title are set, the two values the assertions trace through to the intent.
     */
    private ExploreVM category(String category, String title) {
        ExploreVM exploreVM = new ExploreVM();
        exploreVM.setCategory(category);
        exploreVM.setTitle(title);
        return exploreVM;
    }
}
