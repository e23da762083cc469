/*
 * Shows one bitmap fitted to the view and moved, scaled and rotated by the user: one finger drags
 * it, and two fingers pan, pinch-scale and, when rotationEnabled is set, twist it. setImagePath
 * decodes a file with a sample size matched to the view and resets the transform, and
 * onSizeChanged decodes the file again when the size changes. onDraw first rotates the bitmap
 * about its centre into a new bitmap, then scales and translates that bitmap with a second matrix
 * built from the fit factor, scale and offset. getSnapshot raises the capturing flag so that
 * onDraw renders into a snapshot bitmap. The getters and setters expose offset, scale and rotation
 * to other code.
 */
package com.velrovo.cartoonmaker.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class ImageGestures extends View {

	private Context context;
	private Bitmap bitmap;
	public String imagePath = null;
	private Bitmap snapshot;
	/**
	 * Size last passed to onSizeChanged; the no-image branch of setImagePath uses it.
	 */
	int viewWidth,viewHeight;
	private Paint paint;
	Paint highlightPaint = new Paint();
	/**
	 * offset is the pixel shift of the image centre from the view centre; the start and current
	 * points hold gesture anchors captured when a gesture begins.
	 */
	private PointF offset,
	startFocus, currentFocus, startOffset, startTouch1, startTouch2, currentTouch1,
	currentTouch2;
	private float scale=1,startScale=1;
	private float imageWidth=1,imageHeight=1;
	/**
	 * 0 when idle, 1 during a one-finger drag, 2 during a two-finger gesture; the first move of
	 * each kind captures the start values once.
	 */
	private int gestureMode = 0,activePointerId;

	/**
	 * True only inside getSnapshot; onDraw then redirects its canvas to the snapshot bitmap.
	 */
	private boolean capturing=false;
	private PointF startDelta, currentDelta;
	private float baseRotation,imageRotation, currentAngle,startAngle;

	private float currentSpan, startSpan;
	/**
	 * Only when true does turning two fingers change imageRotation.
	 */
	public boolean rotationEnabled=false;
	public boolean locked=false;
	/**
	 * Value onTouchEvent returns for every action it handles itself.
	 */
	public boolean consumeTouch=true;
	public boolean hasImage=true;
	public int backgroundColor=Color.WHITE;

	public ImageGestures(Context context, AttributeSet set) {
		super(context, set);
		this.context=context;
		offset = new PointF();
		startFocus = new PointF();
		currentFocus = new PointF();
		startOffset = new PointF();
		startTouch1 = new PointF();
		startTouch2 = new PointF();
		currentTouch1 = new PointF();
		currentTouch2 = new PointF();
		paint = new Paint();
		bitmap = null;
		highlightPaint.setColor(Color.BLUE);
		highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}
	public float getImageRotation() {
		return imageRotation;
	}

	/**
	 * Creates a view-sized RGB_565 bitmap, which has no alpha, and draws into it through onDraw's
	 * capturing branch, so the flag must be set around the draw call.
	 */
	public Bitmap getSnapshot(){
		snapshot =Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);//captura la vista
		capturing=true;
		draw(new Canvas());
		capturing=false;
		return snapshot;
	}

	public float getOffsetX() {
		return offset.x;
	}

	public float getOffsetY() {
		return offset.y;
	}

	public float getScale() {
		return scale;
	}

	public void setImageRotation(float rot) {
		imageRotation = rot;
		invalidate();
	}

	/**
	 * imagePath is cleared here, and onDraw paints only the background while imagePath is null.
	 */
	public void setImageResource(int id) {
		imagePath = null;
		bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		offset= new PointF();
		imageRotation = 0;
		scale = 1;
		invalidate();
	}

	public void setImagePath(String filepath) {
		// Stage counter, reported in the error toast to show which step threw.
		int pengo=1;
		hasImage=true;
		// A null path or "0" clears the image and places the offset at minus half the view size.
		if(filepath==null||filepath.compareTo("0")==0){
			hasImage=false;
			imagePath = null;
			hasImage=false;
			if (bitmap != null) {
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();				
			}
			offset= new PointF(-viewWidth/2f, -viewHeight/2f);
			imageRotation = 0;
			scale = 1;
			invalidate();
			return;
		}
		imagePath = filepath;
		try {
			int reqwidth=getWidth();
			int reqheight=getHeight();
			pengo=2;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the file's dimensions without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, options);
			int pheight = options.outHeight;
			int pwidth = options.outWidth;	
			pengo=3;
			int inSampleSize = 1;			
		    if (reqwidth > 0 && reqheight > 0) {
		    	// Using the smaller ratio keeps both sides at least as large as the view, e.g.
		    	// 4000x3000 into 1000x800 gives min(4, 3) = 3, which decodes to about 1333x1000.
		    	inSampleSize=Math.min(pwidth/reqwidth,pheight/reqheight);
		    }
			// An image smaller than the view gives a ratio of 0, which is not a valid sample size.
			if(inSampleSize==0){inSampleSize=1;}
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			options.inScaled = true;
			pengo=4;
			bitmap = BitmapFactory.decodeFile(filepath,options);
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			offset= new PointF();
			imageRotation = 0;
			scale = 1;
			float width=getWidth();
			float height= getWidth();
			pengo=5;	
			invalidate();

		} catch (Exception e) {
			// Any failure during decoding is reported as a toast that includes the stage number.
			Toast.makeText(context, "Error String"+pengo+": "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void setOffset(float x, float y) {
		offset= new PointF(x, y);
		invalidate();
	}

	public void setScale(float scale) {
		this.scale = scale;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(capturing){
			canvas.setBitmap(snapshot);
		}
		// With no image only the background colour is painted.
		if(!hasImage || imagePath==null){
			canvas.drawColor(backgroundColor);
			return;
		}
		canvas.drawColor(backgroundColor);
		if (bitmap != null&& imagePath!=null) {
			canvas.clipRect(0, 0, getWidth(), getHeight());
			Matrix m= new Matrix();
			float halfwidth, halfHeight;
			halfwidth = imageWidth / 2;
			halfHeight = imageHeight / 2;
			// The rotation turns about the bitmap's own centre, so the image spins in place.
			m.postRotate(imageRotation, halfwidth,
					halfHeight);
			// factor that fits the longer side of the image to the view
			float fit;
			// The longer side fits the matching view side, e.g. a 2000x1000 image in a 1000-wide
			// view gives fit = 0.5.
			if(imageWidth> imageHeight){
				fit = getWidth()/ imageWidth;
			}else{
				fit = getHeight()/ imageHeight;
			}
			// The rotated copy's bounds grow to hold the turned image, so the centring below uses
			// bm's size, not imageWidth or imageHeight.
			Bitmap bm=Bitmap.createBitmap(bitmap, 0, 0, (int)imageWidth, (int)imageHeight, m, true);	
			m= new Matrix();
			// Scales about the turned image's centre by the user scale times fit, then moves that
			// centre to the view's centre plus offset.
			m.postScale(scale*fit,scale*fit,
					bm.getWidth() / 2f, bm.getHeight() / 2f);
			m.postTranslate(offset.x + (getWidth() - bm.getWidth()) / 2f, offset.y + (getHeight() - bm.getHeight()) / 2f);
			canvas.drawBitmap(bm, m, paint);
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

		// A dimension with no usable measure spec falls back to the image size.
		if (w <= 0 || h <= 0) {
			if (w <= 0) {
				w = (int) imageWidth;
				h = h <= 0 ? (int) imageHeight : h;
			} else {
				h = (int) imageHeight;
			}
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
		if(imagePath!=null){
			// Decoding again picks a sample size for the new dimensions and resets offset, scale
			// and rotation.
			setImagePath(imagePath);
		}
		viewWidth=w;
		viewHeight=h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float width=getWidth();
		float height= getHeight();

		int actionCode = event.getActionMasked();
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				if (event.getPointerCount() == 1) {
					activePointerId = event.getPointerId(0);
				} else if (event.getPointerCount() == 2) {
					gestureMode = 2;
				}
				// Captures the transform at touch-down as the baseline for the gesture.
				startOffset.set(offset.x, offset.y);

				startScale = scale;
				break;

			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1) {
					// one finger drags the image
					if (gestureMode != 1) {
						startTouch1 = new PointF(event.getX(), event.getY());
						startFocus.set(startTouch1);
	
						startOffset.set(offset.x, offset.y);
						gestureMode = 1;
					}
					currentTouch1 = new PointF(event.getX(), event.getY());
					// The offset follows the finger's displacement from where the drag began, e.g.
					// start offset 10 plus a move of 30 gives 40.
					offset.set(startOffset.x+currentTouch1.x-startTouch1.x, startOffset.y+currentTouch1.y-startTouch1.y);
				} else if (event.getPointerCount() ==2) {
					// two fingers move, scale and optionally rotate the image
					if (gestureMode != 2) {
						startTouch1 = new PointF(event.getX(0), event.getY(0));
						startTouch2 = new PointF(event.getX(1), event.getY(1));
						startFocus.set((startTouch1.x + startTouch2.x) / 2, (startTouch1.y + startTouch2.y) / 2);
	
						startSpan = (float) Math.sqrt(
								(startTouch1.x - startTouch2.x) * (startTouch1.x - startTouch2.x)
								+ (startTouch1.y - startTouch2.y) * (startTouch1.y - startTouch2.y));
	
						startOffset.set(offset.x, offset.y);
	
						startScale = scale;
	
						baseRotation = imageRotation;
						startDelta = new PointF(startTouch1.x - startTouch2.x, startTouch1.y - startTouch2.y);
						if(rotationEnabled){
							startAngle = (float) (Math.atan2(startDelta.y, startDelta.x) * 180 / Math.PI);
						}
						gestureMode = 2;
					}

					currentTouch1 = new PointF(event.getX(0), event.getY(0));
					currentTouch2 = new PointF(event.getX(1), event.getY(1));
					currentFocus.set((currentTouch1.x + currentTouch2.x) / 2, (currentTouch1.y + currentTouch2.y) / 2);

					currentDelta = new PointF(currentTouch1.x - currentTouch2.x, currentTouch1.y- currentTouch2.y);
					if(rotationEnabled) {
						currentAngle = (float) (Math.atan2(currentDelta.y, currentDelta.x) * 180 / Math.PI);
						// Angles are in degrees from atan2, so turning the fingers by 15 degrees
						// adds 15 to the rotation held at gesture start.
						imageRotation = baseRotation + (currentAngle - startAngle);
					}

					// The midpoint of the two fingers pans the image.
					offset.set(startOffset.x + (currentFocus.x - startFocus.x),
							startOffset.y + (currentFocus.y - startFocus.y));
					
					currentSpan = (float) Math.sqrt(
							(currentTouch1.x - currentTouch2.x) * (currentTouch1.x - currentTouch2.x)
							+ (currentTouch1.y - currentTouch2.y) * (currentTouch1.y - currentTouch2.y));

					// Scale follows the finger spread, e.g. a start span of 100, a current span of
					// 150 and a start scale of 1 give 1.5, clamped to the range 0.4 to 5.
					scale = startScale * currentSpan / startSpan;
					if(scale<.4f){
						scale=.4f;
					}else if(scale>5f){
						scale=5f;
					}

				}
				invalidate();
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 1) {
					// ignora
				} else if (event.getPointerCount() == 2) {
					event.getActionIndex();
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (activePointerId == event.getActionIndex()) {
					activePointerId = -1;
				}

				break;

			case MotionEvent.ACTION_UP:
				// Resetting the mode makes the next move capture fresh anchors.
				gestureMode = 0;
				startOffset = new PointF();
				startFocus =new PointF();
				currentFocus = new PointF();
				break;

			default:
				// Actions not listed above, such as cancel, fall through to View.
				return super.onTouchEvent(event);
		}
		// Handled actions return consumeTouch, so a parent can receive the events when it is
		// false.
		return consumeTouch;
	}
}
