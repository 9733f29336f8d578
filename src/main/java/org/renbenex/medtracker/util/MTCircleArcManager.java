/*
 * Collects arcs and text labels and draws them onto a canvas in one pass, arcs first. A label with
 * an angle is rotated and moved to the center point, so setCenterPoint must be called before
 * drawing; a label without one is drawn on its own path with its horizontal offset.
 */
package org.renbenex.medtracker.util;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.view.MTCircleArc;
import org.renbenex.medtracker.model.view.MTCircleText;

public class MTCircleArcManager {

	private List<MTCircleArc> arcList;
	private List<MTCircleText> arcTextList;
	private float centerX;
	private float centerY;
	
	public MTCircleArcManager(){
		init();
	}

	public void setCenterPoint(float x,float y){
		this.centerX=x;
		this.centerY=y;
	}
	
	/**
	 * Replaces both lists, so calling it again discards everything added so far.
	 */
	public void init(){
		arcList = new ArrayList<MTCircleArc>();
		arcTextList = new ArrayList<MTCircleText>();
	}
	
	public void addArc(MTCircleArc arc){
		if (this.arcList == null) return;
		this.arcList.add(arc);
	}

	public void drawArcAndText(Canvas canvas){
		for (MTCircleArc arc : arcList){
			canvas.drawArc(arc.getArcShape(), arc.getStartAngle(), arc.getSweepAngle(), false, arc.getPaint());
		}
		for (MTCircleText text : arcTextList){
			//checking if its a path or horizontal
			if (text.getAngle()!=-1){			
			Matrix matrix = new Matrix();
		    matrix.reset();
		    // Subtracting 90 means angle 90 leaves the path unrotated and angle 0 turns it by -90
		    // degrees; the path is then moved from the origin to the center, and the horizontal
		    // offset is not applied.
		    int rotatedAngle=text.getAngle()-90;
		    matrix.setRotate(rotatedAngle);
		    matrix.postTranslate(centerX, centerY);
		    Path path = new Path();
		    text.getPath().transform(matrix, path);
			MTDebug.log("Path: " + text.getPath());
			canvas.drawTextOnPath(text.getText(), path, 0, text.getVOffset(), text.getTextPaint());
			}else{
				canvas.drawTextOnPath(text.getText(), text.getPath(), text.getHOffset(), text.getVOffset(), text.getTextPaint());
			}
			
		}
	}

	public void addArcText(MTCircleText text){
		if (this.arcTextList == null) return;
		this.arcTextList.add(text);
	}
	
}
