/*
 * Untitled dialog with two number pickers for a weight entered as whole kilograms (30 to 200) and
 * a tenths digit (0 to 9). The pickers start from ActivitySaveWeight's static weightWhole and
 * weightFraction and write every change straight back to them. The confirm listener passed in by
 * the caller therefore finds the chosen weight in those fields.
 */
package com.zalletia.diet;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Activity activity, View.OnClickListener confirmListener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);

        NumberPicker kgPicker = (NumberPicker) findViewById(R.id.np_kg);
        NumberPicker tenthsPicker = (NumberPicker) findViewById(R.id.np_tenths);
        kgPicker.setMinValue(30);
        kgPicker.setMaxValue(200);
        kgPicker.setValue(ActivitySaveWeight.weightWhole);
        tenthsPicker.setMinValue(0);
        tenthsPicker.setMaxValue(9);
        tenthsPicker.setValue(ActivitySaveWeight.weightFraction);

        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // One listener serves both pickers, so the view id tells which static field to
                // update.
                if (picker.getId() == R.id.np_kg) {
                    ActivitySaveWeight.weightWhole = newVal;
                } else {
                    ActivitySaveWeight.weightFraction = newVal;
                }
            }
        };
        kgPicker.setOnValueChangedListener(changeListener);
        tenthsPicker.setOnValueChangedListener(changeListener);

        findViewById(R.id.txt_confirm).setOnClickListener(confirmListener);
    }
}
