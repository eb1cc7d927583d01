// Stand-in for the changed NanoHTTPD's SavePathManager: where the server writes an upload.
package fi.iki.elonen;

import com.zenrivio.lambdainterfacelib.IFunction;

import java.io.OutputStream;
import java.util.Map;

/**
 * Holds the app's two upload callbacks: one maps the request (its uri, parameters and headers) to
 * the file's full save path, the other opens a stream for paths in another app's private folder.
 */
public class SavePathManager {
    private static final SavePathManager instance = new SavePathManager();
    /** Paths under this prefix are written through the private-folder stream. */
    static final String PRIVATE_PREFIX = "/data/data/";

    private IFunction<Map<String, String>, String> savePath;
    private IFunction<String, OutputStream> whatsAppCallBack;

    public static SavePathManager getInstance() {
        return instance;
    }

    public void register(IFunction<Map<String, String>, String> savePath) {
        this.savePath = savePath;
    }

    public void setWhatsAppCallBack(IFunction<String, OutputStream> whatsAppCallBack) {
        this.whatsAppCallBack = whatsAppCallBack;
    }

    String savePath(Map<String, String> params) {
        return savePath == null ? null : savePath.apply(params);
    }

    OutputStream openPrivate(String path) {
        return whatsAppCallBack == null ? null : whatsAppCallBack.apply(path);
    }
}
