/*
 * Builds the side menu from a header and a list. The header shows the user name and a round
 * portrait, and both open user settings. The list holds seven fixed entries, and each entry opens
 * a screen or runs an action. The name comes from the local login, or from the stored "showname"
 * when the "third_load" flag is set. A receiver registered from onStart to onStop handles two
 * broadcasts. ACTION_HAS_NEW carries an "item" extra naming an entry title to badge.
 * ACTION_UPDATE_PORTRAIT is sent by the static updatePortraitView(Context) and reloads the
 * portrait.
 */
package com.ixdevia.iwan2.module.menu.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.module.about.AboutActivity;
import com.ixdevia.iwan2.module.bracelet.HelpMenuActivity;
import com.ixdevia.iwan2.module.menu.adapter.MenuAdapter;
import com.ixdevia.iwan2.module.menu.entity.MenuEntity;
import com.ixdevia.iwan2.module.record.RecordListActivity;
import com.ixdevia.iwan2.module.statistics.StatisticsActivity;
import com.ixdevia.iwan2.module.syncdialog.SyncDialog;
import com.ixdevia.iwan2.module.toolbox.ToolboxActivity;
import com.ixdevia.iwan2.module.user.UserInfoManageActivity;
import com.ixdevia.iwan2.module.user.entity.UserInfoEntity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;
import com.ixdevia.iwan2.util.AppUtil;
import com.ixdevia.iwan2.util.ImageUtil;
import com.ixdevia.iwan2.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private Activity act;
	private MenuAdapter adapter;
	private TextView textView_username;
	private ImageView imageView_portrait;
	
	/**
	 * The "item" extra must equal an entry title exactly; a title that matches no entry changes
	 * nothing.
	 */
	public static final String ACTION_HAS_NEW = MenuFragment.class.getName()+"_hasNew";
	
	public static final String ACTION_UPDATE_PORTRAIT = MenuFragment.class.getName()+"_updatePortrait";
	
	private BroadcastReceiver receiver;
	
	@Override
	public void onStart() {

		// The receiver is created on the first start and reused on each later start, so one
		// instance is registered and unregistered in pairs.
		if(receiver == null){
			
			receiver = new BaseBroadcastReceiver(){

				@Override
				public void onReceive(Context context, Intent intent) {
					super.onReceive(context, intent);
					
					String action = intent.getAction();
					if(ACTION_HAS_NEW.equals(action)){
						// Every entry with a matching title is badged, and the list is refreshed
						// after each match.
						for (MenuEntity entity : adapter.getContents()) {
							if (intent.getStringExtra("item").equals(entity.getTitle())) {
								entity.setHasNew(true);
								synchronized (adapter) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}else if(ACTION_UPDATE_PORTRAIT.equals(action)){
						updatePortraitView();
					}
				}
			};
		}
		
		IntentFilter filter = new IntentFilter(ACTION_HAS_NEW);
		filter.addAction(ACTION_UPDATE_PORTRAIT);
		// act is set in onCreateView, which runs before onStart, so it is non-null here.
		act.registerReceiver(receiver, filter);
		
		super.onStart();
	}
	
	/**
	 * Only a MenuFragment that is currently started receives this. Otherwise the new portrait
	 * appears the next time the view is created.
	 */
	public static final void updatePortraitView(Context context){
		Intent i = new Intent(ACTION_UPDATE_PORTRAIT);
		context.sendBroadcast(i);
	}
	

	@Override
	public void onStop() {
		// This undoes the registration made in onStart, keeping the receiver active only while the
		// fragment is started.
		act.unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.menu_fragment, null);
		act = getActivity();

		// The adapter gets the fixed entries and, through setOnItemClickListener below, also
		// handles clicks on them.
		adapter = new MenuAdapter(getActivity());
		adapter.setContents(generateContent());

		ListView listView = (ListView) v.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
		
		textView_username = (TextView) v.findViewById(R.id.textView_username);
		textView_username.setOnClickListener(this);
		
		imageView_portrait = (ImageView) v.findViewById(R.id.imageView_portrait);
		imageView_portrait.setOnClickListener(this);
		
		////用户名设置文字显示
		 SharedPreferences share_read = act.getSharedPreferences(act.getPackageName(), Activity.MODE_PRIVATE);
		 //是否是第三方登录
	 	 boolean third_load = share_read.getBoolean("third_load", false);
	 	 System.out.println("yyyyyyyyyyy   third_load"+third_load);
		 if(!third_load){
			 LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(act);
			 // A missing login sets null, which clears the label.
			 textView_username.setText(loginEntity == null ? null : loginEntity.getAccount());			 
		 }else{
		 String showname=share_read.getString("showname", "no");
		 System.out.println("yyyyyyyyyyy第三方 UI showname"+showname);
		 if(!showname.equals("no")){
			 textView_username.setText(showname);
		 }
		}
		// This loads the portrait once when the view is built; later refreshes come through
		// ACTION_UPDATE_PORTRAIT.
		updatePortraitView();
		
		return v;
	}
	
	/*
	 * 更换头像
	 */
	private void updatePortraitView(){
		UserInfoEntity userInfoEntity = UserInfoDataServer.getUserInfoEntity(act);
		// Without user info the method does nothing and the layout's image stays.
		if (userInfoEntity != null) {
			// With no stored portrait, the image is fetched from the portrait URL and rounded when
			// loading completes. A stored portrait is used directly.
			if(userInfoEntity.getPortrait() == null){
				ImageLoader.getInstance().displayImage(userInfoEntity.getPortraitUrl(), imageView_portrait, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A null bitmap is ignored, and the other callbacks do nothing, so a
						// failed or cancelled load keeps the current image.
						if(loadedImage != null){
							((ImageView)view).setImageBitmap(ImageUtil.toRoundBitmap(loadedImage));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					
				});
			}else{
				// The stored portrait is a hex string; it is turned back into bytes, decoded with
				// BitmapFactory, then rounded.
				byte[] portraitBytes = StringUtil.hexString2Bytes(userInfoEntity.getPortrait());
				imageView_portrait.setImageBitmap(ImageUtil.toRoundBitmap(BitmapFactory.decodeByteArray(portraitBytes, 0, portraitBytes.length)));
			}
		}
	}

	/**
	 * Entries appear in the order added. Each callback reads act when clicked, so it uses the
	 * activity current at that time.
	 */
	private List<MenuEntity> generateContent() {
		List<MenuEntity> l = new ArrayList<MenuEntity>();

		MenuEntity entity = new MenuEntity();
		entity.setIcon(R.drawable.ic_recordlist);
		entity.setTitle("记录");
		entity.setOnClickListener(new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				RecordListActivity.gotoActivity(act);
			}
		});
		l.add(entity);

		MenuEntity entity1 = new MenuEntity();
		entity1.setIcon(R.drawable.ic_statistics);
		entity1.setTitle("统计");
		entity1.setOnClickListener(new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				StatisticsActivity.gotoActivity(act);
			}
		});
		l.add(entity1);
		
		MenuEntity entity2 = new MenuEntity();
		entity2.setIcon(R.drawable.ic_tool);
		entity2.setTitle("工具");
		entity2.setOnClickListener(new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				ToolboxActivity.gotoActivity(act);
			}
		});
		l.add(entity2);
		
		MenuEntity entity3 = new MenuEntity();
		entity3.setIcon(R.drawable.ic_help);
		entity3.setTitle("帮助");
		entity3.setOnClickListener(new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				HelpMenuActivity.gotoActivity(act);
			}
		});
		l.add(entity3);
		
		
		MenuEntity entity4 = new MenuEntity();
		entity4.setIcon(R.drawable.ic_synch);
		entity4.setTitle("云同步");
		entity4.setOnClickListener(new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				(new SyncDialog(act)).show();
			}
		});
		l.add(entity4);
		
		MenuEntity entity5 = new MenuEntity();
		entity5.setIcon(R.drawable.ic_update);
		entity5.setTitle("更新软件");
		entity5.setOnClickListener(new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				// Both the update check and any install flow are left to AppUtil.
				AppUtil.checkNewVersionAndUpdate(act);
			}
		});
		l.add(entity5);
		
		MenuEntity entity6 = new MenuEntity();
		entity6.setIcon(R.drawable.ic_about);
		entity6.setTitle("关于享睡");
		entity6.setOnClickListener(new MenuEntity.OnClickListener() {
			@Override
			public void onClick() {
				AboutActivity.gotoActivity(act);
			}
		});
		l.add(entity6);
		
		return l;
	}
	
	@Override
	public void onClick(View v) {
		// The name and the portrait share one target; clicks on other views are ignored.
		switch (v.getId()) {
		case R.id.textView_username:
		case R.id.imageView_portrait:
			//跳转到个人设置界面
			UserInfoManageActivity.gotoActivity(getActivity());
			break;

		default:
			break;
		}
		
	}

}
