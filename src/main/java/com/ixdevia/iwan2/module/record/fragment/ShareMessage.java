/*
 * Opens the system share chooser with a text summary of a sleep record. When a path is given, the
 * PNG is attached as a stream.
 */
package com.ixdevia.iwan2.module.record.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 通过系统的分享功能发送睡眠记录的文字和截图
 */
public class ShareMessage {

	public void shareMsg(Activity act, String user, String duration, String score, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, user + "的睡眠记录：睡眠时长" + duration + "小时，睡眠评分" + score);
		// A null path falls back to text/plain with no attachment.
		if (imagePath != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			intent.setType("image/png");
		} else {
			intent.setType("text/plain");
		}
		act.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
