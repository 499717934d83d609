package com.tormevia.toc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tormevia.toc.activities.LoaderWebViewActivity;

/**
 *         <p>
 *         The purpose of this class is to capture Touch strokes inflicted by
 *         the user and relay them to the containing Activity.
 *         </p>
 * 
 */
public class DrawCaptureView extends View {

	private static final String TAG = "ScribbleApp";

	/** Touch event types to be used for the relay to the hosting activity. */
	public static final int TOUCH_START = 1;
	public static final int TOUCH_MOVE = 2;
	public static final int TOUCH_END = 3;
	public static final int NEW_TOUCH_START = 4;

	
	private Path drawPath;
	private Paint drawPaint;
	private int paintColor = 0xFF660000;

	private LoaderWebViewActivity parentActivity;

	private boolean toPaint;
	private int pts;

	private long startDate;
	private long endDate;

	private float marginLeft;
	private float marginTop;

	/**
	 * Index into the event's pointers of the one being relayed, or -1 when none is tracked.
	 */
	private int preferredPointerIndex = -1;
	/**
	 * Y of the preferred touch pointer. A new finger takes over only if it lands higher on screen,
	 * meaning a smaller y.
	 */
	private float sourceY;

	private boolean isStylusEncountered;
	private int stylusPointerIndex;

	/**
	 * A reusable point instance used temporarily as a place-holder for the
	 * location of the preferred pointer on screen.
	 */
	private Point lastPreferredPointerLocation = new Point(0, 0);

	/**
	 * Class constructor taking both, the context for creating UI and Attribute
	 * set to configure the view appropriately.
	 * 
	 * @param c
	 *            the Context context upon which to create the UI.
	 * @param attrs
	 *            the AttributeSet used to configure the custom view from XML.
	 */
	public DrawCaptureView(Context c, AttributeSet attrs) {
		super(c, attrs);

		this.setBackgroundColor(Color.TRANSPARENT);
		this.toPaint = false;

		stylusPointerIndex = -1;

		/**
		 * Configure the Paint and Path objects used for drawing the initial
		 * drawing.
		 */
		setupDrawing();
	}

	/**
	 * Sets whether this View should capture and paint the strokes.
	 * 
	 * @param paint
	 *            boolean flag set to true to indicate the View should capture
	 *            and paint and vice-versa for painting.
	 */
	public void setPaintStatus(boolean paint) {
		this.toPaint = paint;
	}

	/**
	 * Configuration method to set the parent activity that launches this view
	 * to receive the captured touch points.
	 * 
	 * @param parent
	 *            the parent activity which launches this view.
	 */
	public void setParentActivity(LoaderWebViewActivity parent) {
		this.parentActivity = parent;
	}

	/**
	 * This method will be used to configure the initial settings for the Path
	 * and Paint objects of the View used to capture the final drawing of any
	 * touch event on the View,
	 */
	public void setupDrawing() {

		/** Instantiate a Path for drawing */
		drawPath = new Path();

		/** Instantiate a Paint object */
		drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		/** Configure this Instance's Paint Settings for Drawing */
		drawPaint.setColor(paintColor);
		drawPaint.setStrokeWidth(5);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(drawPath, drawPaint);
	}

	/**
	 * Tracks a preferred pointer (a stylus if one is encountered, otherwise
	 * the higher touch) and relays its positions to the parent activity.
	 * 
	 * @return true if the event was handled, false for unhandled actions or
	 *         on error.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent touchEvent) {
		try {
			int touchDirection = 0;

			// Masking drops the pointer index bits, so secondary pointer down and up events match
			// their cases.
			switch (touchEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				Log.v("ACTION_DOWN", "ACTION_DOWN Fired");

				/**
				 * If there's a current preferred pointer, then this is not a
				 * new touch cycle but the intermediate of it. However, give
				 * preference to the current pointer instead.
				 */
				if (preferredPointerIndex != -1) {
					preferredPointerIndex = 0;
					touchDirection = NEW_TOUCH_START;
				}

				/** Otherwise give this pointer preference. */
				else {
					touchDirection = TOUCH_START;
					preferredPointerIndex = 0;
				}

