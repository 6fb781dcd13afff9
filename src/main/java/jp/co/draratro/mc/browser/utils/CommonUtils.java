/*
 * Static helpers with no shared state beyond the log tag. Text files are read through one buffered
 * byte loop, and read failures become "" or null rather than exceptions. The class also shares
 * URLs and images through the system chooser, converts bitmaps to and from Base64, and converts
 * sizes. shareImage is the only one that leaves the calling thread. It reads or decodes the bytes
 * on the app executor and writes them to a cache file. It then posts back to the main looper to
 * start the chooser or to show an error toast.
 */
package jp.co.draratro.mc.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.R;

/**
 * Small static helpers shared by the screens: files, sharing, bitmaps and sizes.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Colours the status bar like the address bar, with dark icons unless night mode is on.
     */
    public static void setStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getColor(R.color.address_bar_color));
        // uiMode packs the night bits together with the device-type bits, so the mask isolates the
        // night bits before the comparison.
        boolean night = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // The second argument is a mask, so only the light-status-bar flag changes. Passing 0
        // clears it, giving light icons in night mode. Passing the flag sets it, giving dark icons
        // on the light bar.
        window.getDecorView().getWindowInsetsController().setSystemBarsAppearance(
                night ? 0 : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * Reads a text asset whole, or returns "" when it cannot be read.
     */
    public static String getFromAssets(Context context, String fileName) {
        // try-with-resources closes the stream even when reading fails. Any IOException, a missing
        // asset included, gives "".
        try (InputStream input = context.getAssets().open(fileName)) {
            return readText(input);
        } catch (IOException e) {
            Log.e(TAG, "getFromAssets: " + fileName, e);
            return "";
        }
    }

    /**
     * Reads the downloaded ad-block list, files/hosts.txt, or returns "" when it cannot be read.
     */
    public static String readFile(Context context) {
        // The file lives in the app's private files folder. A missing file raises
        // FileNotFoundException, an IOException, so the result is "".
        try (InputStream input = new FileInputStream(new File(context.getFilesDir(), "hosts.txt"))) {
            return readText(input);
        } catch (IOException e) {
            Log.e(TAG, "readFile: ", e);
            return "";
        }
    }

    private static String readText(InputStream input) throws IOException {
        // Bytes are decoded as UTF-8 whatever the platform default is.
        return new String(readBytes(input), StandardCharsets.UTF_8);
    }

    /**
     * The whole stream is collected in memory, so the caller holds the entire file as one array.
     */
    private static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at end of stream. Writing just the count read each time keeps a
        // short last chunk from carrying leftover buffer bytes.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    public static String LINE_SEPARATOR() {
        return System.lineSeparator();
    }

    /**
     * Fetches the image (an http(s) or data: URL) off the main thread into the cache folder that
     * the FileProvider serves, then offers it to other apps.
     */
    public static void shareImage(Context context, String url) {
        // The handler is bound to the main looper, so anything posted from the worker runs on the
        // UI thread, where startActivity and toasts are made.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        App.getAppExecutor().execute(() -> {
            try {
                String mime = "image/png";
                byte[] bytes;
                if (url.startsWith("data:")) {
                    // "data:" is 5 characters, so for "data:image/png;base64,AAA" this takes
                    // "image/png;base64", and mime becomes "image/png". With no comma, indexOf
                    // gives -1, substring throws, and the RuntimeException catch below handles it.
                    String mediaType = url.substring(5, url.indexOf(","));
                    mime = mediaType.split(";")[0];
                    String content = url.substring(url.indexOf(",") + 1);
                    // Base64 payloads are decoded as such. Any other data URL payload is
                    // percent-decoded text stored as UTF-8 bytes.
                    bytes = mediaType.contains("base64") ? Base64.decode(content, Base64.DEFAULT)
                            : Uri.decode(content).getBytes(StandardCharsets.UTF_8);
                } else {
                    URLConnection conn = new URL(url).openConnection();
                    // A Content-Type such as "image/jpeg; charset=x" keeps only "image/jpeg". With
                    // no header, the image/png default stays.
                    if (conn.getContentType() != null) {
                        mime = conn.getContentType().split(";")[0];
                    }
                    try (InputStream input = conn.getInputStream()) {
                        bytes = readBytes(input);
                    }
                }
                File dir = new File(context.getCacheDir(), "share_img");
                // Creates the folder on the first share. Later calls find it already there.
                dir.mkdirs();
                // The base name is fixed, so each share overwrites the previous file. For example,
                // image/jpeg gives shared_image.jpg.
                File file = new File(dir, fileNameAdjust("shared_image", mime));
                try (OutputStream output = new FileOutputStream(file)) {
                    output.write(bytes);
                }
                // FileProvider throws IllegalArgumentException when no provider with this
                // authority covers the file, and the catch below reports that as a failed share.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(mime);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainHandler.post(() -> context.startActivity(Intent.createChooser(intent,
                        context.getString(R.string.share_image))));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "shareImage: " + url, e);
                mainHandler.post(() -> ToastUtil.showToast(context, context.getString(R.string.cant_share),
                        Toast.LENGTH_SHORT));
            }
        });
    }

    public static void shareUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser makes the system show the app picker every time instead of using a default
        // app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_url)));
    }

    /**
     * Gives the file name the extension of the MIME type, e.g. ("photo.bin", "image/png") gives
     * "photo.png". An unknown type leaves the name as it is.
     */
    public static String fileNameAdjust(String name, String mime) {
        if (mime == null) {
            return name;
        }
        // Parameters after ';' are dropped and the rest trimmed, so "image/png; q=1" is looked up
        // as "image/png".
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.split(";")[0].trim());
        // A name that already carries the matching extension is returned unchanged.
        if (extension == null || name.endsWith("." + extension)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 means a name such as ".hidden" gets ".png" appended rather than
        // replaced. "archive" becomes "archive.png".
        return (dot > 0 ? name.substring(0, dot) : name) + "." + extension;
    }

    /**
     * PNG bytes as Base64 text, or null for no bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // NO_WRAP gives one line with no newline characters, fit for storing as a single text
        // value.
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes Base64 image text, also in the "data:image/png;base64," form. Returns null when the
     * text is empty or is not an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            // For bare Base64, indexOf gives -1, so +1 starts at 0 and the whole string is
            // decoded. With a data: prefix, only the part after the comma is decoded.
            // decodeByteArray returns null for bytes that are no image.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "base64ToBitmap: ", e);
            return null;
        }
    }

    public static int getScreenHeight() {
        // The system resources need no Context, and they describe the whole display rather than
        // one window.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 gives 26.25 + 0.5, which truncates to 26.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A byte count in megabytes with two decimals, e.g. 1572864 gives "1.50 MB".
     */
    public static String byteToMB(long size) {
        // Locale.US keeps the dot as the decimal separator on every device locale.
        return String.format(Locale.US, "%.2f MB", size / 1024f / 1024f);
    }
}
