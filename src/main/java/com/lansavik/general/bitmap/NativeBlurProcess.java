/*
 * Blurs a bitmap with a native library routine that runs in two rounds. The routine works on a
 * copy: small images run both rounds on the calling thread as one slice, and large ones split each
 * round across BitmapBlur.threadCount threads. Slices share a pass counter and a done flag.
 * Workers run round 1, set done, then wait for pass to change, while the calling thread polls
 * until every slice is done, raises pass to start round 2, and polls again. A static lock makes
 * sure the library is loaded once.
 */
package com.lansavik.general.bitmap;

import android.graphics.Bitmap;

public class NativeBlurProcess implements BlurProcess
{

	/**
	 * Static so that only one thread performs initialization
	 */
	private static boolean libraryLoaded = false;
	private static Integer loadLock = new Integer(0);

	public NativeBlurProcess()
	{
		ensureNativeLoaded();
	}

	@Override
	public Bitmap blur(Bitmap source, float radius)
	{
		Bitmap bitmap = null;
		// When the library can't be loaded, no copy is made and null is returned.
		if (ensureNativeLoaded()) {
			try {
				// The blur runs on a mutable ARGB_8888 copy, so the caller's bitmap is left as it
				// was; if the copy fails, bitmap stays null and null is returned.
				bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {

			}

			if (bitmap != null) {
				int total = bitmap.getWidth() * bitmap.getHeight();

				// 480×800 is 384,000 pixels, so a 400×800 image (320,000) is blurred here as a
				// single slice, and a 1080×1920 image goes to blurParallel.
				if (total < 480 * 800) {

					// Round 1 then round 2, with thread count 1 and index 0, so the single call
					// covers the whole image.
					for (int i = 1; i < 3; i++) {
						functionToBlur(bitmap, (int) radius, 1, 0, i);
					}

				} else {
					blurParallel(bitmap, (int) radius);
				}
			}
		}

		return bitmap;
	}

	private void blurParallel(Bitmap source, int radius)
	{
		int coreCount = BitmapBlur.threadCount;

		BlurSlice[] blurSlices = new BlurSlice[coreCount];

		for (int i = 0; i < coreCount; i++)
		{
			BlurSlice slice = new BlurSlice();
			slice.bitmap = source;
			slice.radius = radius;
			slice.count = coreCount;
			slice.index = i;
			slice.pass = 1;
			slice.done = false;
			blurSlices[i] = slice;
		}

		// Kick off threads
		for (int i = 0; i < coreCount; i++)
		{
			final int coreIndex = i;
			final BlurSlice slice = blurSlices[coreIndex];

			// For loop can only pick up the values from a final.
			Thread runThread = new Thread()
			{
				public void run()
				{
					runSlice(slice);
				};

			};
			runThread.start(); // This will end up calling functionToBlur.
		}

		boolean missionOver = false;
		// Polls every 1 ms until every slice reports done; the first time, during pass 1, it
		// starts pass 2, and the second time it exits.
		while (!missionOver)
		{
			missionOver = true;
			for (int i = 0; i < coreCount; i++)
			{
				if (!blurSlices[i].done)
				{
					missionOver = false;
					break;
				}
			}

			if (!missionOver)
			{
				try
				{
					Thread.sleep(1);
				}
				catch (Exception e){ }
			}
			else
			{
				if (blurSlices[0].pass == 1)
				{ // Then do next one.
					for (int i = 0; i < coreCount; i++)
					{
						// done must be cleared before pass is raised: a worker leaves its wait as
						// soon as pass changes and may set done for round 2 at once, and a reset
						// after that would wipe it and leave this loop polling forever.
						blurSlices[i].done = false;
					}
					for (int i = 0; i < coreCount; i++)
					{
						blurSlices[i].pass += 1;
					}
					missionOver = false;
				}
			}
		}
	}

	private void runSlice(BlurSlice slice)
	{
		// startPass records round 1; a change in slice.pass is the only signal that lets this
		// worker go on.
		int startPass = slice.pass;
		for (int i = 0; i < 2; i++)
		{

			functionToBlur(slice.bitmap, slice.radius, slice.count, slice.index, slice.pass);
			// After round 2 this flag is what lets blurParallel's second poll finish.
			slice.done = true;
			if (i == 0) // time to wait
			{
				// Can't start another another function call until the rest
				// of the threads have finished the first pass.
				while (startPass == slice.pass)
				{
					try
					{
						Thread.sleep(1);
					}
					catch (Exception e){}
				}
			}
		}
	}

	private static native void functionToBlur(Bitmap bitmapOut, int radius,
											  int threadCount, int threadIndex, int round);

	/**
	 * Double-checked under the static lock, so that concurrent constructors attempt
	 * System.loadLibrary only once; a failed load leaves the flag false, and a later call tries
	 * again.
	 */
	public boolean ensureNativeLoaded()
	{
		if (!libraryLoaded)
		{
			synchronized (loadLock)
			{
				if (!libraryLoaded)
				{
					try
					{
						System.loadLibrary("blur");
						libraryLoaded = true;
					}
					catch (Throwable e)
					{
						libraryLoaded = false;
					}
				}
			}
		}
		return libraryLoaded;
	}

	public class BlurSlice
	{
		public Bitmap bitmap;
		public int radius;
		public int count;
		public int index;
		/**
		 * pass and done are volatile because the coordinating thread and the workers read and
		 * write them across threads without locking.
		 */
		public volatile int pass;
		public volatile boolean done;
	}
}
