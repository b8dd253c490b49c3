/*
 * Draws water waves as a filled rectangle or circle whose level follows waterLevelRatio. When the
 * size changes, a background ComputeTask renders one sine period, filled below the curve, into a
 * bitmap the size of the view and wraps it in a horizontally repeating BitmapShader. Once that
 * arrives, onDraw paints the container shape once per Wave, each time reshaping the shader with a
 * matrix built from the wave's length, height and shift. Nothing is drawn until the shader exists,
 * the ratio is above zero and a wave is set.
 */
package com.lansavik.majorui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.async.TaskUtil;

public class WaveView extends View {
	
	private WaveListener listener;
	private Paint paint;
	private Shader shader;
	private Matrix matrix;
	private WaveShaderTask shaderTask;
	private Rect bounds;
	private float horizontalScale = 1;
	/**
	 * Peak height of the rendered sine as a fraction of view height.
	 */
	private float amplitude = 0.33f;
	/**
	 * Fraction of view height where the sine's centre line sits in the bitmap; it is also the
	 * vertical pivot for each wave's scaling.
	 */
	private float baseLevel = 0.5f;
	private Wave[] waves;
	private float waterLevelRatio;
	/**
	 * 1 paints the whole rectangle; any other value paints a circle of half the width centred in
	 * the view.
	 */
	private int containerType = 1;
	/**
	 * Read only while rendering the bitmap, so a new colour shows after the next size-driven
	 * rebuild.
	 */
	private int waveColor = 0x37ffffff;

	public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context,attrs);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		bounds = new Rect();
		listener = new DefaultWaveListener();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		matrix = new Matrix();
		// Layout previews get one default wave.
		if (isInEditMode()) {
			initWaves();
		}
	}
	
	public void initWaves(){
		if (null == waves || waves.length == 0) {
			setWaves(new Wave[]{createDefaultWave()});
		}
	}
	
	public static Wave createDefaultWave(){
		return new Wave(1,0.35f,0);
	}
	
	/**
	 * Every wave is given this view's listener; a null array is accepted and draws nothing.
	 */
	public void setWaves(Wave[] waves){
		if (this.waves != waves) {
			this.waves = waves;
			if (null != waves) {
				for (int i = 0; i < waves.length; i++) {
					waves[i].listener = listener;
				}
			}
			invalidate();
		}
	}
	
	public void setContainerType(int containerType) {
		if (this.containerType != containerType) {
			this.containerType = containerType;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		int height = getHeight();
		bounds.set(0, 0, width, height);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bitmap matches the view size, so it is rebuilt whenever the size changes.
		restartShaderTask();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		TaskUtil.cancel(shaderTask);
	}
	
	public void setWaveColor(int color){
		waveColor = color;
	}
	
	private void restartShaderTask(){
		TaskUtil.cancel(shaderTask);
		shaderTask = new WaveShaderTask();
		shaderTask.execute(new Object[0]);
	}
	
	public void setWaterLevelRatio(float ratio){
		if (waterLevelRatio != ratio) {
			waterLevelRatio = ratio;
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float baseHeight = bounds.height();
		final float baseTop = baseLevel * baseHeight;
		
		if(waterLevelRatio>0 && null != waves && waves.length > 0){
			if (null != shader) {
				for (int i = 0; i < waves.length; i++) {
					Wave wave = waves[i];
					// 设置摆动幅度
					float waveHeight = (wave.waveHeight / 5f);
					// Example: a wave of height 0.35 scales the bitmap vertically by 0.07 around
					// baseTop, flattening the drawn sine to 7% of its rendered amplitude.
					float scaleX = wave.waveLength / horizontalScale;
					matrix.setScale(scaleX,waveHeight,0, baseTop);
					// With baseLevel 0.5, height 200 and ratio 0.8, top = -60, which lifts the
					// centre line from y=100 to y=40 so 80% of the view is filled.
					float top = (baseLevel - waterLevelRatio) * baseHeight;
					matrix.postTranslate(wave.horizontalShift * bounds.width(), top);
					shader.setLocalMatrix(matrix);
					
					if(containerType == 1){
						canvas.drawRect(bounds, paint);
					}else{
						float radiu = bounds.width() / 2f;
						canvas.drawCircle(bounds.centerX(), bounds.centerY(), radiu, paint);
					}
				}
			}
		}
	}
	
	/**
	 * 水波纹效果
	 */
	public static class Wave{
		/** 水波纹摆动幅度，默认0.35 */
		public float waveHeight;
		/** 水波纹长度缩放，默认1.0 */
		public float waveLength;
		/** 水波纹水平偏移（相对宽度的比例），默认0.0 */
		public float horizontalShift;
		private WaveListener listener;
		
		public Wave() {}

		public Wave(float length, float height, float shift) {
			waveLength = length;
			waveHeight = height;
			horizontalShift = shift;
		}

	}
	
	public static interface WaveListener {
		
		
	}
	
	private class DefaultWaveListener implements WaveListener{

	}
	
	private class WaveShaderTask extends ComputeTask<Object>{

		@Override
		protected Object compute() {
			return createWaveShader();
		}

		@Override
		protected void onResult(Object result, Exception exception) {
			applyShader((BitmapShader) result, exception);
		}
		
		protected BitmapShader createWaveShader(){
			int width = getWidth();
			int height = getHeight();
			float radian = (float) (2 * Math.PI / width);
			float amplitude = height * WaveView.this.amplitude;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint wavePaint = new Paint();
			int maxWidth = width + 1;
			int maxHeight = height + 1;
			final float baseTop = baseLevel * height;
			wavePaint.setColor(waveColor);
			// One full sine period spans the bitmap width; adding width/2 to x shifts the phase by
			// half a period.
			int centerY = width >> 1;
			for (int beginX = 0; beginX < maxWidth; beginX++) {
				// A cancelled task stops drawing and returns null, which applyShader ignores.
				if (isCancelled()) return null;
				// STEP 1, 求出在 x 位置的正弦函数值
				float wx = (float) Math.sin((beginX + centerY) * radian);
				
				// STEP 2, 根据正弦函数值，乘以振幅，得到波形在垂直方向上的高度
				float waveTop = (float) (wx * amplitude + baseTop);
					
				// STEP 3, 绘制一根线条，填充波形下方的区域
				canvas.drawLine(beginX, waveTop, beginX, maxHeight, wavePaint);
			}
			
			// REPEAT tiles the period across any horizontal shift or scale; CLAMP stretches the
			// edge rows vertically beyond the bitmap.
			BitmapShader shader = new BitmapShader(bitmap,Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			return shader;
		}
		
		protected void applyShader(BitmapShader shader,Exception e){
			super.onResult(shader,e);
			// A null result leaves any earlier shader in place.
			if (null != shader) {
				WaveView.this.shader = shader;
				paint.setShader(WaveView.this.shader);
				invalidate();
			}
		}

	}
}
