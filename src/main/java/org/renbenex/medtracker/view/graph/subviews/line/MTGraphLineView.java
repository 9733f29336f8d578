/*
 * Draws dated series as smooth curves or filled bands onto an offscreen bitmap, then copies that
 * bitmap onto the view's canvas. Series live in a map keyed by an integer index, and each holds
 * its values sorted by date; addLineValue creates or updates a series and notifyDataSetChanged
 * drops them all. On every draw the bitmap is cleared and each series is redrawn. Its x comes from
 * the adapter's date offsets shifted by the current scroll offset, and its y from the left or
 * right axis listener chosen by isLeft. Scrolling arrives through dateViewDidScroll, which stores
 * the offset, invalidates the view and flags an update when the visible span stops covering a zone
 * around the parent's center. setAdapter has to be called before the first draw, because rendering
 * reads the adapter's listeners.
 */
package org.renbenex.medtracker.view.graph.subviews.line;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.graph.interfaces.PixelRatioChangeListener;
import org.renbenex.medtracker.view.graph.subviews.MTGraphDateListAdapter;

public class MTGraphLineView extends View implements PixelRatioChangeListener {

	/**
	 * Static, so every instance of this view reads and writes the same index through setIndex and
	 * getIndex.
	 */
	private static int index = -1;
	
    private static final int margin = 8000;
    /**
     * Every coordinate is divided by scale before it reaches a Path; at 1 the division leaves
     * values unchanged.
     */
    private static final int scale = 1;
	/**
	 * Half-width, in pixels, of the zone around the parent's center that the visible span must
	 * cover in offsetLines; 1500 gives a zone from center - 1500 to center + 1500.
	 */
	private static final int triggerMargin = 1000 + 500;

	
	/**
	 * Counter kept at 0 or 1 under the view's monitor, used as a flag that new data needs
	 * rendering.
	 */
	private int needsRendering = 0;
	
    /**
     * height and width come from onLayout, and height flips y during rendering; currentOffset
     * holds the last scroll offset given to offsetLines.
     */
    int height, width, centerOffset, baseOffset, currentOffset, currentWidth, bottom, bitmapOffset;
    
    /**
     * Series keyed by the index passed to addLineValue; because this is a HashMap, the drawing
     * order across series is not defined.
     */
    private HashMap<Integer, MTGraphLine> mLines;
    
    private MTGraphDateListAdapter mAdapter;
      
    private boolean isLeft = true;

	/**
	 * Created on the first draw at the size of that canvas, then reused and cleared by every later
	 * draw.
	 */
	private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint bitmapPaint = new Paint();
    private Paint paint, transparentPaint;
	/**
	 * When either paint is null, each render call builds a local paint for that call and also
	 * resets endCircleRadius to 4 density-dependent pixels.
	 */
	protected static Paint linePaint, lineRangePaint;
	/**
	 * Radius of the dot at the end of a regular line; curves into the last point stop this far
	 * short of it.
	 */
	protected static float endCircleRadius = 15;
    
    /**
     * One dated sample, holding either a single value or a min/max pair for a band; the fields the
     * chosen constructor does not set stay 0.
     */
    public static class MTGraphLineValue {
    	
    	private Date mDate;
    	private float mMin, mMax, mValue;
    	
    	
    	public MTGraphLineValue(Date date, float value) {
    		this(date, 0, 0, value);
    	}
    	
    	public MTGraphLineValue(Date date, float min, float max) {
    		this(date, min, max, 0);
    	}
    	
    	private MTGraphLineValue(Date date, float min, float max, float value) {
    		this.mDate = date;
    		this.mMin = min;
    		this.mMax = max;
    		this.mValue = value;
    		
    	}
    	
    	@Override
    	public String toString() {
    		return "MTGraphLineValue Date: " + mDate + " Value: " +mValue + " Min: " + mMin + " Max: " + mMax;
    	}
    	
