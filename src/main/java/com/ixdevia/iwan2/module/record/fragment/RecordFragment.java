/*
 * Shows one day's sleep report: a chart of sleep states with either a temperature or a heart-rate
 * curve, plus duration, score, stage durations, wake count and quality. onCreate captures the host
 * activity. onCreateView then builds RecordDataServer and the views, starts update and initializes
 * ShareSDK, which onDestroyView stops. update loads data off the UI thread, and updateUi fills the
 * chart through ChartServer and the text through RecordViewIndex. Authorization, follow and share
 * actions on the two Weibo platforms report back through the platform callbacks, which post to
 * handleMessage; the forcus flag decides whether a result is labelled as a follow or an
 * authorization.
 */
package com.ixdevia.iwan2.module.record.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.record.fragment.index.RecordViewIndex;
import com.ixdevia.iwan2.module.record.server.ChartServer;
import com.ixdevia.iwan2.module.record.server.RecordDataServer;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

@SuppressLint({ "ValidFragment", "SimpleDateFormat" })
public class RecordFragment extends Fragment implements Handler.Callback,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, PlatformActionListener {

	// Selects the curve drawn beside the sleep states; both constructors default it to
	// TEMPERATURE.
	public enum CurveType {
		HEARTRATE, TEMPERATURE
	};

	public static final String KEY_RECEIVER_SWITCH = "receiverType";


	private RecordDataServer dataService;
	private ChartServer chartService;

	private RecordViewIndex viewIndex;

	private Activity act;

	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;

	private GraphicalView graphicalView;

	private CurveType curveType;

	// Stays null if the no-argument constructor is used or the string fails to parse; the data
	// service then keeps its own date.
	private Date date;

	private final String title = "享睡";

	// Parses eight digits in the order year, month, day.
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	Platform plat_sina;
	Platform plat_tencent;
	String iconPathString;
	View rootView = null;
	
	public RecordFragment() {
		curveType = CurveType.TEMPERATURE;
	}

	public RecordFragment(String date) {
		curveType = CurveType.TEMPERATURE;
		try {
			// On a ParseException the error is only printed, and date stays null.
			this.date = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// Broadcasts MainActivity.ACTION_REFRESH; what it triggers depends on the receivers.
	public static void refresh(Context context) {
		Intent intent = new Intent(MainActivity.ACTION_REFRESH);
		context.sendBroadcast(intent);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the ShareSDK.initSDK call at the end of onCreateView.
		ShareSDK.stopSDK(act);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only a MainActivity host gets the title and a share button in its action area.
		if (act instanceof MainActivity) {
			((MainActivity) act).setCustomTitle(title);
			View v = inflater.inflate(R.layout.bracelet_view, null);

			v.findViewById(R.id.btn_bracelet).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The screenshot is taken from the button's root view, and CutScreen
							// returns the saved file path used as the share image and file.
							rootView = v.getRootView();
							iconPathString = new CutScreen(getActivity()).getBitmappath(rootView);
							showShare(false, null);
						}

					});

			((MainActivity) act).setCustomActionItem(v);

		}

		// dataService must exist before initView, which hands it the date, and before update,
		// which loads through it.
		dataService = new RecordDataServer(act);
		View v = initView(inflater);
		update();

