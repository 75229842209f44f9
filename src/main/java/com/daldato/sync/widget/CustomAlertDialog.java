/*
 * Fills in and reacts to the custom alert_dialog layout, which must already be the content view
 * because every method finds its parts by id. Each setter makes the shared content area and its
 * own section visible, so sections the caller never touches stay hidden. Button clicks and list
 * item clicks come back to this class. Each button carries its DialogInterface.OnClickListener as
 * the view tag, and the list carries its listener as its tag, with choiceSet holding the selected
 * positions for single- and multiple-choice lists.
 */
package com.daldato.sync.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.sync.R;

import java.util.HashMap;

public class CustomAlertDialog extends AlertDialog
        implements
            android.view.View.OnClickListener,
            AdapterView.OnItemClickListener {

    /**
     * Read by updateProgressLayout as a percentage of the progress bar's width.
     */
    private int progress = 0;

    /**
     * Maps selected list positions (Integer keys) to their row text, and ChoiceListAdapter reads
     * it to draw check icons. It is null for plain item lists and custom adapters.
     */
    public HashMap choiceSet;

    private Button okButton;

    private Button cancelButton;

    private ImageView progressImage;

    private TextView progressText;

    /**
     * True while OK is greyed out and cannot be clicked; it keeps repeated disable and enable
     * calls from redoing their work.
     */
    private boolean buttonsDisabled = false;

    /**
     * When false, button clicks still call their listener but leave the dialog open.
     */
    private boolean dismissOnClick = true;

    protected CustomAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        findViewById(R.id.dlg_title_layout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.dlg_title)).setText(title);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void showHappyTitle(int resId) {
        findViewById(R.id.dlg_title_layout).setVisibility(View.VISIBLE);
        TextView tv = ((TextView)findViewById(R.id.dlg_title));
        tv.setText(getContext().getString(resId));
        tv.setTextColor(getContext().getResources().getColorStateList(R.color.dlg_title_color_happy));
        ImageView icon = (ImageView)findViewById(R.id.dlg_title_icon);
        icon.setBackgroundResource(R.drawable.dlg_title_happy);
        icon.setVisibility(View.VISIBLE);
    }

    public void showUnhappyTitle(int resId) {
        findViewById(R.id.dlg_title_layout).setVisibility(View.VISIBLE);
        TextView tv = ((TextView)findViewById(R.id.dlg_title));
        tv.setText(getContext().getString(resId));
        tv.setTextColor(getContext().getResources().getColorStateList(R.color.dlg_title_color_unhappy));
        ImageView icon = (ImageView)findViewById(R.id.dlg_title_icon);
        icon.setBackgroundResource(R.drawable.dlg_title_unhappy);
        icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        findViewById(R.id.dlg_content).setVisibility(View.VISIBLE);
        findViewById(R.id.dlg_btn).setVisibility(View.VISIBLE);

        // Both buttons are looked up on each call. Until a button has been set, okButton stays
        // null and disableOkButton does nothing.
        okButton = (Button)findViewById(R.id.ok);
        cancelButton = (Button)findViewById(R.id.cancel);
        View emptyView = findViewById(R.id.ok_empty);

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(text);
                okButton.setTag(listener);
                okButton.setOnClickListener(this);
                // The ok_empty spacer appears only once both buttons are visible, whichever of the
                // two is set second.
                if (cancelButton.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(text);
                cancelButton.setTag(listener);
                cancelButton.setOnClickListener(this);
                if (okButton.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Greys the OK text, flattens its shadow and stops clicks. The flag check means a second call,
     * or a call made before any button exists, changes nothing.
     */
    public void disableOkButton() {
        if ((okButton != null) && (!buttonsDisabled)) {
            buttonsDisabled = true;
            ColorStateList csl = getContext().getResources().getColorStateList(
                    R.color.dialog_button_text_disable);
            okButton.setTextColor(csl);
            okButton.setShadowLayer(0, 0, 1, getContext().getResources().getColor(R.color.dialog_button_text_shadow_disable));
            okButton.setClickable(false);
        }
    }

    /**
     * Reverses disableOkButton only if it had taken effect, restoring white text and the normal
     * shadow.
     */
    public void enableOkButton() {
        if ((okButton != null) && (buttonsDisabled)) {
            buttonsDisabled = false;
            okButton.setTextColor(getContext().getResources().getColorStateList(R.color.white));
            okButton.setShadowLayer(1, 0, 1, getContext().getResources().getColor(R.color.dialog_button_text_shadow));
            okButton.setClickable(true);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        findViewById(R.id.dlg_content).setVisibility(View.VISIBLE);
        TextView messageView = (TextView)findViewById(R.id.dlg_message);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    @Override
    public ListView getListView() {
        findViewById(R.id.dlg_content).setVisibility(View.VISIBLE);
        ListView listView = (ListView)findViewById(R.id.dlg_list);
        listView.setVisibility(View.VISIBLE);
        return listView;
    }

    public void showProgress(CharSequence message) {
        findViewById(R.id.dlg_content).setVisibility(View.VISIBLE);
        findViewById(R.id.dlg_progress_layout).setVisibility(View.VISIBLE);
        // These references are kept for setProgress and setProgressText, so showProgress must run
        // before either of them, or they hit null fields.
        progressImage = (ImageView)findViewById(R.id.dlg_progress);
        progressText = (TextView)findViewById(R.id.dlg_progress_textview);
        progressText.setText(message);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgressLayout();
    }

    public void setProgressText(CharSequence text) {
        progressText.setText(text);
    }

    public void showProgressCircle(CharSequence message) {
        findViewById(R.id.dlg_content).setVisibility(View.VISIBLE);
        findViewById(R.id.dlg_progress_circle_layout).setVisibility(View.VISIBLE);
        ImageView iv = (ImageView)findViewById(R.id.dlg_progress_circle_image);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_endless);
        iv.startAnimation(animation);
        ((TextView)findViewById(R.id.dlg_progress_circle_text)).setText(message);
    }

    /**
     * Shrinks the bar image to the given share of its parent's layout width. With a parent width
     * of 300 and progress 40, the image is laid out from 0 to 120 across the parent's full height;
     * integer division drops any fraction.
     */
    private void updateProgressLayout() {
        View v = (View)progressImage.getParent();
        int width = v.getLayoutParams().width;
        int height = v.getLayoutParams().height;
        width = width * progress / 100;
        progressImage.layout(0, 0, width, height);
    }

    public void setDismissOnClick(boolean dismiss) {
        dismissOnClick = dismiss;
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
            int viewSpacingBottom) {
        findViewById(R.id.dlg_content).setVisibility(View.VISIBLE);
        ViewGroup vg = (ViewGroup)findViewById(R.id.dlg_view);
        // Any earlier custom view is removed first, so only the latest one is shown.
        vg.removeAllViews();
        vg.addView(view);
        vg.setVisibility(View.VISIBLE);
        vg.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);

        // Let the soft keyboard show when the custom view contains an editor
        if (hasTextEditor(view)) {
            // A value of 0 with that mask clears FLAG_ALT_FOCUSABLE_IM rather than setting it.
            getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public void setView(View view) {
        setView(view, 0, 0, 0, 0);
    }

    /**
     * Buttons are told apart by id. Each button's listener, if it has one, runs before the dialog
     * is dismissed, and a button with a null tag still dismisses.
     */
    @Override
    public void onClick(View view) {
        Object tag;
        switch (view.getId()) {
            case R.id.ok:
                tag = view.getTag();
                if (tag != null) {
                    ((DialogInterface.OnClickListener)tag).onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                if (dismissOnClick) {
                    dismiss();
                }
                break;

            case R.id.cancel:
                tag = view.getTag();
                if (tag != null) {
                    ((DialogInterface.OnClickListener)tag).onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (dismissOnClick) {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        System.out.println("onClick position:" + position);
        ListView lv = (ListView)parent;
        Object tag = lv.getTag();
        TextView text = (TextView)view.findViewById(R.id.item_text);

        // The tag's type picks the mode. An OnClickListener serves single-choice and plain lists,
        // an OnMultiChoiceClickListener serves multiple-choice lists, and any other tag, or none,
        // ignores the click.
        if (tag != null) {
            if (tag instanceof DialogInterface.OnClickListener) {
                // Single choice replaces the whole set with the clicked position, then redraws so
                // that only that row's icon shows as checked. The listener then receives the
                // position as its which argument.
                if (choiceSet != null) {
                    choiceSet.clear();
                    choiceSet.put(position, text.getText());
                    ((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
                }

                ((DialogInterface.OnClickListener)tag).onClick(this, position);

            } else if (tag instanceof DialogInterface.OnMultiChoiceClickListener) {
                // Multiple choice toggles the position. Removing the last entry greys out OK, and
                // adding one while OK is grey enables it again. After the redraw, the listener is
                // told the row's new state, taken from containsKey.
                if (choiceSet.containsKey(position)) {
                    choiceSet.remove(position);
                    if (choiceSet.isEmpty()) {
                        disableOkButton();
                    }
                } else {
                    choiceSet.put(position, text.getText());
                    if (buttonsDisabled) {
                        enableOkButton();
                    }
                }

                ((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
                System.out.println("mChoiceSet:" + choiceSet.containsKey(position) + ":" + position);

                ((DialogInterface.OnMultiChoiceClickListener)tag).onClick(this, position,
                        choiceSet.containsKey(position));
            }
        }
    }

    /**
     * Searches the view and then, depth first, its descendants for any view that reports itself as
     * a text editor, stopping at the first match. Children are checked from last to first.
     */
    private static boolean hasTextEditor(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup)v;
            int count = vg.getChildCount();
            while (count > 0) {
                count--;
                if (hasTextEditor(vg.getChildAt(count))) {
                    return true;
                }
            }
        }

        return false;
    }

}
