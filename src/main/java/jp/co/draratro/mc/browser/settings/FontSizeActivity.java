/*
 * Lets the user pick one of five font size steps on a seek bar, starting from the "textZoom"
 * percentage stored in preferences. Each change writes the new percentage back at once, resizes
 * two preview texts, and returns the step's label as the activity result.
 */
package jp.co.draratro.mc.browser.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.custom.FontSizeSeekBar;
import jp.co.draratro.mc.browser.utils.SharePreferenceUtils;

public class FontSizeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Zoom percentage of the last step the user chose; written only by the seek bar listener.
     */
    private int mTextZoom;
    private String mTextSizeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvFontSizeStatement = findViewById(R.id.tv_font_size_statement);
        TextView tvFontSizeExampleStatement = findViewById(R.id.tv_font_size_example_statement);
        FontSizeSeekBar fontSizeSeekBar = findViewById(R.id.seekbar);
        int textZoom = SharePreferenceUtils.getFontSizeInt(this, "textZoom");
        // Map the stored zoom percentage to a seek bar step
        int progress;
        if (textZoom == 50) {
            progress = 0;
        } else if (textZoom == 75) {
            progress = 1;
        } else if (textZoom == 100) {
            progress = 2;
        } else if (textZoom == 150) {
            progress = 3;
        } else {
            // Any value other than the four listed, including 200 or an unset one, lands on the
            // largest step.
            progress = 4;
        }
        fontSizeSeekBar.setProgress(progress);
        float seekbarTextSize = fontSizeSeekBar.getTextSize(fontSizeSeekBar.getRawTextSize(progress));
        tvFontSizeStatement.setTextSize(seekbarTextSize);
        tvFontSizeExampleStatement.setTextSize(seekbarTextSize);
        // Both arrays are indexed by seek bar step, so they must stay in the same order as the
        // mapping above.
        int[] textZoomLists = {50, 75, 100, 150, 200};
        String[] textSizeTypeLists = {getResources().getString(R.string.font_size_smallest),
                getResources().getString(R.string.font_size_small),
                getResources().getString(R.string.font_size_default),
                getResources().getString(R.string.font_size_large),
                getResources().getString(R.string.font_size_largest),
        };
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each pass writes the entries at index progress, so step 1, for example, leaves
                // the fields at 75 and the small label.
                for (int i = 0; i <= progress; i++) {
                    mTextZoom = textZoomLists[progress];
                    mTextSizeType = textSizeTypeLists[progress];
                }
                Intent intent = new Intent();
                intent.putExtra("textSizeType", mTextSizeType);
                // The result is reset on every change, so the caller gets the label of the last
                // step chosen before the activity finishes.
                setResult(RESULT_OK, intent);
                // The choice is saved immediately, with no confirm step.
                SharePreferenceUtils.putInt(FontSizeActivity.this, "textZoom", mTextZoom);
                float rawTextSize = fontSizeSeekBar.getRawTextSize(progress);
                float newTextSize = fontSizeSeekBar.getTextSize(rawTextSize);
                tvFontSizeStatement.setTextSize(newTextSize);
                tvFontSizeExampleStatement.setTextSize(newTextSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // Leaving needs no save, because each change was already stored.
            finish();
        }
    }

}
