/*
 * Runs the band's Bluetooth command link: callers broadcast commands through send(), onReceive
 * hands them to a looper thread that keeps a queue, and a timer-driven wakeup task opens the
 * socket and steps through ping, MAC check and name check before the queue is released. Replies
 * arrive in btResponse, which turns each into looper messages (release the next command, drop
 * confirmed ones) and, by reply prefix, stores binding, alarm, sleep-time and history data and
 * broadcasts results to the screens. The flag field, the static connection and the wakeup task are
 * shared by the receiver callbacks, the looper thread and the timer thread. start() creates the
 * queue, timer, looper thread and receiver registration that everything else uses, and stop()
 * tears them down.
 */
package com.ixdevia.iwan2.common.api.bt.server;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdevia.iwan2.common.api.bt.BtApi;
import com.ixdevia.iwan2.common.api.bt.entity.ActionSleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.entity.SleepBtEntity;
import com.ixdevia.iwan2.common.api.bt.exception.BluetoothDataNotIntegrityException;
import com.ixdevia.iwan2.common.api.net.MyNetworkHandler;
import com.ixdevia.iwan2.common.db.DatabaseHelper;
import com.ixdevia.iwan2.common.db.entity.AlarmClockEntity;
import com.ixdevia.iwan2.common.db.entity.BtDevEntity;
import com.ixdevia.iwan2.common.db.entity.SleepTempDataEntity;
import com.ixdevia.iwan2.common.db.entity.SleepTimeEntity;
import com.ixdevia.iwan2.common.db.entity.SynchTimeEntity;
import com.ixdevia.iwan2.common.db.entity.UserEntity;
import com.ixdevia.iwan2.common.os.BaseBroadcastReceiver;
import com.ixdevia.iwan2.common.server.SleepDataServer;
import com.ixdevia.iwan2.module.MainActivity;
import com.ixdevia.iwan2.module.bracelet.BraceletGuidActivity;
import com.ixdevia.iwan2.module.bracelet.fragment.BraceletManageFragment;
import com.ixdevia.iwan2.module.bracelet.server.BtDevServer;
import com.ixdevia.iwan2.module.bracelet.widget.Battery;
import com.ixdevia.iwan2.module.clock.server.AlarmClockServer;
import com.ixdevia.iwan2.module.clock.server.SleepTimeServer;
import com.ixdevia.iwan2.module.logger.fragment.LoggerBtFragment;
import com.ixdevia.iwan2.module.toolbox.fragment.EnvironmentFragment;
import com.ixdevia.iwan2.module.toolbox.fragment.HeartRateFragment;
import com.ixdevia.iwan2.module.user.server.LocalLoginServer;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.NetworkUtil;
import com.ixdevia.iwan2.util.StringUtil;
import com.ixdevia.iwan2.util.ToastUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * 蓝牙通讯handler
 */
@SuppressLint("SimpleDateFormat")
public class BtHandler extends BaseBroadcastReceiver implements BtReceiveMonitor.BtResponseListener {
    /**
     * Broadcast action that carries a serialized CmdObj under KEY_CMD into onReceive, which queues
     * it on the looper thread.
     */
    public static final String ACTION_SEND = "BluetoothService.send";
    /**
     * Broadcast action that closes the socket, resets the handshake stage and clears the queue.
     */
    public static final String ACTION_BREAKCONN = "BluetoothService.breakconn";
    /**
     * 蓝牙通讯返回广播通讯<br/>
     */
    public static final String ACTION_RESPONSE = "BluetoothService.response";
    /**
     * 返回状态
     */
    public static final String STATE = BtHandler.class.getName() + "_state";
    /**
     * 提示信息
     */
    public static final String MSG = BtHandler.class.getName() + "_msg";
    /**
     * 指定返回的组件ID
     */
    public static final String RECEIVER_ID = BtHandler.class.getName() + "_RECEIVER_ID";
    /**
     * 返回数据
     */
    public static final String DATA = BtHandler.class.getName() + "_data";
    /**
     * Pending commands, with index 0 as the head that WHAT_READY sends; changed in the looper's
     * handler, created by start() and set to null by stop().
     */
    private List<CmdObj> cmdQueue;
    private Context context;
    /**
     * Runs the wakeup task every 500 ms; stop() cancels it and start() makes a new one.
     */
    private Timer timer;
    /**
     * At most one task is scheduled at a time: startWakeupTask creates one only while this is
     * null, and each cancel path sets it back to null.
     */
    private WakeupTask wakeupTask;
    /**
     * Owns the Handler that serializes queue work; its mHandler stays null until the thread's
     * run() has prepared the looper.
     */
    private LooperThread looperThread;
    // 上一次提交云端时间
    private long lastCommitTime;
    /**
     * Extra key under which send() stores the CmdObj and onReceive reads it back.
     */
    public static final String KEY_CMD = BtHandler.class.getName() + "_KEY_CMD";
    /**
     * Signature permission of the manifest that only this app holds; below Android 13 it keeps
     * other apps' broadcasts from the band command receivers.
     */
    public static final String RECEIVER_PERMISSION = "com.ixdevia.iwan2.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /**
     * One queued band command, Serializable so that send() can put it into a broadcast Intent.
     */
    public static class CmdObj implements Serializable {
        private static final long serialVersionUID = 1072229444363305479L;
        /**
         * cmd names the command, send is the text written to the socket, and confirm is the reply
         * prefix that removes it from the queue.
         */
        public String cmd, send, confirm;
        /**
         * Sends left before WHAT_READY drops the command unanswered.
         */
        public Integer fcount;
        /**
         * WHAT_RESPONDED removes only commands with this set, so a reply can't remove a command
         * still waiting its turn unless it was created with canRemoveWithoutSend.
         */
        public boolean isSended;

