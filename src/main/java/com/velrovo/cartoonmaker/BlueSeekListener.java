/*
 * Keeps a color picker dialog's blue channel in step with its seek bar: the label, the stored
 * value and the preview swatch. Touch start and stop do nothing.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Color;
import android.widget.SeekBar;

class BlueSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PickColorDialog dialog;

    BlueSeekListener(PickColorDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Runs on every progress change, whether from the user or from code, because fromUser is never
     * checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.blueLabel.setText("B: " + progress);
        dialog.blue = progress;
        dialog.colorPreview.setBackgroundColor(Color.argb(255, dialog.red, dialog.green, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
