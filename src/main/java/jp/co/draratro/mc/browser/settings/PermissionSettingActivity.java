/*
 * Shows the permission switches for the one host passed in the "webHost" intent extra. onCreate
 * looks up that host's PermissionBean in the map held by the BrowserPermissionDBOperator
 * singleton, and initView sets each requested permission's switch from the stored state. Flipping
 * a switch writes the host, the permission type string and the new state back through
 * updatePermission. The four strings VIDEO, AUDIO, LOCATION and WEBKIT_POPUP_WINDOW link switch
 * ids and permissions in both directions, so initView and onCheckedChanged must use the same
 * pairs.
 */
package jp.co.draratro.mc.browser.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import jp.co.draratro.mc.browser.BaseActivity;
import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.bean.PermissionBean;
import jp.co.draratro.mc.browser.permission.BrowserPermissionDBOperator;

public class PermissionSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each switch stands for one permission type string, and initView only makes visible the ones
     * the bean lists as requested.
     */
    private SwitchMaterial mSwCamera, mSwMic, mSwLocation, mSwPopup;
    /**
     * Used only to read the requested permissions and their initial states, since switch changes
     * go to the database operator and not to this bean.
     */
    private PermissionBean mPermissionBean;
    /**
     * Serves as the map key for the lookup and as the host argument of every updatePermission
     * call.
     */
    private String mWebHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_setting);
        if (getIntent() != null) {
            mWebHost = getIntent().getStringExtra("webHost");
            // Reads the operator's in-memory map, so the result reflects the last
            // updatePermissionMap load, which the host list screen performs in its onResume.
            mPermissionBean = BrowserPermissionDBOperator.getInstance().getPermissionMap().get(mWebHost);
        } else {
            finish();
        }
        initView();
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        mSwCamera = findViewById(R.id.sw_permission_camera);
        mSwMic = findViewById(R.id.sw_permission_microphone);
        mSwLocation = findViewById(R.id.sw_permission_location);
        mSwPopup = findViewById(R.id.sw_permission_block);

        // Only show switches for permissions the site has actually requested
        for (String requestedPermission : mPermissionBean.getRequestedPermissions()) {
            switch (requestedPermission) {
                case "VIDEO":
                    mSwCamera.setVisibility(View.VISIBLE);
                    mSwCamera.setChecked(mPermissionBean.getPermissionStatus(requestedPermission));
                    break;
                case "AUDIO":
                    mSwMic.setVisibility(View.VISIBLE);
                    mSwMic.setChecked(mPermissionBean.getPermissionStatus(requestedPermission));
                    break;
                case "LOCATION":
                    mSwLocation.setVisibility(View.VISIBLE);
                    mSwLocation.setChecked(mPermissionBean.getPermissionStatus(requestedPermission));
                    break;
                case "WEBKIT_POPUP_WINDOW":
                    mSwPopup.setVisibility(View.VISIBLE);
                    mSwPopup.setChecked(mPermissionBean.getPermissionStatus(requestedPermission));
                    break;
                default:
                    break;
            }
        }

        // Listeners are attached only after the setChecked calls above, so presetting the switches
        // from stored state does not fire onCheckedChanged and write those values back.
        mSwCamera.setOnCheckedChangeListener(this);
        mSwMic.setOnCheckedChangeListener(this);
        mSwLocation.setOnCheckedChangeListener(this);
        mSwPopup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back arrow is the only view registered with this click handler.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String type = "";
        switch (compoundButton.getId()) {
            case R.id.sw_permission_camera:
                type = "VIDEO";
                break;
            case R.id.sw_permission_microphone:
                type = "AUDIO";
                break;
            case R.id.sw_permission_location:
                type = "LOCATION";
                break;
            case R.id.sw_permission_block:
                type = "WEBKIT_POPUP_WINDOW";
                break;
            default:
                break;
        }
        // For example, turning the microphone switch off calls updatePermission(mWebHost, "AUDIO",
        // false).
        BrowserPermissionDBOperator.getInstance().updatePermission(mWebHost, type, isChecked);
    }
}