        public CmdObj(String cmd, String send, String confirm, Integer fcount, boolean canRemoveWithoutSend) {
            this.cmd = cmd;
            this.send = send;
            // A blank confirm falls back to cmd, so a reply prefix equal to the command name
            // confirms it.
            this.confirm = StringUtil.isBlank(confirm) ? cmd : confirm;
            // A null count means three sends: WHAT_READY lowers 3 to 2, 1 and 0 and removes the
            // command after the third send.
            this.fcount = fcount == null ? 3 : fcount;
            // Starting as sent lets a matching reply remove the command before this queue has
            // written it.
            this.isSended = canRemoveWithoutSend;
        }

        /**
         * Compared with the reply prefix ignoring case, so a confirm of "+mac" matches a reply
         * starting "+MAC".
         */
        public boolean isConfirm(String msg) {
            return confirm.equalsIgnoreCase(msg);
        }
    }

    private DatabaseHelper dbHelper;

    /**
     * Keeps the context for broadcasts, receiver registration and database access; nothing runs
     * until start().
     */
    public BtHandler(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getDataBaseHelper(context);
    }

    /**
     * Creates the queue, timer and looper thread only if absent, so a second call keeps the
     * existing ones, then registers this receiver for both actions.
     */
    public void start() {
        if (cmdQueue == null) {
            cmdQueue = new LinkedList<CmdObj>();
        }
        if (timer == null) {
            timer = new Timer();
        }

        // The default adapter goes to the thread, which passes it to each wakeup task it starts.
        if (looperThread == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            looperThread = new LooperThread(adapter);
            looperThread.start();
        }

        IntentFilter intentFilter = new IntentFilter(ACTION_SEND);
        intentFilter.addAction(ACTION_BREAKCONN);
        // On Android 13 and up the receiver is registered not exported, which limits it to
        // broadcasts from this app, where send() and destroyBtConnection() come from. Below that
        // the app's signature permission does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter, RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Closes the shared socket first, then drops the timer, queue and looper thread so start() can
     * build fresh ones. unregisterReceiver throws IllegalArgumentException for a receiver that
     * isn't registered, so stop() must follow start().
     */
    public void stop() {
        connecttion.destroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
            // The cancelled task goes with its timer, so the next start schedules a new one.
            wakeupTask = null;
        }
        if (cmdQueue != null) {
            cmdQueue = null;
        }
        // The looper thread ends too; start() makes a new one.
        if (looperThread != null && looperThread.mHandler != null) {
            // Quitting the looper ends run() and the thread; messages still queued on it are
            // dropped.
            looperThread.mHandler.getLooper().quit();
            looperThread = null;
        }
        context.unregisterReceiver(this);
    }

    /**
     * Handshake stage read by the wakeup task to pick what it sends: 0 pings with "T", 1 asks for
     * the MAC, 2 sends "+NAME" with the account. btResponse and onReceive write it on threads
     * other than the timer thread that reads it.
     */
    int flag = 0;// flag = 0,发送ping命令 flag = 1,表示重置的是MAC命令 flag=2，表示是核实MAC
                 // name命令

