/*
 * Shows a portrait, single-button blocking dialog when the host opens this view. The dialog text
 * comes from the "prompt" param, or from a built-in HTML notice when that param is missing. The
 * dialog ignores the back key, and its only button ends the process through
 * Helpers.killCurrentProcess, so this screen offers no way back into the game.
 */
package com.vivo.sdkplugin.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.vivo.unionsdk.ui.UiView;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.Map;

public class AntiAddictionActivity extends UiView {
    public AntiAddictionActivity(Activity activity, Map<String, String> params) {
        super(activity, params);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // A missing or empty prompt is handled inside the dialog, which falls back to its default
        // message.
        String prompt = params.get("prompt");
        new AntiAddictionDialog(activity, prompt).show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LOG.d("AntiAddictionActivity", "onRestart");
    }

    @Override
    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean onBackPressed() {
        LOG.d("AntiAddictionActivity", "onBackPressed");
        // Only logs the back press and returns true every time; what that return value means is
        // decided by UiView.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static class AntiAddictionDialog extends BaseDialog {
        public String message;

        public AntiAddictionDialog(Context context, String message) {
            super(context);
            this.message = message;
            // The BaseDialog constructor has already built the layout through initLayout before
            // message is assigned, so the content is filled here afterwards; calling initContent
            // from initLayout would run it while message is still null.
            initContent();
        }

        /**
         * Replaces Dialog's default, which cancels a cancelable dialog on back, with an empty body
         * so the back key leaves the dialog showing.
         */
        @Override
        public void onBackPressed() {
        }

        @Override
        public void initLayout() {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The one-button layout creates only the right button, so getLeftButton is null and
            // setLeftButtonText must not be called on this dialog.
            DialogLayout dialogLayout = new DialogLayout(context, DialogLayout.DialogButtonType.TYPE_ONE_BUTTON);
            setContentView(dialogLayout, dialogLayout.getDefaultLayoutParams());
            this.dialogLayout = dialogLayout;
        }

        public void initContent() {
            setTitleText("提示");
            if (TextUtils.isEmpty(message)) {
                message = "您好！您今日游戏时长已达到限额，进入<font color='#F2AD1E'><strong>未成年人保护模式</strong></font>，可在<font color='#F2AD1E'><strong>每周五，六，日及法定节假日20:00-21:00期间</strong></font>重新获得游戏服务。";
            }
            setMessage(message);
            View contentView = getMessageView();
            if (contentView instanceof TextView) {
                // The 16dp left inset is converted to pixels for the current density and applied
                // only when the message view is a TextView; the other three paddings are reset to
                // 0.
                contentView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()), 0, 0, 0);
            }
            TextView rightButton = setRightButtonText("确定");
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helpers.killCurrentProcess();
                }
            });
        }
    }

}
