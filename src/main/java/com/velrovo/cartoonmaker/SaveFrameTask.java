/*
 * Saves the frame 100 ms after ImportImageTask has loaded the imported picture.
 */
package com.velrovo.cartoonmaker;

class SaveFrameTask implements Runnable {

    final ImportImageTask task;

    SaveFrameTask(ImportImageTask importImageTask) {
        task = importImageTask;
    }

    @Override
    public void run() {
        task.activity.save_click(null);

    }

}
