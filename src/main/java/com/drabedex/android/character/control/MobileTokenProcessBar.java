/*
 * Draws a progress bar as an empty track background plus a fill image whose width is proportional
 * to progress over max. setProgress stores the value and posts a refresh to the main thread. The
 * refresh replaces the old fill image with a new one sized from the bar's current width.
 */
package com.drabedex.android.character.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabedex.android.character.R;

public class MobileTokenProcessBar extends RelativeLayout {
    private RelativeLayout.LayoutParams params;
    private int m_max = 20;
    private int m_process = 0;
    private ImageView mImageView = null;

    private Handler mHandler;

    public MobileTokenProcessBar(Context context) {
        super(context);

        init();
    }

    public MobileTokenProcessBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.empty_loadbar);

        // Bound to the main looper so that setProgress may be called from any thread while the
        // view changes still run on the UI thread.
        mHandler = new Handler(getContext().getMainLooper());

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams. MATCH_PARENT,
                RelativeLayout.LayoutParams. MATCH_PARENT);

        // One LayoutParams object is reused for every fill image. Only its width changes between
        // refreshes, and the fill stays anchored to the right edge.
        params.addRule(ALIGN_PARENT_RIGHT);
    }

    public void setMax(int max) {
        m_max = max;
    }

    public int getMax() {
        return m_max;
    }

    /**
     * Values above max are ignored and leave the old progress shown; negative values are not
     * checked.
     */
    public void setProgress(int process) {
        if(process > m_max) {
            return;
        }

        m_process = process;

        mHandler.post(mRefresh);
    }

    public int getProgress() {
        return m_process;
    }

    private int getCountLength() {
        // Subtracts 16 pixels from the width and then scales with integer arithmetic, so max must
        // be non-zero. For example, width 216, progress 5 and max 20 give 200 * 5 / 20 = 50.
        return (this.getWidth() - 16) * m_process / m_max;
    }

    private void refreshProcess(int process) {
        if(mImageView != null) {
            removeView(mImageView);
        }

        mImageView = new ImageView(getContext());
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.FIT_START);
        mImageView.setImageResource(R.drawable.loadbar);
        params.width = getCountLength();
        addView(mImageView, params);
    }

    private Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refreshProcess(m_process);

        }
    };

}
