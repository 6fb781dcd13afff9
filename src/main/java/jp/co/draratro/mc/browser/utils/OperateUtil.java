/*
 * Copies plain text to the system clipboard as the primary clip under the fixed label "Label",
 * replacing the previous clip.
 */
package jp.co.draratro.mc.browser.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class OperateUtil {

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clip);
    }
}
