/*
 * Drives the resource-browsing screens under Robolectric (files, the move target, photo albums,
 * documents, installed apps and contacts), starting each through start() and using it through its
 * views. Each test first writes its fixtures to the shared external storage, the package manager
 * or the content providers, then waits with await(). await() advances the main looper in 50 ms
 * steps until the rows laid out match. The helpers names, tap, select, menu, pick and answer turn
 * row texts, touches, the selection menu, drop-down menus and name dialogs into calls. Each helper
 * ends by idling the looper, so posted work lands before the next assertion, and tearDown destroys
 * every controller kept in started.
 */
package com.zenrivio.apptrans.view.explore;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.view.contact.ContactActivity;
import com.zenrivio.host.ContactsProviderStandIn;
import com.zenrivio.host.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "my resources" screens, each started on its own and used through its views.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreScreensTest {
    /**
     * Holds every controller start() builds, including screens started by hand from another
     * screen's intent, so tearDown can destroy each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private File root;

    @Before
    public void setUp() {
        // Runs first in every test, before start() creates any screen.
        MediaStoreProvider.install();
        // root is the only place file fixtures are written, so every relative path below resolves
        // against it.
        root = Environment.getExternalStorageDirectory();
        // the storage outlives a test
        for (File file : root.listFiles()) {
            // Only the direct children are listed, and each is removed by path. The tests rely on
            // root starting empty; for example, root.list().length is 2 right after two files are
            // written.
            FileUtil.delete(file.getPath());
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    @Test
    public void filesAreListedAndAFolderMadeRenamedMovedAndDeleted() throws Exception {
        write(new File(root, "notes.txt"), "hello");
        FilesActivity files = start(FilesActivity.class, null);
        RecyclerView list = files.findViewById(R.id.files_list_id);
        // The list fills after the screen starts, so the first check waits instead of reading the
        // rows at once.
        await(() -> names(list, R.id.name).contains("notes.txt"));

        files.findViewById(R.id.add_button).performClick();
        // Row 0 of the add button's drop-down makes a folder through the name dialog that answer
        // fills next.
        pick(0);
        answer("Trips");
        // The disk is checked right after answer idles the looper, while the row is awaited,
        // because the list shows it only once it reloads.
        assertTrue(new File(root, "Trips").isDirectory());
        await(() -> names(list, R.id.name).contains("Trips"));

        select(list, "notes.txt");
        // Menu item 2 renames the selected row, and the name dialog then gets the new name.
        menu(files, 2);
        answer("memo.txt");
        assertTrue(new File(root, "memo.txt").isFile());
        await(() -> names(list, R.id.name).contains("memo.txt"));

        select(list, "memo.txt");
        menu(files, 1);
        // Move only starts FileMoveTargetActivity. Robolectric records started activities without
        // launching them, so the recorded intent is opened here by hand.
        Intent move = shadowOf(files).getNextStartedActivity();
        FileMoveTargetActivity target = start(FileMoveTargetActivity.class, move);
        RecyclerView folders = target.findViewById(R.id.files_list_id);
        await(() -> names(folders, R.id.name).contains("Trips"));
        // tap takes the index of the Trips row among the rows laid out, not a position in the
        // adapter.
        tap(folders, names(folders, R.id.name).indexOf("Trips"));
        // Trips holds no folders, so an empty list shows the target has opened it.
        await(() -> names(folders, R.id.name).isEmpty());
        target.findViewById(R.id.move_file).performClick();
        // Once the move is confirmed, the file screen shows the inside of Trips, where memo.txt is
        // the only entry.
        await(() -> names(list, R.id.name).equals(Arrays.asList("memo.txt")));
        assertTrue(new File(root, "Trips/memo.txt").isFile());

        select(list, "memo.txt");
        menu(files, 0);
        // Item 0 deletes only after the confirm dialog's ok button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> names(list, R.id.name).isEmpty());
        assertFalse(new File(root, "Trips/memo.txt").exists());
    }

    /**
     * The sort menu orders folders first, then by the chosen key; select all toggles every row.
     */
    @Test
    public void filesSortAndSelectAll() throws Exception {
        // a.txt is longer than b.txt, so the two files have different sizes as well as different
        // names.
        write(new File(root, "a.txt"), "a longer text");
        write(new File(root, "b.txt"), "b");
        new File(root, "c").mkdir();
        FilesActivity files = start(FilesActivity.class, null);
        RecyclerView list = files.findViewById(R.id.files_list_id);
        // In the first order the folder c leads, although by name it would come after both files.
        await(() -> names(list, R.id.name).equals(Arrays.asList("c", "a.txt", "b.txt")));

        files.findViewById(R.id.sort).performClick();
        // Row 1 of the sort drop-down swaps the two files, while the folder c stays first under
        // the new key.
        pick(1);
        await(() -> names(list, R.id.name).equals(Arrays.asList("c", "b.txt", "a.txt")));

        select(list, "a.txt");
        TextView count = files.findViewById(R.id.selected_count);
        // Only the digits of the counter text are compared, so its wording does not matter.
        assertEquals("1", count.getText().toString().replaceAll("\\D", ""));
        // The first press selects all three rows including the folder. The second clears every
        // selection, the hand-made one too.
        files.findViewById(R.id.select_all).performClick();
        assertEquals("3", count.getText().toString().replaceAll("\\D", ""));
        files.findViewById(R.id.select_all).performClick();
        assertEquals("0", count.getText().toString().replaceAll("\\D", ""));
    }

    /**
     * An empty name makes nothing, a taken name renames nothing (the dialog stays open), and the
     * folder the files are in is refused as the move target.
     */
    @Test
    public void filesRefuseEmptyNamesTakenNamesAndTheSameFolder() throws Exception {
        write(new File(root, "x.txt"), "x");
        write(new File(root, "y.txt"), "y");
        FilesActivity files = start(FilesActivity.class, null);
        RecyclerView list = files.findViewById(R.id.files_list_id);
        await(() -> names(list, R.id.name).size() == 2);

        files.findViewById(R.id.add_button).performClick();
        pick(0);
        // A name of spaces alone is refused like an empty one.
        answer("  ");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The two entries are still the two files, so no folder was made.
        assertEquals(2, root.list().length);
        ShadowDialog.getLatestDialog().dismiss();

        select(list, "x.txt");
        menu(files, 2);
        answer("y.txt");
        // y.txt is taken, so the dialog stays open and x.txt keeps its name.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(root, "x.txt").isFile());
        ShadowDialog.getLatestDialog().dismiss();

        // There is no new long press, so the move starts for the x.txt selection made for the
        // rename.
        menu(files, 1);
        FileMoveTargetActivity target = start(FileMoveTargetActivity.class, shadowOf(files).getNextStartedActivity());
        // The target opens on root, the folder x.txt is already in, so confirming at once asks for
        // a move into the same folder.
        target.findViewById(R.id.move_file).performClick();
        assertEquals(target.getString(R.string.cannot_move_to_same_directory), ShadowToast.getTextOfLatestToast());
        // The refused move only shows the toast and leaves the target screen open.
        assertFalse(target.isFinishing());
    }

    /**
     * In the move target, the shown folder's own breadcrumb keeps its listing; back at the root
     * another folder opens with its own listing.
     */
    @Test
    public void moveTargetKeepsTheShownFolderOnItsBreadcrumb() throws Exception {
        new File(root, "A/A1").mkdirs();
        new File(root, "B/B1").mkdirs();
        // The intent is built by hand, with no folders to ignore and root as the folder to open
        // on.
        Intent move = new Intent().putExtra("ignoreParentId", new String[0]).putExtra("targetId", root.getPath());
        FileMoveTargetActivity target = start(FileMoveTargetActivity.class, move);
        RecyclerView folders = target.findViewById(R.id.files_list_id);
        await(() -> names(folders, R.id.name).equals(Arrays.asList("A", "B")));
        tap(folders, 0);
        await(() -> names(folders, R.id.name).equals(Arrays.asList("A1")));

        TextView path = target.findViewById(R.id.path_tv);
        // The path text holds one ClickableSpan per breadcrumb, and the last one belongs to the
        // folder shown, A.
        ClickableSpan[] crumbs = ((Spanned) path.getText()).getSpans(0, path.length(), ClickableSpan.class);
        crumbs[crumbs.length - 1].onClick(path);
        // A plain idle and not await, so the listing must already read A1 without waiting for a
        // reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("A1"), names(folders, R.id.name));

        // Back returns to root, where the second folder, B, must open with its own listing B1 and
        // not keep A's.
        target.findViewById(R.id.back).performClick();
        await(() -> names(folders, R.id.name).equals(Arrays.asList("A", "B")));
        tap(folders, 1);
        await(() -> names(folders, R.id.name).equals(Arrays.asList("B1")));
    }

    /**
     * Started without a category, the album screen opens with an empty title.
     */
    @Test
    public void albumsOpenWithoutACategory() {
        // With a null intent there is no category extra at all.
        AudioAlbumActivity albums = start(AudioAlbumActivity.class, null);
        assertEquals("", ((TextView) albums.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void photosAreListedByAlbum() throws Exception {
        // Two images in DCIM/Camera and one in Pictures/Shots make two albums, and the mp4 is not
        // among them under the image category.
        write(new File(root, "DCIM/Camera/a.jpg"), "a");
        write(new File(root, "DCIM/Camera/b.jpg"), "b");
        write(new File(root, "Pictures/Shots/c.png"), "c");
        write(new File(root, "Movies/clip.mp4"), "v");
        PhotoAlbumActivity photos = start(PhotoAlbumActivity.class, new Intent().putExtra("category", "image"));
        RecyclerView list = photos.findViewById(R.id.recyleview);
        await(() -> names(list, R.id.explore_title).size() == 2);
        // The album order is not fixed, so the counts are read at the Camera row's index and at 1
        // - camera, the other of exactly two rows.
        int camera = names(list, R.id.explore_title).indexOf("Camera");
        assertEquals(Arrays.asList("2 items", "1 item"), Arrays.asList(names(list, R.id.explore_count).get(camera),
                names(list, R.id.explore_count).get(1 - camera)));

        tap(list, camera);
        // Tapping an album fills the same list with its photos, in any order.
        await(() -> new HashSet<>(names(list, R.id.explore_title)).equals(new HashSet<>(Arrays.asList("a.jpg", "b.jpg"))));
        tap(list, 0);
        // Tapping a photo shows a dialog instead of starting a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Back from the photos brings the same list back to the two albums.
        photos.onBackPressed();
        await(() -> names(list, R.id.explore_title).size() == 2);
    }

    /**
     * The kinds are counted; a kind lists its files, and a delete there counts the kinds again.
     * The title's switcher opens another category in place of this one.
     */
    @Test
    public void documentsAreCountedAndAKindListedAndDeleted() throws Exception {
        write(new File(root, "Docs/report.doc"), "r");
        write(new File(root, "Docs/plan.docx"), "p");
        write(new File(root, "paper.pdf"), "x");
        DocumentActivity kinds = start(DocumentActivity.class, null);
        RecyclerView counts = kinds.findViewById(R.id.recyleview);
        // The seven kind rows come in a fixed order, read by index. Row 0 counts the word files,
        // where .doc and .docx together make 2 items.
        await(() -> names(counts, R.id.explore_count).size() == 7 && names(counts, R.id.explore_count).get(0).equals("2 items"));
        assertEquals("1 item", names(counts, R.id.explore_count).get(4));

        // The detail screen is started on its own with the word kind, while the kinds screen stays
        // alive to show its recount.
        DocumentDetailActivity word = start(DocumentDetailActivity.class, new Intent().putExtra("document_category", "word"));
        RecyclerView list = word.findViewById(R.id.apk_list);
        await(() -> new HashSet<>(names(list, R.id.name)).equals(new HashSet<>(Arrays.asList("report.doc", "plan.docx"))));
        select(list, "plan.docx");
        menu(word, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> names(list, R.id.name).equals(Arrays.asList("report.doc")));
        assertFalse(new File(root, "Docs/plan.docx").exists());
        // The kinds screen, still alive, changes row 0 from 2 items to 1 item after the delete
        // made on the other screen.
        await(() -> names(counts, R.id.explore_count).get(0).equals("1 item"));

        kinds.findViewById(R.id.title_bg).performClick();
        // Row 6 of the title's drop-down starts the files screen and finishes this one.
        pick(6);
        assertEquals(FilesActivity.class.getName(), shadowOf(kinds).getNextStartedActivity().getComponent().getClassName());
        assertTrue(kinds.isFinishing());
    }

    @Test
    public void installedAppsAreListedAndOneUninstalled() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Both packages are installed before ApkActivity starts, so its first load finds them.
        shadowOf(packages).installPackage(app("com.example.notes", "Notes"));
        shadowOf(packages).installPackage(app("com.example.maps", "Maps"));
        ApkActivity apps = start(ApkActivity.class, null);
        RecyclerView list = apps.findViewById(R.id.apk_list);
        await(() -> names(list, R.id.name).containsAll(Arrays.asList("Maps", "Notes")));

        select(list, "Notes");
        menu(apps, 0);
        // Item 0 on an app removes nothing itself; it starts the system uninstall for a result.
        ShadowActivity.IntentForResult uninstall = shadowOf(apps).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.example.notes", uninstall.intent.getDataString());
        // The test removes the package before it hands back the result, so the reload on RESULT_OK
        // no longer finds Notes.
        shadowOf(packages).removePackage("com.example.notes");
        shadowOf(apps).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        await(() -> names(list, R.id.name).contains("Maps") && !names(list, R.id.name).contains("Notes"));
    }

    /**
     * Sorted by spelling under one letter header each; a tap opens the contact, a selected one is
     * deleted from the phone, another is shared as a vCard, which the media store finds.
     */
    @Test
    public void contactsAreListedByLetterAndOneDeletedAndOneSharedAsVcard() throws Exception {
        // Installed, and both contact permissions granted, before contact() inserts through the
        // application's content resolver and before the screen reads.
        ContactsProviderStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The names are inserted out of order and in mixed case.
        for (String name : new String[]{"Carl", "alice", "Anna", "Bob"}) {
            contact(name);
        }
        ContactActivity contacts = start(ContactActivity.class, null);
        ListView list = contacts.findViewById(R.id.list_view);
        await(() -> list.getChildCount() == 4);
        // The sort ignores case, so alice comes before Anna.
        assertEquals(Arrays.asList("alice", "Anna", "Bob", "Carl"), rows(list, R.id.name));
        // rows() skips hidden headers, so the four contacts show three letters, each only once.
        assertEquals(Arrays.asList("A", "B", "C"), rows(list, R.id.title));
        list.getChildAt(0).performClick();
        // The tap opens one contact's uri. Its trailing numeric id is stripped, so only the
        // contacts base uri is compared.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, Uri.parse(shadowOf(contacts).getNextStartedActivity().getDataString().replaceAll("/\\d+$", "")));

        // Row 2 is Bob, and item 0 deletes him from the provider, confirmed by the 3 rows left in
        // the query below.
        list.getChildAt(2).performLongClick();
        menu(contacts, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> rows(list, R.id.name).equals(Arrays.asList("alice", "Anna", "Carl")));
        try (Cursor left = contacts.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(3, left.getCount());
        }

        // After the delete, row 2 is Carl, and item 3 shares him.
        list.getChildAt(2).performLongClick();
        menu(contacts, 3);
        // The chooser is started later, so it is first awaited with peek, which leaves it for the
        // next line to take.
        await(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared uri's last segment is used as a media store _id, whose _data column gives the
        // file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor file = contacts.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_data"},
                "_id=?", new String[]{shared.getLastPathSegment()}, null)) {
            assertTrue(file.moveToFirst());
            String vcard = new String(Files.readAllBytes(new File(file.getString(0)).toPath()));
            // The file holds Carl's card and not Anna's, so only the selected contact is written.
            assertTrue(vcard.contains("FN:Carl") && !vcard.contains("Anna"));
        }
    }

    /**
     * A contact selected on the first page is still the selected one once the next page is
     * loaded and sorted in before it: tapping it again leaves nothing selected.
     */
    @Test
    public void aSelectedContactStaysSelectedOnceTheNextPageIsSortedIn() throws Exception {
        ContactsProviderStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // B00 to B99 make the first page hold only capitals.
        for (int i = 0; i < 100; i++) {
            contact(String.format("B%02d", i));
        }
        // after the capitals in the phone's order, first in the screen's
        contact("alice");
        ContactActivity contacts = start(ContactActivity.class, null);
        ListView list = contacts.findViewById(R.id.list_view);
        await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performLongClick();
        // Scrolling toward row 99 makes the screen load the next page, and await then waits for
        // all 101 rows.
        list.setSelection(99);
        await(() -> list.getAdapter().getCount() == 101);
        // getView is called on the adapter, because the list's children cover only the rows on
        // screen.
        assertEquals("alice", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());

        // The long-pressed B00 was at position 0, and once alice is sorted in at 0 it sits at
        // position 1.
        list.getAdapter().getView(1, null, list).performClick();
        TextView count = contacts.findViewById(R.id.selected_count);
        // The count is 0 only if this tap landed on the row already selected.
        assertEquals("0", count.getText().toString().replaceAll("\\D", ""));
    }

    /**
     * Builds the screen, takes it through setup and keeps its controller for tearDown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Polls up to 300 times. Each pass moves the main looper's clock on 50 ms and sleeps 5 ms of
     * real time, so the looper gets up to 15 s. The final assert fails the test if done never
     * held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The texts of a view in the rows laid out, top to bottom.
     */
    private static List<String> names(RecyclerView list, int textId) {
        // Only laid-out children are read, so rows scrolled away are missed and indexes are child
        // positions.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /**
     * Sends a down and an up 5 px inside the row's top-left corner at the same instant, then runs
     * what the tap posted.
     */
    private static void tap(RecyclerView list, int position) {
        // apart from the last tap, which would make a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = list.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A long press on the row with this name.
     */
    private static void select(RecyclerView list, String name) {
        // The row is found by its text in R.id.name among the laid-out rows.
        list.getChildAt(names(list, R.id.name).indexOf(name)).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The bottom menu of a selection: 0 delete, 1 move, 2 rename, 3 share.
     */
    private static void menu(Activity activity, int item) {
        GridView grid = activity.findViewById(R.id.grid_view);
        // The item is clicked with the adapter's own view for it, as a touch on the grid would
        // give.
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A row of the drop-down menu shown last.
     */
    private static void pick(int row) {
        // The menu is taken from the last popup window the application's shadow recorded, so pick
        // must follow the click that opened it.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types a name into the name dialog and confirms it.
     */
    private static void answer(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of a view in the shown rows of a list view (hidden headers left out).
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            // Header views stay in every row but are hidden except on the first row of a letter,
            // so only visible ones count.
            if (text.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The label is set as nonLocalizedLabel, which loadLabel returns without looking up resources.
     */
    private static PackageInfo app(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        return info;
    }

    private static void contact(String name) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A raw contact with no account comes first, and the id parsed from its returned uri ties
        // the name row to it.
        ContentValues raw = new ContentValues();
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw)));
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private static void write(File file, String text) throws IOException {
        // The parent folders are made first, because paths like DCIM/Camera/a.jpg need them.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }
}
