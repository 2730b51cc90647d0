/*
 * Drives the login screen, which offers account and password login and third-party login through
 * ShareSDK; both paths end in the same login() call to UserInfoDataServer.loadFromServer. Clicking
 * a third-party icon shakes it, then a delayed message 15 on Handlerload calls getPlatform. The
 * platform listener stores that platform's user id and profile in the package SharedPreferences,
 * sets Third_Load and posts message 16, which calls login with those credentials. If the server
 * rejects a third-party login with a state code other than 003 or 004, ThirdRegister creates the
 * account and moves on. The static Third_Load flag is shared state that changes how login
 * validates input, and the button path resets it to false before logging in.
 */
package com.ixdevia.iwan2.module.user.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.RegistRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.response.LoginResponseEntity;
import com.ixdevia.iwan2.common.api.net.server.SynchNetworkHandler;
import com.ixdevia.iwan2.common.app.MyApplication;
import com.ixdevia.iwan2.common.widget.CircleProgressDialog;
import com.ixdevia.iwan2.util.NetworkUtil;
import com.ixdevia.iwan2.module.user.FindpwdActivity;
import com.ixdevia.iwan2.module.user.LoginActivity;
import com.ixdevia.iwan2.module.user.RegisterActivity;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.module.user.server.UserInfoDataServer;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.MyJsonParser;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.ToastUtil;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * 登录fragment
 * 
 */
