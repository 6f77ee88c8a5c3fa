/*
 * Compound row view that inflates the pgcell layout into itself and keeps the program Bundle it
 * displays. Its channel button passes that bundle to pvc.btnch_click, so pvc must be assigned
 * before the button can be pressed.
 */
package com.ralleZa.cablemovielibrary;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class pgcell extends LinearLayout {
	public Bundle nd;
	public TextView lbl2;
	public TextView lbl3;
	public Button btnch;
	public Ipgcell pvc;
	public int tag;
	ApplicationBanner app;

	public pgcell(Context context, AttributeSet attrs, Bundle d) {
		super(context, attrs);

		// The cast requires the application object to be an ApplicationBanner.
		app = (ApplicationBanner) context.getApplicationContext();
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.pgcell, this);

		lbl2 = (TextView) this.findViewById(R.id.lbl2);
		lbl3 = (TextView) this.findViewById(R.id.lbl3);
		btnch = (Button) this.findViewById(R.id.btnch);
		nd = d;

		btnch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pvc.btnch_click(nd);
			}
		});

	}

}
