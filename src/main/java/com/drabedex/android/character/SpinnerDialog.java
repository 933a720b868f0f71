/*
 * Shows a title-less dialog where the user picks one of four sleep intervals and toggles a boolean
 * flag, both stored through MySharedPreferences under DISTANCT_SLEEP and IS3G. The constructor
 * inflates the layout, looks up each view, marks the stored interval with a hook image, registers
 * the dialog as the one click listener, then installs the view as content. Each click saves its
 * value at once, so nothing waits for a confirm step; the finish button only dismisses.
 */
package com.drabedex.android.character;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabedex.android.character.DBHelper.MySharedPreferences;

public class SpinnerDialog extends Dialog  implements OnClickListener{

	private Button finish_btn;
	
	/**
	 * Clickable rows, one per interval, each paired with the hook image declared below that marks
	 * it as chosen.
	 */
	private LinearLayout two_btn;
	private LinearLayout three_btn;
	private LinearLayout four_five_btn;
	private LinearLayout six_btn;
	
	private ImageView two_hook;
	private ImageView three_hook;
	private ImageView four_five_hook;
	private ImageView six_hook;
	
	/**
	 * Paired buttons: a click on either hides it, shows the other and saves the IS3G flag.
	 */
	private ImageButton woff_btn;
	private ImageButton won_btn;
	
	private View view;
	private Context mContext;
	public SpinnerDialog(Context context) {
		super(context);
		mContext=context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent; setContentView at the end of the constructor attaches it to the
		// dialog window.
		view=LayoutInflater.from(context).inflate(R.layout.set_activity, null);
		finish_btn=(Button)view.findViewById(R.id.finish_btn);
		two_btn=(LinearLayout)view.findViewById(R.id.two_btn);
		three_btn=(LinearLayout)view.findViewById(R.id.three_btn);
		four_five_btn=(LinearLayout)view.findViewById(R.id.fourtyfive_btn);
		six_btn=(LinearLayout)view.findViewById(R.id.sixty_btn);
		two_hook=(ImageView)view.findViewById(R.id.two_hook);
		three_hook=(ImageView)view.findViewById(R.id.three_hook);
		four_five_hook=(ImageView)view.findViewById(R.id.four_five_hook);
		six_hook=(ImageView)view.findViewById(R.id.six_hook);
		woff_btn=(ImageButton)view.findViewById(R.id.woff_btn);
		won_btn=(ImageButton)view.findViewById(R.id.won_btn);
		// Must come after the lookups, because setViews and setListeners use the fields assigned
		// above.
		setViews();
		setListeners();
		setContentView(view);
	}

	private void setListeners() {
		finish_btn.setOnClickListener(this);
		two_btn.setOnClickListener(this);
		three_btn.setOnClickListener(this);
		four_five_btn.setOnClickListener(this);
		six_btn.setOnClickListener(this);
		woff_btn.setOnClickListener(this);
		won_btn.setOnClickListener(this);
	}
	
	private void setViews(){
		// Only the exact values 1200, 1800, 2700 and 3600 reveal a hook; any other stored value
		// leaves every hook as the layout defines it.
		int DISTANCT_SLEEP=MySharedPreferences.getInstance(mContext).getIntConfig("DISTANCT_SLEEP");
		if(DISTANCT_SLEEP==1200){
			two_hook.setVisibility(View.VISIBLE);
		}
		else if(DISTANCT_SLEEP==1800){
			three_hook.setVisibility(View.VISIBLE);
		}
		else if(DISTANCT_SLEEP==2700){
			four_five_hook.setVisibility(View.VISIBLE);
		}
		else if(DISTANCT_SLEEP==3600){
			six_hook.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view against each field in turn; a view not listed here falls
		// through with no effect.
		if(v.equals(finish_btn)){
			this.dismiss();
		}
		else if(v.equals(two_btn)){
			// 20*60 = 1200, the value setViews maps to two_hook; this hook is shown and the other
			// three hidden, so only one choice appears marked.
			MySharedPreferences.getInstance(mContext).saveIntConfig("DISTANCT_SLEEP", 20*60);
			two_hook.setVisibility(View.VISIBLE);
			three_hook.setVisibility(View.GONE);
			four_five_hook.setVisibility(View.GONE);
			six_hook.setVisibility(View.GONE);
		}
		else if(v.equals(three_btn)){
			// 30*60 = 1800, which setViews maps to three_hook.
			MySharedPreferences.getInstance(mContext).saveIntConfig("DISTANCT_SLEEP", 30*60);
			two_hook.setVisibility(View.GONE);
			three_hook.setVisibility(View.VISIBLE);
			four_five_hook.setVisibility(View.GONE);
			six_hook.setVisibility(View.GONE);
		}
		else if(v.equals(four_five_btn)){
			// 45*60 = 2700, which setViews maps to four_five_hook.
			MySharedPreferences.getInstance(mContext).saveIntConfig("DISTANCT_SLEEP", 45*60);
			two_hook.setVisibility(View.GONE);
			three_hook.setVisibility(View.GONE);
			four_five_hook.setVisibility(View.VISIBLE);
			six_hook.setVisibility(View.GONE);
		}
		else if(v.equals(six_btn)){
			// 60*60 = 3600, which setViews maps to six_hook.
			MySharedPreferences.getInstance(mContext).saveIntConfig("DISTANCT_SLEEP", 60*60);
			two_hook.setVisibility(View.GONE);
			three_hook.setVisibility(View.GONE);
			four_five_hook.setVisibility(View.GONE);
			six_hook.setVisibility(View.VISIBLE);
		}
		else if(v.equals(woff_btn)){
			// Hiding woff and showing won lets the next click land on won, which stores false
			// again.
			woff_btn.setVisibility(View.GONE);
			won_btn.setVisibility(View.VISIBLE);
			MySharedPreferences.getInstance(mContext).saveBoolConfig("IS3G", true);
		}
		else if(v.equals(won_btn)){
			woff_btn.setVisibility(View.VISIBLE);
			won_btn.setVisibility(View.GONE);
			MySharedPreferences.getInstance(mContext).saveBoolConfig("IS3G", false);
		}
	}
}