    	/**
    	 * Copies the fields into a new instance; the Date object is shared, not copied.
    	 */
    	@Override
    	public MTGraphLineValue clone() throws CloneNotSupportedException {
    		return new MTGraphLineValue(mDate, mMin, mMax, mValue);
    	}
    	
    }
    
    /**
     * A series made of its color, whether it is drawn as a band, and its values, which addValue
     * keeps sorted ascending by date.
     */
    private class MTGraphLine {
    	public int mColor;
    	public ArrayList<MTGraphLineValue> mValues;
    	public boolean mIsRangeGraph;
    	
    	public MTGraphLine() {
    		this.mValues = new ArrayList<MTGraphLineValue>();
    		this.mColor = Color.WHITE;
    	}
    	
    	/**
    	 * Linear scan using Date.equals, so dates match only when equal to the millisecond;
    	 * returns null when none matches.
    	 */
    	public MTGraphLineValue valueForDate(Date date) {
    		for (MTGraphLineValue value : mValues) {
    			if (value.mDate.equals(date))
    				return value;
    		}
    		
    		return null;
    	}
    	
    	/**
    	 * Returns true when the list changed. A new date is appended and the whole list is
    	 * re-sorted by date, so the renderers can walk values left to right. Example: adding (D,
    	 * 5) twice gives true then false, and adding (D, 6) after that gives true and updates the
    	 * value in place.
    	 */
    	public boolean addValue(MTGraphLineValue newValue) {
    		boolean changed = true;
    		MTGraphLineValue existingvalue = valueForDate(newValue.mDate);
    		if (existingvalue != null) {
    			// For a date already present mValue, mMin and mMax are compared and replaced.
    			// False is returned only for a repeat of the same date
    			// and values.
    			if (existingvalue.mValue != newValue.mValue || existingvalue.mMin != newValue.mMin || existingvalue.mMax != newValue.mMax) {
    				existingvalue.mValue = newValue.mValue;
    				existingvalue.mMin = newValue.mMin;
    				existingvalue.mMax = newValue.mMax;
    			} else 
    				changed = false;
    		} else {
    			mValues.add(newValue);
    			Collections.sort(mValues, new Comparator<MTGraphLineValue>() {
					@Override
					public int compare(MTGraphLineValue lhs, MTGraphLineValue rhs) {
						return lhs.mDate.compareTo(rhs.mDate);
					}
    				
    			});
    		}
    		
    		return changed;
    	}
    	
    	@Override
    	public MTGraphLine clone() throws CloneNotSupportedException {
    		MTGraphLine line = new MTGraphLine();
    		line.mColor = mColor;
    		// ArrayList.clone is shallow, so both lines share the same value objects, and addValue
    		// updating an existing date in one changes the other.
    		line.mValues = (ArrayList<MTGraphLineValue>) mValues.clone();
    		line.mIsRangeGraph = mIsRangeGraph;
    		
    		return line;
    	}
    	
    }
    
    public MTGraphLineView(Context context) {
        super(context);
        init(context);
    }

    public MTGraphLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
   
    /**
     * Increments only below 1, so repeated calls leave the counter at 1.
     */
    private void setNeedsRendering() {
    	synchronized (this) {
    		if (needsRendering < 1)
    			needsRendering ++;
    	}
    }
    
    private boolean needsRendering() {
    	synchronized (this) {
    		return needsRendering > 0;
    	}
    }
    
   public void setIsLeft(boolean isLeft) {
	   this.isLeft = isLeft;
   }
   
   public boolean getIsLeft() {
	   return this.isLeft;
   }
   
   /**
    * Writes the static field, changing the index seen by all instances.
    */
   public void setIndex(int index) {
	   MTGraphLineView.index = index;
   }
    
    public int getIndex() {
    	return index;
    }
    
    

