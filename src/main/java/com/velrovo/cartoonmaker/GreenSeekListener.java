/*
 * Keeps a color picker dialog's green channel in step with its seek bar: the label, the stored
 * value and the preview swatch. Touch start and stop do nothing.
 */
package com.velrovo.cartoonmaker;

import android.graphics.Color;
import android.widget.SeekBar;

class GreenSeekListener implements SeekBar.OnSeekBarChangeListener {
    final PickColorDialog dialog;

    GreenSeekListener(PickColorDialog dialog) {
        this.dialog = dialog;
    }
    
    /**
     * Runs on every progress change, whether from the user or from code; the preview stays opaque
     * and uses the stored red and blue.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.greenLabel.setText("G: "+progress);
        dialog.green = progress;
        dialog.colorPreview.setBackgroundColor(Color.argb(255, dialog.red, progress, dialog.blue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
