/*
 * Builds a white, rounded, vertical dialog body in code, made of a bold title, a message text and
 * a row of zero, one or two buttons. Sizes are given in dp and turned into pixels by dpToPx for
 * the current screen density. Getters hand the created TextViews to BaseDialog, which fills in
 * their text and click handlers. Callers add the view with getDefaultLayoutParams, which fixes its
 * width at 324dp and centers it.
 */
package com.vivo.sdkplugin.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogLayout extends LinearLayout {

    public static enum DialogButtonType {
        TYPE_NO_BUTTON,

        TYPE_ONE_BUTTON,

        TYPE_TWO_BUTTON
    }


    private Context context;
    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    private DialogButtonType buttonType;
    /**
     * Used as raw pixels, not dp, so the corners look smaller on denser screens.
     */
    private int cornerRadius = 20;

    public DialogLayout(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        // Defaults to two buttons, which BaseDialog's own initLayout relies on for both its left
        // and right buttons.
        buttonType = DialogButtonType.TYPE_TWO_BUTTON;
        buildLayout();
    }

    public DialogLayout(Context context, DialogButtonType buttonType) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        this.buttonType = buttonType;
        buildLayout();
    }

    /**
     * The call order sets the children's vertical order: title on top, then the message, then the
     * button row.
     */
    private void buildLayout() {
        applyRoundedBackground();
        addTitle();
        addContent();
        addButtons();
    }

    private void applyRoundedBackground() {
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
        // every corner gets the same 20px radius.
        float[] outerRad = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        RoundRectShape shape = new RoundRectShape(outerRad, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(Color.WHITE);
        setBackgroundDrawable(drawable);
    }

    private void addTitle() {
        TextView tv = new TextView(context);
        // Text size is set in pixels from a dp value, so it follows screen density but not the
        // user's font scale; at density 3.0, 16dp becomes 48px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams params = generateDefaultLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The (int) cast truncates: at density 2.625, 20dp is 52.5px and becomes 52.
        params.topMargin = (int) dpToPx(20);
        addView(tv, params);
        titleView = tv;
    }

    private void addButtons() {
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.bottomMargin = (int) dpToPx(20);
        // The row has only CENTER_VERTICAL gravity, so two buttons line up from the left: 16 + 140
        // + 16 + 140 = 312dp of the 324dp body, leaving 12dp on the right.
        if (buttonType == DialogButtonType.TYPE_TWO_BUTTON) {
            addLeftButton(buttonLayout);
            addRightButton(buttonLayout);
        } else if (buttonType == DialogButtonType.TYPE_ONE_BUTTON) {
            addRightButton(buttonLayout);
            // A single button is centered together with its 16dp left margin, so the 156dp block
            // is centered and the button itself sits 8dp right of center.
            buttonLayout.setGravity(Gravity.CENTER);
        }
        // For TYPE_NO_BUTTON the empty row is still added with its 20dp bottom margin, and both
        // button fields stay null.
        addView(buttonLayout, buttonLayoutParams);
    }

    private void addLeftButton(LinearLayout parent) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        tv.setTextColor(Color.parseColor("#5C81FF"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dpToPx(140), (int) dpToPx(40));
        params.leftMargin = (int) dpToPx(16);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setBackgroundDrawable(getLeftButtonBgDrawable());
        parent.addView(tv, params);
        leftButton = tv;
    }

    private void addRightButton(LinearLayout parent) {
        addButton(parent, true);
    }

    /**
     * surroundSpace only controls the 16dp left margin; addRightButton, its only caller, always
     * passes true.
     */
    private void addButton(LinearLayout parent, boolean surroundSpace) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dpToPx(140), (int) dpToPx(40));
        if (surroundSpace) {
            params.leftMargin = (int) dpToPx(16);
        }
        params.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setBackgroundDrawable(getRightButtonBgDrawable());
        parent.addView(tv, params);
        rightButton = tv;
    }

    private Drawable getLeftButtonBgDrawable() {
        GradientDrawable drawable = getDefaultButtonBgDrawable();
        drawable.setStroke((int) dpToPx(1), Color.parseColor("#5C81FF"));
        return drawable;
    }

    private Drawable getRightButtonBgDrawable() {
        GradientDrawable drawable = getDefaultButtonBgDrawable();
        drawable.setColor(Color.parseColor("#5C81FF"));
        return drawable;
    }

    private GradientDrawable getDefaultButtonBgDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // Also raw pixels, matching the 20px corners of the body.
        drawable.setCornerRadius(20);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    public LinearLayout.LayoutParams getDefaultLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dpToPx(324), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * The message wraps its content inside 12dp side margins, so long text wraps to the 324dp body
     * width minus 24dp.
     */
    public void addContent() {
        TextView tv = new TextView(context);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
        tv.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams params = generateDefaultLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) dpToPx(12);
        params.bottomMargin = (int) dpToPx(19);
        params.leftMargin = (int) dpToPx(12);
        params.rightMargin = (int) dpToPx(12);
        addView(tv, params);
        contentView = tv;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public float dpToPx(int value) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Returns a float; callers cast it to int where a pixel count is needed, which truncates.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm);
    }

}