    /**
     * Color and the band flag are overwritten for the whole series on every call, taken from the
     * latest arguments; regularLine false makes the series a band drawn from min and max. Only a
     * data change calls graphNeedsUpdating, not a change of color or style.
     */
    public void addLineValue(MTGraphLineValue newValue, boolean regularLine, int color, int index) {
    	MTGraphLine line = lineForIndex(index);
		line.mIsRangeGraph = !regularLine;
    	line.mColor = color;
    	boolean newData = line.addValue(newValue);
    	if (newData)
    		graphNeedsUpdating();
    }
    
    /**
     * Creates and stores an empty white series the first time an index is used.
     */
    private MTGraphLine lineForIndex(int index) {
    	MTGraphLine line = this.mLines.get(index);
    	if (line == null) {
    		line = new MTGraphLine();
    		this.mLines.put(index, line);
    	}
		return line;
	}

	public void setAdapter(MTGraphDateListAdapter adapter) {
    	this.mAdapter = adapter;
    }
    
    /**
     * setWillNotDraw(false) is needed so onDraw runs for this View subclass; the lint warning
     * suggesting a SparseArray for Integer keys is suppressed.
     */
    @SuppressLint("UseSparseArrays")
	private void init(Context context) {
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        
        mLines = new HashMap<Integer, MTGraphLineView.MTGraphLine>();
        
    }
    
    
    
    /**
     * The bitmap is ARGB_8888 so cleared areas stay transparent; paint is black at 0xCC alpha and
     * transparentPaint erases through CLEAR mode.
     */
    private void initBitmap(Canvas canvas) {
    	bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
    	bitmapCanvas = new Canvas(bitmap);
    	
    	
    	
		paint = new Paint();
		paint.setColor(0xCC000000);
		
		transparentPaint = new Paint();
		transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
		transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    
    public int getLayoutResourceId() {
    	return R.layout.merge_graph_line_view;
    }
  
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	// Rendering flips y with height, so a value that the listener maps to 0 pixels lands on
    	// the bottom edge.
    	height = b - t;
    	width = r - l;
    	bottom = b;
    }

   
   
    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        
        // Created lazily because the bitmap needs the canvas size, which is first known here.
        if (bitmap == null)
        	initBitmap(c);
        
        // currentOffset, the latest scroll offset, is passed in as the baseOffset parameter.
        renderLineData(bitmapCanvas, mAdapter, mLines, height, currentOffset, width, isLeft);
        
