/*
 * Finishes a capture 100 ms after ProcessCapturedTask: clears cameraPath, then saves the frame.
 */
package com.velrovo.cartoonmaker;

class SaveCapturedTask implements Runnable {

    final ProcessCapturedTask task;

    SaveCapturedTask(ProcessCapturedTask processCapturedTask) {
        task = processCapturedTask;
    }

    @Override
    public void run() {
        task.activity.cameraPath = null;
        task.activity.save_click(null);
    }

}
