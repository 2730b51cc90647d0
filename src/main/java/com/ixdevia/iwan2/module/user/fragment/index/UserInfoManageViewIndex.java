/*
 * Builds and holds the widgets of a profile editing screen plus three dialogs. There is a date
 * picker that writes a formatted birthday into a text view, a two-item sex picker that writes the
 * chosen label, and a two-item portrait picker that starts the camera or the gallery for a result.
 * The constructor wires everything once, and the caller shows the dialogs and reads the public
 * fields. The portrait result comes back to the owning Activity through request codes 1 and 2.
 */
package com.ixdevia.iwan2.module.user.fragment.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.widget.CircleProgressDialog;
import com.ixdevia.iwan2.util.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class UserInfoManageViewIndex {
	/**
	 * These keys are used both in the item maps and in the adapter's from array, so both places
	 * must use the same strings for icons and labels to bind.
	 */
	private final String KEY_DIALOG_ITEM_ICON = "icon";
	private final String KEY_DIALOG_ITEM_TEXT1 = "text1";

	public TextView textView_username;
	public TextView textView_modifyPortrait;
	public ImageView imageView_portrait;
	public TextView textView_sex;
	public TextView textView_city;
	public TextView textView_birthday;
	public EditText editText_height;
	public EditText editText_weight;
	public Button btn_logout;
	
	/**
	 * Used by generateEditDialog and by the portrait listener, so it is assigned before any dialog
	 * is built.
	 */
	private Activity act;
	public DatePickerDialog datePickerDialog;
	
	/**
	 * 性别选择 对话框
	 */
	public AlertDialog editSexDialog;
	// 头像选择dialog
	public AlertDialog editPortraitDialog;
	
	public CircleProgressDialog progressDialog;

	public UserInfoManageViewIndex(final Activity act, View view) {
		this.act = act;
		
		LayoutInflater inflater = LayoutInflater.from(act);
		
		textView_username = (TextView) view.findViewById(R.id.textView_username);
		textView_modifyPortrait = (TextView) view.findViewById(R.id.textView_modifyPortrait);
		imageView_portrait = (ImageView) view.findViewById(R.id.imageView_portrait);
		textView_sex = (TextView) view.findViewById(R.id.textView_sex);
		textView_city = (TextView) view.findViewById(R.id.textView_city);
		textView_birthday = (TextView) view.findViewById(R.id.textView_birthday);
		editText_height = (EditText) view.findViewById(R.id.editText_height);
		editText_weight = (EditText) view.findViewById(R.id.editText_weight);
		btn_logout = (Button) view.findViewById(R.id.btn_logout);
		
		//生日
		Calendar calendar = Calendar.getInstance();
		// Kept final because the date listener reads it; it is both the dialog's initial year and
		// the exclusive upper bound for valid birth years.
		final int yy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH);
		int dd = calendar.get(Calendar.DAY_OF_MONTH);
		datePickerDialog = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only years from 1900 up to the year before the current one are accepted, so a
				// date picked in the current year shows the error toast and the text stays
				// unchanged.
				if (year >= 1900 && year < yy) {
					// Month is zero-based, hence the +1; year 1990, monthOfYear 0, day 5 gives
					// 1990-01-05.
					DecimalFormat formater = new DecimalFormat("00");
					textView_birthday.setText( new StringBuilder(String.valueOf(year)).append("-").append(formater.format(monthOfYear + 1)).append("-").append(formater.format(dayOfMonth)).toString());
				} else {
					ToastUtil.shortShow(act, "请输入正确的出生日期");
				}
			}
		}, yy, mm, dd);
		
		// 性别选择
		final ArrayList<Map<String, ?>> sexeItems = new ArrayList<Map<String, ?>>();
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(this.KEY_DIALOG_ITEM_ICON, R.drawable.ic_male);
			map.put(this.KEY_DIALOG_ITEM_TEXT1, "男");
			sexeItems.add(map);

			map = new HashMap<String, Object>();
			map.put(this.KEY_DIALOG_ITEM_ICON, R.drawable.ic_female);
			map.put(this.KEY_DIALOG_ITEM_TEXT1, "女");
			sexeItems.add(map);
		}
		// The listener refers to editSexDialog, which is assigned here before any click can
		// arrive, so the dismiss call finds it set.
		editSexDialog = generateEditDialog(inflater, "选择性别", sexeItems, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				textView_sex.setText(sexeItems.get(position).get(KEY_DIALOG_ITEM_TEXT1).toString());
				editSexDialog.dismiss();
			}
		});
		// 头像设置
		ArrayList<Map<String, ?>> portraitItems = new ArrayList<Map<String, ?>>();
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(this.KEY_DIALOG_ITEM_ICON, R.drawable.ic_camera);
			map.put(this.KEY_DIALOG_ITEM_TEXT1, "拍照");
			portraitItems.add(map);

			map = new HashMap<String, Object>();
			map.put(this.KEY_DIALOG_ITEM_ICON, R.drawable.ic_album);
			map.put(this.KEY_DIALOG_ITEM_TEXT1, "选择本地照片");
			portraitItems.add(map);
		}
		// Position 0 launches the camera with request code 1 and position 1 the gallery with code
		// 2; the Activity's result handling must use the same codes.
		editPortraitDialog = generateEditDialog(inflater, "选择头像", portraitItems, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// 拍照
				case 0:
					File file;
					// The camera writes the photo to temp.png at the external storage root when it
					// exists, otherwise in the app's files dir; code that reads the photo must
					// pick the same path.
					if(Environment.getExternalStorageDirectory().exists()){
					      /**
					       *  外部存储目录存在的情况下
					       */
						file = new File(Environment.getExternalStorageDirectory(), "temp.png");
					}else{
						file = new File(act.getFilesDir(), "temp.png");
					}
					
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					act.startActivityForResult(camera, 1);
					break;
				// 选择本地照片
				case 1:
					Intent galery = new Intent(Intent.ACTION_PICK, null);
					galery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					act.startActivityForResult(galery, 2);
					break;
				}
				// Runs for every position, so the dialog closes even after starting an activity.
				editPortraitDialog.dismiss();
			}
		});
		
		progressDialog = new CircleProgressDialog(act, "正在保存");
	}


	/**
	 * Inflates the shared select layout, sets the title, and binds each map's icon and label to
	 * R.id.icon and R.id.text1 in the row layout. The result is an AlertDialog with no buttons, so
	 * the given listener is the only thing that acts on a pick.
	 */
	private AlertDialog generateEditDialog(LayoutInflater inflater,
			String title, ArrayList<Map<String, ?>> data, AdapterView.OnItemClickListener listener) {
		// Inflated with no parent because the dialog's setView supplies the container.
		View view = inflater.inflate(R.layout.userinfo_dialog_select_view, null);
		TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
		textView_title.setText(title);
		ListView listView_content = (ListView) view.findViewById(R.id.listView);
		listView_content.setOnItemClickListener(listener);
		// 填充listview
		SimpleAdapter adapter = new SimpleAdapter(act, data, R.layout.userinfo_dlistview_item, new String[] {
				this.KEY_DIALOG_ITEM_ICON, this.KEY_DIALOG_ITEM_TEXT1 }, new int[] { R.id.icon, R.id.text1 });
		listView_content.setAdapter(adapter);
		AlertDialog dialog = new AlertDialog.Builder(act).setView(view).create();
		return dialog;
	}
}
