/*
 * Hosts the profile form fragment and feeds it the results of other screens: camera and gallery
 * photos, scaled down first, and the city chosen in ChooseCityActivity. isNew is fixed once in
 * onCreate from the stored profile, and it decides whether the save button appears and whether a
 * later portrait broadcast moves on to the main screen. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the activity.
 */
package com.ixdevia.iwan2.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.common.city.ChooseCityActivity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.menu.fragment.MenuFragment;
import com.ixdevia.iwan2.module.user.entity.UserInfoEntity;
import com.ixdevia.iwan2.module.user.fragment.UserInfoManageFragment;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 个人信息页面。A new profile is saved with the title bar's save control and then leads to the
 * main screen; an existing profile (opened from the menu) saves each change by itself.
 */
public class UserInfoManageActivity extends TemplateActivity {
	/** 头像的边长上限，像素 */
	private static final int PORTRAIT_SIZE = 200;
	private UserInfoManageFragment fragment;
	private boolean isNew;
	/**
	 * "saveInfo" asks the fragment to save; the only other action registered, the portrait update,
	 * has an effect only while the profile is new.
	 */
	private BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if ("saveInfo".equals(intent.getAction())) {
				fragment.save();
			} else if (isNew) {
				// a saved new profile goes on to the main screen
				next(UserInfoManageActivity.this);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must exist before the save listener or setLoginStatus can reach it.
		fragment = new UserInfoManageFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment).commit();
		UserInfoEntity userInfo = UserInfoDataServer.getUserInfoEntity(this);
		// A missing profile, a null flag and a false flag all count as new; only an explicit true
		// gives an existing profile.
		isNew = userInfo == null || userInfo.getIsSetInfo() == null || !userInfo.getIsSetInfo();
		if (isNew) {
			View btn_save = findViewById(R.id.btn_save);
			btn_save.setVisibility(View.VISIBLE);
			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.save();
				}
			});
		} else {
			fragment.setLoginStatus(false);
		}
		IntentFilter filter = new IntentFilter("saveInfo");
		filter.addAction(MenuFragment.ACTION_UPDATE_PORTRAIT);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 1 拍照（temp.png），2 相册，ChooseCityActivity 的城市
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or city picker leaves the form as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			// The photo is read from temp.png on external storage when that directory exists,
			// otherwise from the app's files directory, so the camera must have written it to that
			// same place.
			File file = Environment.getExternalStorageDirectory().exists() ? new File(Environment.getExternalStorageDirectory(), "temp.png")
					: new File(getFilesDir(), "temp.png");
			fragment.setPortrait(scale(BitmapFactory.decodeFile(file.getAbsolutePath())));
			break;
		case 2:
			try {
				// The gallery returns a content URI read through the content resolver; if it
				// cannot be opened, only the trace is printed and the portrait stays unchanged.
				InputStream in = getContentResolver().openInputStream(data.getData());
				fragment.setPortrait(scale(BitmapFactory.decodeStream(in)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case ChooseCityActivity.REQUEST_CODE:
			fragment.setCity(data.getStringExtra(ChooseCityActivity.KEY_CITY));
			break;
		}
	}

	/**
	 * The portrait is stored as PNG text, so large photos are scaled down first.
	 */
	private static Bitmap scale(Bitmap bitmap) {
		// A null bitmap from a failed decode passes through, and an image whose longer side is
		// already within PORTRAIT_SIZE is kept as it is.
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= PORTRAIT_SIZE) {
			return bitmap;
		}
		// Both sides use the same ratio, so the shape is kept: an 800x600 photo gives a ratio of
		// 0.25 and becomes 200x150.
		float ratio = (float) PORTRAIT_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
	}

	public static void gotoActivity(Activity act) {
		act.startActivity(new Intent(act, UserInfoManageActivity.class));
	}

	/**
	 * 个人信息已完善，进入主页
	 */
	public static void next(Activity act) {
		MainActivity.gotoActivity(act);
	}
}
