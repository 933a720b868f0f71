/*
 * Shows songs as pages of plain four-column grids inside a RollingCycle pager, with a row of dots
 * below marking the current page. The constructor derives the pager size from the given width and
 * height in fixed bands. It then inflates the layout and builds every page in setGrid. Last, it
 * registers a listener so that page changes in the pager repaint the dots through setCurPage. A
 * null or empty list builds no pages.
 */
package com.drabedex.android.character.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabedex.android.character.MyApplication;
import com.drabedex.android.character.R;
import com.drabedex.android.character.adapter.TestPageGridViewAdapter;
import com.drabedex.android.character.domain.SongEntity;

import java.util.List;

/**
 * 单页的自定义View.
 */
public class PageView extends LinearLayout implements View.OnClickListener {

    /**
     * Six items per page, as TestPageGridViewAdapter cuts them; e.g. 9 songs give ceil(9 / 6) = 2
     * pages.
     */
    private static final float PAGE_SIZE = 6.0f;
    private View view;
    private RollingCycle page_gridview;
    private GridView gridView;
    private LinearLayout page_src_bottom;
    private List<SongEntity> entities;
    private ImageView imgCur;
    private int PageCount;
    private int PageCurrent;
    private int gridID = -1;
    private Context context;
    private boolean isFav = false;
    private int width = 0, height = 0;
    private Activity activity;

    /**
     * Sets up no child views, so the pager and the dot row stay null when the view is created from
     * XML.
     */
    public PageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PageView(Context context, List<SongEntity> entities, int width, int height, boolean isFav, Activity activity) {
        super(context);
        this.isFav = isFav;
        this.context = context;
        // Width is trimmed by 100 below 800 pixels and by 130 from 800 up: 720 gives 620, and 1280
        // gives 1150.
        if (width < 800) {
            this.width = width - 100;
        } else {
            this.width = width - 130;
        }
        // Height falls into three bands. Under 480 gives 100 and 480 to 700 gives 155. Above 700,
        // MyApplication.newheight plus 100 is subtracted, so 800 with a newheight of 50 gives 650.
        if (height < 480) {
            this.height = 100;
        } else if (height <= 700) {
            this.height = 155;
        } else {
            this.height = height - MyApplication.newheight - 100;
        }
        this.activity = activity;
        view = LayoutInflater.from(context).inflate(R.layout.page_view, null);
        page_gridview = (RollingCycle) view.findViewById(R.id.page_gridview);
        page_gridview.setLayoutParams(new LayoutParams(this.width, this.height));
        page_src_bottom = (LinearLayout) view.findViewById(R.id.page_scr_bottom);


        this.entities = entities;
        setViews();
        setListeners();
        addView(view);
    }

    private void setViews() {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        setGrid();
    }

    private void setListeners() {
        page_gridview.setPageListener(new RollingCycle.PageListener() {
            @Override
            public void startPlayer(boolean isBaseOfHand, boolean isPlayerHand) {
            }

            @Override
            public void removePlayer(boolean isRemove) {
            }

            // Only page changes are acted on; the player callbacks do nothing here.
            @Override
            public void page(int page_num) {
                System.out.println("第几页:" + page_num);
                setCurPage(page_num);
            }
        });

    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    private void setGrid() {
        // Rounded up so a partial last page counts: 13 songs give 3 pages.
        PageCount = (int) Math.ceil(entities.size() / PAGE_SIZE);
        System.out.println("-------"+page_gridview.getCurrentScreen());
        // gridView is non-null only after an earlier build, so old pages are cleared only on a
        // rebuild.
        if (gridView != null) {
            page_gridview.removeAllViews();
        }
        if (PageCount > 0) {
            // Returns the pager to its first screen so it matches the dot row, which is reset to
            // page 0 below.
            if(page_gridview.getCurrentScreen()>0) {
                page_gridview.switchScreen(0,true);
            }
            TestPageGridViewAdapter myAdapter_grid;
            for (int i = 0; i < PageCount; i++) {

                if (isFav) {
                    myAdapter_grid = new TestPageGridViewAdapter(context, entities, i, gridView, true, activity);
                    myAdapter_grid.setFav(isFav);
                } else {
                    myAdapter_grid = new TestPageGridViewAdapter(context, entities, i, gridView, false, activity);
                }
                // Each page gets a new GridView built in code, with full width, wrapped height,
                // four columns, 10 pixels between columns and centred items.
                gridView = new GridView(context);
                gridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                gridView.setHorizontalSpacing(10);
                gridView.setNumColumns(4);
                gridView.setSelector(R.drawable.selector_bg);
                gridView.setGravity(Gravity.CENTER);
                gridView.setAdapter(myAdapter_grid);
                gridView.setOnItemClickListener(gridListener);
                page_gridview.addView(gridView);
            }
            setCurPage(0);
        }

    }

    public AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Clears and rebuilds every dot on each call. The dot whose id equals the page gets slion, and
     * the rest get slioff.
     */
    public void setCurPage(int page_num) {
        page_src_bottom.removeAllViews();
        System.out.println(page_num);
        // Wraps only one step past either end: with 4 pages, 4 becomes 0 and -1 becomes 3. Other
        // out-of-range values light no dot.
        if (page_num == PageCount) {
            page_num = 0;
        }

        if (page_num < 0) {
            page_num = PageCount - 1;
        }
        if (PageCount > 0) {
            for (int i = 0; i < PageCount; i++) {
                imgCur = new ImageView(context);
                imgCur.setBackgroundResource(R.drawable.slioff);
                // The loop index doubles as the view id, and that id is what gets compared against
                // page_num.
                imgCur.setId(i);
                if (imgCur.getId() == page_num) {
                    imgCur.setBackgroundResource(R.drawable.slion);
                }
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.setMargins(5, 5, 5, 5);
                imgCur.setLayoutParams(linearParams);
                page_src_bottom.addView(imgCur);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
