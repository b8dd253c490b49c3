/*
 * Fills its bounds with one ARGB color kept in a shared state object that holds two values:
 * baseColor, as last set by setColor, and color, which is baseColor with its alpha scaled by
 * setAlpha. Drawing, opacity and getAlpha all read color. The state is handed out as the
 * drawable's constant state, and each drawable made from it copies both colors.
 */
package com.lansavik.baseui.view.shape;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SolidColorDrawable extends Drawable {

	private final Paint paint = new Paint();

	private SolidColorState state;

	private SolidColorDrawable(SolidColorState state) {
		// A null state leaves both colors 0, so a drawable from the no-argument constructor draws
		// nothing until setColor is called.
		this.state = new SolidColorState(state);
	}

	public SolidColorDrawable() {
		this((SolidColorState) null);
	}

	public SolidColorDrawable(int color) {
		this((SolidColorState) null);
		setColor(color);
	}

	@Override
	public int getChangingConfigurations() {
		return super.getChangingConfigurations() | state.changingConfigurations;
	}

	public void draw(Canvas canvas) {
		final int color = state.color;
		// The top byte is alpha, so a color such as 0x00FF0000 is not drawn at all.
		if ((color >>> 24) != 0) {
			paint.setColor(color);
			canvas.drawRect(getBounds(), paint);
		}		
	}

	public void setColor(int color) {
		if (state.baseColor != color || state.color != color) {
			invalidateSelf();
			// Setting both values discards any earlier setAlpha scaling.
			state.color = state.baseColor = color;
		}
	}

	@Override
	public int getAlpha() {
		return state.color >>> 24;
	}

	@Override
	public void setAlpha(int alpha) {
		// 255 becomes 256 so that full alpha keeps the base alpha: 255*256>>8 = 255, while 128
		// becomes 129 and 255*129>>8 = 128.
		alpha += alpha >> 7; // make it 0..256
		final int baseAlpha = state.baseColor >>> 24;
		final int useAlpha = baseAlpha * alpha >> 8;
		final int oldColor = state.color;
		// The shift pair clears the old alpha byte and keeps the base RGB.
		state.color = (state.baseColor << 8 >>> 8) | (useAlpha << 24);								
		if (oldColor != state.color) {
			invalidateSelf();
		}
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		final int alpha = state.color >>> 24;
		
		switch (alpha) {
			case 0: {
				return PixelFormat.TRANSPARENT;
			}
			case 255:
				return PixelFormat.OPAQUE;
			default:
				return PixelFormat.TRANSLUCENT;
		}		
	}

	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		super.inflate(r, parser, attrs);
	}

	@Override
	public ConstantState getConstantState() {
		// The combined configuration mask is stored in the state before the state is returned.
		state.changingConfigurations = getChangingConfigurations();
		return state;
	}
	
	static final class SolidColorState extends Drawable.ConstantState {
		
		int baseColor;
		int color;
		int changingConfigurations;
		
		SolidColorState(SolidColorState state) {
			if (state != null) {
				baseColor = state.baseColor;
				color = state.color;
			}			
		}

		@Override
		public Drawable newDrawable() {
			return new SolidColorDrawable(this);
		}

		@Override
		public int getChangingConfigurations() {
			return changingConfigurations;
		}

		@Override
		public Drawable newDrawable(Resources res) {
			return new SolidColorDrawable(this);
		}		
	}	
}