				/** Check if preferred pointer is from Stylus. */
				isStylusEncountered = (touchEvent.getToolType(preferredPointerIndex) == MotionEvent.TOOL_TYPE_STYLUS);
				sourceY = touchEvent.getY(preferredPointerIndex);
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: {
				Log.v("ACTION_POINTER_DOWN", "ACTION_POINTER_DOWN Fired");

				/** A pointer landing at or below the preferred index moves it up by one. */
				int newPointerIndex = touchEvent.getActionIndex();
				if (newPointerIndex <= this.preferredPointerIndex) {
					this.preferredPointerIndex++;
				}

				/** Stylus previously encountered. Let's take that! */
				if (this.isStylusEncountered) {
					touchDirection = 0;
				}

				/** Otherwise */else {
					if (touchEvent.getToolType(newPointerIndex) == MotionEvent.TOOL_TYPE_STYLUS) {
						touchDirection = NEW_TOUCH_START;
						this.isStylusEncountered = true;
						this.preferredPointerIndex = newPointerIndex;
					} else if (touchEvent.getY(newPointerIndex) < sourceY) {
						touchDirection = NEW_TOUCH_START;
						this.isStylusEncountered = false;
						this.preferredPointerIndex = newPointerIndex;
						this.sourceY = touchEvent.getY(this.preferredPointerIndex);
					} else {
						touchDirection = 0;
					}
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (this.preferredPointerIndex == -1) {
					touchDirection = 0;
				} else {
					touchDirection = TOUCH_END;
				}

				// The last pointer has left or the gesture was cancelled, so the stylus and height
				// state is cleared for the next gesture. The index is cleared below, when TOUCH_END
				// is relayed.
				this.isStylusEncountered = false;
				this.sourceY = 0;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				int upPointerIndex = touchEvent.getActionIndex();
				if (this.preferredPointerIndex == -1) {
					touchDirection = 0;
				}

				else if (upPointerIndex == this.preferredPointerIndex) {
					touchDirection = TOUCH_END;
					// Nothing is tracked now, so the next pointer to land takes over.
					this.isStylusEncountered = false;
					this.sourceY = Float.MAX_VALUE;
				}

				else if (upPointerIndex < this.preferredPointerIndex) {
					touchDirection = 0;
					this.preferredPointerIndex--;
				}

				else {/**
				 * Do nothing, preferred pointer
				 * index still remains unchanged as
				 * upPointerId would be greater.
				 */
					touchDirection = 0;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Only the preferred pointer's position is relayed, whichever pointers moved.
				touchDirection = TOUCH_MOVE;
				break;
			}

			default:
				return false;
			}

			/** Relay the preferred pointer's position to the parent activity. */
			if (touchDirection > 0 && this.preferredPointerIndex >= 0) {
				if (touchDirection == TOUCH_END)
					this.preferredPointerIndex = -1;
				else
					this.lastPreferredPointerLocation.set(
							touchEvent.getX(this.preferredPointerIndex),
							touchEvent.getY(this.preferredPointerIndex));
				// The parent activity must be set before touches arrive. Otherwise this call fails
				// and the catch below resets tracking.
				this.parentActivity.relayCapturedPoints(touchDirection,
						this.lastPreferredPointerLocation);
			}

			return true;
		} catch (Exception e) {
			// Any failure resets all tracking state and reports the event as unhandled.
			Log.e(TAG, "Exception on Touch: this.preferredPointerIndex = "
					+ preferredPointerIndex, e);
			this.isStylusEncountered = false;
			this.sourceY = 0;
			this.preferredPointerIndex = -1;
		}
		return false;
	}

	/**
	 * Records the index of the first stylus pointer found, if there is one.
	 */
	private boolean isFromStylus(MotionEvent me) {
		int count = me.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (me.getToolType(i) == MotionEvent.TOOL_TYPE_STYLUS) {
				this.stylusPointerIndex = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * onDraw paints only drawPath, so clearing it empties the view.
	 */
	public void resetDrawingArea() {
			drawPath.reset();
			invalidate();
	}

	public float getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
	}

	public float getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(float marginTop) {
		this.marginTop = marginTop;
	}

	/**
	 * <p>
	 * The inner class to hold the details of single point on the UI drawn by
	 * the user to mimic a strokes.
	 * </p>
	 * 
	 * 
	 */
	public class Point {

		/** Holders for the points x and y respectively */
		public float x, y;

		public Point(float x, float y) {
			this.set(x, y);
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

	}

}
