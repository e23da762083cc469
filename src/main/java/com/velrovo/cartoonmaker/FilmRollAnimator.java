/*
 * Runs on a background thread, cycling the export progress image through the raw resources
 * film_roll_01 to film_roll_19 every 80 ms. It keeps going while the exporter's outputPath is
 * non-empty and stops once onPostExecute clears it.
 */
package com.velrovo.cartoonmaker;

class FilmRollAnimator implements Runnable {
    final GifExporter exporter;

    FilmRollAnimator(GifExporter gifExporter) {
        this.exporter = gifExporter;
    }

    public void run() {
        while (this.exporter.outputPath.length() > 0) {
            try {
                // Pads single digits, so index 5 gives "film_roll_05" and index 12 gives
                // "film_roll_12".
                String name = "film_roll_" + (this.exporter.frameIndex < 10 ? "0" + this.exporter.frameIndex : this.exporter.frameIndex);
                this.exporter.frameResId = this.exporter.activity.getResources().getIdentifier(name, "raw", this.exporter.activity.getPackageName());
                // The image view may only be changed on the UI thread, so the update is posted
                // there.
                this.exporter.activity.runOnUiThread(new FrameImageUpdater(this));
                this.exporter.frameIndex++;
                // Wraps from 20 back to 1, so 20 is never shown.
                if (this.exporter.frameIndex >= 20) {
                    this.exporter.frameIndex = 1;
                }
                Thread.sleep(80);
            } catch (Exception e) {
            }
        }
    }
}
