/*
 * Draws a Button as a picture tile: an optional bitmap in the upper three quarters, a black
 * stroked border around that area, and the button text near the bottom edge. onSizeChanged builds
 * the border rectangle, and onDraw uses it both to stroke the border and to centre the image
 * vertically. The text field mirrors the widget's text through setText, onTextChanged and getText,
 * and it is what onDraw paints. Touch and selection tint the background cyan.
 */
package com.velrovo.cartoonmaker.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.Button;

public class ButtonImg  extends Button {
    /**
     * Bitmap painted by onDraw; while it is null no image is drawn.
     */
    public Bitmap image=null;
    public String text ="Button";
    /**
     * Border of the image area, rebuilt on every size change; onDraw needs it to place the image.
     */
    private  android.graphics.Rect  bounds;
    private android.graphics.Paint paint;
    /**
     * Set by loadImage, but every draw that paints the image replaces it with a value derived from
     * the view height.
     */
    private float imageScale=1f;
    /**
     * Distance in pixels between the down point and the current touch; beyond 10 the pressed tint
     * is removed.
     */
    float touchDistance = 0;
    PointF touchStart;
    public ButtonImg(Context context, AttributeSet set) {
        super(context, set);
        // The base constructor set the layout's text before the field initializers ran.
        text = super.getText().toString();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14);
        this.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Decodes the drawable resource into image and stores the scale.
     */
    public void loadImage(int id, float scale) {
        image = BitmapFactory.decodeResource(this.getResources(), id);
        imageScale = scale;
    }

    /**
     * Returns the mirrored field, so callers read the same string onDraw paints.
     */
    @Override
    @ViewDebug.CapturedViewProperty
    public CharSequence getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            canvas.drawColor(Color.TRANSPARENT);

            int w = getWidth();
            int h = getHeight();
            float center = w / 2f;
            // Inset of 5% of the height, e.g. h = 100 gives (50 * 0.1) = 5 pixels.
            int offset = (int)((h / 2f) * 0.1f);
            if (image != null && bounds!=null) {
                int iw = image.getWidth();
                int ih = image.getHeight();
                float scale=1;
                if(w/iw > (h*0.75f)/ih) {
                    scale = (h*0.75f) / ih;
                }else{
                    scale = w / iw;
                }
                // the image fills the upper area inside the border, keeping its aspect ratio
                imageScale=((h*0.75f) - 2 * offset) / ih;
                // Worked case, h = 100 and ih = 50: imageScale = (75 - 10) / 50 = 1.3, so the
                // image is 65 pixels tall, centred on the border's middle (5 + 70) / 2 = 37.5,
                // spanning 5 to 70.
                canvas.drawBitmap(image,
                        new Rect(0, 0, iw, ih),
                        new Rect((int) (center - (iw * imageScale) / 2),
                                (int) ((bounds.top + bounds.bottom) / 2f -(ih * imageScale)/ 2),
                                (int) (center + (iw * imageScale) / 2),
                                (int) ((bounds.top + bounds.bottom) / 2f +(ih * imageScale)/ 2)),
                        new Paint());
            }
            canvas.drawRect(bounds, paint);
            if (text != null && paint != null) {
                // The baseline sits at 90% of the height, below the border, which ends at 75% of
                // the height minus the inset.
                canvas.drawText(text, center, getHeight() * .9f, paint);
            }
        }catch(Exception exc){}
        // Drawn after the try block, so a disabled button is shaded with translucent grey whatever
        // happened above.
        if (!isEnabled()) {
            canvas.drawColor(Color.argb(80, 50, 50, 50));
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int offset = (int)((h / 2f) * 0.1f);
        // For w = 80, h = 100 this gives Rect(5, 5, 75, 70), the upper three quarters inset by 5
        // on each side.
        bounds=new Rect(offset, offset, w-offset, (int)(h*0.75f) - offset);

    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        // Keeps the mirrored field in step when the TextView changes its text, then asks for a
        // redraw.
        this.text = text.toString();
        invalidate();
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if (isEnabled()) {
                // Pressed feedback is shown only on an enabled button; touchStart is recorded here
                // for the movement check below.
                setBackgroundColor(Color.CYAN);
                touchDistance = 0;
                touchStart=new PointF(event.getX(),event.getY());
            }
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            // Up clears the tint whether or not the button is enabled.
            setBackgroundColor(Color.TRANSPARENT);
        }else{
            if (isEnabled()) {
                // Straight-line distance from the down point; a drag of more than 10 pixels
                // cancels the visual press.
                touchDistance = (float) Math.sqrt(
                        (touchStart.x - event.getX()) * (touchStart.x - event.getX()) +
                                (touchStart.y - event.getY())* (touchStart.y - event.getY()));
                if(touchDistance>10){setBackgroundColor(Color.TRANSPARENT);}
            }
        }
        // super still handles the click, so listeners fire as for a normal Button.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        setBackgroundColor(selected?Color.CYAN:Color.TRANSPARENT);
        super.setSelected(selected);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text is stored as an empty string so onDraw always has a string to measure.
        this.text = text!=null?text.toString():"";
        invalidate();
        super.setText(text, type);
    }

}
