// Stand-in for the phone's storage volumes: its shared internal storage and a removable SD card in a folder of its own.
package com.zenrivio.host;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The internal storage is Robolectric's external storage folder; the SD card is the folder
 * "sdcard" next to it, mounted and removable. A volume's size and free space are those of the disk
 * it lies on. Robolectric gives an app one external files folder; here, as on a phone, the app
 * also has one on the mounted card (Context.getExternalFilesDirs), which is how apps find the
 * card's root.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StorageStandIn extends ShadowContextImpl {
    private static File card;

    /**
     * Mounts the internal storage and the SD card.
     *
     * @return the SD card's folder
     */
    public static File install() {
        card = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard");
        card.mkdirs();
        mount(Environment.getExternalStorageDirectory());
        mount(card);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        return card;
    }

    private static void mount(File volume) {
        ShadowEnvironment.addExternalDir(volume.getAbsolutePath());
        // The sizes are taken once, when the volume is mounted, so later writes do not change what
        // StatFs reports, whereas a phone reads them live.
        ShadowStatFs.registerStats(volume, (int) (volume.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (volume.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (volume.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }

    /** The app's folder on the internal storage, then the one on the card while it is mounted. */
    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File internal = getExternalFilesDir(type);
        if (card == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(card))) {
            return new File[]{internal};
        }
        File onCard = new File(card, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/" + (type == null ? "" : type));
        onCard.mkdirs();
        return new File[]{internal, onCard};
    }
}