@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment implements View.OnClickListener {

	private final String title = "享睡";
	private LoginActivity act;

	private EditText editText_account;
	private EditText editText_pwd;
	private CircleProgressDialog cprogressDialog;

	private ImageView iv_qq =null;
	private ImageView iv_sina= null;
	private ImageView iv_tencent= null;
	private Platform pf=null;

	/**
	 * Static, so it outlives this fragment instance. It is true from a completed third-party
	 * authorization until the next button login, and while it is true login skips the blank-field
	 * check and field filling and sends an unexplained server rejection to ThirdRegister.
	 */
	public static boolean Third_Load = false;
	/**
	 * Set by the two-argument constructor or by a button click; onStart logs in automatically
	 * whenever account is not blank, so an instance built with credentials submits them each time
	 * it starts.
	 */
	private String account;
	private String pwd;
	/**
	 * Filled by the platform listener's onComplete and reused by message 16 and ThirdRegister;
	 * they stay empty until a third-party authorization completes.
	 */
	private String username = "";
	private String password = "";
	private String showname = "";
    public static final String KEY_RECEIVER_SWITCH = "receiverType";
    private String failstr = "";
	public LoginFragment() {
	}

	/**
	 * Keeps credentials for onStart to submit. When the framework recreates a fragment it uses the
	 * no-argument constructor, so after recreation account is null and no automatic login runs.
	 */
	public LoginFragment(String account, String pwd) {
		super();
		this.account = account;
		this.pwd = pwd;
	}

	@Override
	public void onStart() {
		// Only account is checked here; a blank pwd reaches login's own blank check, which shows a
		// toast and returns.
		if (!StringUtil.isBlank(account)) {
			login(account, pwd);
		}
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast ties this fragment to LoginActivity; hosting it in any other activity throws
		// ClassCastException here.
		act = (LoginActivity) getActivity();
		act.setCustomTitle(title);
		View v = initView(inflater);
		// ShareSDK is initialized with each new view and stopped in onDestroyView, so third-party
		// authorization depends on the view being alive.
		ShareSDK.initSDK(act);
		return v;
	}
 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ShareSDK.stopSDK(act);
	}

	private View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.login_fragment, null);
		editText_account = (EditText) v.findViewById(R.id.editText_account);
		editText_pwd = (EditText) v.findViewById(R.id.editText_pwd);
		v.findViewById(R.id.btn_login).setOnClickListener(this);
		v.findViewById(R.id.btn_register).setOnClickListener(this);
		v.findViewById(R.id.textView_findPwd).setOnClickListener(this);
		cprogressDialog = new CircleProgressDialog(act);
		iv_qq = (ImageView) v.findViewById(R.id.iv_qq);
		iv_sina = (ImageView) v.findViewById(R.id.iv_sina);
		iv_tencent = (ImageView) v.findViewById(R.id.iv_tencent);
		iv_qq.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
		iv_tencent.setOnClickListener(this);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			v.setEnabled(false);
			account = editText_account.getText().toString();
			pwd = editText_pwd.getText().toString();
			LoginFragment.Third_Load = false;
			// Before a password login, this removes the profile keys that a third-party login
			// writes and the saved login keys, and marks third_load false, so no leftover
			// third-party profile stays stored alongside this account.
			SharedPreferences settings = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE); 
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("showname").remove("sex").remove("portrait").remove(LocalLoginServer.LoginEntity.KEY_ACCOUNT).remove(LocalLoginServer.LoginEntity.KEY_PWD);
            editor.putBoolean("third_load",false);
            editor.commit(); 
			login(account, pwd);
			v.setEnabled(true);
			break;
		case R.id.btn_register:
			RegisterActivity.gotoActivity(act, RegisterActivity.REQUEST_CODE);
			break;
		case R.id.textView_findPwd:
			FindpwdActivity.gotoActivity(act, FindpwdActivity.REQUEST_CODE);
			break;
		case R.id.iv_qq:
		case R.id.iv_sina:
		case R.id.iv_tencent:
			if (NetworkUtil.isConnected(act)) {
				Animation shake = AnimationUtils.loadAnimation(act, R.anim.shake);
				v.startAnimation(shake);
	    		// Message 15 carries the clicked view id in arg1 so getPlatform can pick the
	    		// platform; it is delivered 300 ms after the shake starts.
	    		Message msg = new Message();
	    		msg.what = 15;
	    		msg.arg1 = v.getId();
	    		Handlerload.sendMessageDelayed(msg, 300);
				
			} else {
				ToastUtil.longShow(act, act.getString(R.string.network_exception));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the clicked icon id to a ShareSDK Platform, attaches listener pl and starts
	 * authorization. QZone is constructed directly, while the other two are looked up by name, and
	 * the result arrives later through pl.
	 */
	private void getPlatform(int pf_id) {
		
		switch (pf_id) {
		case R.id.iv_qq:
			pf = new QZone(act);
			break;
		case R.id.iv_sina:
			pf = ShareSDK.getPlatform(act, SinaWeibo.NAME);
			break;
		case R.id.iv_tencent:
			pf = ShareSDK.getPlatform(act, TencentWeibo.NAME);
			break;
		default:
			break;
		}
		pf.setPlatformActionListener(pl); 
		pf.authorize();// ----进入授权界面
	}

	/**
	 * UI work from these callbacks goes through Handlerload: onError posts message 4 and
	 * onComplete posts message 16. onCancel does nothing.
	 */
	private PlatformActionListener pl = new PlatformActionListener() {
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			System.out.println("无法连接登录服务器,请稍后重试");
			Message msg = new Message();
    		msg.what = 4;
    		Handlerload.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			
			LoginFragment.Third_Load = true;

			// The platform user id becomes the account name and a fixed string becomes the
			// password, so repeated third-party logins for one user always submit the same
			// credentials.
			username = plat.getDb().getUserId();
			password = "123";
			showname = plat.getDb().getUserName();
			if (showname == null) {
				showname = "no";
			}
			System.out.println("1111111111  onComplete showname ==" + showname);
			System.out.println("1111111111  onComplete getUserId ==" + username);
			String sex = plat.getDb().getUserGender();
			String portrait = plat.getDb().getUserIcon();
			System.out.println("1111111111  portrait " + portrait);
			// A null portrait, or one shorter than 10 characters, is stored as "no", the same way
			// a null user name becomes "no" for showname.
			if (portrait == null || portrait.length()<10){
				portrait = "no";
			}
			// Gender "m" maps to the male label and any other non-null value maps to the female
			// label. A null gender stays null, and sex+"" then saves it as the string "null".
			if (sex != null) {
				boolean isMan = sex.equals("m") ? true : false;
				if (isMan) {
					sex = "男";
				} else {
					sex = "女";
				}
			}
			System.out.println("1111111111  onComplete getUserGender ==" + sex);
			
			// The same keys are cleared as on the button path; then third_load is set to true and
			// the platform profile is written, with the user id stored under the literal key
			// "account".
			SharedPreferences settings = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE); 
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("showname").remove("sex").remove("portrait").remove(LocalLoginServer.LoginEntity.KEY_ACCOUNT).remove(LocalLoginServer.LoginEntity.KEY_PWD);
            editor.putBoolean("third_load",true);
            editor.putString("account", username);
            editor.putString("showname", showname);
            editor.putString("sex", sex+"");
            editor.putString("portrait", portrait);
            editor.commit(); 
            Message msg = new Message();
    		msg.what = 16;
    		Handlerload.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform plat, int action) { 
			// ---cancel of the login
		}
	};

	/**
	 * For a normal login, a blank account or password stops here with a toast; otherwise the
	 * fields are filled, so credentials from the constructor show on screen. Both paths copy the
	 * values into the account and pwd fields and send them to loadFromServer, whose prepare and
	 * end show and hide the shared progress dialog.
	 */
	public void login(String account, String pwd) {
		
		if(!Third_Load){
			System.out.println("login  正常登陆");
			if (StringUtil.isBlank(account) || StringUtil.isBlank(pwd)) {
				ToastUtil.shortShow(act, "请输入用户名和密码");
				return;
			}
			LogUtil.i("login");
			editText_account.setText(account);
			editText_pwd.setText(pwd);
		}
		this.account = account;
		this.pwd = pwd;

		UserInfoDataServer.loadFromServer(act, account, pwd, new MyNetworkHandler() {
			@Override
			public void success(Object responseData) {
				NcResponseEntity ncResponseEntity = (NcResponseEntity) responseData;
				System.out.println("login success 进入成功方法");
				// Success needs two levels: the transport response must succeed, and then the
				// parsed JSON body must report success. If the body parses to null, no message is
				// shown.
				if (ncResponseEntity.isSuccess()) {
					MyJsonParser.JsonResult jsonResult = MyJsonParser.paser(ncResponseEntity.getDataBody());
					if (jsonResult!=null) {
						if (jsonResult.isSuccess()) {
							System.out.println(" 登陆成功ppppp");
							LoginResponseEntity entity = GsonUtil.getGsonInstant().fromJson(jsonResult.getData(), LoginResponseEntity.class);
							// After the credentials are saved locally, the user entity is stored.
							// A SQLException only shows a toast, and the flow still reaches
							// LoginActivity.next.
							LocalLoginServer.saveLogin(act, account, pwd, true);
							try {
								UserInfoDataServer.saveUserInfo2Local(act, LoginResponseEntity.convert(entity));
							} catch (SQLException e) {
								ToastUtil.longShow(act, "保存到手机出错");
								e.printStackTrace();
							}
							// isNew becomes true after a registration in this process. A sync
							// download is scheduled 300 ms later only while it is false, on a
							// Handler bound to the current thread's looper.
							if (!RegisterFragment.isNew){
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										SynchNetworkHandler.download(act, null);	
									}
								}, 300);
								
							}
							LoginActivity.next(act);
						}else{
							// State code 003 clears the account field and 004 clears the password
							// field, each showing the server message. Any other rejection of a
							// third-party login is treated as a missing account; for example, the
							// first login with a new platform id leads to ThirdRegister.
							if (jsonResult.getStateCode().equals("003")) {
								editText_account.setText("");
								ToastUtil.longShow(act, jsonResult.getMsg());
							} else if (jsonResult.getStateCode().equals("004")){
								editText_pwd.setText("");
								ToastUtil.longShow(act, jsonResult.getMsg());
							} else {
								if (Third_Load==true){
									System.out.println("login  Third_Load 账户或密码错误");
									ThirdRegister();
								}else{
									ToastUtil.longShow(act, "账户或密码错误");
								}
							}
						}
					}
				} else {
					ToastUtil.longShow(act, ncResponseEntity.getDataBody());
				}
			}

			@Override
			public void failure(Throwable e) {
				System.out.println("@Override  public void failure");
				ToastUtil.longShow(
						act,
						act.getResources().getString(
								R.string.network_exception));
			}

			@Override
			public void prepare() {
				if (!cprogressDialog.isShowing()) {
					cprogressDialog.show();
				}
			}

			@Override
			public void end() {
				if (cprogressDialog.isShowing()) {
					cprogressDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Registers the username and password from the last third-party authorization with a fixed
	 * e-mail. On success it sets RegisterFragment.isNew, returns the credentials with
	 * RESULT_CODE_LOGIN, finishes the activity and calls LoginActivity.next without logging in
	 * again here.
	 */
	private void ThirdRegister() {
		RegistRequestEntity entity = new RegistRequestEntity(username, password, "thirdparty@mail.example");
		((MyApplication) act.getApplication()).getApi().register(entity,
				new MyNetworkHandler() {
			@Override
			public void success(Object responseData) {
				NcResponseEntity ncResponseEntity = (NcResponseEntity) responseData;
				System.out.println("进入注册成功方法");
				if (ncResponseEntity.isSuccess()) {
					if (!StringUtil.isBlank(ncResponseEntity.getDataBody())) {
						MyJsonParser.JsonResult jsonResult = MyJsonParser.paser(ncResponseEntity
								.getDataBody());
						if (jsonResult == null) {
							ToastUtil.longShow(act, ncResponseEntity.getDataBody());
						} else if (jsonResult.isSuccess()) {
							String account = username;
							String pwd = password;

							RegisterFragment.isNew = true;

							Intent data = new Intent();
							data.putExtra("account", account);
							data.putExtra("pwd", pwd);
							act.setResult(RegisterActivity.RESULT_CODE_LOGIN, data);
							act.finish();
							LoginActivity.next(act);
						} else {
							ToastUtil.longShow(act, jsonResult.getMsg());
						}
					}
				} else {
					ToastUtil.longShow(act, ncResponseEntity.getDataBody());
				}
			}

			@Override
			public void prepare() {
				if (!cprogressDialog.isShowing()) {
					cprogressDialog.show();
				}
			}

			@Override
			public void end() {
				if (cprogressDialog.isShowing()) {
					cprogressDialog.dismiss();
				}
			}

			@Override
			public void failure(Throwable e) {
				ToastUtil.longShow(
						act,
						act.getResources().getString(
								R.string.network_exception));
			}
		});
	}
	
	/**
	 * Runs on the looper of the thread that created the fragment. Message 4 hides the dialog and
	 * reports that the login server cannot be reached, 5 shows the dialog, 15 starts authorization
	 * for the view id in arg1, and 16 logs in with the third-party credentials.
	 */
	Handler Handlerload = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				if (cprogressDialog.isShowing()) {
					cprogressDialog.dismiss();
				}
				ToastUtil.shortShow(act, "无法连接登录服务器,请稍后重试！");
				break;
			case 5:
				if (!cprogressDialog.isShowing()) {
					cprogressDialog.show();
				}
				break;
			case 15:
				getPlatform(msg.arg1);
				break;
			case 16:
				login(username,password);
				break;
			default:
				break;
			}

		}
		
	};

}
