/*
 * Shows one bitmap through a Matrix that the user can pan with one finger, pinch-zoom with two,
 * double-tap between MIN_SCALE and MAX_SCALE, and fling. Events come in through handleTouch, which
 * first feeds the GestureDetector (driving onDown, onScroll, onFling and onDoubleTap) and then
 * handles second-finger down, move and lift for pinching and for pulling the image back inside the
 * view. Every path shares imageMatrix, savedMatrix and the matrixValues scratch array, usually
 * reading the matrix into the array, editing entries and writing it back. Image size comes from
 * setSubwayImage and view size from onLayout, and both feed fitToView and setPositionCenter.
 */
package com.renbevan.safetykeeper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.sollaria.ActivityHelper;
import geometry.PointMath;
import app.dialog.Logger;

/**
 * 확대/축소 및 이동이 가능한 이미지 뷰
 */
public class ScaleImageView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	public final String tag = getClass().getSimpleName();

	public Bitmap bitmap;
	public Context context;							// 액티비티 컨텍스트
	public ActivityHelper helper;						// 화면 크기 정보 확인
	
	/**
	 * handleTouch sets ZOOM when a second finger lands far enough away and NONE when any pointer
	 * lifts; a MOVE only scales while in ZOOM.
	 */
	public final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2; 
	public int touchMode;								// 터치 모드
	
	public float imageWidth, imageHeight;				// 비트맵 이미지 폭/높이
	public int viewWidth, viewHeight;					// 현재 View의 크기
	public float currentScale;							// 이미지 스케일 값
	/**
	 * A pinch is limited so the scale it produces stays between these two, and a double tap jumps
	 * to one or the other.
	 */
	public final float MIN_SCALE = 1.0f, MAX_SCALE = 4.1f;
	public Matrix imageMatrix, savedMatrix; 			// 터치에 대응하는 매트릭스  
	public PointF downPoint, midPoint;					// 터치 시작 지점, 핀치 중심점
	/**
	 * Starts at 1 and is replaced on every second-finger down, but ZOOM is only entered when it
	 * exceeds 10, so the ratio in ACTION_MOVE always divides by more than 10.
	 */
	public float startDistance = 1.f; 					// 두 손가락 시작 거리
	/**
	 * Set and cleared by the RecenterAnimation listener; while true, a second finger does not
	 * start a pinch.
	 */
	public Boolean animating = false;
	public boolean doubleTapping = false;
	
	public final PointF touchPoint1 = new PointF();	// 멀티터치 Down
	public final PointF touchPoint2 = new PointF();	// 멀티터치 Down
	public final PointF movePoint1 = new PointF();		// 멀티터치 Move
	public final PointF movePoint2 = new PointF();		// 멀티터치 Move
	
	/**
	 * Android Matrix order: index 0 is MSCALE_X, 2 is MTRANS_X, 4 is MSCALE_Y and 5 is MTRANS_Y.
	 */
	public final float[] matrixValues = new float[9];	// 매트릭스 값
	/**
	 * Only the two translation entries are ever written, by onScroll; onFling passes the array as
	 * the animation's start values.
	 */
	public final float[] savedValues = new float[9];	// 이전 매트릭스 값
	
	public final GestureDetector gestureDetector;
	
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		helper = new ActivityHelper(getContext());
		
		imageMatrix = new Matrix();
		savedMatrix = new Matrix();
		
		downPoint = new PointF();
		midPoint = new PointF();
		
		gestureDetector = new GestureDetector(getContext(), this);
		// Without this, the detector never calls onDoubleTap.
		gestureDetector.setOnDoubleTapListener(this);
		
		redraw();
	}
	
	/**
	 *  원본 이미지를 뷰 크기에 맞춰 배치
	 */
	public final void fitToView() {
		// 현재 매트릭스 설정 정보 가져오기
		imageMatrix.getValues(matrixValues);	
	    
		// 변경전 최초 크기
		int realWidth = (int)(imageWidth * matrixValues[Matrix.MSCALE_X]);
		// On-screen size at the current scale, truncated to int; an 800 px wide image at scale 0.5
		// gives 400.
		int realHeight = (int)(imageHeight * matrixValues[Matrix.MSCALE_Y]);
		
		
		// 최초화면 스케일 비율 설정
		if (realWidth > viewWidth) matrixValues[Matrix.MSCALE_X] = (float)viewWidth / (float)imageWidth;
		// Each axis shrinks on its own, so X and Y can get different factors: a 2000 px wide image
		// in a 1000 px view gets 0.5 on X only.
		if (realHeight > viewHeight) matrixValues[Matrix.MSCALE_Y] = (float)viewHeight / (float)imageHeight;
		
		// Centres the scaled image: a 1080 px view and an 800 px image give 1080/2 - 800/2 = 140.
		matrixValues[Matrix.MTRANS_X] = (float)viewWidth / 2f - (float)realWidth / 2f;
		matrixValues[Matrix.MTRANS_Y] = (float)viewHeight / 2f - (float)realHeight / 2f;
		
		// The setScale call after this replaces the whole matrix with a 1:1 scale and no
		// translation, so the final placement is the one setPositionCenter computes from scale 1.
		imageMatrix.setValues(matrixValues);
		
	    // 스케일 비율 설정 
	    imageMatrix.setScale(1f, 1f);
	    
	    // 이미지의 비율의 따라서 이미지 위치를 조절해줄수 있다.
	    setPositionCenter(new PointF(imageWidth/2f, imageHeight/2f));
	    
	    redraw();
	}

	/**
	 * 가로 스케일 계산
	 */
	private float getWidthScale(){
		return viewWidth / helper.getScreenWidth();
	}
	
	/**
	 * 세로 스케일 계산
	 */
	private float getHeightScale(){
		return viewHeight / helper.getScreenHeight();
	}

	/**
	 * 
	 * @description 이미지가 이동되지 않도록 체크
	 * 		               화면 좌측/상단은 0 이하 될수 없고 
	 * 	                 우측/아래쪽은 이미지 가로세로에서 전체뷰 가로 세로의 차이값을 뺀 나머지 값보다 클수없음
	 * @return boolean 움직임 여부
	 */
	private boolean getImageMoveCheck() {
		// Clamps only the translation in matrixValues and never touches imageMatrix, so the caller
		// must write the array back for the clamp to show.
		boolean isImageMove = false;

		int realWidth = (int)(imageWidth * matrixValues[Matrix.MSCALE_X]);
		int realHeight = (int)(imageHeight * matrixValues[Matrix.MSCALE_Y]);
		
		// 좌측, 우측 이외의 부분
		if (matrixValues[Matrix.MTRANS_X] < (viewWidth - realWidth)) {
			matrixValues[Matrix.MTRANS_X] = (viewWidth - realWidth);
			isImageMove = true;
		}
				
		// 상, 하단 이외의 부분
		if (matrixValues[Matrix.MTRANS_Y] < (viewHeight - realHeight)) {
			matrixValues[Matrix.MTRANS_Y] = (viewHeight - realHeight);
			isImageMove = true;
		}
		
		// 좌측
		if (matrixValues[Matrix.MTRANS_X] > 0) {
			matrixValues[Matrix.MTRANS_X] = 0;
			isImageMove = true;
		}
		
		// 상단
		if (matrixValues[Matrix.MTRANS_Y] > 0) {
			matrixValues[Matrix.MTRANS_Y] = 0;
			isImageMove = true;
		}
			
		return isImageMove;
	}

	/**
	 * A null bitmap throws at getWidth, after the field has already been replaced.
	 */
	public void setSubwayImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		
		Logger.debug(tag, "mSubwayBitmap :: " + this.bitmap);
		
		imageWidth = this.bitmap.getWidth();
		imageHeight = this.bitmap.getHeight();

		fitToView();
		redraw();
	}

	public final void redraw() {
		// invalidate only schedules onDraw on the UI thread; nothing is drawn during this call.
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(canvas == null)
	        return;

		Logger.debug(tag, "canvas :: " + bitmap + " , " + imageWidth );
		
		// Nothing is drawn until setSubwayImage has supplied a bitmap.
		if(bitmap == null) return;
		
		// 비트맵을 그린다.
	    canvas.drawBitmap(bitmap, imageMatrix, null);

		// 설정 적용된 matrix로 다시 그린다. 
	    canvas.concat(imageMatrix);	   
	}
	
	/**
	 * The detector sees each event first, so onDown has already saved the matrix and the down
	 * point before the switch below runs; the mask strips the pointer index from the action.
	 */
	public void handleTouch(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_UP: // 손가락 뗌
            	// On lift the translation is clamped into bounds, and the matrix is written and
            	// redrawn only when the clamp changed something.
            	imageMatrix.getValues(matrixValues);
            	if (getImageMoveCheck()) {
            		imageMatrix.setValues(matrixValues);
            		redraw();
            	}
            	
            	break;
            case MotionEvent.ACTION_POINTER_DOWN: // 두손가락이상 누름
            	if (animating) return;
            	
            	// 2점 거리 값 구하기
            	touchPoint1.set(event.getX(0), event.getY(0));
    			touchPoint2.set(event.getX(1), event.getY(1));
    			
    			startDistance =  (float)PointMath.distance(touchPoint1, touchPoint2);
    			
    			// Fingers 10 px or closer are ignored, which keeps the divisor used later in
    			// ACTION_MOVE from being near zero.
    			if ( startDistance > 10f ) {
    				// 현재 matrix값 저장
    				savedMatrix.set(imageMatrix);
    				
    				// 좌표 중앙 값 설정
    				midPoint = new PointF((touchPoint1.x+touchPoint2.x)/2, (touchPoint1.y+touchPoint2.y)/2);
    				midPoint.set( midPoint.x, midPoint.y );
    				
    				touchMode = MODE_ZOOM;
    			}
                break;
 
            case MotionEvent.ACTION_POINTER_UP: // 하나라도 손가락을 땐 상태.
                // After any lift the remaining finger does not resume pinching until another
                // pointer goes down.
                touchMode = MODE_NONE; 
                break;

            case MotionEvent.ACTION_MOVE:
            	if ( touchMode == MODE_ZOOM ) {
					movePoint1.set(event.getX(0), event.getY(0));
					movePoint2.set(event.getX(1), event.getY(1));
	
					float distance = (float)PointMath.distance(movePoint1, movePoint2);
					if (distance > 10f ) {
						// Reading the pinch-start matrix makes each move scale from that state
						// rather than building on the last move.
						savedMatrix.getValues(matrixValues);
					
						// Example: saved scale 2 and fingers three times as far apart give 3,
						// clamped to 4.1 / 2 = 2.05, so the result is 4.1.
						float scale = (float)distance/startDistance;
						
						// The ratio is limited so that the saved MSCALE_X times the ratio stays
						// within MIN_SCALE and MAX_SCALE.
						scale = Math.max(MIN_SCALE / matrixValues[0], Math.min(scale, MAX_SCALE / matrixValues[0]));
						// currentScale holds the last applied ratio, so an unchanged ratio skips
						// the reset and redraw.
						if ( scale != currentScale ) {
							// 패닝 유지를 위해 리셋 
							imageMatrix.set(savedMatrix);
							
							// Scaling around the pinch midpoint keeps that screen point fixed
							// under the fingers.
							imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
							
							redraw();
							currentScale = scale;
						}
					}
            	}
                
                break;
		}
	}
    
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Besides logging, the getImageMoveCheck call clamps matrixValues without writing them
		// back to the matrix.
		Logger.info(tag, "onSingleTapConfirmed \uc5ed\ud074\ub9ad ::: " + doubleTapping + " : : " + getImageMoveCheck());
		
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
      doubleTapping = true;
		
      imageMatrix.getValues(matrixValues);
      // The test uses the X scale: from 1 up to just under 4.1 it zooms in to 4.1, otherwise back
      // to 1, both around the tap point.
      if (matrixValues[0] >= MIN_SCALE && matrixValues[0] < MAX_SCALE) {
    	  // Dividing the target by the current scale gives the factor postScale needs: scale 2
    	  // gives 4.1 / 2 = 2.05.
    	  float f = MAX_SCALE / matrixValues[4];
    	  imageMatrix.postScale(
    			  MAX_SCALE / matrixValues[Matrix.MSCALE_X], 
    			  f,
    			  e.getX(), 
    			  e.getY()
    			  );
    	  
    	  // Rereads so matrixValues match the matrix just changed.
    	  imageMatrix.getValues(matrixValues);
      } else {
    	  float f = MIN_SCALE / matrixValues[4];
    	  imageMatrix.postScale(
    			  MIN_SCALE / matrixValues[Matrix.MSCALE_X], 
    			  f,
    			  e.getX(), 
    			  e.getY()
    			  );
    	  imageMatrix.getValues(matrixValues);
    	  
      }
      
      redraw();
      doubleTapping = false;
      
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Snapshot taken at each first touch; a pinch later overwrites savedMatrix with its own
		// snapshot. downPoint sets the origin for onScroll's 10 px threshold.
		savedMatrix.set(imageMatrix);
		downPoint.set(e.getX(), e.getY());
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The target adds a tenth of the velocity in px/s, so 2000 px/s moves 200 px. matrixValues
		// holds whatever the last getValues left, which after a scroll is the matrix from before
		// its final postTranslate.
		matrixValues[Matrix.MTRANS_X] += velocityX / 10f;
		matrixValues[Matrix.MTRANS_Y] += velocityY / 10f;
		
		// Clamps the target so the animation ends inside the allowed range.
		getImageMoveCheck();
		// 플링 위치로 이동 애니메이션
		startAnimation(new RecenterAnimation(savedValues, matrixValues));
		
		return true;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		new StringBuilder().append("onLayout ").append(changed);
		
		// Each layout pass stores the new size and refits the image, which also discards any zoom
		// and pan.
		viewWidth = getWidth();
		viewHeight = getHeight();
		fitToView();
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Only single-finger drags pan; two fingers are left to the pinch code in handleTouch.
		if (e2.getPointerCount() == 1) {
			PointF curPoint = new PointF(e2.getX(), e2.getY());
			double distance = PointMath.distance(downPoint, curPoint);
			
			if (distance > 10) {
				// The translation read on the previous step is moved into savedValues before
				// rereading, so savedValues trails matrixValues by one scroll step; onFling uses
				// the pair as start and target.
				savedValues[Matrix.MTRANS_X] = matrixValues[Matrix.MTRANS_X];
				savedValues[Matrix.MTRANS_Y] = matrixValues[Matrix.MTRANS_Y];
				imageMatrix.getValues(matrixValues);
				
				// distanceX and distanceY are the previous position minus the current one, so they
				// are negated to move the image with the finger.
				imageMatrix.postTranslate(distanceX * -1, distanceY * -1);
			}
		} else if (e2.getPointerCount() > 1) {
			
		}
		
		redraw();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		new StringBuilder().append("onSizeChanged").append(w).append(" :: ").append(h);
	}
	
	/**
	 * 
	 * @description 지정한 이미지 좌표가 뷰의 중앙에 오도록 위치 설정
	 * @param centerPoint
	 */
	public void setPositionCenter(PointF centerPoint) {
		// 이미지 사이즈는 사각형이나 화면크기는 다양한 비율
		imageMatrix.getValues(matrixValues);

		int realWidth = (int)(imageWidth * matrixValues[Matrix.MSCALE_X]);
		int realHeight = (int)(imageHeight * matrixValues[Matrix.MSCALE_Y]);
		
		// 이미지중앙을 기준으로 이미지 스케일 값이 변경
		matrixValues[Matrix.MTRANS_X] = (float)viewWidth / 2f - (float)realWidth / 2f;
		matrixValues[Matrix.MTRANS_Y] = (float)viewHeight / 2f - (float)realHeight / 2f;
	
		// After centring the scaled image, this shifts it so the given image point lands at view
		// centre: scale 1, an 800 px image and centre x 400 give 400 - 400 = 0 (already centred),
		// while centre x 0 gives 400 and moves the left edge to view centre.
		float transX = realWidth / 2 - centerPoint.x * matrixValues[Matrix.MSCALE_X];
		float transY = realHeight / 2 - centerPoint.y * matrixValues[Matrix.MSCALE_Y];
		
		matrixValues[Matrix.MTRANS_X] += transX;
		matrixValues[Matrix.MTRANS_Y] += transY;

		imageMatrix.setValues(matrixValues);
		
	}
	
	/**
	 * Moves only the translation entries toward a target; both arrays are copied, so later changes
	 * to matrixValues or savedValues do not change what it animates toward.
	 */
	public class RecenterAnimation extends Animation {
		public final long duration = 250L;
		public final float[] startValues;
		public final float[] targetValues;
		public RecenterAnimation(float[] _from, float[] _targetvalues) {
			startValues = new float[ _from.length ];
			for ( int i = 0; i < startValues.length; ++i ) {
				startValues[i] = _from[i];
			}

			targetValues = new float[ _targetvalues.length ];
			for ( int i = 0; i < targetValues.length; ++i ) {
				targetValues[i] = _targetvalues[i];
			}
		}
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			setDuration(duration);
			setFillAfter(true);
			setInterpolator(new AccelerateInterpolator());
			// animating blocks new pinches for the animation's lifetime, and onAnimationEnd
			// removes the animation from the view.
			setAnimationListener( new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					animating = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					clearAnimation();
					animating = false;
				}
			});
		}
	
		@Override
		public void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation( interpolatedTime, t );
			
			// The start copy is overwritten with the live matrix on each frame, and
			// interpolatedTime is not read, so each frame halves the remaining gap (200, then 100,
			// then 50) and the number of frames in 250 ms decides how close it gets.
			imageMatrix.getValues( startValues );
			
			// 목표 위치까지 남은 거리의 절반씩 이동
			startValues[2] = (float) ( startValues[2] + (targetValues[2] - startValues[2]) * 0.5 );
			startValues[5] = (float) ( startValues[5] + (targetValues[5] - startValues[5]) * 0.5 );
			
			// invalidate only schedules a draw, so the setValues on the next line is in place when
			// onDraw runs.
			redraw();

			imageMatrix.setValues(startValues);
		}
	}
}
