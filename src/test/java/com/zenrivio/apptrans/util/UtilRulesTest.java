/*
 * Plain JUnit tests, without Robolectric, of UrlUtil's round trip from paths to urls and back, of
 * FileUtil's unique upload names and path joins, and of FileSortUtil's orders. The url test
 * encodes a path full of special characters and reads it back three ways: getUri, a java.net.URI
 * parse of getAddress's result, and urlRequest's query map. The file tests use a JUnit temporary
 * folder, so each collision can be created one step at a time. The sort test reorders one list
 * three times and compares the names joined with spaces.
 */
package com.zenrivio.apptrans.util;

import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * File urls (built from encoded paths, read back as paths by the phone and by the peer's server),
 * upload names and joins, and the sort orders of the file and audio lists.
 */
public class UtilRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** PhotoOperaDb/SelectFilesManager build urls, PhotoAlbumOperaDb/CAudioModel and NanoHTTPD read them. */
    @Test
    public void encodedUrlGivesThePathBack() throws Exception {
        // The path mixes a space, an accented letter, '#', '?' and '+', each of which would be
        // misread in a url if left raw.
        String path = "/storage/emulated/0/My Pics/été #1?+ok.jpg";
        String encoded = UrlUtil.urlEncode(path);
        // Only the folder part is compared exactly: the space becomes %20 and the slashes stay.
        assertEquals("/storage/emulated/0/My%20Pics/", encoded.substring(0, encoded.lastIndexOf('/') + 1));
        assertFalse(encoded.matches(".*[ #?+é].*"));
        // getUri drops the query after the encoded path and decodes what is left, giving back the
        // original path.
        assertEquals(path, UrlUtil.getUri(encoded + "?filetype=image"));

        String address = UrlUtil.getAddress("192.168.1.5:9918", encoded + "?category=download", false);
        URI uri = new URI(address);
        // The result parses as a URI whose authority is the host, whose raw path decodes to the
        // path, and whose query is kept.
        assertEquals("192.168.1.5:9918", uri.getAuthority());
        assertEquals(path, URLDecoder.decode(uri.getRawPath(), "UTF-8"));
        assertEquals("category=download", uri.getQuery());

        assertEquals("http://x/a.apk", UrlUtil.urlRequest("http://h/update?v=2&apk=http%3A%2F%2Fx%2Fa.apk").get("apk"));
    }

    /** LaunchHttpService saves an upload under FileUtil.comebine(folder, getUniqueFileName(folder, name)). */
    @Test
    public void uploadNamesAreUniqueAndJoinedOnce() throws Exception {
        String folder = tmp.getRoot().getPath() + "/";
        assertEquals("a.txt", FileUtil.getUniqueFileName(folder, "a.txt"));
        tmp.newFile("a.txt");
        // The counter goes before the extension and rises past each name taken: a(1).txt, then
        // a(2).txt.
        assertEquals("a(1).txt", FileUtil.getUniqueFileName(folder, "a.txt"));
        tmp.newFile("a(1).txt");
        assertEquals("a(2).txt", FileUtil.getUniqueFileName(folder, "a.txt"));
        tmp.newFile("README");
        // A name without an extension gets its counter at the end.
        assertEquals("README(1)", FileUtil.getUniqueFileName(folder, "README"));
        // A folder that already ends in a slash is not given a second one, and a missing slash is
        // added.
        assertEquals(new File(tmp.getRoot(), "a.txt").getPath(), FileUtil.comebine(folder, "a.txt"));
        assertEquals("/a/b/c", FileUtil.comebine("/a/b", "c"));
    }

    /** FilesActivity sorts with the user's kind and order, FileMoveTargetActivity with folderSort. */
    @Test
    public void foldersComeFirstInEveryOrder() {
        List<FileMetaViewData> list = new ArrayList<>();
        list.add(row("b.txt", false, 30));
        list.add(row("Zoo", true, 0));
        list.add(row("a.txt", false, 10));
        list.add(row("docs", true, 0));
        list.add(row("C.txt", false, 20));
        FileSortUtil<FileMetaViewData> sort = new FileSortUtil<>();

        sort.sort(SortKind.name, list, true);
        // Folders come first, and names compare without case, so docs precedes Zoo and C.txt
        // follows b.txt.
        assertEquals("docs Zoo a.txt b.txt C.txt", names(list));
        sort.sort(SortKind.size, list, false);
        // By size descending the files run 30, 20, 10, while the folders stay ahead of them.
        assertEquals("docs Zoo b.txt C.txt a.txt", names(list));
        sort.folderSort(list);
        // folderSort restores the name order with folders first.
        assertEquals("docs Zoo a.txt b.txt C.txt", names(list));
    }

    private static FileMetaViewData row(String name, boolean folder, long size) {
        FileMetaViewData row = new FileMetaViewData();
        row.setName(name);
        row.setFolder(folder);
        row.setSize(size);
        return row;
    }

    private static String names(List<FileMetaViewData> list) {
        StringBuilder names = new StringBuilder();
        for (FileMetaViewData row : list) {
            names.append(names.length() == 0 ? "" : " ").append(row.getName());
        }
        return names.toString();
    }
}
