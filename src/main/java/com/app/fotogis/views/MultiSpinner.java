package com.app.fotogis.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose dialog picks several items. It shows the picked items, comma separated, or the
 * label when none is picked, and reports the choice when the dialog closes.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener {

    public interface MultiSpinnerListener {
        /**
         * @param selected one flag per item, in the order given to setItems
         */
        void onItemsSelected(boolean[] selected);
    }

    private List<String> items = new ArrayList<>();
    private boolean[] selected = new boolean[0];
    private String label;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param label    shown while nothing is picked
     * @param selected the items picked at first, index-aligned with items, reported to the listener
     *                 as a choice; null picks none
     */
    public void setItems(List<String> items, String label, MultiSpinnerListener listener, boolean[] selected) {
        this.items = items;
        this.label = label;
        this.listener = listener;
        this.selected = new boolean[items.size()];
        if (selected != null) {
            System.arraycopy(selected, 0, this.selected, 0, Math.min(selected.length, this.selected.length));
            if (listener != null) listener.onItemsSelected(this.selected.clone());
        }
        refreshText();
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(label)
                .setMultiChoiceItems(items.toArray(new CharSequence[0]), selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(this)
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        refreshText();
        if (listener != null) {
            listener.onItemsSelected(selected.clone());
        }
    }

    private void refreshText() {
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) picked.add(items.get(i));
        }
        String text = picked.isEmpty() ? label : TextUtils.join(", ", picked);
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }
}
