/*
 * Shows one of two blocking dialogs chosen by the "type" param and reports failures to
 * AuthenticManager through onCheckFailed with a code. Type "1" offers an update that opens a
 * browser, type "2" offers a purchase handled by BuyClickListener, and any other value finishes at
 * once. The activity finishes when a dialog is cancelled, so the dialogs end the screen through
 * cancel(), whereas dismiss() leaves it open. Button presses and back presses also send an event
 * through report.
 */
package com.vivo.sdkplugin.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.ui.UiView;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.Map;

public class AuthenticActivity extends UiView {

    /**
     * Stays null when type matches neither case; onRestart checks it before use.
     */
    private BaseDialog dialog;

    public AuthenticActivity(Activity activity, Map<String, String> params) {

        super(activity, params);

    }

    @Override
    protected void onCreate() {
        super.onCreate();

        String type = params.get("type");

        LOG.d("Authentic.AuthenticDialogActivity", "onCreate type = " + type);
        // String.valueOf turns a missing type into the string "null", so the switch falls to
        // default instead of throwing on a null String.
        switch (String.valueOf(type)) {
            case "1":
                PayReporter.reportEventWithParams(activity, "288", new String[]{});
                dialog = new UpdateVersionDialog(activity);
                break;
            case "2":
                PayReporter.reportEventWithParams(activity, "290", new String[]{});
                dialog = new GameBuyDialog(activity);
                break;
            default:
                // The default case leaves dialog null, so nothing is shown, and reports code 107
                // right after requesting finish.
                finish();
                AuthenticManager.getInstance().onCheckFailed(107);
                break;
        }

        if (null != dialog) {
            // Button handlers, the dialogs' back handling and the pay callbacks cancel the dialog,
            // and this listener is where a shown dialog finishes the activity.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LOG.d("Authentic.AuthenticDialogActivity", "onRestart");
        if (dialog != null) {
            // Clears the updating flag so the update button responds again when the user returns,
            // for example from the browser.
            dialog.resetClickState();
        }
        String type = params.get("type");
        // For the update dialog, coming back to this activity counts as a failed check with code
        // 102 and ends the screen, even though the flag was just reset.
        if (TextUtils.equals(type, "1")) {
            finish();
            AuthenticManager.getInstance().onCheckFailed(102);
        }

    }

    @Override
    protected int getScreenOrientation() {
        // 1 is the value of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        return 1;
    }

    @Override
    public boolean onBackPressed() {
        LOG.d("Authentic.AuthenticDialogActivity", "onBackPressed");
        return super.onBackPressed();
    }

    public static class UpdateVersionDialog extends BaseDialog {
        public UpdateVersionDialog(Context context) {
            super(context);
            setupButtons();
        }

        public void setupButtons() {
            setTitleText("发现新版本");
            setMessage("优化游戏付费功能，提升用户体验");
            TextView okButton = setRightButtonText("更新");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps are ignored until resetClickState clears the flag, so the
                    // browser opens and event "289" is sent only once per visit.
                    if (updating) {
                        return;
                    }
                    updating = true;
                    report(getContext(), "289", "0");
                    // getHostContext is cast to Activity, so this dialog must be built with an
                    // Activity context, as onCreate does.
                    Helpers.openByBrowser((Activity) getHostContext(), "https://topic.update.example/joint/index.html");
                }
            });
            TextView quitButton = setLeftButtonText("取消");
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(getContext(), "289", "1");
                    // Code 101 is reported before cancel(), so it reaches AuthenticManager before
                    // the cancel listener finishes the activity.
                    AuthenticManager.getInstance().onCheckFailed(101);
                    cancel();
                }
            });

            LOG.d("Authentic.AuthenticDialogActivity", "UpdateVersionDialog show ");
        }

        @Override
        public void onBackPressed() {
            // Dialog's own back handling cancels the dialog, which finishes the activity through
            // the cancel listener; the event and code 101 are reported after that.
            super.onBackPressed();
            report(getContext(), "289", "2");
            AuthenticManager.getInstance().onCheckFailed(101);
        }
    }

    /**
     * Sends info as the only element of the params array attached to the event key.
     */
    public static void report(Context context, String key, String info) {
        PayReporter.reportEventWithParams(context, key, new String[]{info});
    }

    public static class GameBuyDialog extends BaseDialog {

        public GameBuyDialog(Context context) {
            super(context);
            setupButtons();
        }

        public void setupButtons() {

            setTitleText("购买此付费游戏");
            setMessage("此游戏为付费游戏，需要购买后才能打开");
            TextView okButton = setRightButtonText("立即购买");
            okButton.setOnClickListener(new BuyClickListener(this));
            TextView quitButton = setLeftButtonText("取消");
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report(getContext(), "291", "1");
                    cancel();
                    // Here cancel() runs first, so the activity's finish is requested before code
                    // 106 is reported.
                    AuthenticManager.getInstance().onCheckFailed(106);
                }
            });

            LOG.d("Authentic.AuthenticDialogActivity", "GameBuyDialog show ");
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            report(getContext(), "291", "2");
            AuthenticManager.getInstance().onCheckFailed(106);
        }
    }
}
