/*
 * Shows one of three dialog-like screens, chosen by the integer "type" extra: a spinning loading
 * screen, a Wi-Fi password entry dialog, or a message prompt with one button. Static state lets
 * other code control it without holding a reference: setWifiDialogCallback installs the listener
 * that the password dialog reports to, finishActivty closes the most recently created instance,
 * and isNext shows whether next has been pressed. onCreate reads the theme's close animations
 * before picking the layout, so that finish can apply them.
 */
package com.dalmelia.apdemo.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.apdemo.R;
import com.dalmelia.apdemo.util.LogMgr;

public class DialogActivity extends Activity {
    public static final String CLOSE_DIALOG = "close_dialog";
    public static final String SHOW_WIFI_DIALOG = "show_wifi_dialog";
    public static final String SHOW_WIFI_LOADING_DIALOG = "show_wifi_loading_dialog";
    /**
     * Key that init reads with getInt; if the key is missing the value is 0, which takes the
     * default case and leaves the activity with no layout.
     */
    public static final String TYPE = "type";
    /**
     * Static, so a callback set before launch is shared by every instance and stays in place after
     * the activity finishes, until it is replaced.
     */
    private static WifiDialogCallback dialogCallback;
    /**
     * Starts true, is cleared when the password dialog is shown, and is set again only when next
     * is pressed.
     */
    public static boolean isNext = true;
    /**
     * Each new instance overwrites this, so finishActivty always closes the latest one created.
     */
    private static Activity mActivity;
    /**
     * Resource ids of the close animations, or 0 when the theme defines none; finish passes them
     * to overridePendingTransition.
     */
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;
    /**
     * Assigned only in the loading case, which is why finish checks it for null before stopping
     * the rotation.
     */
    private ImageView imageView;

    public interface WifiDialogCallback {
        void next(String wifiName, String wifiPassword);

        void nextBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnim();
        init();
    }

    // Reads the theme's activity close animations so finish() can apply them.
    private void initAnim() {
        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        // The first lookup finds the window animation style, and the second reads the two close
        // animations from inside that style.
        int resid = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
        styledAttributes = getTheme().obtainStyledAttributes(resid,
                new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        this.activityCloseEnterAnimation = styledAttributes.getResourceId(0, 0);
        this.activityCloseExitAnimation = styledAttributes.getResourceId(1, 0);
        styledAttributes.recycle();
    }

    // type 1: loading dialog, 2: wifi credentials dialog, 3: prompt dialog
    private void init() {
        // Stored before the extras check, so finishActivty can also close an instance that was
        // launched without extras.
        mActivity = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int type = extras.getInt(TYPE);
            switch (type) {
                case 1:
                    setContentView(R.layout.wifi_loading_dialog);
                    this.imageView = (ImageView) findViewById(R.id.progressBar);
                    Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.wifi_loading_dialog_rotate);
                    // A linear interpolator keeps the rotation at a constant speed across each
                    // loop instead of easing in and out.
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    if (operatingAnim != null) {
                        this.imageView.startAnimation(operatingAnim);
                        return;
                    }
                    return;
                case 2:
                    setContentView(R.layout.wifi_chaining_dialog);
                    String wifiName = extras.getString("wifiName");
                    // A missing wifiType reads as 0, which hides the prompt icon and text.
                    int wifiType = extras.getInt("wifiType");
                    showWifiDialog(wifiName, wifiType);
                    return;
                case 3:
                    setContentView(R.layout.confirm_dialog);
                    String msg = extras.getString("message");
                    LogMgr.d("message:" + msg);
                    showPromptDialog(msg);
                    return;
                default:
                    return;
            }
        }
    }

    private void showWifiDialog(final String wifiName, int wifiType) {
        // Stays false while the dialog waits for input, so other code can tell that no credentials
        // have been submitted yet.
        isNext = false;
        final ImageView iv_prompt = (ImageView) findViewById(R.id.iv_prompt);
        TextView tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        LogMgr.d("wifiType:" + wifiType);
        // Only wifiType 1 shows the prompt icon and text.
        if (wifiType != 1) {
            iv_prompt.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
        } else {
            iv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.VISIBLE);
        }
        TextView et_wifi_name = (TextView) findViewById(R.id.et_wifi_name);
        final EditText et_wifi_pas = (EditText) findViewById(R.id.et_wifi_pas);
        Button btn_next = (Button) findViewById(R.id.btn_next);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        et_wifi_name.setText(wifiName);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogActivity.isNext = true;
                // The password is trimmed, while the name comes from the intent rather than the
                // screen. Next does not finish the activity, so the caller has to close it, for
                // example with finishActivty.
                String wifiPas = et_wifi_pas.getText().toString().trim();
                if (DialogActivity.dialogCallback != null) {
                    DialogActivity.dialogCallback.next(wifiName, wifiPas);
                }
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is told before finish runs, so it sees the cancellation while the
                // activity is still open.
                if (DialogActivity.dialogCallback != null) {
                    DialogActivity.dialogCallback.nextBack();
                }
                DialogActivity.this.finish();
            }
        });
    }

    private void showPromptDialog(String msg) {
        // The confirm layout is reduced to a message and an OK button by hiding the title, the
        // cancel button and the divider between the buttons.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setVisibility(View.VISIBLE);
        tv_message.setText(msg);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        View vw_divider = findViewById(R.id.vw_divider);
        vw_divider.setVisibility(View.GONE);
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogActivity.this.finish();
            }
        });
    }

    public static void setWifiDialogCallback(WifiDialogCallback callback) {
        // Passing null clears the callback, after which next and back no longer notify anyone.
        dialogCallback = callback;
    }

    @Override
    public void finish() {
        super.finish();
        if (this.imageView != null) {
            this.imageView.clearAnimation();
        }
        // This runs after super.finish so that the theme's close animations replace the default
        // transition; an id of 0 means no animation for that side.
        overridePendingTransition(this.activityCloseEnterAnimation, this.activityCloseExitAnimation);
    }

    public static void finishActivty() {
        if (mActivity != null) {
            mActivity.finish();
            // Cleared after finishing, so repeated calls do nothing until a new instance sets it
            // again.
            mActivity = null;
        }
    }

    // The back key is swallowed so the dialog can't be dismissed with it.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
