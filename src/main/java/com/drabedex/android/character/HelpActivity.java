/*
 * Help screen that shows three fixed help images in a ViewFlipper and switches between them with
 * horizontal flings. A row of dots below the images marks the current page. In onCreate, init
 * fills the list before setImageView reads it to set PageCount, build one HelpView per entry and
 * draw the dots. The activity's touch events go to a GestureDetector, whose onFling moves
 * currentPage with wrap-around and redraws the dots.
 */
package com.drabedex.android.character;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.drabedex.android.character.control.HelpView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页面
 */
public class HelpActivity extends AbsCommonActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	private ImageButton lbtn, rbtn, del_btn;
	private ViewFlipper help_rc;

	/**
	 * Filled once by init, and its order gives both the flipper's child order and the page indices
	 * used for the dots.
	 */
	private List<HelpEntity> list = new ArrayList<HelpEntity>();

	private ImageView imgCur;
	private LinearLayout page_src_bottom;

	/**
	 * Set from the list size in setImageView, and stays 0 when the list is empty, in which case
	 * setCurPage draws no dots.
	 */
	private int PageCount;
	/**
	 * Index of the page on screen, which onFling keeps within 0..PageCount-1 by wrapping.
	 */
	private int currentPage;

	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.help_activity);

		// The activity is its own gesture listener, and onTouchEvent passes every touch to this
		// detector.
		detector = new GestureDetector(this);

		// init must come before setImageView, which reads its list; findViews must come before
		// setListeners and setImageView, which use the found views.
		init();
		findViews();
		setViews();
		setListeners();
		setImageView();

	}

	@Override
	protected void findViews() {

		del_btn = (ImageButton) findViewById(R.id.colse_help_btn);

		help_rc = (ViewFlipper) findViewById(R.id.help_layout);

		lbtn = (ImageButton) findViewById(R.id.help_left_btn);
		rbtn = (ImageButton) findViewById(R.id.help_right_btn);

		page_src_bottom = (LinearLayout) findViewById(R.id.img_src_layout);

	}

	private void init() {

		HelpEntity entity1 = new HelpEntity();
		entity1.setId(1);
		entity1.setmResource(R.drawable.help1);
		list.add(entity1);

		HelpEntity entity2 = new HelpEntity();
		entity2.setId(2);
		entity2.setmResource(R.drawable.help2);
		list.add(entity2);

		HelpEntity entity3 = new HelpEntity();
		entity3.setId(3);
		entity3.setmResource(R.drawable.help3);
		list.add(entity3);

	}

	@Override
	protected void setListeners() {
		
		lbtn.setOnClickListener(this);
		rbtn.setOnClickListener(this);
		del_btn.setOnClickListener(this);
		
	}

	@Override
	protected void setViews() {

	}

	/** 设置当前页的状态 */
	public void setCurPage(int selectItem) {
		// Clears the old dots so that each call rebuilds the whole row.
		page_src_bottom.removeAllViews();
		System.out.println(selectItem);

		// Wraps out-of-range indices: with 3 pages, 3 becomes 0 and -1 becomes 2.
		if (selectItem == PageCount) {
			selectItem = 0;
		}
		if (selectItem < 0) {
			selectItem = PageCount - 1;
		}

		if (PageCount > 0) {
			for (int index = 0; index < PageCount; index++) {
				imgCur = new ImageView(this);
				imgCur.setBackgroundResource(R.drawable.slioff);
				// Each dot's id is its page index, so only the dot whose id equals selectItem gets
				// the on drawable.
				imgCur.setId(index);
				if (imgCur.getId() == selectItem) {
					imgCur.setBackgroundResource(R.drawable.slion);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 5, 5, 5);
				imgCur.setLayoutParams(lp);
				page_src_bottom.addView(imgCur);
			}

		}
	}

	private void setImageView() {

		if (this.list == null || this.list.isEmpty()) {
			return;
		}
		PageCount = this.list.size();
		// Removes existing pages first so that a repeated call does not add them twice.
		help_rc.removeAllViews();
		for (HelpEntity help : this.list) {
			HelpView helpView = new HelpView(this,
					help.getId(), help.getmResource(), this);
			help_rc.addView(helpView);
		}
		setCurPage(0);

	}

	@Override
	public void onClick(View v) {

		if (v.equals(lbtn)) {

		} else if (v.equals(rbtn)) {

		} else if (v.equals(del_btn)) {
			this.finish();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.detector.onTouchEvent(event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
				
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean flag = false;

		// A fling changes page only when the horizontal travel exceeds 120 pixels. A right-to-left
		// swipe goes forward: starting at x=400 and ending at x=200 gives 200 and moves to the
		// next page.
		if ((e1.getX() - e2.getX()) > 120) {
			currentPage++;
			// Wraps from the last page back to 0, matching showNext, which also wraps around in
			// the flipper.
			if (currentPage >= PageCount) {
				currentPage = 0;
			}
			
			// The animations are set before showNext so that they apply to this page switch.
			help_rc.
            setInAnimation(AnimationUtils.loadAnimation(this,  
                    R.anim.push_left_in));  
            help_rc.  
            setOutAnimation(AnimationUtils.loadAnimation(this,  
                    R.anim.push_left_out)); 
            
			help_rc.showNext();
			setCurPage(currentPage);

			flag = true;
		} else if ((e1.getX() - e2.getX()) < -120) {
			// A left-to-right swipe of more than 120 pixels goes back, wrapping from page 0 to the
			// last page.
			currentPage--;
			if (currentPage < 0) {
				currentPage = PageCount - 1;
			}
			
			help_rc.  
			setInAnimation(AnimationUtils.loadAnimation(this,  
                    R.anim.push_right_in));  
			help_rc.  
            setOutAnimation(AnimationUtils.loadAnimation(this,  
                    R.anim.push_right_out)); 
			help_rc.showPrevious();
			setCurPage(currentPage);

			flag = true;
		}

		// True only when a page change was handled; short or mostly vertical flings return false.
		return flag;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Pairs a page id with its drawable resource; mResource holds -1 until it is set.
	 */
	class HelpEntity {
		private int id;
		private int mResource = -1;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getmResource() {
			return mResource;
		}

		public void setmResource(int mResource) {
			this.mResource = mResource;
		}

	}

	

}
