/*
 * Shows a help screen inflated from a layout, with a caller-chosen background and two buttons
 * wired to the host activity. One button opens a web page in whatever viewer the system picks for
 * ACTION_VIEW, and the other finishes the activity.
 */
package com.drabedex.android.character.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabedex.android.character.R;

/**
 * 帮助的自定义View.
 */
public class HelpView extends LinearLayout implements View.OnClickListener {

    private View view;
    private AbsoluteLayout main_help_layout;
    private ImageView ask_btn;
    private ImageButton colse_help_btn;

    private Activity activity;

    public HelpView(Context context, int index_id, int bgid, Activity activity) {
        super(context);
        this.activity = activity;
        view = LayoutInflater.from(context).inflate(R.layout.help1, null);
        main_help_layout = (AbsoluteLayout) view.findViewById(R.id.main_help_layout);
        ask_btn = (ImageView) view.findViewById(R.id.go_home_btn);
        colse_help_btn = (ImageButton) view.findViewById(R.id.colse_help_btn);


        main_help_layout.setBackgroundResource(bgid);
        // Only index 1 shows the first button. Any other value hides it with GONE, not INVISIBLE,
        // so it takes no layout space.
        if (index_id == 1) {
            ask_btn.setVisibility(View.VISIBLE);
        } else {
            ask_btn.setVisibility(View.GONE);
        }

        setListeners();
        addView(view);
    }

    /**
     * Inflates nothing and sets no listeners, so the button fields stay null when the view is
     * built from XML.
     */
    public HelpView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void setListeners() {

        ask_btn.setOnClickListener(HelpView.this);
        colse_help_btn.setOnClickListener(HelpView.this);
    }

    @Override
    public void onClick(View v) {
        // Matches clicks by view identity against the two stored buttons; clicks from any other
        // view do nothing.
        if (v.equals(ask_btn)) {
            Uri uri = Uri.parse("http://www.kidsapp.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } else if (v.equals(colse_help_btn)) {
            activity.finish();
        }
    }
}
