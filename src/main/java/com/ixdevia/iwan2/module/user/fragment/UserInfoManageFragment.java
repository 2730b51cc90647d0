/*
 * Shows and edits the signed-in user's profile inside UserInfoManageActivity. onCreateView
 * inflates the layout, wires clicks through the view index object, then fills the fields from the
 * locally stored profile and, for third-party sign-ins, from shared preferences. Clicks open the
 * portrait, sex and date dialogs or the city picker, or log out, and the public setCity and
 * setPortrait update the shown values. save checks the fields, then on a background task builds a
 * UserInfoEntity, stores it locally and, when online, starts a thread to upload it. Once
 * setLoginStatus(false) is called, each text edit broadcasts "saveInfo".
 */
package com.ixdevia.iwan2.module.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.service.MyService;
import com.ixdevia.iwan2.common.city.ChooseCityActivity;
import com.ixdevia.iwan2.common.os.VoidAsyncTask;
import com.ixdevia.iwan2.module.menu.fragment.MenuFragment;
import com.ixdevia.iwan2.module.user.LoginActivity;
import com.ixdevia.iwan2.module.user.UserInfoManageActivity;
import com.ixdevia.iwan2.module.user.constant.Sex;
import com.ixdevia.iwan2.module.user.entity.UserInfoEntity;
import com.ixdevia.iwan2.module.user.fragment.index.UserInfoManageViewIndex;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;
import com.ixdevia.iwan2.util.FileUtil;
import com.ixdevia.iwan2.util.ImageUtil;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.NetworkUtil;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserInfoManageFragment extends Fragment implements View.OnClickListener{
	private final String title = "个人信息";
	private UserInfoManageActivity act;
	private UserInfoManageViewIndex viewIndex;
	private UserInfoEntity userInfoEntity;
	/**
	 * Starts true, so the text watcher sends nothing until setLoginStatus(false) is called.
	 */
	private boolean iffirstlogin = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a UserInfoManageActivity, or this cast throws ClassCastException.
		act = (UserInfoManageActivity) getActivity();
		act.setCustomTitle(title);
		View v = initView(inflater);
		// update must follow initView, because it writes into the views that initView's view index
		// holds.
		update();
		return v;
	}
	/**
	 * Fills the views from the stored profile. The text watchers are attached only when a local
	 * profile exists.
	 */
	private void update() {
		UserInfoEntity userInfoEntity = UserInfoDataServer.getUserInfoEntity(act);
		LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(act);
		// With no saved login the text is set to null, which a TextView shows as empty.
		viewIndex.textView_username.setText(loginEntity == null ? null : loginEntity.getAccount());
		if(userInfoEntity != null){
			// With no stored portrait bytes, the image is fetched from the portrait URL instead.
			if(userInfoEntity.getPortrait() == null){
				System.out.println("rrrrrrrrrrrr  getPortrait() == null  update()  开始");
	    		 ImageLoader.getInstance().displayImage(userInfoEntity.getPortraitUrl(), viewIndex.imageView_portrait, new ImageLoadingListener(){
	 				@Override
	 				public void onLoadingStarted(String imageUri, View view) {
	 					
	 				}
	 				@Override
	 				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	 					
	 				}
	 				@Override
	 				public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
	 					// The "modify portrait" hint stays visible unless a bitmap actually
	 					// arrives.
	 					int visibility = View.VISIBLE;
	 					if(loadedBitmap != null){
	 						((ImageView)view).setImageBitmap(ImageUtil.toRoundBitmap(loadedBitmap));
	 						visibility = View.INVISIBLE;
	 					}
	 					viewIndex.textView_modifyPortrait.setVisibility(visibility);
	 				}
	 				@Override
	 				public void onLoadingCancelled(String imageUri, View view) {
	 					
	 				}
	 		});
			}else{
				// The portrait is kept as a hex string of image bytes, the same form that save
				// produces from a PNG.
				byte[] portraitBytes = StringUtil.hexString2Bytes(userInfoEntity.getPortrait());
				//    图片的 转圆角
				viewIndex.imageView_portrait.setImageBitmap(ImageUtil.toRoundBitmap(BitmapFactory.decodeByteArray(portraitBytes, 0, portraitBytes.length)));
				if(!StringUtil.isBlank(userInfoEntity.getPortrait())){
					viewIndex.textView_modifyPortrait.setVisibility(View.INVISIBLE);
				}
			}
			System.out.println("进入更新UI的方法");
			viewIndex.textView_sex.setText(userInfoEntity.getSex() == null ? null : userInfoEntity.getSex().getName());
			viewIndex.textView_birthday.setText(userInfoEntity.getBirthday());
			viewIndex.editText_height.setText(userInfoEntity.getHeight());
			viewIndex.editText_weight.setText(userInfoEntity.getWeight());
			viewIndex.textView_city.setText(userInfoEntity.getCity());
			// The watchers are added after the setText calls above, so filling the fields sends no
			// broadcast.
			viewIndex.textView_sex.addTextChangedListener(watcher);   
			viewIndex.textView_birthday.addTextChangedListener(watcher);
			viewIndex.editText_height.addTextChangedListener(watcher); 
			viewIndex.editText_weight.addTextChangedListener(watcher);
			viewIndex.textView_city.addTextChangedListener(watcher);
			// Third-party values from preferences run last, so they override the username and sex
			// set above.
			ThirdUpdate();
		}else if(LoginFragment.Third_Load){
			ThirdUpdate();
		}

	}
	/**
	 * Reads the app-named preferences, where "no" is the default that marks a missing value.
	 * Nothing is applied unless "third_load" is true, and only showname and sex reach the views.
	 */
	private void  ThirdUpdate() {
		 SharedPreferences share_read  = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
		 boolean third_load   = share_read.getBoolean("third_load", false);
		 System.out.println("yyyyyyyyyyyeeeee   third_load"+third_load);
		 if (third_load) {
			 	String showname = share_read.getString("showname", "no");
				String sex		= share_read.getString("sex","no");
				String portrait	= share_read.getString("portrait","no");
				
				if(!showname.equals("no"))
					viewIndex.textView_username.setText(showname);
				if(!sex.equals("no"))
					viewIndex.textView_sex.setText(sex);
				portrait.equals("no");
				 System.out.println("第三方 UI 结束=");
		}
	}
	/**
	 * Makes a blocking HTTP GET, so it must run off the main thread. It returns null on a non-200
	 * status, a missing entity, an undecodable stream or an IOException.
	 */
	public static Bitmap getImageData(String url) {//bmp形式
	    Bitmap bmp = null;
	    HttpGet get = new HttpGet(url);
	    try {
	        HttpResponse response = new DefaultHttpClient().execute(get);
	        if (response.getStatusLine().getStatusCode() == 200) {
	            final HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                InputStream in = null;
	                try {
	                    in = entity.getContent();
	                    bmp = BitmapFactory.decodeStream(in);   //图片已经bmp类型了
	                } finally {
	                    if (in != null) {
	                        in.close();
	                    }
	                    // Consuming the entity releases the connection even if decoding failed.
	                    entity.consumeContent();
	                }
	            }
	        }
	    } catch (IOException e) {
	        // Aborting the request frees the connection after an I/O error.
	        get.abort();
	        System.out.println(e+"I/O error while retrieving bitmap from "+url);
	    }

	    return bmp;

	}
	
	/**
	 * Registers this fragment as the click listener of six views, and onClick sorts them by id.
	 */
	private View initView(LayoutInflater inflater){
		View v = inflater.inflate(R.layout.userinfo_fragment, null);
		viewIndex = new UserInfoManageViewIndex(act, v);
		viewIndex.imageView_portrait.setOnClickListener(this);
		viewIndex.textView_modifyPortrait.setOnClickListener(this);
		viewIndex.textView_sex.setOnClickListener(this);
		viewIndex.textView_birthday.setOnClickListener(this);
		viewIndex.textView_city.setOnClickListener(this);
		viewIndex.btn_logout.setOnClickListener(this);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// No break here, so tapping the image falls through and opens the same portrait dialog as
		// the hint text.
		case R.id.imageView_portrait:
			//修改头像
		case R.id.textView_modifyPortrait:
			viewIndex.editPortraitDialog.show();
			break;
		case R.id.textView_sex:
			//修改性别
			viewIndex.editSexDialog.show();
			break;
		case R.id.textView_birthday:
			//修改生日
			viewIndex.datePickerDialog.show();
			break;
		case R.id.textView_city:
			ChooseCityActivity.gotoActivity(act);
			break;
		case R.id.btn_logout:
			// Logout order: stop the service, tell listening screens to close, clear profile, login
			// and the third-party mark, then open login and close this activity.
			MyService.stop(act); 
			// Screens listening for this action can close themselves before the login screen
			// opens.
			Intent intent = new Intent("ACTOIN_FINISH");
			act.sendBroadcast(intent);
			UserInfoDataServer.clean();
			LocalLoginServer.saveLogin(act, null, null, false);
			LoginFragment.Third_Load = false;
			// commit writes at once, so "third_load" is false before LoginActivity starts.
			act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("third_load", false).commit();
			LoginActivity.gotoActivity(act, null, null);
			act.finish();
			break;
		}
	}
	
	/**
	 * The text is set in the task's onPostExecute rather than directly in the caller.
	 */
	public void setCity(final String city){
		new VoidAsyncTask(){
			@Override
			protected void onPostExecute(Void result) {
				viewIndex.textView_city.setText(city);
				super.onPostExecute(result);
			}
		}.execute();
	}
	/**
	 * A null bitmap is ignored, and the hint stays visible.
	 */
	public void setPortrait(final Bitmap portrait){
		new VoidAsyncTask(){
			@Override
			protected void onPostExecute(Void result) {
				if(portrait != null){
					viewIndex.imageView_portrait.setImageBitmap(ImageUtil.toRoundBitmap(portrait));
					viewIndex.textView_modifyPortrait.setVisibility(View.INVISIBLE);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	public void save(){
		final String sex = viewIndex.textView_sex.getText().toString();
		final String birthday = viewIndex.textView_birthday.getText().toString();
		final String height = viewIndex.editText_height.getText().toString();
		final String weight = viewIndex.editText_weight.getText().toString();
		final String city = viewIndex.textView_city.getText().toString();
		// Checks run in order: any blank field first, then height, then weight, each of which must
		// pass isRational. Only the first failure is shown as a toast.
		if(StringUtil.isBlank(sex) || StringUtil.isBlank(birthday) || StringUtil.isBlank(height) || StringUtil.isBlank(weight) || StringUtil.isBlank(city)){
			ToastUtil.shortShow(act, "请完善个人信息");
		}else if(!StringUtil.isRational(height)){
			ToastUtil.shortShow(act, "请输入正确的身高值");
		}else if(!StringUtil.isRational(weight)){
			ToastUtil.shortShow(act, "请输入正确的体重值");
		}else{
			new VoidAsyncTask(){
				// Set when the local save throws.
				private boolean failed;
				@Override
				protected void onPreExecute() {
					viewIndex.progressDialog.show();
					super.onPreExecute();
				}
				@Override
				protected Void doInBackground(Void... params) {
					// The fields are read again here, and dashes are stripped from the birthday,
					// so "1990-05-12" is stored as "19900512".
					final String sex = viewIndex.textView_sex.getText().toString();
					String birthday = viewIndex.textView_birthday.getText().toString();
					if(!StringUtil.isBlank(birthday)){
						String[] tmpArr = birthday.split("-");
						birthday = "";
						for(int i=0;i<tmpArr.length; i++){
							birthday += tmpArr[i];
						}
					}
					final String height = viewIndex.editText_height.getText().toString();
					final String weight = viewIndex.editText_weight.getText().toString();
					final String city = viewIndex.textView_city.getText().toString();
					// The portrait drawable must be a BitmapDrawable, or the cast below throws.
					Drawable drawable = viewIndex.imageView_portrait.getDrawable();
					
					String portrait = null;
					if(drawable != null){
						Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
						File f = null;
						try {
							// The bitmap goes through a temp PNG to get its bytes, then hex.
							// deleteOnExit removes the file only when the VM exits.
							f = File.createTempFile("temp", ".png", act.getFilesDir());
	                        FileOutputStream fos = new FileOutputStream(f);
	                        
	                        if (bitmap != null) {
	                        	bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	                            fos.flush();
	                            fos.close();
	                            portrait = StringUtil.bytesToHexString(FileUtil.file2Bytes(f));
	                            LogUtil.iLong("头像=" + portrait);
	                        }
						} catch (IOException e) {
							e.printStackTrace();
						}finally{
							if (f != null) {
								f.deleteOnExit();
							}
						}
					}
					// Assigned to the field, so the fragment keeps the last entity it saved.
					userInfoEntity = new UserInfoEntity();
					userInfoEntity.setSex(Sex.convertFromName(sex));
					userInfoEntity.setBirthday(birthday);
					userInfoEntity.setHeight(height);
					userInfoEntity.setWeight(weight);
					userInfoEntity.setCity(city);
					userInfoEntity.setPortrait(portrait);
					// synched=false marks the record as waiting for upload. The upload thread
					// starts only after the local save returns without throwing.
					userInfoEntity.setIsSetInfo(true);
					userInfoEntity.setSynched(false);
					try {
						UserInfoDataServer.saveUserInfo2Local(act, userInfoEntity);
						if(NetworkUtil.isConnected(act)){
							// The upload thread is not tracked, and its SQLException does not set
							// failed, so the toast reports only the local save.
							new Thread(){
								@Override
								public void run() {
									try {
										UserInfoDataServer.saveLocalUserInfo2Server(act);
									} catch (SQLException e) {
										e.printStackTrace();
									}
									super.run();
								}
							}.start();
						}
					} catch (SQLException e) {
						e.printStackTrace();
						failed = true;
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					if(viewIndex.progressDialog.isShowing()){
						viewIndex.progressDialog.dismiss();
					}
					// The menu portrait refresh runs even if a save threw; the toast tells whether the
					// local save did.
					ToastUtil.shortShow(act, failed ? "保存到手机出错" : "保存成功");
					// Refreshes the menu's portrait from the saved data.
					MenuFragment.updatePortraitView(act);
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	public void setLoginStatus(boolean iffirstlogin) {
		 this.iffirstlogin = iffirstlogin;
	}
	/**
	 * Fires on every character change, so a single edit can send several "saveInfo" broadcasts.
	 */
	private TextWatcher watcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(iffirstlogin == false){	//不是第一次就更新
				act.sendBroadcast(new Intent("saveInfo"));
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
