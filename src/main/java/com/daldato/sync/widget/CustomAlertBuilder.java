/*
 * Drives a CustomAlertDialog through the AlertDialog.Builder calls. Each setter writes straight
 * into the one dialog created and shown in the constructor, instead of collecting options for
 * later, and returns this for chaining. List setters give the dialog's ListView an adapter, store
 * the caller's listener as the list's tag, and make the dialog the item click listener; the
 * dialog's onItemClick then picks single, multiple or plain handling by that tag's type. The
 * dialog's choiceSet is the shared selection map, which ChoiceListAdapter reads and the dialog
 * updates.
 */
package com.daldato.sync.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldato.sync.R;

import java.util.HashMap;

public class CustomAlertBuilder extends AlertDialog.Builder {

    CustomAlertDialog dialog;

    Context context;

    public CustomAlertBuilder(Context context) {
        super(context);

        this.context = context;
        // show() runs first, so the dialog's onCreate has already run when setContentView installs
        // alert_dialog; each setter then finds its views in that layout.
        dialog = new CustomAlertDialog(context);
        dialog.show();
        dialog.setContentView(R.layout.alert_dialog);
    }

    @Override
    public CustomAlertDialog create() {
        dialog.dismiss();
        return dialog;
    }

    @Override
    public CustomAlertBuilder setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    @Override
    public CustomAlertBuilder setTitle(int titleId) {
        dialog.setTitle(titleId);
        return this;
    }

    /**
     * Unlike setTitle, these also tint the title text and show a matching title icon.
     */
    public CustomAlertBuilder setHappyTitle(int titleId) {
        dialog.showHappyTitle(titleId);
        return this;
    }

    public CustomAlertBuilder setUnhappyTitle(int titleId) {
        dialog.showUnhappyTitle(titleId);
        return this;
    }

    @Override
    public CustomAlertBuilder setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    @Override
    public CustomAlertBuilder setMessage(int resId) {
        dialog.setMessage(context.getString(resId));
        return this;
    }

    public CustomAlertBuilder showProgress(int resId) {
        dialog.showProgress(context.getString(resId));
        return this;
    }

    public CustomAlertBuilder showProgressCircle(int resId) {
        dialog.showProgressCircle(context.getString(resId));
        return this;
    }

    public CustomAlertBuilder showProgressCircle(CharSequence text) {
        dialog.showProgressCircle(text);
        return this;
    }

    @Override
    public CustomAlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    @Override
    public CustomAlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(textId), listener);
        return this;
    }

    @Override
    public CustomAlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    @Override
    public CustomAlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(textId), listener);
        return this;
    }

    @Override
    public CustomAlertBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public CustomAlertBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public CustomAlertBuilder setSingleChoiceItems(CharSequence[] items, int defaultChoice,
            DialogInterface.OnClickListener listener) {
        ListView list = dialog.getListView();

        dialog.choiceSet = new HashMap();

        // An out-of-range default, such as -1, leaves the selection empty. For items {"Wi-Fi:on",
        // "Mobile:off"} and default 1, choiceSet becomes {1: "Mobile"}, keyed by position and
        // holding the text before the first colon.
        if (defaultChoice >= 0 && defaultChoice < items.length) {
            dialog.choiceSet.put(defaultChoice, (items[defaultChoice].toString().split(":"))[0]);
        }

        // CHOICE_MODE_SINGLE makes the adapter draw check icons from choiceSet, and on each click
        // the dialog replaces that set with the clicked position.
        ChoiceListAdapter adapter = new ChoiceListAdapter(context, ListView.CHOICE_MODE_SINGLE,
                items, dialog.choiceSet);
        list.setAdapter(adapter);
        list.setTag(listener);
        list.setOnItemClickListener(dialog);

        return this;
    }

    @Override
    public CustomAlertBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
            DialogInterface.OnMultiChoiceClickListener listener) {
        ListView list = dialog.getListView();

        dialog.choiceSet = new HashMap();

        // checkedItems must be no longer than items, or items[i] throws; null checks nothing.
        for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                // Each checked index becomes a key holding the item's text before the first colon,
                // the same form the dialog stores on clicks.
                dialog.choiceSet.put(i, (items[i].toString().split(":"))[0]);
            }
        }

        ChoiceListAdapter adapter = new ChoiceListAdapter(context, ListView.CHOICE_MODE_MULTIPLE,
                items, dialog.choiceSet);
        list.setAdapter(adapter);
        list.setTag(listener);
        list.setOnItemClickListener(dialog);

        return this;
    }

    @Override
    public CustomAlertBuilder setView(View view) {
        dialog.setView(view);
        return this;
    }

    @Override
    public CustomAlertBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        ListView list = dialog.getListView();

        // A null choiceSet tells the adapter to hide check icons and tells the dialog to skip
        // selection bookkeeping, so clicks simply reach the listener with the position.
        dialog.choiceSet = null;

        ChoiceListAdapter adapter = new ChoiceListAdapter(context, ListView.CHOICE_MODE_NONE,
                items, null);
        list.setAdapter(adapter);
        list.setTag(listener);
        list.setOnItemClickListener(dialog);

        return this;
    }

    @Override
    public CustomAlertBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        ListView list = dialog.getListView();

        dialog.choiceSet = null;

        // The caller's adapter is used as given. With choiceSet null, the dialog passes clicks
        // straight to the listener without redrawing the adapter.
        list.setAdapter(adapter);
        list.setTag(listener);
        list.setOnItemClickListener(dialog);

        return this;
    }
}
