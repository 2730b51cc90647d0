/*
 * Builds a self-contained intro page: it inflates the introduction_page layout into itself and
 * keeps its image and text views, so that setImage and setTextView can fill them later.
 */
package com.ixdevia.iwan2.module.bracelet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdevia.iwan2.R;

public class IntroductionView extends RelativeLayout {

	private ImageView imageView;
	private TextView textView;

	public IntroductionView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Convenience form that inflates the layout and then fills both views. init must run first,
	 * because setImage and setTextView use the views it looks up.
	 */
	public IntroductionView(Context context, int rid, CharSequence text) {
		super(context);
		init(context);
		setImage(rid);
		setTextView(text);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the parent attaches the inflated layout to this view. The value returned
		// is therefore this view, and both lookups search inside it.
		View rootView = inflater.inflate(R.layout.introduction_page, this);
		imageView = (ImageView) rootView.findViewById(R.id.imageView);
		textView = (TextView) rootView.findViewById(R.id.textView);
	}

	public void setImage(int rid) {
		imageView.setImageResource(rid);
	}

	public void setTextView(CharSequence text) {
		textView.setText(text);
	}

}
