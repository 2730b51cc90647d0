/*
 * Renders a view into a full-colour bitmap, writes it as a PNG under a timestamped name in the img
 * folder, and returns the file's absolute path.
 */
package com.ixdevia.iwan2.module.record.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdevia.iwan2.common.constant.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏：把一个视图画成 PNG 图片保存在 Path.getDir/img 下
 */
public class CutScreen {
	private Activity act;

	public CutScreen(Activity act) {
		this.act = act;
	}

	/**
	 * 返回截图文件的路径，保存失败返回 null
	 */
	public String getBitmappath(View root) {
		// Each side is at least 1 because createBitmap rejects a zero size, which a view that has
		// not been laid out yet would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The millisecond timestamp keeps successive shots from overwriting each other.
		File file = new File(Path.getDir(act) + "/" + Path.IMG, "record_" + System.currentTimeMillis() + ".png");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
