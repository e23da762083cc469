/*
 * Draws a square Button from a stretched background drawable, with a translucent blue disc over it
 * while a touch is held. onMeasure forces width to equal height, onTouchEvent sets and clears the
 * pressed flag, and onDraw reads that flag to paint the disc. setSelected tints the background
 * cyan, and a finished touch resets the tint to transparent.
 */
package com.velrovo.cartoonmaker.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.velrovo.cartoonmaker.R;

public class RoundButton extends Button {
    public Bitmap image=null;
    private Bitmap background=null;
    private Context context;
    private android.graphics.Paint borderPaint,pressedPaint;
    /**
     * True between a down event and the following up or cancel; onDraw paints the disc while it is
     * set.
     */
    private boolean pressed=false;
    public RoundButton(Context context, AttributeSet set) {
        super(context, set);
        this.context=context;
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setTextAlign(Paint.Align.CENTER);
        // borderPaint is also the paint used to draw the background bitmap.
        borderPaint.setTextSize(14);

        pressedPaint = new Paint();
        // Alpha 100 of 255 keeps the background visible through the disc.
        pressedPaint.setColor(Color.argb(100,0,100,255));
        pressedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The background drawable is decoded once, at construction.
        background=BitmapFactory.decodeResource(this.context.getResources(), R.drawable.tools_button_74);

        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void loadImage(int id, float scale) {
        image = BitmapFactory.decodeResource(context.getResources(), id);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);
            int w = getWidth();
            int h = getHeight();
            float center = w / 2f;
            float offset = (float)((h / 2f) );
            if(background!=null){
                int iw = background.getWidth();
                int ih = background.getHeight();
                Rect src = new Rect(0, 0, iw, ih);
                // The background is stretched to the full view without keeping its aspect ratio.
                Rect dest = new Rect(0, 0, w, h);
                canvas.drawBitmap(background, src, dest, borderPaint);
            }
            if(pressed){
                // The disc is centred with radius half the width; since the view is square it
                // touches every edge.
                canvas.drawCircle(center, offset, center, pressedPaint);
            }
            if (image != null ) {
                int iw = image.getWidth();
                int ih = image.getHeight();
                float scale=1;
                if(w/iw > (h*0.75f)/ih) {
                    scale = (h*0.75f) / ih;
                }else{
                    scale = w / iw;
                }
            }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wwidth = MeasureSpec.getSize(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int hwidth = MeasureSpec.getSize(heightMeasureSpec);
        int w = -1, h = -1;

        if (wmode == MeasureSpec.EXACTLY || wmode == MeasureSpec.AT_MOST) {
            w = wwidth;
        }
        if (hmode == MeasureSpec.EXACTLY || hmode == MeasureSpec.AT_MOST) {
            h = hwidth;
        }

        // the button is always square
        if (w <= 0 || h <= 0) {
            if (w > 0) {
                h=w;
                setMeasuredDimension(w, w);
            } else if (h > 0){
                w=h;
                setMeasuredDimension(h, h);
            } else {
                w = 30;
                h=w;
                setMeasuredDimension(w, w);
            }
        }else{
            h=w;
            setMeasuredDimension(w, w);
        }
        // A redraw is requested after each measure.
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, and up or cancel, change the pressed disc. super still performs the click.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            pressed=true;
            invalidate();
        }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            pressed=false;
            invalidate();
            // Ending a touch also removes the cyan tint that setSelected(true) sets.
            setBackgroundColor(Color.TRANSPARENT);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection shows as a cyan background behind the drawn content.
        setBackgroundColor(selected?Color.CYAN:Color.TRANSPARENT);
        super.setSelected(selected);
    }
}