        c.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }
    
    protected static void renderLineData(Canvas tmpCanvas, MTGraphDateListAdapter adapter, Map<Integer, MTGraphLine> lines, int height, int baseOffset, int totalWidth, boolean isLeft) {
    	// CLEAR mode ignores the color and wipes every pixel to transparent, so the previous
    	// frame's curves do not remain.
    	tmpCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
    	tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    	
    	// Each series picks band or curve rendering from its own flag.
    	for (Integer lineKey : lines.keySet()) {
    		MTGraphLine line = lines.get(lineKey);
    		if (line.mIsRangeGraph) {
        		renderRangeLineData(tmpCanvas, lineRangePaint, adapter, line, height, baseOffset, totalWidth, isLeft);
        	} else {
        		renderRegularLineData(tmpCanvas, linePaint, adapter, line, height, baseOffset, totalWidth, isLeft);
            }
    	}
    	
    	
    }
    
    /**
     * Builds one closed shape: a first pass walks the values left to right through each mMax, and
     * a second walks back right to left through each mMin. Closing and filling the path gives the
     * band between the two edges.
     */
    private static void renderRangeLineData(Canvas tmpCanvas, Paint paint, MTGraphDateListAdapter adapter, MTGraphLine line, int height, int baseOffset, int totalWidth, boolean isLeft) {
    	if (paint == null) {
    		paint = new Paint();
    		paint.setAntiAlias(true);
    		
    		float strokeWidth = MTViewUtil.getDensityDependentPixels(2);
    		paint.setStrokeWidth(strokeWidth);
    		paint.setColor(Color.BLACK);
    		paint.setStyle(Paint.Style.FILL_AND_STROKE);
    		paint.setStrokeJoin(Paint.Join.ROUND);
    		
    		endCircleRadius = MTViewUtil.getDensityDependentPixels(4);
    	}
    	
    	// Shifts x so a date's point sits in the middle of its column. Example: baseOffset 300 and
    	// a date width of 100 give offset 250, so a date at adapter offset 400 is drawn at x 150.
    	int offset = 0;
    	if (isLeft) {
    		offset = baseOffset - adapter.mLeftListener.getPixelWidthForDate() / 2;
    	} else {
    		offset = baseOffset - adapter.mRightListener.getPixelWidthForDate() / 2;
    	}
    	
    	paint.setColor(line.mColor);
    	Path path = null;
    	
    	// Remember our previous coordinates
		int previous_x = -1, previous_y = -1, x, y;
		int numValues = line.mValues.size();
		boolean first = true, isLast;
    	
		//travese values top to bottom
		for (int valueIndex = 0;  valueIndex < numValues; valueIndex ++) {
	        MTGraphLineValue value = line.mValues.get(valueIndex);
			
			//Get y value in pixels, where 0 represents the bottom.
			if (isLeft)
	        	y = adapter.mLeftListener.getPixelsForValue(value.mMax, true);
	        else 
	        	y = adapter.mRightListener.getPixelsForValue(value.mMax, false);
			
			 //Convert to 0 being the top.
	        y = height - y;
	        
	        x = adapter.getOffsetForDate(value.mDate);
	        x -= offset;
	        
	        if (valueIndex == 0) {
				previous_x = x;
				previous_y = y;
			} // First Point
	        
	        // Points left of the screen are remembered, so the first visible segment starts from
	        // the last hidden point and enters from the edge.
	        if (x < 0) {
				//Not on the screen yet, just update our previous values
				previous_x = x;
				previous_y = y;
				continue;
			}
	        
	        //Render the line for this data point.
	        isLast = (valueIndex == numValues - 1);
	        
	        if (first) {
				//Don't draw the first segment since we would start before the first data point.
				first = false;
				// When the first visible point is value 0, previous equals current and no segment
				// is drawn; the path then starts from this point when the next value is reached.
				if (previous_x != x) {
					path = renderLine(tmpCanvas, path, previous_x, previous_y, x, y, isLast);
				}
			} else {
				path = renderLine(tmpCanvas, path, previous_x, previous_y, x, y, isLast);
			}
			
			previous_x = x;
			previous_y = y;
		}	
    	
		//traverse other values bottom to top
		for (int valueIndex = numValues - 1;  valueIndex >= 0; valueIndex --) {
	        // This pass starts at the rightmost value, and its first segment runs from wherever
	        // the top edge ended, because renderLine continues from the path's current point; that
	        // segment closes the right end of the band.
	        MTGraphLineValue value = line.mValues.get(valueIndex);
	        
	        //Get y value in pixels, where 0 represents the bottom.
			if (isLeft)
	        	y = adapter.mLeftListener.getPixelsForValue(value.mMin, true);
	        else 
	        	y = adapter.mRightListener.getPixelsForValue(value.mMin, false);
			
			 //Convert to 0 being the top.
	        y = height - y;
	        
	        x = adapter.getOffsetForDate(value.mDate);
	        x -= offset;
	        
	        //Set the first data point so that we can start rendering.
	        if (valueIndex == numValues - 1) {
				previous_x = x;
				previous_y = y;
			} // First Point 
	        
	        // Points right of the screen are skipped but remembered, mirroring the left-edge
	        // handling of the first pass.
	        if (x > totalWidth) {
				//Not on the screen yet, just update our previous values
				previous_x = x;
				previous_y = y;
				continue;
			}
	        
	        //Render the line for this data point.
	        path = renderLine(tmpCanvas, path, previous_x, previous_y, x, y, false);
			
			previous_x = x;
			previous_y = y;
		}
		
        // close joins the last min point back to the path's start, completing the band outline
        // before it is filled.
        if (path != null) {
        	path.close();
            tmpCanvas.drawPath(path, paint);
        }
    }
    
    /**
     * Draws one stroked curve through each mValue, using the same column offset and left-edge
     * handling as the band renderer, then marks the last value with a circle.
     */
    private static void renderRegularLineData(Canvas tmpCanvas, Paint paint, MTGraphDateListAdapter adapter, MTGraphLine line, int height, int baseOffset, int totalWidth, boolean isLeft) {
    	if (paint == null) {
    		paint = new Paint();
    		paint.setAntiAlias(true);
    		
    		float strokeWidth = MTViewUtil.getDensityDependentPixels(3);
    		paint.setStrokeWidth(strokeWidth);
    		paint.setColor(Color.BLACK);
    		paint.setStyle(Paint.Style.STROKE);
    		paint.setStrokeJoin(Paint.Join.ROUND);
    		
    		endCircleRadius = MTViewUtil.getDensityDependentPixels(4);
    	}

    	int offset = 0;
    	if (isLeft) {
    		offset = baseOffset - adapter.mLeftListener.getPixelWidthForDate() / 2;
    	} else {
    		offset = baseOffset - adapter.mRightListener.getPixelWidthForDate() / 2;
    	}
    	
    	paint.setColor(line.mColor);
    	Path path = null;
    	
    	// Remember our previous coordinates
		int previous_x = -1, previous_y = -1, x, y;
		int numValues = line.mValues.size();
		boolean first = true, isLast;
    	
		for (int valueIndex = 0;  valueIndex < numValues; valueIndex ++) {
	        MTGraphLineValue value = line.mValues.get(valueIndex);
			
			//Get y value in pixels, where 0 represents the bottom.
			if (isLeft)
	        	y = adapter.mLeftListener.getPixelsForValue(value.mValue, true);
	        else 
	        	y = adapter.mRightListener.getPixelsForValue(value.mValue, false);
			
			 //Convert to 0 being the top.
	        y = height - y;
	        
	        x = adapter.getOffsetForDate(value.mDate);
	        x -= offset;
	        
	        if (valueIndex == 0) {
				previous_x = x;
				previous_y = y;
			} // First Point
	        
	        if (x < 0) {
				//Not on the screen yet, just update our previous values
				previous_x = x;
				previous_y = y;
				continue;
			}
	        
	        //Render the line for this data point.
	        isLast = (valueIndex == numValues - 1);
	        
	        if (first) {
				//Don't draw the first segment since we would start before the first data point.
				first = false;
				if (previous_x != x) {
					path = renderLine(tmpCanvas, path, previous_x, previous_y, x, y, isLast);
				}
			} else {
				path = renderLine(tmpCanvas, path, previous_x, previous_y, x, y, isLast);
			}
			
			// The curve into the last point stops endCircleRadius short, so it meets the circle's
			// left edge. Example: a last x of 500 and a radius of 8 end the curve at 492, the
			// circle's leftmost point. A series with one value draws nothing, since no segment
			// creates the path and the circle needs one.
			if (isLast) {
				float radius = endCircleRadius;
				if (path != null) {
					path.addCircle(x / scale, y / scale, radius / scale, Path.Direction.CW);
				}
			}
			
			previous_x = x;
			previous_y = y;
		}
		
        if (path != null)
        	tmpCanvas.drawPath(path, paint);
    }
    
    protected static Path initPath(float x, float y) {
    	Path path = new Path();
		path.moveTo(x / scale, y / scale);
		
		return path;
    }
    
    /**
     * Appends a cubic curve whose two control points share the midpoint x, one at the start height
     * and one at the end height, giving flat tangents at both ends. The curve begins at the path's
     * current point, and the start coordinates are used to move there only when a new path is
     * made. Example: (100,200) to (200,50) uses controls (150,200) and (150,50).
     */
    protected static Path renderLine(Canvas tmpCanvas, Path path, float startX, float startY, float endX, float endY, boolean isLast) {
    	if (path == null) {
			path = initPath(startX, startY);
		}
    	
    	float leftX = (endX + startX) / 2;
    	
    	if (isLast)
			path.cubicTo(leftX/scale, startY/scale, leftX/scale, endY/scale, (endX - endCircleRadius)/scale, endY/scale);
		else 
			path.cubicTo(leftX/scale, startY/scale, leftX/scale, endY/scale, endX/scale, endY/scale);
    	
    	return path;
    	
    }
    
	/**
	 * The date is ignored; only the offset moves the lines.
	 */
	public void dateViewDidScroll(Date date, int offset) {
		offsetLines(offset);
	}
    
    /**
     * Stores the scroll offset and redraws, then checks whether the visible span still covers the
     * trigger zone around the parent's center.
     */
    public void offsetLines(int offset) {    
    	boolean correctedOffset = false;
    	// True for a nonzero offset that follows a zero or negative one, letting the coverage
    	// check run before currentWidth is known.
    	if (currentOffset <= 0 && offset != 0)
    		correctedOffset = true;
		currentOffset = offset;
		// left and right bound a span of currentWidth that starts at baseOffset - currentOffset.
		int resultingOffset = currentOffset - baseOffset;
		resultingOffset *= -1;
		int left = resultingOffset;
		int right = resultingOffset + currentWidth; 
		invalidate();
  
		//Don't do anything if we don't have our correct width yet unless we just initialized this number
		if (currentWidth <= 0 && !correctedOffset)
			return;
		
		// Requires the view to have a View parent by the time this point is reached.
		View parent = ((View)getParent());
		int containerWidth = parent.getRight() - parent.getLeft();
		int leftImageTrigger = (containerWidth / 2) - triggerMargin ;
		int rightImageTrigger = (containerWidth / 2) + triggerMargin;
		
		//If the current view isn't giving us enough offscreen images, either to the right or left of our current screen, we need to calculate more data.
		if (!(left <= leftImageTrigger && right >= rightImageTrigger)) {
			this.graphNeedsUpdating();
		}
		
	}
    
    /**
     * Both ends are inclusive. Band series add min then max and curve series add their value, so
     * the list can be longer than the number of matching samples; it is empty when nothing
     * matches.
     */
    public List<Float> getAllValuesInRange(Date startDate, Date endDate) {
    	
    	List<Float> values = new ArrayList<Float>();
    	
    	for (Integer lineKey : this.mLines.keySet()) {
    		MTGraphLine line = this.mLines.get(lineKey);
    		for (int i = 0; i < line.mValues.size(); i ++) {
    			MTGraphLineValue value = line.mValues.get(i);
    			
    			if ((value.mDate.before(endDate) || value.mDate.equals(endDate)) && (value.mDate.after(startDate) || value.mDate.equals(startDate))) {
    				if (line.mIsRangeGraph) {
    					values.add(value.mMin);
    					values.add(value.mMax);
    				} else {
    					values.add(value.mValue);
    				}
    			}
    		}
    	}
    	
    	return values;
    }
    
    /**
     * Drops every series, so callers re-add data through addLineValue; the needsRendering flag is
     * left as it is.
     */
    public void notifyDataSetChanged() {
    	mLines.clear();
    	invalidate();
    	requestLayout();
    }
    
    /**
     * Its only effect is setting the flag, which stays at 1 however often this runs.
     */
    private void graphNeedsUpdating() {
    	if (!needsRendering()) {
    	}
    	
    	setNeedsRendering();
    }

	/**
	 * Each draw asks the adapter's listeners for date widths and value positions afresh, so this
	 * view keeps no ratio state to update here.
	 */
	@Override
	public void pixelRatioChanged(MTGraphDateListAdapter.MTGraphRatioListener ratioListener) {
		
	}



}
