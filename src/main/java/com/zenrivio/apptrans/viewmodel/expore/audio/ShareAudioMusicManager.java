/*
 * Every public method goes through load. On RxJavaUtil's worker, load gets the list from
 * audios(refresh), shapes it with a function and hands the result to the consumer. The cache is
 * one list of Audio rows, each holding its AudioBean, category and album. select filters the rows
 * by category or group key, and groups counts songs per album or artist in a TreeMap. audios is
 * synchronized, so concurrent calls never read the media store at the same time. A refresh
 * replaces the whole list; lists handed out earlier were built fresh and do not change.
 */
package com.zenrivio.apptrans.viewmodel.expore.audio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.bean.AudioBean;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.viewmodel.expore.ExploreCategory;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The phone's audio for the music screens, read once from the media store and kept until a caller
 * asks for a refresh: songs, recordings (files under a folder named like "record") and ringtones,
 * and the songs grouped by album and by artist. The read runs off the main thread; the answers
 * come on the main thread.
 */
public class ShareAudioMusicManager {
    private static final String TAG = ShareAudioMusicManager.class.getName();
    /**
     * Among these columns, read uses album, is_music and is_ringtone directly; the cursor as a
     * whole goes to AudioBean.getAudioBean.
     */
    private static final String[] PROJECTION = {"_id", "_display_name", "_data", "_size", "date_added", "duration",
            "artist", "album", "is_music", "is_ringtone"};
    /**
     * CATEGORIES and TITLES run in parallel, index for index. The first three are flat lists and
     * the last two groupings, which audioCategory relies on through i < 3.
     */
    private static final String[] CATEGORIES = {ExploreCategory.song, ExploreCategory.sound_recording,
            ExploreCategory.ring, ExploreCategory.audio_album, ExploreCategory.singer};
    private static final int[] TITLES = {R.string.music_song, R.string.music_recording, R.string.music_ring,
            R.string.music_album, R.string.music_singer};
    private static volatile ShareAudioMusicManager instance;
    /**
     * Null until the first load; after that it is the shared cache, replaced whole on refresh.
     */
    private List<Audio> audios;

    public static ShareAudioMusicManager getInstance() {
        if (instance == null) {
            synchronized (ShareAudioMusicManager.class) {
                if (instance == null) {
                    instance = new ShareAudioMusicManager();
                }
            }
        }
        return instance;
    }

    private ShareAudioMusicManager() {
    }

    /**
     * The five music categories with their number of songs, or of albums and artists.
     */
    public void audioCategory(boolean refresh, IConsumer<List<ExploreVM>> consumer) {
        load(refresh, audios -> {
            Context context = MainApplication.getContext();
            List<ExploreVM> list = new ArrayList<>();
            for (int i = 0; i < CATEGORIES.length; i++) {
                ExploreVM exploreVM = new ExploreVM();
                exploreVM.setTitle(context.getString(TITLES[i]));
                exploreVM.setIconId(R.drawable.explore_icon_audio);
                exploreVM.setCategory(CATEGORIES[i]);
                // Flat tiles count songs and grouping tiles count groups: for example, 10 songs on
                // 3 albums give 10 on the song tile and 3 on the album tile.
                exploreVM.setCount(i < 3 ? select(audios, CATEGORIES[i], null).size() : groups(audios, CATEGORIES[i]).size());
                list.add(exploreVM);
            }
            return list;
        }, consumer);
    }

    /**
     * A new list (the caller may empty it) of the songs, recordings or ringtones, or of the songs
     * of the album or artist called name.
     */
    public void detailAudioList(boolean refresh, String category, String name, IConsumer<List<AudioBean>> consumer) {
        // name matters only for album and singer; the flat categories match by category alone.
        load(refresh, audios -> select(audios, category, name), consumer);
    }

    public void audioAlbum(boolean refresh, IConsumer<List<AudioCategoryData>> consumer, String category) {
        // Albums come back sorted by name, because groups builds them from a TreeMap.
        load(refresh, audios -> groups(audios, ExploreCategory.audio_album), consumer);
    }

    public void audioSinger(boolean refresh, IConsumer<List<AudioCategoryData>> consumer, String category) {
        load(refresh, audios -> groups(audios, ExploreCategory.singer), consumer);
    }

