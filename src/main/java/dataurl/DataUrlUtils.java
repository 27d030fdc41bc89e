package dataurl;

import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.nio.charset.StandardCharsets;

/**
 * Reads data: URLs ("data:image/png;base64,....") and names the files images are saved under.
 */
public final class DataUrlUtils {

    private DataUrlUtils() {
    }

    private static boolean isDataUrl(String url) {
        return url != null && url.startsWith("data:") && url.indexOf(',') > 0;
    }

    /** The bytes a data: URL carries (base64 or percent-encoded text). */
    public static byte[] decode(String dataUrl) {
        int comma = dataUrl.indexOf(',');
        String header = dataUrl.substring(0, comma);
        String payload = dataUrl.substring(comma + 1);
        if (header.endsWith(";base64")) {
            return Base64.decode(payload, Base64.DEFAULT);
        }
        return android.net.Uri.decode(payload).getBytes(StandardCharsets.UTF_8);
    }

    /** The number of bytes decode would return, without decoding. */
    public static long getDecodedLength(String dataUrl) {
        if (!isDataUrl(dataUrl)) {
            return -1;
        }
        int comma = dataUrl.indexOf(',');
        if (!dataUrl.substring(0, comma).endsWith(";base64")) {
            return decode(dataUrl).length;
        }
        String payload = dataUrl.substring(comma + 1).trim();
        int padding = payload.endsWith("==") ? 2 : payload.endsWith("=") ? 1 : 0;
        return payload.length() * 3L / 4 - padding;
    }

    /**
     * The MIME type and a file name for the file at url, as {mimeType, fileName}. A data: URL
     * gives its own type; another URL the type of its extension, else defaultMimeType.
     */
    public static String[] parse(String url, String defaultMimeType) {
        String mimeType = null;
        if (isDataUrl(url)) {
            String header = url.substring("data:".length(), url.indexOf(','));
            int semicolon = header.indexOf(';');
            mimeType = semicolon >= 0 ? header.substring(0, semicolon) : header;
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            String name = "image_" + System.currentTimeMillis() + "." + (extension == null ? "png" : extension);
            return new String[]{mimeType.isEmpty() ? defaultMimeType : mimeType, name};
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null && !extension.isEmpty()) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (mimeType == null) {
            mimeType = defaultMimeType;
        }
        return new String[]{mimeType, URLUtil.guessFileName(url, null, mimeType)};
    }
}
