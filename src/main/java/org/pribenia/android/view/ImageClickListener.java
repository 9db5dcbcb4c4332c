/*
 * Click handler for one thumbnail that opens ImageBoxActivity with the clicked URL, the owner's
 * whole URL array and this position, then plays a scale-in and fade-out transition.
 */
package org.pribenia.android.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.pribenia.lightwb.ImageBoxActivity;
import org.pribenia.lightwb.R;

final class ImageClickListener implements View.OnClickListener {
    final ThumbBoxView owner;
    final String imageUrl;
    final int index;

    ImageClickListener(ThumbBoxView owner, String imageUrl, int index) {
        this.owner = owner;
        this.imageUrl = imageUrl;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(v.getContext(), ImageBoxActivity.class);
        intent.putExtra("large_image", imageUrl);
        intent.putExtra("images", owner.imageUrls);
        // Index matches the URL's position in owner.imageUrls, set by ThumbBoxView.loadImages.
        intent.putExtra("currentImage", index);
        // The transition that follows casts the context to Activity, so the view must sit in an
        // Activity context.
        v.getContext().startActivity(intent);
        ((Activity) v.getContext()).overridePendingTransition(R.anim.activity_scale_enter, android.R.anim.fade_out);
    }
}
