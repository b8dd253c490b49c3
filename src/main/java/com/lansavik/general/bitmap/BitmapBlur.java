/*
 * Blurs a bitmap through the native blur process and returns a blurred copy.
 */
package com.lansavik.general.bitmap;

import android.graphics.Bitmap;

/**
 * Bitmap模糊效果
 */
public class BitmapBlur
{
	/**
	 * The slice thread count is never below 4: 2 cores give 4 and 8 cores give 8.
	 */
	public static final int threadCount = Runtime.getRuntime()
			.availableProcessors() >= 4 ? Runtime.getRuntime().availableProcessors() : 4;;
	private static volatile boolean enabled = true;
	private Bitmap result;
	private final BlurProcess process;
	private final Bitmap source;

	public BitmapBlur(Bitmap bitmap)
	{
		source = bitmap;
		process = new NativeBlurProcess();
	}

	/**
	 * Makes up to three attempts and returns the first non-null copy, or null when all three fail.
	 */
	public Bitmap blur(int radius)
	{
		BlurProcess currentProcess = new NativeBlurProcess();
		for (int i = 0; i < 3; i++)
		{
			result = currentProcess.blur(source, radius);
			if (result != null) break;
		}
		return result;
	}
}