    private <T> void load(boolean refresh, IFunction<List<Audio>, T> function, IConsumer<T> consumer) {
        // refresh is passed in as the input, so the possible read happens on the worker, not on
        // the caller's thread.
        new RxJavaUtil<T>().syncRun(refresh, r -> function.apply(audios(r)), consumer);
    }

    private synchronized List<Audio> audios(boolean refresh) {
        // Reads on the first call or on refresh; the lock keeps two workers from reading at once.
        if (refresh || audios == null) {
            audios = read();
        }
        return audios;
    }

    private static List<AudioBean> select(List<Audio> audios, String category, String name) {
        List<AudioBean> list = new ArrayList<>();
        for (Audio audio : audios) {
            String key = audio.groupKey(category);
            // A row matches by its own category, or, if it is a song, by an album or artist equal
            // to name. For example, audio_album with "<unknown>" picks the songs that have no
            // album.
            if (category.equals(audio.category) || key != null && key.equals(name)) {
                list.add(audio.bean);
            }
        }
        return list;
    }

    /**
     * The albums or artists (by) of the songs, by name, with their number of songs.
     */
    private static List<AudioCategoryData> groups(List<Audio> audios, String by) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Audio audio : audios) {
            String key = audio.groupKey(by);
            if (key != null) {
                // Counts one per song. TreeMap keeps the keys in natural String order, which is
                // case-sensitive, so "Zed" comes before "abc".
                counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
            }
        }
        List<AudioCategoryData> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            AudioCategoryData data = new AudioCategoryData();
            data.setTitle(entry.getKey());
            data.setCount(entry.getValue());
            list.add(data);
        }
        return list;
    }

    /**
     * Ringtones come from both volumes; songs and recordings from the shared storage only, as the
     * phone's own sounds (internal volume) are no music.
     */
    private static List<Audio> read() {
        List<Audio> list = new ArrayList<>();
        for (Uri uri : new Uri[]{MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
            // Marks the volume whose non-ringtone rows are dropped below.
            boolean internal = uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
            // try-with-resources closes the cursor; a null cursor ends the loop at once.
            try (Cursor cursor = MainApplication.getContext().getContentResolver().query(uri, PROJECTION, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    Audio audio = new Audio();
                    audio.bean = AudioBean.getAudioBean(cursor);
                    audio.album = cursor.getString(cursor.getColumnIndex("album"));
                    // The ringtone flag is checked first, so a ringtone in a "record" folder still
                    // counts as a ringtone.
                    if (cursor.getInt(cursor.getColumnIndex("is_ringtone")) != 0) {
                        audio.category = ExploreCategory.ring;
                    } else if (internal) {
                        continue;
                    } else if (new File(audio.bean.getUrl()).getParent().toLowerCase(Locale.ROOT).contains("record")) {
                        audio.category = ExploreCategory.sound_recording;
                    } else if (cursor.getInt(cursor.getColumnIndex("is_music")) != 0) {
                        audio.category = ExploreCategory.song;
                    } else {
                        // A row that is neither a recording nor music appears in no list.
                        continue;
                    }
                    list.add(audio);
                }
            } catch (Exception e) {
                // A failing volume is logged and skipped; rows read before the failure stay, and
                // the other volume is still read.
                LogMessagerUtil.logERROR(TAG, "query audio " + uri + ":" + e.getMessage());
            }
        }
        return list;
    }

    private static class Audio {
        AudioBean bean;
        String category;
        /**
         * Taken from the album column; the artist comes from the bean instead.
         */
        String album;

        /**
         * The song's album or artist (by), "<unknown>" when it has none; null for what is no song
         * or when by is no grouping.
         */
        String groupKey(String by) {
            String key;
            if (!ExploreCategory.song.equals(category)) {
                return null;
            } else if (ExploreCategory.audio_album.equals(by)) {
                key = album;
            } else if (ExploreCategory.singer.equals(by)) {
                key = bean.getArtist();
            } else {
                return null;
            }
            // For example, a song with a null album groups under MediaStore.UNKNOWN_STRING,
            // "<unknown>".
            return key == null ? MediaStore.UNKNOWN_STRING : key;
        }
    }
}
