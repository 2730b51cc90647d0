/*
 * Builds the two-step bracelet pairing guide page. The constructor inflates the layout and keeps
 * its widgets in public fields. show1 or show2 then rewrite those same widgets for the first step
 * (turn on Bluetooth, start connecting) or the second step (check the indicator light, reconnect).
 * Callers attach rootView and handle btn_connect.
 */
package com.ixdevia.iwan2.module.bracelet.fragment.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.widget.CircleProgressDialog;

public class BraceletGuid0ViewIndex {

	public View rootView;
	public TextView textView_1;
	public TextView textView_2;
	public TextView textView_3;
	public ImageView imageView_1;
	public Button btn_connect;
	public CircleProgressDialog progressDialog;

	public BraceletGuid0ViewIndex(Context context,LayoutInflater inflater) {
		// The layout is inflated with no parent, so the caller must add rootView to a container
		// itself.
		rootView = inflater.inflate(R.layout.bracelet_guid_page_0, null);
		textView_1 = (TextView) rootView.findViewById(R.id.textView_1);
		textView_2 = (TextView) rootView.findViewById(R.id.textView_2);
		textView_3 = (TextView) rootView.findViewById(R.id.textView_3);
		imageView_1 = (ImageView) rootView.findViewById(R.id.imageView_1);
		btn_connect = (Button) rootView.findViewById(R.id.btn_connect);
		progressDialog = new CircleProgressDialog(context, "正在连接");
	}
	
	public void show1() {
		textView_1.setText("开启手机蓝牙");
		textView_2.setText("长按转接器按钮6秒以上开启蓝牙");
		imageView_1.setImageResource(R.drawable.tutorial_1);
		btn_connect.setText("开始连接");
		textView_3.setVisibility(View.VISIBLE);
	}

	public void show2() {
		textView_1.setText("观察手环指示灯是否点亮");
		textView_2.setText("点亮，按手环按钮，连接成功\n未点亮，则点击“重新连接”");
		imageView_1.setImageResource(R.drawable.tutorial_2);
		btn_connect.setText("重新连接");
		// INVISIBLE rather than GONE keeps textView_3's space, so switching steps does not shift
		// the other widgets.
		textView_3.setVisibility(View.INVISIBLE);
	}

}
