/*
 * Keeps a color picker dialog's red channel in step with its seek bar: the label, the stored value
 * and the preview swatch. Touch start and stop do nothing.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Color;
import android.widget.SeekBar;

class RedSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PickColorDialog dialog;

    RedSeekListener(PickColorDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Runs on every progress change, whether from the user or from code; the preview stays opaque
     * and uses the stored green and blue.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.redLabel.setText("R: "+progress);
        dialog.red = progress;
        dialog.colorPreview.setBackgroundColor(Color.argb(255, progress, dialog.green, dialog.blue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
