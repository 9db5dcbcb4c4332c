/*
 * Invalidates MyListView on each animation frame, because the rotating header is drawn by the list
 * itself, not as a child.
 */
package org.pribenia.android.view;

import android.animation.ValueAnimator;

final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MyListView view;

    RotationUpdateListener(MyListView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        view.invalidate();
    }
}
