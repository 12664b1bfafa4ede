/*
 * Base for these modal dialogs. Its constructor builds a DialogLayout through the overridable
 * initLayout, then takes the title, message and button views from dialogLayout so subclasses can
 * fill them through the setters. Title and message text is parsed as HTML. The updating flag is
 * state that subclasses set on click and that resetClickState clears.
 */
package com.vivo.sdkplugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class BaseDialog extends Dialog {

    public Context context;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Set by subclass click handlers to ignore repeat taps and cleared only by resetClickState.
     */
    public boolean updating = false;

    public DialogLayout dialogLayout;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(false);
        // initLayout must run before bindViews because binding reads dialogLayout; an override
        // that leaves dialogLayout null leaves every view field null.
        initLayout();
        bindViews();
        hideTitleDivider();
    }

    private void hideTitleDivider() {
        //屏蔽titleDivider
        try {
            // getIdentifier returns 0 when the id does not exist, findViewById then yields null,
            // and the resulting exception is swallowed, so a missing divider never stops
            // construction.
            View titleDivider = findViewById(getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {

        }
    }

    private void bindViews() {
        if (dialogLayout == null) return;
        titleView = dialogLayout.getTitleTextView();
        messageView = dialogLayout.getContentView();
        leftButton = dialogLayout.getLeftButton();
        rightButton = dialogLayout.getRightButton();
    }

    public void initLayout() {

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DialogLayout dialogLayout = new DialogLayout(context);
        setContentView(dialogLayout, dialogLayout.getDefaultLayoutParams());
        this.dialogLayout = dialogLayout;

    }

    public void setTitleText(String message) {
        if (titleView != null) {
            // Html.fromHtml lets callers pass markup such as font and strong tags.
            titleView.setText(Html.fromHtml(message));
        }
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(Html.fromHtml(message));
        }
    }

    public View getMessageView() {
        return messageView;
    }

    public TextView setLeftButtonText(String leftText) {
        // Unlike the text setters this has no null check, so the layout must have created the
        // button; a one-button DialogLayout has no left button.
        leftButton.setText(leftText);
        return leftButton;
    }

    public TextView setRightButtonText(String rightText) {
        rightButton.setText(rightText);
        return rightButton;
    }

    public Context getHostContext() {
        return context;
    }

    public void resetClickState() {
        updating = false;
    }

}
