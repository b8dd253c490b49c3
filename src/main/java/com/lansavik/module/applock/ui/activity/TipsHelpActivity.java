/*
 * Shows a sequence of image resources one at a time, advancing on each tap and closing after the
 * last. start packs the image ids into the intent. onCreate closes at once when the intent is
 * missing or the array is missing or empty.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.d.b.ImageLoaderProvider;
import com.squareup.picasso.Picasso;
import com.lansavik.module.applock.R;

public class TipsHelpActivity extends LockBaseActivity {

    public static void start(Context context, int... images) {
        Intent intent = new Intent(context, TipsHelpActivity.class);
        intent.putExtra("extra_images", images);
        // NEW_TASK lets start be called with a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private Picasso picasso;
    /**
     * Index of the image on screen, starting at the first.
     */
    private int imageIndex = 0;

    @Override
    protected void onInitView() {
        setContentView(R.layout.layout_dialog_tips_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picasso = ImageLoaderProvider.get(getBaseContext());
        Intent aIntent = getIntent();
        if (aIntent == null) {
            finish();
            return;
        }
        final int[] images = aIntent.getIntArrayExtra("extra_images");

        if (images == null || images.length == 0) {
            finish();
            return;
        }

        final ImageView imageView = (ImageView) findViewById(R.id.tips_image);
        picasso.load(images[imageIndex]).into(imageView);
        findViewById(R.id.tips_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three images, the first two taps show images two and three, and the third
                // tap closes the screen.
                imageIndex++;
                if (imageIndex >= images.length) {
                    finish();
                    return;
                }
                picasso.load(images[imageIndex]).into(imageView);
            }
        });
    }
}
