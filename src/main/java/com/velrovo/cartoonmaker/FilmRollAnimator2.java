/*
 * Background loop that animates the export dialog's film-roll image: every 80 ms it resolves raw
 * resource film_roll_NN for the current index, posts FrameImageUpdater2 to the UI thread, and
 * advances the index from 1 to 19, then wraps back to 1. It runs until the task's outputPath is
 * emptied.
 */
package com.velrovo.cartoonmaker;

class FilmRollAnimator2 implements Runnable
{

    FilmRollAnimator2(GifExportTask task)
    {
        this.task = task;
    }

    public void run()
    {
        while(task.outputPath.length() > 0) 
        {
            try
            {
                // Indexes below 10 are zero-padded, e.g. 7 gives film_roll_07.
                task.frameResId = task.activity.getResources().getIdentifier("film_roll_" + (task.filmRollIndex >= 10 ? task.filmRollIndex : "0" + task.filmRollIndex), "raw", task.activity.getPackageName());
                task.activity.runOnUiThread(new FrameImageUpdater2(this));
                task.filmRollIndex++;
                if(task.filmRollIndex >= 20)
                    task.filmRollIndex = 1;
                Thread.sleep(80L);
            }
            catch(Exception exception) { }
        }
    }

    final GifExportTask task;
}
