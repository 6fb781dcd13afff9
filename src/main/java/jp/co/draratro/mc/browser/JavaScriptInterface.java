/*
 * Saves blob URLs from web pages: getBase64StringFromBlobUrl builds a script that fetches the blob
 * in the page, reads it as a base64 data URL and calls getBase64FromBlobData, which decodes it
 * into a Downloads file. The script calls an object named Android, so an instance must be added to
 * the WebView under that name.
 */
package jp.co.draratro.mc.browser;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import jp.co.draratro.mc.browser.utils.Log;

public class JavaScriptInterface {
    private Context context;
    private final static String TAG = "JavaScriptInterface";

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data, String url, String mime) throws IOException {
        String fileName;
        String prefix = "blob:";
        // For a URL starting with blob:, the prefix is removed first so guessFileName sees the
        // inner address.
        if (url.startsWith(prefix)) {
            fileName = url.substring(prefix.length());
            fileName = URLUtil.guessFileName(fileName, null, mime);
        } else {
            fileName = URLUtil.guessFileName(url, null, mime);
        }
        Log.d(TAG, "JavaScriptInterface filename: "+ fileName);
        File dwnloadFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS)
                + "/" + fileName);

        // Pattern.quote keeps characters such as + or . in the MIME type from acting as regex
        // syntax; if the header does not match exactly, the string is left unchanged.
        base64Data = base64Data.replaceFirst("^data:" + Pattern.quote(mime) + ";base64,", "");
        byte[] fileBytes = Base64.decode(base64Data, Base64.DEFAULT);

        // false means an existing file with the same name is overwritten, not appended to; close
        // runs in finally even when write throws.
        FileOutputStream os = new FileOutputStream(dwnloadFile, false);
        try {
            os.write(fileBytes);
            os.flush();
        } finally {
            os.close();
        }

        Toast.makeText(context,
                context.getResources().getString(R.string.download_to) + dwnloadFile.getPath(), Toast.LENGTH_SHORT)
                .show();
    }

    public static String getBase64StringFromBlobUrl(String blobUrl, String type) {
        // The page calls back only when the request returns status 200, passing the original
        // blobUrl and type so the file can be named.
        if (blobUrl.startsWith("blob")) {
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '" + blobUrl
                    + "', true);xhr.setRequestHeader('Content-type','"
                    + type + "');xhr.responseType = 'blob';xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobdata = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobdata);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            Android.getBase64FromBlobData(base64data,'"
                    + blobUrl + "','"
                    + type + "');" +
                    "        }" +
                    "    }" +
                    "};xhr.send();";
        }
        return "javascript: console.log('It is not a Blob URL');";
    }
}
