package com.lansavik.modules.recommend;

import android.content.Intent;

/** A recommended tool that is opened by an intent instead of downloaded. */
public interface AdditionTool extends RecommendMarker {
    Intent getIntent();
}
