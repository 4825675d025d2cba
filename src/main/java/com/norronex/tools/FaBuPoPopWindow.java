package com.norronex.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.lebangmeishi.R;

/**
 * The publish menu: a full-screen popup with three entries (restaurant, dish, post). The
 * entries and the dimmed background all click into the given listener.
 */
public class FaBuPoPopWindow extends PopupWindow {

	public FaBuPoPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.fabupopwindow, null);
		menuView.findViewById(R.id.mainrl).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.fabuctll).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.fabucpll).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.fabudongtaill).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