		ShareSDK.initSDK(act);
		return v;
	}

	private void showShare(boolean silent, String platform) {
		cn.sharesdk.framework.utils.R.getCachePath(act, null);

		Context context = getActivity();
		final OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				context.getString(R.string.app_name));
		// address是接收人地址，仅在信息和邮件使用
		oks.setAddress("12345678901");
		// title标题，在印象笔记、邮箱、信息、微信（包括好友和朋友圈）、人人网和QQ空间和QQ微博使用
		oks.setTitle("1111111111");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://share.example");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("222222222");
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		if (ExistSDCard() && getSDFreeSize() > 1) {
			// Attached only when external storage is mounted and getSDFreeSize reports more than
			// 1, that is, at least 2 whole megabytes free.
			oks.setImagePath(iconPathString);
		}
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://share.example");
		// filePath是待分享应用程序的本地路劲，仅在微信使用
		oks.setFilePath(iconPathString);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://share.example");
		// venueName是分享此内容的场景名称，仅在四方米使用
		oks.setVenueName("Southeast in China");
		// venueDescription是分享此内容的描述，仅在四方米使用
		oks.setVenueDescription("This is a beautiful place!");
		// latitude是维度数据，仅在新浪微博、腾讯微博、四方米使用
		oks.setLatitude(23.016087f);
		oks.setLongitude(114.33271f);
		// silent设置是否不直接分享，此参数仅对新浪微博、腾讯微博有效，默认为false，即使用客户端分享
		oks.setSilent(silent);
		// With no platform given, none is preset.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 设置特定平台的特定分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		// 分享面板中添加自定义图标
		Bitmap logo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_other);
		String label = getResources().getString(R.string.share_other);
		// The extra panel entry shares through ShareMessage with the screenshot path, then closes
		// the panel.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				new ShareMessage().shareMsg(getActivity(), "user", "15",
						"100", iconPathString);
				oks.finish();
			}
		};
		oks.setCustomerLogo(logo, label, listener);

		// 启动分享GUI
		oks.show(context);
	}

	// 判断SD卡是否存在
	private boolean ExistSDCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	// 获得SD卡剩余空间
	@SuppressWarnings("deprecation")
	public long getSDFreeSize() {
		// Multiplies free blocks by block size in bytes, then divides by 1024 twice with
		// truncation. For example, 1500 blocks of 4096 bytes is 6144000 bytes, which gives 5.
		long freeSpace = 0;
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小(MB)
		freeSpace = (freeBlocks * blockSize) / 1024 / 1024;// 单位MB
		return freeSpace;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// act is set here, and onCreateView and every later method depend on it.
		act = this.getActivity();

		super.onCreate(savedInstanceState);
	}

	private View initView(LayoutInflater inflater) {
		// RecordViewIndex inflates the layout and holds its views.
		viewIndex = new RecordViewIndex(act, inflater);
		viewIndex.radioGroup_chart.setOnCheckedChangeListener(this);
		chartService = new ChartServer();
		dataset = new XYMultipleSeriesDataset();
		renderer = chartService.buildRenderer(act);
		// Starts with empty sleep-state and temperature series; updateUi later cleans these and
		// refills them.
		chartService.setDataOfSleepState(renderer, dataset, new ArrayList<>());
		chartService.setDataOfTemperature(act, renderer, dataset, new ArrayList<>());
		// The date is passed to the service and shown only when one was given.
		if(date != null){
			dataService.setDate(date);
			setDateView(date);
		}
		
		return viewIndex.rootView;
	}

	private void setDateView(Date date) {
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			try {
				// Calendar.MONTH is zero-based, hence the +1.
				viewIndex.textView_date.setText(cal.get(Calendar.YEAR) + "年"
						+ (cal.get(Calendar.MONTH) + 1) + "月"
						+ cal.get(Calendar.DAY_OF_MONTH) + "日");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void updateNew() {
		dataService.setDate(null);
		update();
	}

	// A host that is not a MainActivity must be a TemplateActivity, or the cast throws
	// ClassCastException.
	public void update() {
		// Activity中控制
		if (act instanceof MainActivity) {
			((MainActivity) act).showProgressBar(true);
		} else {
			((TemplateActivity) act).showProgressBar(true);
		}

		// 获取数据库数据
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Load errors are only printed and the result is always true, so onPostExecute
				// always calls updateUi with whatever data the service holds.
				try {
					dataService.loadDataFromLocal();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return true;
			}

			protected void onPostExecute(Boolean result) {
				// Never null here, because doInBackground always returns true.
				if (result != null) {
					try {
						updateUi();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}

				}
				super.onPostExecute(result);
			}

		}.execute();

	}

	@SuppressLint("SimpleDateFormat")
	private synchronized void updateUi() throws Exception, Error {
		setDateView(dataService.getDate());
		// Old series are cleared and a new renderer is built, so each update draws from scratch.
		chartService.clean(dataset, renderer);
		renderer = chartService.buildRenderer(act);
		// Curves are added only when there is at least one sleep state; otherwise the chart is
		// generated empty.
		if(dataService.getSleepStates().size()>0){
			chartService.setDataOfSleepState(renderer, dataset,dataService.getSleepStates());
			switch (curveType) {
			case HEARTRATE:
				chartService.setDataOfHeartRate(act, renderer, dataset,dataService.getHeartRates());
				break;
			// The default branch covers TEMPERATURE.
			default:
				chartService.setDataOfTemperature(act, renderer, dataset,dataService.getTemperatures());
				break;
			}
		}
		graphicalView = chartService.generateChartView(act, viewIndex.layout_chart, dataset, renderer);
		
		viewIndex.textView_duration.setText(String.valueOf(dataService.getTotalSleepDuration()));
		viewIndex.textView_durationPercent.setText(String.valueOf(dataService.getTotalDurationPercent()));
		viewIndex.bar_sleepDuration.setProgress(dataService.getTotalDurationPercentProgress());
		// Keeps at most one decimal, with DecimalFormat's half-even rounding: 85.25 shows as
		// "85.2" and 80.0 as "80".
		DecimalFormat decimalFormat = new DecimalFormat("##.#"); 
		viewIndex.textView_score.setText(decimalFormat.format(dataService.getScore()));
		viewIndex.bar_score.setProgress(dataService.getScoreProgress());
		viewIndex.textView_deepSleepDuration.setText(dataService.getDeepSleepDuration());
		viewIndex.textView_shallowSleepDuration.setText(dataService.getShallowSleepDuration());
		viewIndex.textView_dreamDuration.setText(dataService.getDreamDuration());
		viewIndex.textView_wakeupCount.setText(dataService.getWakeupCount());
		// A null quality clears the state text.
		viewIndex.textView_state.setText(dataService.getSleepQuality() == null ? null : dataService.getSleepQuality().getName());
		
		// Activity中控制
		if (act instanceof MainActivity)
			((MainActivity) act).showProgressBar(false);
		else
			((TemplateActivity) act).showProgressBar(false);

		// 分享 和 取注册信息
		viewIndex.btnFlSw.setOnClickListener(this);
		viewIndex.btnFlTc.setOnClickListener(this);
		viewIndex.ctvName_sina.setOnClickListener(this);
		viewIndex.ctvName_tencent.setOnClickListener(this);

		// Click listeners are wired just above, so plat_sina and plat_tencent are already set
		// whenever onClick runs.
		plat_sina = ShareSDK.getPlatform(act, "SinaWeibo");
		plat_tencent = ShareSDK.getPlatform(act, "TencentWeibo");
		initSinaValid(plat_sina, viewIndex.ctvName_sina);
		initSinaValid(plat_tencent, viewIndex.ctvName_tencent);
	}

	// Checks the box when the platform is authorized. If the stored nickname is empty, missing or
	// the text "null", it shows the platform's display name instead and requests the user profile;
	// that result arrives through onComplete.
	private void initSinaValid(Platform plat, CheckedTextView ctvName) {
		ctvName.setChecked(plat.isValid());
		if (plat.isValid()) {
			/** 如果授权，显示授权用户的信息 */
			String userName = plat.getDb().get("nickname");
			if (userName == null || userName.length() <= 0
					|| "null".equals(userName)) {
				/** 如果获取失败，显示默认的社交平台的说明信息 */
				userName = getName(plat);
				plat.setPlatformActionListener(this);
				plat.showUser(null);
			}
			ctvName.setText(userName);
		} else {
			ctvName.setText(R.string.not_yet_authorized);
		}
	}

	private String getName(Platform plat) {
		if (plat == null) {
			return "";
		}

		String name = plat.getName();
		if (name == null) {
			return "";
		}

		// The display name comes from a string resource looked up by the platform's name.
		int resId = cn.sharesdk.framework.utils.R.getStringRes(act, plat.getName());
		return act.getString(resId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ctvName_sina:
			// forcus false marks the next callback result as an authorization; the follow buttons
			// set it true.
			forcus = false;
			Valid(plat_sina, viewIndex.ctvName_sina);
			break;
		case R.id.ctvName_tencent:
			forcus = false;
			Valid(plat_tencent, viewIndex.ctvName_tencent);
			break;
		case R.id.btnFlSw:
			forcus = true;
			Platform plat = ShareSDK.getPlatform(act, "SinaWeibo");
			plat.setPlatformActionListener(this);
			// The result of the follow request comes back through the listener callbacks.
			plat.followFriend("1234567890");
			break;
		case R.id.btnFlTc:
			forcus = true;
			Platform plat2 = ShareSDK.getPlatform(act, "TencentWeibo");
			plat2.setPlatformActionListener(this);
			plat2.followFriend("exampleaccount");
			break;
		}
	}

	// Toggles the login state. An authorized platform has its account removed and is shown as not
	// authorized; otherwise showUser is requested, with the result reported through the listener.
	private void Valid(Platform plat, CheckedTextView v) {
		if (plat == null) {
			v.setChecked(false);
			v.setText(R.string.not_yet_authorized);
		} else {
			if (plat.isValid()) {
				/** 如果已经授权 */
				plat.removeAccount();
				v.setChecked(false);
				v.setText(R.string.not_yet_authorized);
			} else {
				plat.setPlatformActionListener(this);
				plat.showUser(null);
			}
		}
	}

	// Shared by onClick and handleMessage; the most recent click decides how the next result is
	// labelled.
	boolean forcus = true;

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		/** 成功后交给UI线程处理 */
		Message msg = new Message();
		// arg1 codes are 1 for complete, 2 for error and 3 for cancel, decoded in handleMessage.
		msg.arg1 = 1;
		msg.obj = plat;
		// UIHandler delivers the message to this fragment's handleMessage.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform palt, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		String text = "";
		switch (msg.arg1) {
		case 1: {
			if (forcus) {
				// 关注成功
				text = plat.getName() + "关注成功 ";
			} else {
				// 授权成功
				text = plat.getName() + "授权成功 ";
			}
			// Picks the row to refresh by looking for "Sina" in text built from the platform name;
			// any other name refreshes the Tencent row.
			if (text.indexOf("Sina") != -1) {
				initSinaValid(plat_sina, viewIndex.ctvName_sina);
			} else {
				initSinaValid(plat_tencent, viewIndex.ctvName_tencent);
			}
		}
			break;
		case 2: {
			// 失败

			if (forcus) {
				// 关注失败
				text = plat.getName() + "关注失败 ";
			} else {
				// 授权失败
				text = plat.getName() + "授权失败 ";
			}
		}
			break;
		case 3: {

			// 取消
			if (forcus) {
				// 关注取消
				text = plat.getName() + "关注取消 ";
			} else {
				// 授权取消
				text = plat.getName() + "授权取消";
			}

		}
			break;
		}
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// Switching the curve reloads all data from local storage rather than only redrawing.
		case R.id.radioBtn_legendTemperature:
			curveType = CurveType.TEMPERATURE;
			update();
			break;
		case R.id.radioBtn_legendHeartRate:
			curveType = CurveType.HEARTRATE;
			update();
			break;
		}

	}

}