    @Override
    public void btResponse(String resp) {
        // Handles one reply line from the band. A bare "OK" drives the handshake or releases the
        // queue; any other reply first tells the looper its prefix so confirmed commands leave the
        // queue, then is handled by prefix. Every exception, such as a reply without a colon where
        // cmds[1] is read, is caught and only logged at the end.
        LogUtil.i("BtHandler btResponse=" + resp);
        try {
            if (StringUtil.isBlank(resp)) {
                return;
            }
            // A plain OK also proves the link is alive, so the ping failure count starts again
            // from 30.
            if ("OK".equals(resp)) {// 普通命令 成功
                if (wakeupTask != null) {
                    wakeupTask.pingRetries = wakeupTask.count;
                }

                // While a band is being added there is no MAC check, so each OK releases the next
                // command.
                if (BtDevServer.isAddDev) {// 绑定设备成功
                    Message msg = new Message();
                    msg.what = LooperThread.WHAT_READY;
                    looperThread.mHandler.sendMessage(msg);
                } else {
                    // In stages 1 and 2 an OK changes nothing; those stages wait for a "+MAC" or
                    // "+NAME" reply instead.
                    if (flag == 0) {
                        // verifiedMac stays null until a "+NAME" OK has verified the band. An OK
                        // before that starts the MAC check instead of releasing the queue. Once
                        // verifiedMac is set, OK means the band is ready for the next command.
                        if (connecttion.verifiedMac == null) {
                            flag = 1;// 重置手环的mac地址
                        } else {
                            Message msg = new Message();
                            msg.what = LooperThread.WHAT_READY;
                            looperThread.mHandler.sendMessage(msg);
                        }
                    }
                }
                return;
            }

            // One response intent is built up front; each branch below fills and sends it only
            // when it has something to report.
            Intent intent = new Intent(ACTION_RESPONSE);
            // Only the text before the first colon names the reply. Branches that read cmds[1] see
            // just the text up to the next colon, while +ALARM and +HR_HIS cut their value from
            // the whole line between its first and last quote.
            String[] cmds = resp.split(":");
            // Sent for every non-OK reply, even ones no branch below handles, so the looper can
            // remove commands waiting on this prefix and make the next wakeup tick act at once.
            Message msg = new Message();
            msg.what = LooperThread.WHAT_RESPONDED;
            msg.obj = cmds[0];
            looperThread.mHandler.sendMessage(msg);

            if ("+MAC".equals(cmds[0])) {// 获取MAC
                String mac = unquote(cmds[1]);

                // Twelve characters is a MAC without separators; any other length asks the band
                // for it again.
                if (mac.length() != 12) {// MAC不正确
                    BtApi.getMac(context);
                } else {
                    BtDevEntity btdev = BtDevServer.getBondDev(context, "1");
                    // Known band on a normal connect: only a matching MAC moves to stage 2 and
                    // tells the manage screen the link is up. A mismatch leaves stage 1, so the
                    // wakeup task keeps asking for the MAC until its 30 tries run out.
                    if (btdev != null && !BtDevServer.isAddDev) {// 已绑定手环的鉴权
                        LogUtil.v("鉴权=" + mac);
                        if (btdev.getMac().equalsIgnoreCase(mac)) {
                            flag = 2;
                            intent.putExtra(STATE, true);
                            intent.putExtra(RECEIVER_ID, BraceletManageFragment.BT_RID);
                            // 通知GUI
                            context.sendBroadcast(intent);
                            LoggerBtFragment.showLog(context, "连接成功");
                        }
                    } else if (BtDevServer.isAddDev && BtDevServer.isAddDevConfirm) {// 绑定确认
                        UserEntity userEntity = LocalLoginServer.getUserEntity(context);
                        if (userEntity != null) {
                            Dao<BtDevEntity, Integer> dao = dbHelper.getBtDevDao();
                            // Reuses the bonded record of type "1" when there is one, so a rebind
                            // updates its MAC instead of adding a second row.
                            if (btdev == null) {
                                btdev = new BtDevEntity();
                                btdev.setUser(userEntity);
                                btdev.setTypeCode("1");
                            }
                            btdev.setMac(mac);
                            // Marked unsynced until the server save below succeeds and its
                            // callback sets it to synced.
                            btdev.setSynced(false);
                            dao.createOrUpdate(btdev);
                            // 同步到服务器端
                            BtDevServer.saveDevInfo2Server(context, null);
                            // 让手环开始工作：步骤1同步时间
                            if (LocalLoginServer.getLogin(context) != null) {
                                // Time sync and enable go out only for a logged-in user; the bind
                                // result is broadcast either way.
                                BtApi.setTime(context, System.currentTimeMillis());
                                // 让手环开始工作：激活手环
                                BtApi.enable(context);
                                LoggerBtFragment.showLog(context, "正在激活手环");
                            }
                            intent.putExtra(STATE, true);
                            intent.putExtra(RECEIVER_ID, BraceletGuidActivity.BT_RID);
                            // 通知GUI
                            context.sendBroadcast(intent);
                            // Both flags are cleared before the second server save, so later
                            // replies take the normal connect path.
                            BtDevServer.isAddDev = false;
                            BtDevServer.isAddDevConfirm = false;
                            BtDevServer.saveDevInfo2Server(context, new MyNetworkHandler() {
                                // 保存到服务器成功，同步到本地数据库
                                @Override
                                public void success(Object obj) {
                                    // Reads the record back from the database rather than using
                                    // the outer one, then marks it synced; a failed update is only
                                    // logged.
                                    BtDevEntity btdev = BtDevServer.getBondDev(context,
                                            "1");
                                    if (btdev != null) {
                                        btdev.setSynced(true);
                                        try {
                                            Dao<BtDevEntity, Integer> dao = dbHelper
                                                    .getBtDevDao();
                                            dao.update(btdev);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    super.success(obj);
                                }
                            });
                        }
                    }
                }
            } else if ("+NAME".equals(cmds[0])) {// 获取NAME
                String name = unquote(cmds[1]);
                // Only an OK value ends the name check; any other +NAME value leaves stage 2 as it
                // is.
                if ("OK".equals(name)) {// 执行完毕
                    Message msg1 = new Message();
                    msg1.what = LooperThread.WHAT_READY;
                    looperThread.mHandler.sendMessage(msg1);
                    // Back to stage 0, where, with verifiedMac now set, each OK releases the next
                    // command.
                    flag = 0;// 重置标记
                    if (!BtDevServer.isAddDev) {// 不是添加设备操作
                        BtDevEntity btdev = BtDevServer.getBondDev(context,
                                "1");
                        if (btdev != null) { // 核实mac地址
                            // verifiedMac is the stored bonded MAC, not one read from the band
                            // here; destroy() clears it, so a reconnect repeats the MAC and name
                            // checks.
                            connecttion.verifiedMac = btdev.getMac();
                        }
                    }
                }
            } else if ("+USERBOND".equals(cmds[0])) {// 绑定用户
                String status = unquote(cmds[1]);
                if ("OK".equals(status)) {// 绑定成功
                    // Asking for the MAC right after the bond lets the +MAC branch save the
                    // device.
                    BtApi.getMac(context);
                    BtDevServer.isAddDevConfirm = true;
                    LoggerBtFragment.showLog(context, "绑定成功");
                }
            } else if ("+AUTH".equals(cmds[0])) {// 手环激活
                LoggerBtFragment.showLog(context, "成功激活手环");
            } else if ("+POWER".equals(cmds[0])) {// 电量
                LogUtil.i("电量=" + cmds[1]);
                String power = unquote(cmds[1]);
                // A value left blank after removing % counts as 0; a non-number makes
                // Integer.valueOf throw, which the outer catch logs.
                power = power.replace("%", "");
                Battery.updatePower(context, StringUtil.isBlank(power) ? 0 : Integer.valueOf(power));
            } else if ("+TEMPERATURE".equals(cmds[0])) {// 温度
                LogUtil.i("温度=" + cmds[1]);
                String temperature = unquote(cmds[1]);
                // Temperature and heart rate go only to the screen named by RECEIVER_ID, with the
                // unquoted value as DATA.
                intent.putExtra(STATE, true);
                intent.putExtra(RECEIVER_ID, EnvironmentFragment.BT_RID);
                intent.putExtra(DATA, temperature);
                // 通知GUI
                context.sendBroadcast(intent);
            } else if (cmds.length == 2 && "+HeartRate".equals(cmds[0])) {// 心率
                LogUtil.i("心率=" + cmds[1]);
                String heartRate = unquote(cmds[1]);
                intent.putExtra(STATE, true);
                intent.putExtra(RECEIVER_ID, HeartRateFragment.BT_RID);
                intent.putExtra(DATA, heartRate);
                // 通知GUI
                context.sendBroadcast(intent);
            } else if (cmds.length == 2 && "+TIME".equals(cmds[0])) {
                // +HeartRate, +TIME and +MODEL are handled only when the line has exactly one
                // colon; a line of another shape reaches no branch.
                LoggerBtFragment.showLog(context, "同步系统时间成功");
            } else if (cmds.length == 2 && "+MODEL".equals(cmds[0])) {
                // 睡眠监测时间段已同步到蓝牙
                LocalLoginServer.LoginEntity loginEntity = LocalLoginServer.getLogin(context);
                if (loginEntity != null) {
                    // Marks every sleep period stored for the logged-in account as synced; nothing
                    // in the reply is matched against single periods.
                    Dao<SleepTimeEntity, Integer> sleepTimeEntityDao = dbHelper.getSleepTimeDao();
                    List<SleepTimeEntity> listSleepTimeEntities = sleepTimeEntityDao.query(sleepTimeEntityDao.queryBuilder().where().eq("user_id", loginEntity.getAccount()).prepare());
                    for (SleepTimeEntity sleepTimeEntity : listSleepTimeEntities) {
                        sleepTimeEntity.setSynced(true);
                        sleepTimeEntityDao.update(sleepTimeEntity);
                    }
                    if (MainActivity.supportBLE) {
                        Intent toast = new Intent("ixdevia.sport.showtoast");
                        toast.putExtra("flag", 1);
                        context.sendBroadcast(toast);
                    }
                    // canShowToast is cleared here, so later +MODEL replies stay silent until it
                    // is set true again.
                    if (SleepTimeServer.canShowToast) {
                        SleepTimeServer.canShowToast = false;
                        ToastUtil.longShow(context, "与蓝牙设备睡眠监测时间同步成功");
                        LoggerBtFragment.showLog(context, "睡眠监测时间同步成功");
                    }
                }
            } else if ("+ALARM".equals(cmds[0])) {

                // Value between the first and last quote of the whole line; a line with no quotes
                // gives substring(0, -1), which throws and is logged by the outer catch.
                String result = resp.substring(resp.indexOf("\"") + 1, resp.lastIndexOf("\""));
                if ("OK".equals(result)) {
                    // Every stored alarm is marked as on the band but not yet on the server.
                    AlarmClockServer.clockList = AlarmClockServer.getAllClock(context); // 获取所有的闹钟
                    Dao<AlarmClockEntity, Integer> dao = DatabaseHelper.getDataBaseHelper(context)
                            .getAlarmClockDao();
                    if (AlarmClockServer.clockList != null) {
                        for (AlarmClockEntity acEntity : AlarmClockServer.clockList) {
                            acEntity.setSynced1(true);// 同步到蓝牙设备
                            acEntity.setSynced2(false);// 未同步到云端
                            dao.update(acEntity);
                        }
                    }
                    if (MainActivity.supportBLE) {
                        Intent toast = new Intent("ixdevia.sport.showtoast");
                        toast.putExtra("flag", 2);
                        context.sendBroadcast(toast);
                    }
                    // canShowToast alternates here: when true it is cleared, the toast shows and
                    // the alarms go to the server if online; when false this reply only sets it
                    // true, so the next OK shows the toast.
                    if (AlarmClockServer.canShowToast) {
                        AlarmClockServer.canShowToast = false;
                        ToastUtil.longShow(context, "与蓝牙设备闹钟同步成功");
                        LoggerBtFragment.showLog(context, "闹钟时间同步成功");
                        if (NetworkUtil.isConnected(context)) {
                            AlarmClockServer.saveAlarmClock2Server(context);
                        }
                    } else {
                        AlarmClockServer.canShowToast = true;
                    }
                }
            } else if ("+HR_HIS".equals(cmds[0])) {
                LoggerBtFragment.showLog(context, "同步手环监测数据中...");
                try {
                    String result = resp.substring(resp.indexOf("\"") + 1, resp.lastIndexOf("\""));
                    // FINISH CONFIRM drops any held segments and asks for history again.
                    if ("FINISH CONFIRM".equals(result)) { // 传输完 必须传
                        SleepBtEntity.sleepBtEntities.clear();
                        BtApi.getHeartrateHistory(context);
                    } else {
                        // A reply that doesn't convert ends heart-rate history and moves on to
                        // action history.
                        SleepBtEntity sleepAt = SleepBtEntity.convert(result);
                        if (sleepAt != null) {
                            boolean isNew = true;
                            for (int i = 0; i < SleepBtEntity.sleepBtEntities.size(); i++) {
                                SleepBtEntity sleepBtEntity = SleepBtEntity.sleepBtEntities.get(i);
                                LogUtil.i("sleepBtEntity.getStartIndex()=" + sleepBtEntity.getStartIndex() + ";sleepAt.getStartIndex()=" + sleepAt.getStartIndex());
                                // A start index already held means this segment came before; the
                                // values of all held segments are then counted against its total.
                                if (sleepBtEntity.getStartIndex() == sleepAt.getStartIndex()) { // 该段数据已接收过
                                    isNew = false;
                                    int count = 0;
                                    for (SleepBtEntity k : SleepBtEntity.sleepBtEntities) {
                                        count += k.getValues().length;
                                    }
                                    LogUtil.i("count=" + count + ";sleepAt.getTotalCount()=" + sleepAt.getTotalCount());
                                    // Example: a total of 20 held as two segments of 10 values;
                                    // when the first start index comes again the count is 20, so
                                    // the held segments are saved and confirmed. A count above the
                                    // total clears them so collection restarts, a count below
                                    // keeps them, and in both cases the repeated segment isn't
                                    // added.
                                    if (count == sleepBtEntity.getTotalCount()) {
                                        UserEntity userEntity = LocalLoginServer.getUserEntity(context);
                                        if (userEntity != null) {
                                            // 保存数据库
                                            TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
                                                @Override
                                                public Void call() throws Exception {
                                                    SleepTempDataEntity tempDataEntity;
                                                    Dao<SleepTempDataEntity, Integer> dao = dbHelper.getSleepTempDataDao();
                                                    for (SleepBtEntity sleepBtEntity : SleepBtEntity.sleepBtEntities) {
                                                        // A segment whose original text is already stored
                                                        // for this user with type "0" isn't inserted again,
                                                        // so resent history adds no duplicate rows.
                                                        List<SleepTempDataEntity> list = dao.query(dao.queryBuilder().where().eq("user_id", userEntity.getAccount()).and().eq("typeCode", "0").and().eq("data", sleepBtEntity.getOriginal()).prepare());
                                                        if (list.size() == 0) {
                                                            tempDataEntity = new SleepTempDataEntity();
                                                            tempDataEntity.setUser(userEntity);
                                                            tempDataEntity.setData(sleepBtEntity.getOriginal());
                                                            tempDataEntity.setTypeCode("0");// 心率
                                                            tempDataEntity.setGenerateTime(new Date());
                                                            dao.create(tempDataEntity);
                                                        }
                                                    }
                                                    return null;
                                                }
                                            });
                                            SleepBtEntity.sleepBtEntities.clear();
                                            // Confirmation goes out only after a logged-in user's
                                            // data is saved; with no user the segments stay held
                                            // and no further request is sent.
                                            BtApi.confirmHeartrateHistory(context);
                                        }
                                        return;
                                    } else if (count > sleepBtEntity.getTotalCount()) {
                                        SleepBtEntity.sleepBtEntities.clear();
                                    }
                                    break;
                                }
                            }
                            if (isNew) {
                                SleepBtEntity.sleepBtEntities.add(sleepAt);
                            }
                            // Each kept or repeated segment asks for the next one.
                            BtApi.getHeartrateHistory(context);
                        } else {
                            BtApi.getActionHistory(context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed parse or save asks for heart-rate history again instead of ending
                    // the exchange.
                    BtApi.getHeartrateHistory(context);
                }
            } else if ("+ACT_HIS".equals(cmds[0])) {
                LoggerBtFragment.showLog(context, "同步手环监测数据中...");
                // Unlike +HR_HIS, this value is cmds[1] with quotes removed, so it ends at the
                // next colon.
                String result = unquote(cmds[1]);
                if ("FINISH CONFIRM".equals(result)) { // 传输完 必须传
                    BtApi.getActionHistory(context);
                } else {
                    String[] temp = result.split(",");
                    // A two-part value holds records before the comma and a marker after it; with
                    // a marker other than "000" the records must number exactly 7, or the page is
                    // asked for again.
                    if (temp.length == 2) {
                        try {
                            List<ActionSleepBtEntity> actionSleepBtEntities = ActionSleepBtEntity.convert(temp[0]);
                            if (!temp[1].equals("000") && actionSleepBtEntities.size() != 7) { // 还有下一页时，返回7条记录才是完整
                                throw new BluetoothDataNotIntegrityException();
                            }
                            // Only the text before the comma is kept; it is what the final save
                            // stores and checks for duplicates.
                            result = result.substring(0, result.indexOf(","));
                            ActionSleepBtEntity.sleepBtEntities.add(result);
                            BtApi.confirmActionHistory(context);
                        } catch (BluetoothDataNotIntegrityException e) {
                            e.printStackTrace();
                            BtApi.getActionHistory(context);
                        }
                    } else if ("000".equals(result)) {
                        // A bare "000" ends the exchange: held pages are saved with type "1", then
                        // the cloud commit, screen notice and sync time follow, all only for a
                        // logged-in user.
                        UserEntity userEntity = LocalLoginServer.getUserEntity(context);
                        if (userEntity != null) {
                            // 保存数据库
                            TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    SleepTempDataEntity tempDataEntity;
                                    Dao<SleepTempDataEntity, Integer> dao = dbHelper.getSleepTempDataDao();
                                    for (String result : ActionSleepBtEntity.sleepBtEntities) {
                                        List<SleepTempDataEntity> list = dao.query(dao.queryBuilder().where().eq("user_id", userEntity.getAccount()).and().eq("typeCode", "1").and().eq("data", result).prepare());
                                        if (list.size() == 0) {
                                            tempDataEntity = new SleepTempDataEntity();
                                            tempDataEntity.setUser(userEntity);
                                            tempDataEntity.setData(result);
                                            tempDataEntity.setTypeCode("1");// 动作睡眠
                                            tempDataEntity.setGenerateTime(new Date());
                                            dao.create(tempDataEntity);
                                        }
                                    }
                                    return null;
                                }
                            });

                            LoggerBtFragment.showLog(context, "同步手环监测数据完成");
                            ActionSleepBtEntity.sleepBtEntities.clear();
                            // 传输动作睡眠云端
                            long now = System.currentTimeMillis();
                            // Commits at most once per 15 seconds: a finish at t = 10 s after a
                            // commit at t = 0 skips the upload, one at t = 20 s sends it.
                            // lastCommitTime moves even when offline, so that window is skipped
                            // too.
                            if (now - lastCommitTime > 15 * 1000L) {
                                lastCommitTime = now;
                                if (NetworkUtil.isConnected(context)) {
                                    // 提交云端
                                    LoggerBtFragment.showLog(context, "准备提交数据到云端服务器计算...");
                                    SleepDataServer.commitTempData2Server(context);
                                }
                            }
                            // 通知GUI
                            intent.putExtra(STATE, true);// 睡眠系列
                            intent.putExtra(RECEIVER_ID, BraceletManageFragment.BT_RID);
                            context.sendBroadcast(intent);
                            // 存储最近一次的同步时间
                            Dao<SynchTimeEntity, Integer> synchTimeEntityDao = DatabaseHelper.getDataBaseHelper(context).getSynchTimeDao();
                            // One sync-time row per user: the first one found is updated, or a new
                            // one is created.
                            SynchTimeEntity synchTimeEntity = synchTimeEntityDao.queryForFirst(synchTimeEntityDao.queryBuilder().where().eq("user_id", userEntity.getAccount()).prepare());
                            if (synchTimeEntity == null) {
                                synchTimeEntity = new SynchTimeEntity();
                                synchTimeEntity.setUser(userEntity);
                            }
                            synchTimeEntity.setTime(new Date());
                            synchTimeEntityDao.createOrUpdate(synchTimeEntity);
                        }
                    } else {
                        // A value of any other shape is asked for again.
                        BtApi.getActionHistory(context);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Removes every double quote, not only the outer ones.
     */
    private String unquote(String orgn) {
        return orgn.replace("\"", "");
    }

    /**
     * Serializes queue work on one thread: senders post WHAT_* messages to mHandler instead of
     * changing cmdQueue directly.
     */
    private class LooperThread extends Thread {
        private BluetoothAdapter adapter;

        public LooperThread(BluetoothAdapter adapter) {
            this.adapter = adapter;
        }

        public static final int WHAT_READY = 1;
        public static final int WHAT_RESPONDED = 2;
        public static final int WHAT_ADDCMD = 3;
        public static final int WHAT_CANCEL = 4;
        public static final int WHAT_WAKEUP = 5;

        public Handler mHandler;

        @Override
        public void run() {
            // prepare() must run before the Handler is built, since the Handler binds to this
            // thread's looper; loop() then blocks until stop() quits it.
            Looper.prepare();
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case WHAT_CANCEL:
                                cancelWakeupTask();
                                LogUtil.v("取消所有指令");
                                cmdQueue.clear();
                                break;
                            case WHAT_ADDCMD:
                                // New commands go to the front, so the most recently added one is
                                // sent first.
                                cmdQueue.add(0, (CmdObj) msg.obj);
                                LogUtil.v("添加入队列的指令=" + ((CmdObj) msg.obj).send);
                            // Also reached by falling through from WHAT_ADDCMD, so each added
                            // command starts the wakeup task if none is running.
                            case WHAT_WAKEUP:
                                LogUtil.i("开启唤醒");
                                startWakeupTask(adapter);
                                break;
                            case WHAT_READY:
                                LogUtil.i("已准备好发送指令");
                                LogUtil.i("cmdQueue.size()=" + cmdQueue.size());
                                // Sends only the head, which stays queued for resends until a
                                // reply removes it or fcount reaches 0. An empty queue stops the
                                // wakeup task.
                                if (cmdQueue.size() > 0) {
                                    CmdObj cmdObj = cmdQueue.get(0);
                                    BluetoothServer.send(connecttion.socket, cmdObj.send);
                                    cmdObj.isSended = true;
                                    cmdObj.fcount = cmdObj.fcount - 1;
                                    if (cmdObj.fcount < 1) {
                                        cmdQueue.remove(cmdObj);
                                    }
                                } else {
                                    cancelWakeupTask();
                                }
                                break;
                            case WHAT_RESPONDED:
                                LogUtil.i("收到响应指令");
                                ArrayList<CmdObj> abandonCmds = new ArrayList<CmdObj>();
                                // Removes sent commands whose confirm matches the prefix: only the
                                // first match, except for +NAME and +MAC confirms, where every
                                // match goes. E.g. of two sent "+ALARM" commands only the first
                                // leaves; two sent "+MAC" ones both leave.
                                for (CmdObj cmdObj : cmdQueue) {
                                    if (cmdObj.isConfirm((String) msg.obj) && cmdObj.isSended) {
                                        LogUtil.v("去除指令：" + cmdObj.send);
                                        abandonCmds.add(cmdObj);
                                        if (!cmdObj.isConfirm("+NAME") && !cmdObj.isConfirm("+MAC")) {
                                            break;
                                        }
                                    }
                                }
                                if (abandonCmds.size() > 0) {
                                    cmdQueue.removeAll(abandonCmds);
                                }
                                if (wakeupTask != null) {
                                    // -1 makes the next 500 ms tick act at once instead of waiting
                                    // out the counter's three-tick cycle.
                                    wakeupTask.counter = -1;
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (IOException e) {
                        // A socket failure closes the connection and clears both MACs, so the next
                        // checkBt looks up the bonded device again and verification starts over.
                        e.printStackTrace();
                        connecttion.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false lets Handler.handleMessage run as well, which does nothing
                    // here.
                    return false;
                }

                // cancel() stops future runs and purge() clears the cancelled task from the
                // timer's queue. The manage screen is told either way, even when no task exists.
                private void cancelWakeupTask() {
                    LogUtil.v("取消wakeupTask=" + wakeupTask);
                    if (wakeupTask != null) {
                        wakeupTask.cancel();
                        timer.purge();
                        wakeupTask = null;
                    }
                    Intent intent = new Intent(BraceletManageFragment.ACTION);
                    context.sendBroadcast(intent);
                }
            });
            Looper.loop();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread, since start() registers without a Handler, and only posts work
        // to the looper thread.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_SEND.equals(action)) {
            // The command carries the fields set in send(); its isSended flag comes from
            // canRemoveWithoutSend.
            CmdObj cmdObj = (CmdObj) intent.getSerializableExtra(KEY_CMD);
            Message msg = new Message();
            msg.what = LooperThread.WHAT_ADDCMD;
            msg.obj = cmdObj;
            looperThread.mHandler.sendMessage(msg);
        } else if (ACTION_BREAKCONN.equals(action)) {
            LogUtil.v("强制连接中断");
            // Closing here clears verifiedMac too, and with the stage reset the next connection
            // repeats the ping, MAC and name stages.
            connecttion.destroy();
            //重置手环状态
            flag = 0;
            Message msg = new Message();
            msg.what = LooperThread.WHAT_CANCEL;
            looperThread.mHandler.sendMessage(msg);
        }
    }


    /**
     * Timer task that, every third 500 ms tick, gets a socket through checkBt and sends the
     * message for the current stage. Each retry count starts at 30; reaching 0 reports failure,
     * cancels the queue and stops this task.
     */
    class WakeupTask extends TimerTask {
        final int count = 30;
        int connectRetries = count;
        int macRetries = count;
        int nameRetries = count;
        int pingRetries = count;
        BluetoothAdapter adapter;

        public WakeupTask(BluetoothAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Ticks to wait before acting: from 2 the task acts on the third tick, about every 1.5 s
         * and first 1 s after scheduling; WHAT_RESPONDED sets -1 so the next tick acts.
         */
        int counter = 2;

        @Override
        public void run() {
            // Post-decrement: counters of 2 and 1 only count down, while 0 and -1 act and reset to
            // 2.
            if (counter-- <= 0) {
                counter = 2;
                LogUtil.i("唤醒BT设备任务");
                try {
                    if (checkBt(context, adapter)) {//第一步，初始化蓝牙服务
                        // Example: 30 acting ticks in stage 1 with no matching +MAC take
                        // macRetries from 30 to 0, about 45 s, while stage 0 resets the MAC and
                        // name counts.
                        connectRetries = count;
                        switch (flag) {
                            case 1:
                                pingRetries = count;
                                macRetries--;
                                BluetoothServer.send(connecttion.socket, "T+MAC");
                                break;
                            case 2:
                                macRetries = count;
                                nameRetries--;
                                LocalLoginServer.LoginEntity login = LocalLoginServer
                                        .getLogin(context);
                                // With no login nothing is sent, yet nameRetries still counts down
                                // toward failure.
                                if (login != null) {
                                    BluetoothServer.send(connecttion.socket, "+NAME",
                                            login.getAccount());
                                }
                                break;
                            default:
                                macRetries = count;
                                nameRetries = count;
                                pingRetries--;
                                BluetoothServer.send(connecttion.socket, "T");
                                break;
                        }
                        // Any stage count at zero ends the attempt as a failed connection.
                        if (macRetries == 0 || nameRetries == 0 || pingRetries == 0) {
                            LogUtil.v("连接蓝牙设备失败2;a1=" + macRetries + ";a2=" + nameRetries + ";a3="
                                    + pingRetries);
                            Intent intent = new Intent(ACTION_RESPONSE);
                            intent.putExtra(STATE, false);
                            intent.putExtra(MSG, "连接蓝牙设备失败");
                            context.sendBroadcast(intent);
                            LoggerBtFragment.showLog(context, "连接蓝牙设备失败");
                            Message msg = new Message();
                            msg.what = LooperThread.WHAT_CANCEL;
                            looperThread.mHandler.sendMessage(msg);
                            // wakeupTask is set to null here as well as in the looper's cancel
                            // path, whichever runs first.
                            cancel();
                            timer.purge();
                            wakeupTask = null;
                        }
                    } else {
                        // No socket: 30 failed checks in a row, about 45 s, report failure the
                        // same way.
                        connectRetries--;
                        if (connectRetries == 0) {
                            LogUtil.v("连接蓝牙设备失败1");
                            Intent intent = new Intent(ACTION_RESPONSE);
                            intent.putExtra(STATE, false);
                            intent.putExtra(MSG, "连接蓝牙设备失败");
                            context.sendBroadcast(intent);
                            LoggerBtFragment.showLog(context, "连接蓝牙设备失败");
                            Message msg = new Message();
                            msg.what = LooperThread.WHAT_CANCEL;
                            looperThread.mHandler.sendMessage(msg);
                            cancel();
                            timer.purge();
                            wakeupTask = null;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The task keeps running after a write failure and calls checkBt again on its
                    // next acting tick.
                    connecttion.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // -----------------Bluetooth Core
    public static Connecttion connecttion = new Connecttion();

    /**
     * Static connection state shared by every BtHandler instance and thread: the bonded device
     * address, the MAC confirmed by the name check, and the open socket.
     */
    public static class Connecttion {
        public String converterMac;
        public String verifiedMac;
        public BluetoothSocket socket;

        /**
         * Closes the socket and clears all three fields in finally, even when close throws, so the
         * next checkBt and handshake start from nothing.
         */
        public void destroy() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socket = null;
                verifiedMac = null;
                converterMac = null;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Garbage collection of this object also closes its socket.
            destroy();
            super.finalize();
        }
    }

    /**
     * Schedules at once with a 500 ms period; while a task exists this call does nothing.
     */
    private synchronized void startWakeupTask(BluetoothAdapter adapter) {
        if (wakeupTask == null) {
            wakeupTask = new WakeupTask(adapter);
            timer.schedule(wakeupTask, 0, 500);
        }
    }

    /**
     * Gets a socket for the wakeup task: fills converterMac from BluetoothServer.getBondedDev,
     * then takes the socket that BluetoothServer.initSocket returns for that address, the current
     * socket and this handler as listener. Returns false when that socket is null, which costs one
     * connect retry.
     */
    private boolean checkBt(Context context, BluetoothAdapter adapter) {
        // The bonded device address is looked up only while converterMac is null. destroy clears
        // it, so the next check looks it up again.
        if (connecttion.converterMac == null) {
            BluetoothDevice device = BluetoothServer.getBondedDev(adapter);
            if (device != null) {
                connecttion.converterMac = device.getAddress();
            }
        }

        connecttion.socket = BluetoothServer.initSocket(context, adapter, connecttion.converterMac,
                connecttion.socket, this);
        return connecttion.socket != null;
    }

    // =========开放公共方法

    /**
     * 发送蓝牙指令<br/>
     *
     * @param context
     * @param cmd              指令名称
     * @param send             指令内容
     * @param confirm          确认名称
     * @param fcount           失败次数
     * @param canRemoveWithout 是否可以不发送即成立
     */
    public final static void send(Context context, String cmd, String send, String confirm,
                                  Integer fcount, boolean canRemoveWithout) {
        // Only broadcasts the command; it reaches a queue only if a started BtHandler has
        // registered for ACTION_SEND.
        LogUtil.i("BtHandler send");
        Intent intent = new Intent(ACTION_SEND);
        CmdObj cmdObj = new CmdObj(cmd, send, confirm, fcount, canRemoveWithout);
        intent.putExtra(KEY_CMD, cmdObj);
        context.sendBroadcast(intent);
    }

    /**
     * 模拟点击断开手环蓝牙连接按钮效果
     *
     * @param context
     */
    public static void destroyBtConnection(Context context) {
        // Handled by onReceive, which closes the socket, resets the stage and cancels the queue on
        // the looper thread.
        Intent intent = new Intent(ACTION_BREAKCONN);
        context.sendBroadcast(intent);
    }
}
