/*
 * Grid view that paints repeated shelf rows behind its items. Both bitmaps are loaded and rescaled
 * once at construction from the static screen size in AbsCommonActivity, which must already be
 * set. dispatchDraw then paints the rows before the children, so the items sit on top.
 */
package com.drabedex.android.character.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.drabedex.android.character.AbsCommonActivity;
import com.drabedex.android.character.R;
import com.drabedex.android.character.util.ImageManger;

public class MyGridView extends GridView {

    private Bitmap background;
    private Bitmap background2;
    Context context;

    public MyGridView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    void init() {
        background = ImageManger.ReadBitMap(context, R.drawable.bookshelf_layer_center);
        background2 = ImageManger.ReadBitMap(context, R.drawable.bg2);

        // Scales width by mScreenWidth / 854 and height by mScreenHeight / 480. For example, a
        // 427-pixel-wide image on a 1708-pixel-wide screen becomes 854 wide.
        background = ImageManger.zoomBitmap(background, (int) (background.getWidth() / 854.0f * AbsCommonActivity.mScreenWidth),
                (int) (background.getHeight() / 480.0f * AbsCommonActivity.mScreenHeight));
        background2 = ImageManger.zoomBitmap(background2, (int) (background2.getWidth() / 854.0f * AbsCommonActivity.mScreenWidth),
                (int) (background2.getHeight() / 480.0f * AbsCommonActivity.mScreenHeight));
    }

    protected void dispatchDraw(Canvas canvas) {
        int count = getChildCount();
        // One twenty-fourth of the screen height, used both as the top margin and as the gap
        // between rows; a 480-pixel screen gives 20.
        int top = (int) (AbsCommonActivity.mScreenHeight * 0.041666666666667f);
        int shelfWidth = background.getWidth();
        int rowHeight = background.getHeight() + (int) (AbsCommonActivity.mScreenHeight * 0.041666666666667f);
        int width = getWidth();
        // The second bitmap is used only for its height, which limits how far down rows are drawn.
        int height = background2.getHeight();
        int left = (width - shelfWidth)/2;
        // draw the shelf background row by row, centred horizontally
        for (int j = top; j < height; j += rowHeight) {
            // Each pass draws the same centred bitmap, so a row draws nothing unless the view is
            // wider than one shelf image.
            for (int i = 0; i < width - shelfWidth; i += shelfWidth) {
                canvas.drawBitmap(background, left, j, null);
            }
        }
        super.dispatchDraw(canvas);
    }
}
