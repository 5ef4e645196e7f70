/*
 * Runs the on-screen flight controller for a Wi-Fi device: it lays out the controls from the
 * screen size, shows decoded video frames, and streams command packets over UDP. onCreate sizes
 * every button, trim bar and wheel from the display metrics and then loads the "UserInfo"
 * preferences. While resumed, HeartbeatTask posts message 1 to heartbeatHandler every 2.5 s until
 * connected is set. checkConnection restarts the receive thread and a UdpSenderTask, which sends
 * CommandPacket.buildPacket() every 50 ms, framed by a start and an end sequence. Clicks and wheel
 * listeners only change static CommandPacket fields, so the sender picks up each change on its
 * next packet.
 */
package com.example.sonixvideostream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.codec.FFmpegRecoder;
import com.lorbevel.AerialShot.R;
import com.lorbevel.AerialShot.util.Utils;
import com.lorbevel.AerialShot.view.MyPowerView;
import com.lorbevel.AerialShot.view.MyWheelView;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The activity is its own click listener for the mode buttons, trim arrows and side buttons. The
 * back, snapshot, video, play and send buttons use the separate listener objects created in the
 * field initialisers.
 */
public class SonixVideoStreamActivity extends Activity implements
		View.OnClickListener {

	public static final int STATE_IDLE = 0;
	public static final String LOG_TAG = "kodec";
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_SIX = 6;
	public static final int STATE_FOUR = 4;
	public static final int CMD_112 = 112;
	public static final int CMD_113 = 113;
	public static final int CMD_114 = 114;
	public static final int CMD_115 = 115;
	public static final int CMD_116 = 116;
	public static final int CMD_117 = 117;
	private static Toast toast;

	ImageView to_right1;
	ImageView to_right2;
	ImageView to_right3;
	ImageView high_up;
	ImageView high_down;
	RelativeLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	LinearLayout layout4;

	long startTime;
	long lastTime;
	long elapsedTime;
	String pictureDirPath;

	File videoFile;
	WifiAdmin wifiAdmin;

	Bundle savedState;

	String savedSsid;
	String savedChannel;
	private SeekBar seekBar1;
	private SeekBar seekBar2;
	private SeekBar seekBar3;
	ImageView liveVideoView;
	BitmapFactory.Options options;
	TextView fps_text;
	TextView qTableText;
	TextView time_text;
	private SensorManager mSensorManager;
	MyPowerView myPowerView;
	MyWheelView myWheelView;
	private WifiManager mWifiManager;
	private SharedPreferences sp;
	/** The drone's address, the "Host" setting of the UserInfo preferences. */
	static String deviceHost = "192.168.123.1";

	ImageView spareImageView;
	ImageView reserveImageView;
	ImageView snapshotButton;
	ImageView playButton;
	ImageView videoButton;
	ImageView wifiIcon;
	ImageView auxImageView;
	ImageView backButton;
	ImageView sendCommandButton;
	ImageView light;
	ImageView wheelButton;
	ImageView flipButton;
	ImageView reset;
	ImageView no_header;
	ImageView go_back;
	ImageView lock_height;
	ImageView roll;
	ImageView sensorButton;
	ImageView speedButton;
	ImageView toLeft1;
	ImageView to_left2;
	ImageView to_left3;

	public String defaultSsid = "WIFI-VGA";

	/**
	 * Set by connectToDevice once a scan lists defaultSsid. No code here clears it, so later calls
	 * skip straight to the SSID check even when the network is gone.
	 */
	boolean FoundWifi = false;
	boolean useJoyStick = false;

	ImageView[] commandButtons = new ImageView[6];
	int commandButtonIds[] = new int[] { R.id.command1,
			R.id.command2,
			R.id.command3,
			R.id.command4,
			R.id.command5,
			R.id.command6 };
	/**
	 * Passed to each new VideoReceiveThread and ControlThread, and used by toggleRecording to drop
	 * any pending posts of recordRunnable.
	 */
	Handler udpHandler = null;
	Handler recordHandler = null;
	int spareCounter = 0;
	int auxCounter = 0;

	public final int msgCode4 = 4;
	public final int msgCode7 = 7;
	public final int msgCode5 = 5;
	public final int msgCode6 = 6;
	public final int msgCode8 = 8;
	public final int msgCode9 = 9;
	public final int msgCode10 = 10;

	boolean reservedFlag = false;
	double framesPerSecond = 0.0;

	/**
	 * Replaced only when it is null or has died, so a running receiver is reused across
	 * checkConnection calls.
	 */
	VideoReceiveThread udpListenThread = null;
	ControlThread commandThread = null;
	int reservedCount = 0;
	/**
	 * Cleared in onResume. HeartbeatTask keeps asking for connection checks only while this is
	 * false.
	 */
	boolean connected = false;
	byte[] pendingFrame = null;
	byte[] previousFrame = null;
	int receiveCount = 0;
	int skipCount = 0;
	private String ssidFilePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SSID.txt";
	private String pictureDirBase = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/VideoStream" + "/Picture/";
	/**
	 * Set whenever the current SSID matches defaultSsid; nothing in this class clears it.
	 */
	boolean connectFlag = false;
	int checkCount = 0;

	FFmpegRecoder recoder = new FFmpegRecoder();
	boolean recording = false;
	int recordCount = 0;
	int retryCount = 0;
	boolean stopRequested = false;

	UdpSender statusTask = null;

	boolean firstSend = true;
	final Lock lock = new ReentrantLock();

	int frameIndex = 0;
	int frameIntervalMs = 33;
	boolean displayEnabled = true;
	boolean connectSaved = false;
	boolean heartBeatEnabled = true;
	boolean captureRequested = false;
	private Thread netThread = null;

	/** Recording time timer */
	private Timer recordTimer = null;

	/**
	 * Reset to full opacity whenever a recording timer starts. stopRecordTimer sends message 8 to
	 * recordHandler when the value was left below 255.
	 */
	int recordAlpha = 255;
	/**
	 * Remembers whether system click sounds were on at resume, so onPause turns them back on only
	 * if this activity turned them off.
	 */
	private boolean soundEffectsWereOn = false;

	private MediaPlayer mainPlayer = null;
	private MediaPlayer diPlayer = null;
	private MediaPlayer didiPlayer = null;

	/**
	 * HeartbeatTask compares itself against this field, so setting it to null or to a new thread
	 * ends the old loop.
	 */
	Thread heartbeatThread = null;

	/**
	 * Single-shot timer for the 500 ms reset pulse; a new press cancels and replaces it.
	 */
	Timer resetTimer = null;
	TimerTask resetTimerTask = null;

	/**
	 * Single-shot 200 ms timer started when roll mode is switched on; cancelled when roll mode is
	 * switched off and in onPause.
	 */
	Timer rollTimer = null;
	TimerTask rollTimerTask = null;

	/**
	 * Periodic 800 ms timer that runs while no-head mode is on. It is created both by the click
	 * and by onResume.
	 */
	private Timer noHeaderTimer = null;
	private TimerTask noHeaderTimerTask = null;

	private View.OnClickListener sendClickListener = new ToggleClickListener(this);

	private View.OnClickListener backClickListener = new CloseClickListener(this);

	TimerTask recordTickTask = null;
	long recordStartMs = 0L;
	int elapsedCount = 0;

	private View.OnClickListener videoClickListener = new StopClickListener(this);

	int spareCount = 0;
	private View.OnClickListener snapshotClickListener = new CapturePhotoListener(this);

	private View.OnClickListener playClickListener = new OpenFileClickListener(this);

	private Runnable recordRunnable = new VideoRecordRunnable(this);

	private SensorEventListener sensorListener = new OrientationSensorListener(this);

	/**
	 * Cleared in onPause and onDestroy to end the heartbeat loop.
	 */
	boolean running = true;
	/**
	 * Only read in this class. When it is false, an already matching SSID shows the wifi4 icon
	 * without reconnecting.
	 */
	boolean deviceConnected = false;
	private Handler heartbeatHandler = new ActivityHandler(this);

	/**
	 * Keeps the UdpSenderTask loop going. The sender clears it after it sends the end sequence,
	 * and onDestroy clears it too.
	 */
	private boolean udpActive = false;
	/**
	 * Written on the UI thread and read by the sender thread. While it is set, the sender sends
	 * the start sequence instead of a command packet.
	 */
	private boolean sendFirst = false;
	/**
	 * Takes precedence once sendFirst is false. The sender sends the end sequence once, then stops
	 * its loop.
	 */
	private boolean sendLast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// handModel 1 selects the mirrored layout. The third trim bar is placed on the other side
		// further down for the same reason.
		if (CommandPacket.handModel == 1) {
			Log.i(LOG_TAG, "right hand ....");
			setContentView(R.layout.activity_sonix_video_stream_right);
		} else {
			setContentView(R.layout.activity_sonix_video_stream);
		}
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on here because checkConnection depends on the current SSID and on
		// scan results.
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// size of the top row of buttons (12 buttons, 13 gaps)
		float buttonSize = (metrics.widthPixels - Utils.toPixels(1.0F) * 13.0F) / 12.0F;
		// On screens denser than 300 dpi the size is capped at toPixels(9).
		if (Utils.getScreenDpi() > 300.0F && buttonSize > Utils.toPixels(9.0F)) {
			buttonSize = Utils.toPixels(9.0F);
		}
		float limitedSize = Utils.toPixels(5.5F);
		float heightBasedSize = 0.111F * metrics.heightPixels;
		// Takes the larger of toPixels(5.5) and 11.1 % of the screen height.
		if (!(heightBasedSize < limitedSize)) {
			limitedSize = heightBasedSize;
		}
		// The button keeps the smaller of its width-based size and that height-based size, so a
		// short screen shrinks the buttons.
		if (!(limitedSize > buttonSize)) {
			buttonSize = limitedSize;
		}
		// The space left over is shared by 13 gaps. With the numbers above: (1920 − 12 × 119.9) /
		// 13 ≈ 37 px.
		float buttonMargin = (metrics.widthPixels - 12.0F * buttonSize) / 13.0F;
		LinearLayout.LayoutParams topButtonParams = new LinearLayout.LayoutParams(
				(int) buttonSize, (int) buttonSize);
		topButtonParams.leftMargin = (int) buttonMargin;
		topButtonParams.rightMargin = 0;
		LinearLayout topPanel = (LinearLayout) findViewById(R.id.topBtnPanel);
		RelativeLayout.LayoutParams topPanelParams = (RelativeLayout.LayoutParams) topPanel
				.getLayoutParams();
		// Panel height is the button size plus two toPixels(2) strips.
		topPanelParams.height = (int) (Utils.toPixels(2.0F) * 2.0F + buttonSize);
		topPanel.setLayoutParams(topPanelParams);
		fps_text = (TextView) findViewById(R.id.common_title_FPS_text);
		qTableText = (TextView) findViewById(R.id.common_title_QTable_text);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(backClickListener);
		backButton.setLayoutParams(topButtonParams);
		snapshotButton = (ImageView) findViewById(R.id.snapshot);
		snapshotButton.setOnClickListener(snapshotClickListener);
		snapshotButton.setLayoutParams(topButtonParams);
		videoButton = (ImageView) findViewById(R.id.video);
		videoButton.setOnClickListener(videoClickListener);
		videoButton.setLayoutParams(topButtonParams);
		playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(playClickListener);
		playButton.setLayoutParams(topButtonParams);
		light = (ImageView) findViewById(R.id.light);
		light.setOnClickListener(this);
		light.setLayoutParams(topButtonParams);
		wheelButton = (ImageView) findViewById(R.id.wheel);
		wheelButton.setOnClickListener(this);
		wheelButton.setLayoutParams(topButtonParams);
		flipButton = (ImageView) findViewById(R.id.flip);
		flipButton.setOnClickListener(this);
		flipButton.setLayoutParams(topButtonParams);
		reset = (ImageView) findViewById(R.id.reset);
		reset.setOnClickListener(this);
		reset.setLayoutParams(topButtonParams);
		no_header = (ImageView) findViewById(R.id.noheader);
		no_header.setOnClickListener(this);
		no_header.setLayoutParams(topButtonParams);
		go_back = (ImageView) findViewById(R.id.goback);
		go_back.setOnClickListener(this);
		go_back.setLayoutParams(topButtonParams);
		lock_height = (ImageView) findViewById(R.id.lockheight);
		lock_height.setOnClickListener(this);
		lock_height.setLayoutParams(topButtonParams);
		wifiIcon = (ImageView) findViewById(R.id.wifi);
		wifiIcon.setLayoutParams(topButtonParams);

		// recording time text below the video button
		time_text = (TextView) findViewById(R.id.record_time_text);
		RelativeLayout.LayoutParams timeTextParams = (RelativeLayout.LayoutParams) time_text
				.getLayoutParams();
		// The recording time label is two button slots wide.
		float timeTextWidth = 2.0F * (buttonMargin + buttonSize);
		timeTextParams.width = (int) timeTextWidth;
		// The value equals (panel height + button size) / 2, which is used as the label's top
		// edge.
		float panelBottom = topPanelParams.height
				- (topPanelParams.height - buttonSize) / 2.0F;
		// The centre of the k-th button is k × (size + margin) − size / 2. With k = 3, subtracting
		// half the label width centres the label under that button.
		timeTextParams.leftMargin = (int) (3.0F * (buttonSize + buttonMargin)
				- 0.5F * buttonSize - timeTextWidth / 2.0F);
		timeTextParams.topMargin = (int) panelBottom;
		time_text.setLayoutParams(timeTextParams);

		// height up/down buttons below the lock height button
		float smallButtonSize = 0.8F * buttonSize;
		LinearLayout.LayoutParams heightButtonParams = new LinearLayout.LayoutParams(
				(int) smallButtonSize, (int) smallButtonSize);
		heightButtonParams.rightMargin = (int) (smallButtonSize / 3.0F);
		high_up = (ImageView) findViewById(R.id.high_up);
		high_up.setOnClickListener(this);
		high_up.setLayoutParams(heightButtonParams);
		high_down = (ImageView) findViewById(R.id.high_down);
		high_down.setOnClickListener(this);
		high_down.setLayoutParams(heightButtonParams);
		LinearLayout heightPanel = (LinearLayout) findViewById(R.id.hight_panel);
		RelativeLayout.LayoutParams heightPanelParams = (RelativeLayout.LayoutParams) heightPanel
				.getLayoutParams();
		float heightPanelWidth = smallButtonSize / 3.0F + 2.0F * smallButtonSize;
		// The same centring formula with k = 11 puts the height panel under the eleventh top
		// button.
		heightPanelParams.leftMargin = (int) ((buttonMargin + buttonSize) * 11.0F
				- 0.5F * buttonSize - heightPanelWidth / 2.0F);
		// The panel starts below the label line, lower by a fifth of its own width.
		heightPanelParams.topMargin = (int) (0.2F * heightPanelWidth + panelBottom);
		heightPanel.setLayoutParams(heightPanelParams);

		sendCommandButton = (ImageView) findViewById(R.id.sendcommand);
		sendCommandButton.setOnClickListener(sendClickListener);
		toLeft1 = (ImageView) findViewById(R.id.to_left1);
		toLeft1.setOnClickListener(this);
		to_left2 = (ImageView) findViewById(R.id.to_left2);
		to_left2.setOnClickListener(this);
		to_left3 = (ImageView) findViewById(R.id.to_left3);
		to_left3.setOnClickListener(this);
		to_right1 = (ImageView) findViewById(R.id.to_right1);
		to_right1.setOnClickListener(this);
		to_right2 = (ImageView) findViewById(R.id.to_right2);
		to_right2.setOnClickListener(this);
		to_right3 = (ImageView) findViewById(R.id.to_right3);
		to_right3.setOnClickListener(this);
		seekBar1 = (SeekBar) findViewById(R.id.seekbar1);
		seekBar1.setEnabled(false);
		seekBar2 = (SeekBar) findViewById(R.id.seekbar2);
		seekBar2.setEnabled(false);
		seekBar3 = (SeekBar) findViewById(R.id.seekbar3);
		seekBar3.setEnabled(false);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout4 = (LinearLayout) findViewById(R.id.layout4);

		// trim bars: size of their arrow buttons and of the bars
		float trimGap = Utils.toPixels(1.5F);
		float trimButtonSize = Utils.toPixels(6.5F);
		float trimSizeCandidate = Utils.toPixels(3.5F);
		float trimHeightSize = 0.075F * metrics.heightPixels;
		// The candidate trim button size is the larger of toPixels(3.5) and 7.5 % of the screen
		// height.
		if (!(trimHeightSize < trimSizeCandidate)) {
			trimSizeCandidate = trimHeightSize;
		}
		// Only on screens above 300 dpi whose candidate exceeds toPixels(6.5) does the button stay
		// at toPixels(6.5); otherwise it takes the candidate.
		if (!(Utils.getScreenDpi() > 300.0F) || !(trimSizeCandidate > trimButtonSize)) {
			trimButtonSize = trimSizeCandidate;
		}
		// Two trim bars share the width left after one top-button size, one trim button and four
		// gaps.
		float trimBarWidth = (metrics.widthPixels - buttonSize - trimButtonSize - 4.0F * trimGap) / 2.0F;
		if (Utils.getScreenDpi() > 300.0F && trimBarWidth > Utils.toPixels(55.0F)) {
			trimBarWidth = Utils.toPixels(55.0F);
		}
		float trimMinWidth = Utils.toPixels(2.5F);
		float trimWidthCandidate = metrics.widthPixels * 0.38F;
		if (!(trimWidthCandidate < trimMinWidth)) {
			trimMinWidth = trimWidthCandidate;
		}
		if (!(trimMinWidth > trimBarWidth)) {
			trimBarWidth = trimMinWidth;
		}
		RelativeLayout.LayoutParams layout2Params = (RelativeLayout.LayoutParams) layout2
				.getLayoutParams();
		layout2Params.width = (int) trimBarWidth;
		layout2Params.height = (int) trimButtonSize;
		layout2Params.bottomMargin = (int) trimGap;
		layout2.setLayoutParams(layout2Params);
		LinearLayout.LayoutParams trim1ButtonParams = new LinearLayout.LayoutParams(
				(int) trimButtonSize, (int) trimButtonSize);
		toLeft1.setLayoutParams(trim1ButtonParams);
		to_right1.setLayoutParams(trim1ButtonParams);
		float seekBarMargin = Utils.toPixels(0.6F);
		// The seek bar gets what is left of the bar after the two arrow buttons and a margin
		// beside each.
		float seekBarWidth = trimBarWidth - 2.0F * (seekBarMargin + trimButtonSize);
		RelativeLayout seekBar1Panel = (RelativeLayout) findViewById(R.id.seekbar1Panel);
		LinearLayout.LayoutParams seekBar1PanelParams = (LinearLayout.LayoutParams) seekBar1Panel
				.getLayoutParams();
		seekBar1PanelParams.leftMargin = (int) seekBarMargin;
		seekBar1PanelParams.rightMargin = (int) seekBarMargin;
		seekBar1PanelParams.width = (int) seekBarWidth;
		seekBar1Panel.setLayoutParams(seekBar1PanelParams);
		RelativeLayout.LayoutParams layout3Params = (RelativeLayout.LayoutParams) layout3
				.getLayoutParams();
		layout3Params.width = (int) trimBarWidth;
		layout3Params.height = (int) trimButtonSize;
		layout3Params.bottomMargin = (int) trimGap;
		layout3.setLayoutParams(layout3Params);
		LinearLayout.LayoutParams trim2ButtonParams = new LinearLayout.LayoutParams(
				(int) trimButtonSize, (int) trimButtonSize);
		to_left2.setLayoutParams(trim2ButtonParams);
		to_right2.setLayoutParams(trim2ButtonParams);
		RelativeLayout seekBar2Panel = (RelativeLayout) findViewById(R.id.seekbar2Panel);
		LinearLayout.LayoutParams seekBar2PanelParams = (LinearLayout.LayoutParams) seekBar2Panel
				.getLayoutParams();
		seekBar2PanelParams.leftMargin = (int) seekBarMargin;
		seekBar2PanelParams.rightMargin = (int) seekBarMargin;
		seekBar2PanelParams.width = (int) seekBarWidth;
		seekBar2Panel.setLayoutParams(seekBar2PanelParams);

		// the third trim bar stands on its side, so it is limited by the free height
		float availableHeight = metrics.heightPixels - topPanelParams.height
				- 2.0F * trimGap - trimButtonSize;
		if (trimBarWidth > availableHeight) {
			trimBarWidth = availableHeight;
		}
		RelativeLayout.LayoutParams layout4Params = (RelativeLayout.LayoutParams) layout4
				.getLayoutParams();
		layout4Params.width = (int) trimBarWidth;
		layout4Params.height = (int) trimButtonSize;
		// The offsets use half the bar's length and half its thickness, so the bar, laid on its
		// side, keeps a trimGap from the screen edge and from the bar below.
		layout4Params.bottomMargin = -(int) (trimButtonSize / 2.0F)
				+ (int) (trimBarWidth / 2.0F + trimButtonSize + 2.0F * trimGap);
		// In the right-hand layout the bar moves to the left edge; otherwise it goes to the right
		// edge.
		if (CommandPacket.handModel == 1) {
			layout4Params.leftMargin = -(int) (trimBarWidth / 2.0F)
					+ (int) (trimButtonSize / 2.0F) + (int) trimGap;
		} else {
			layout4Params.rightMargin = -(int) (trimBarWidth / 2.0F)
					+ (int) (trimButtonSize / 2.0F) + (int) trimGap;
		}
		layout4.setLayoutParams(layout4Params);
		LinearLayout.LayoutParams trim3ButtonParams = new LinearLayout.LayoutParams(
				(int) trimButtonSize, (int) trimButtonSize);
		to_left3.setLayoutParams(trim3ButtonParams);
		to_right3.setLayoutParams(trim3ButtonParams);
		RelativeLayout seekBar3Panel = (RelativeLayout) findViewById(R.id.seekbar3Panel);
		LinearLayout.LayoutParams seekBar3PanelParams = (LinearLayout.LayoutParams) seekBar3Panel
				.getLayoutParams();
		seekBar3PanelParams.leftMargin = (int) seekBarMargin;
		seekBar3PanelParams.rightMargin = (int) seekBarMargin;
		// Same inner width rule as the other seek bars, applied to the possibly shortened length.
		seekBar3PanelParams.width = (int) (trimBarWidth - 2.0F * (seekBarMargin + trimButtonSize));
		seekBar3Panel.setLayoutParams(seekBar3PanelParams);

		// roll, sensor and speed buttons share the free height
		float maxSideButtonSize = (availableHeight - Utils.toPixels(4.0F)) / 3.0F;
		if (buttonSize > maxSideButtonSize) {
			buttonSize = maxSideButtonSize;
		}
		// The height left over is split into four equal gaps around the three buttons.
		float sideButtonMargin = (availableHeight - 3.0F * buttonSize) / 4.0F;
		LinearLayout.LayoutParams sideButtonParams = new LinearLayout.LayoutParams(
				(int) buttonSize, (int) buttonSize);
		roll = (ImageView) findViewById(R.id.roll);
		// Alpha 178 of 255 draws the button background at about 70 % opacity.
		roll.getBackground().setAlpha(178);
		roll.setOnClickListener(this);
		roll.setLayoutParams(sideButtonParams);
		// This changes the params object already given to roll, as well as the sensor and speed
		// buttons that receive it below.
		sideButtonParams.topMargin = (int) sideButtonMargin;
		Log.i(LOG_TAG, "topMargin: " + sideButtonMargin);
		sensorButton = (ImageView) findViewById(R.id.sensor);
		sensorButton.getBackground().setAlpha(178);
		sensorButton.setOnClickListener(this);
		sensorButton.setLayoutParams(sideButtonParams);
		speedButton = (ImageView) findViewById(R.id.speed);
		speedButton.getBackground().setAlpha(178);
		speedButton.setOnClickListener(this);
		speedButton.setLayoutParams(sideButtonParams);

		// size of the two control wheels
		float wheelMaxSize = metrics.heightPixels - topPanelParams.height
				- trimButtonSize - 2.0F * trimGap;
		if (Utils.getScreenDpi() > 300.0F && wheelMaxSize > Utils.toPixels(36.5F)) {
			wheelMaxSize = Utils.toPixels(36.5F);
		}
		float wheelMinSize = Utils.toPixels(20.0F);
		float wheelHeightSize = 0.555F * metrics.heightPixels;
		// The smallest wheel is the larger of toPixels(20) and 55.5 % of the screen height. For a
		// 1080 px screen that is about 599 px.
		if (!(wheelHeightSize < wheelMinSize)) {
			wheelMinSize = wheelHeightSize;
		}
		// Picks the smaller of the two, so the wheel never exceeds wheelMaxSize.
		int wheelSize = (int) (!(wheelMinSize > wheelMaxSize) ? wheelMinSize : wheelMaxSize);
		Utils.setWheelSize(wheelSize);
		myPowerView = (MyPowerView) findViewById(R.id.mypower);
		// The flag passed to init is true on screens below 300 dpi.
		myPowerView.init(Utils.getScreenDpi() < 300.0F);
		RelativeLayout powerParent = (RelativeLayout) findViewById(R.id.mypowerParent);
		ViewGroup.LayoutParams powerParentParams = powerParent.getLayoutParams();
		powerParentParams.width = wheelSize;
		powerParentParams.height = wheelSize;
		powerParent.setLayoutParams(powerParentParams);
		ViewGroup.LayoutParams powerViewParams = myPowerView.getLayoutParams();
		powerViewParams.width = Utils.getWheelSize();
		powerViewParams.height = Utils.getWheelSize();
		myPowerView.setLayoutParams(powerViewParams);
		myPowerView.requestLayout();
		Log.i(LOG_TAG, "Utils.getWheelSize(): " + wheelSize);
		// Moves on the power wheel reach CommandPacket through ThrottleListener; JoystickListener
		// does the same for the direction wheel below.
		myPowerView.setOnWheelChangeListener(new ThrottleListener(this));
		RelativeLayout wheelParent = (RelativeLayout) findViewById(R.id.mywheelParent);
		ViewGroup.LayoutParams wheelParentParams = wheelParent.getLayoutParams();
		wheelParentParams.width = wheelSize;
		wheelParentParams.height = wheelSize;
		wheelParent.setLayoutParams(wheelParentParams);
		myWheelView = (MyWheelView) findViewById(R.id.mywheel);
		myWheelView.init(Utils.getScreenDpi() < 300.0F);
		ViewGroup.LayoutParams wheelViewParams = myWheelView.getLayoutParams();
		wheelViewParams.width = Utils.getWheelSize();
		wheelViewParams.height = Utils.getWheelSize();
		myWheelView.setLayoutParams(wheelViewParams);
		myWheelView.requestLayout();
		myWheelView.setOnWheelChangeListener(new JoystickListener(this));

		liveVideoView = (ImageView) findViewById(R.id.live_video);
		options = new BitmapFactory.Options();
		// A sample size of 2 makes BitmapFactory decode each frame at half its width and half its
		// height, a quarter of the pixels.
		options.inSampleSize = 2;
		initStreamHandler();
		initRecordHandler();
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		savedSsid = sp.getString("SSID", "");
		savedChannel = sp.getString("Channel", "");
		deviceHost = sp.getString("Host", deviceHost);
		displayEnabled = sp.getBoolean("Display", true);
		connectSaved = sp.getBoolean("Connect", false);
		heartBeatEnabled = sp.getBoolean("HeartBeat", true);
		// An empty saved SSID keeps the built-in default network name.
		if (!"".equals(savedSsid)) {
			defaultSsid = savedSsid;
		}
		// The wheel button starts selected, so the control panels start out visible.
		wheelButton.setSelected(true);
		updatePanelVisibility();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		CommandPacket.reset();
	}

	/**
	 * Called from the heartbeat handler path. When the phone is already on the device network, it
	 * restarts the stream threads and sets the icon from deviceConnected. Otherwise it tries
	 * connectToDevice and starts the threads only if that succeeds. Both branches stop the old
	 * threads first, which sends the end sequence before a new start sequence.
	 */
	final void checkConnection() {
		if (checkDeviceConnected()) {
			// stopListenThread blocks the calling thread while it waits for the worker threads to
			// finish.
			stopListenThread();
			if (deviceConnected) {
				wifiIcon.setImageResource(R.drawable.wifi0);
				connectToDevice();
			} else {
				wifiIcon.setImageResource(R.drawable.wifi4);
			}
			startUdpListenThread();
			firstSend = true;
		} else {
			stopListenThread();
			firstSend = true;
			wifiIcon.setImageResource(R.drawable.wifi0);
			Log.i("kocec........ toConect", "connect to device ......");
			// connectToDevice only adds the network configuration and re-checks the SSID. It
			// succeeds only once the phone has actually joined that network.
			if (connectToDevice()) {
				startUdpListenThread();
			}
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Forces the heartbeat to ask for connection checks again after each resume.
		connected = false;
		sendFirst = true;
		sendLast = false;
		// Restores the sound and timers for modes that are still on in CommandPacket from before
		// the pause.
		if (CommandPacket.rollMode == 1) {
			playDididiVoice();
		}
		if (CommandPacket.noHeadMode == 1) {
			noHeaderTimer = new Timer();
			noHeaderTimerTask = new RefreshTimerTask(this);
			// Starts at once and repeats every 800 ms. The click path starts RefreshTask after 200
			// ms instead.
			noHeaderTimer.schedule(noHeaderTimerTask, 0L, 800L);
		}
		if (CommandPacket.controlMode == 1) {
			// Both gravity references are reset to 100 each time sensor control is registered, as
			// the click path also does.
			CommandPacket.gravityRefX = 100.0F;
			CommandPacket.gravityRefY = 100.0F;
			mSensorManager.registerListener(sensorListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
					SensorManager.SENSOR_DELAY_GAME);
		}
		// A fresh thread each resume; the old loop has already ended because onPause set running
		// to false.
		heartbeatThread = new Thread(new HeartbeatTask());
		running = true;
		heartbeatThread.start();
		try {
			// If the setting cannot be read, the flag keeps its previous value.
			soundEffectsWereOn = Settings.System.getInt(getContentResolver(),
					Settings.System.SOUND_EFFECTS_ENABLED) == 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// mute the system click sounds while the controller is shown
		if (soundEffectsWereOn) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SOUND_EFFECTS_ENABLED, 0);
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unloadSoundEffects();
		}
	}

	@Override
	public synchronized void onPause() {
		// Ends the heartbeat loop, which exits on its next check of running.
		running = false;
		heartbeatThread = null;
		if (CommandPacket.controlMode == 1) {
			mSensorManager.unregisterListener(sensorListener);
		}
		if (rollTimer != null) {
			rollTimer.cancel();
			rollTimer = null;
		}
		if (rollTimerTask != null) {
			rollTimerTask.cancel();
			rollTimerTask = null;
		}
		// The sender sends the end sequence on its next pass and then stops its loop.
		sendFirst = false;
		sendLast = true;
		Log.i(LOG_TAG, "onPause send last ...");
		if (CommandPacket.noHeadMode == 1) {
			// Cancels the periodic task that onResume or the no-head click started.
			noHeaderTimer.cancel();
			noHeaderTimerTask.cancel();
			noHeaderTimerTask = null;
			noHeaderTimer = null;
		}
		if (CommandPacket.rollMode == 1) {
			stopDididiVoice();
		}
		// netThread is dropped before stopListenThread runs, so that call does not wait for the
		// sender. The sender ends by itself once it has sent the end sequence.
		netThread = null;
		// Cuts short any reset pulse that is still pending.
		CommandPacket.resetFlag = 0;
		// restore the system click sounds
		if (soundEffectsWereOn) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SOUND_EFFECTS_ENABLED, 1);
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).loadSoundEffects();
		}
		stopListenThread();
		// Closes the recording through the same path as the video button; toggleRecording only
		// acts when connected is set.
		if (recording) {
			toggleRecording();
		}
		super.onPause();
	}

	/**
	 * Returns false when there is no active network, and otherwise reports whether that network is
	 * connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo mNetworkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return mNetworkInfo != null && mNetworkInfo.isConnected();
	}

	/**
	 * Returns whether the current Wi-Fi SSID equals defaultSsid, and sets connectFlag as a side
	 * effect when it does.
	 */
	private boolean checkDeviceConnected() {
		boolean isAlreadyConnected = true;
		if (isConnectToDevice(defaultSsid)) {
			Log.i(LOG_TAG, "is_connect connect_ok");
			connectFlag = true;
		} else {
			isAlreadyConnected = false;
		}
		return isAlreadyConnected;
	}

	private boolean isConnectToDevice(String ssid) {
		String mSSID = mWifiManager.getConnectionInfo().getSSID();
		boolean isFound = false;
		// A null or empty SSID counts as not connected.
		if (mSSID != null && !mSSID.equals("")) {
			// the SSID may be reported in quotes
			if (mSSID.substring(0, 1).equals("\""))
				mSSID = mSSID.substring(1, mSSID.length() - 1);
			Log.i(LOG_TAG, "isConnectToDevice mSSID: " + mSSID + " default ssid: " + ssid);
			// Example: "\"MyNet\"" becomes MyNet and then matches when ssid is MyNet.
			isFound = mSSID.equals(ssid);
		}
		return isFound;
	}

	public void setCommand(int command) {
		byte[] commandBytes = { 70, 1, 2, 3, 4, 5, 6, 7, 8, 9, 16, 17, 18, 19, 20, 21 };
	}

	/**
	 * Creates a folder named by today's date, in yyyyMMdd form, under VideoStream/Picture on
	 * external storage, if it does not yet exist.
	 */
	void createPictureDir() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String dateStr = simpleDateFormat.format(date);
		String fileNameStr = sdf.format(date);
		String picturePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/VideoStream"
				+ "/Picture/"
				+ dateStr;
		File path = new File(picturePath);
		if (!path.exists()) {
			path.mkdirs();
		}
	}

	/**
	 * Plays the click sound. The previous mainPlayer is stopped and released first, because each
	 * call builds a new player.
	 */
	final void playDftVoice() {
		if (mainPlayer != null) {
			mainPlayer.stop();
			mainPlayer.release();
		}
		try {
			// MediaPlayer.create returns a player that is already prepared. The
			// IllegalStateException that prepare() then throws is caught, so start() still runs.
			mainPlayer = MediaPlayer.create(SonixVideoStreamActivity.this, R.raw.dft);
			mainPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mainPlayer != null) {
			mainPlayer.start();
		}
	}

	/**
	 * Plays the camera sound, with the same release-and-recreate steps as playDftVoice.
	 */
	final void playCameraVoice() {
		if (mainPlayer != null) {
			mainPlayer.stop();
			mainPlayer.release();
		}
		try {
			mainPlayer = MediaPlayer.create(SonixVideoStreamActivity.this, R.raw.camera);
			mainPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mainPlayer != null) {
			mainPlayer.start();
		}
	}

	/**
	 * The player is released and dropped, so the next playDididiVoice builds a new one.
	 */
	private void stopDididiVoice() {
		if (didiPlayer != null) {
			didiPlayer.stop();
			didiPlayer.release();
			didiPlayer = null;
		}
	}

	/**
	 * Builds didiPlayer only on first use after a stop, and attaches LoopPlaybackListener to it at
	 * that point.
	 */
	final void playDididiVoice() {
		Log.i(LOG_TAG, "PlayDididiVoice......");
		if (didiPlayer == null) {
			didiPlayer = MediaPlayer.create(SonixVideoStreamActivity.this,
					R.raw.dididi);
			didiPlayer.setOnCompletionListener(new LoopPlaybackListener(this));
			try {
				didiPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (didiPlayer != null) {
			didiPlayer.start();
		}
	}

	/**
	 * Stops diPlayer but keeps the instance, unlike stopDididiVoice.
	 */
	private void stopDiVoice() {
		if (diPlayer != null) {
			diPlayer.stop();
		}
	}

	/**
	 * Reuses diPlayer once it has been created; only the first call builds and prepares it.
	 */
	final void playDiVoice() {
		Log.i(LOG_TAG, "PlayDiVoice......");

		if (diPlayer == null) {
			diPlayer = MediaPlayer.create(SonixVideoStreamActivity.this,
					R.raw.di);
			try {
				diPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (diPlayer != null) {
			diPlayer.start();
		}
	}

	/**
	 * Plays the ding used when a trim reaches centre and when reset is pressed.
	 */
	void playDingVoice() {
		if (mainPlayer != null) {
			mainPlayer.stop();
			mainPlayer.release();
		}
		try {
			mainPlayer = MediaPlayer.create(SonixVideoStreamActivity.this,
					R.raw.ding);
			mainPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mainPlayer != null) {
			mainPlayer.start();
		}
	}

	/**
	 * Restarts the recording clock: any earlier timer is cancelled, the label shows 00:00:00, and
	 * ElapsedTimeTask runs at once and then every 1000 ms on a daemon timer.
	 */
	private void startRecordTimer() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTickTask.cancel();
			recordTimer = null;
			recordTickTask = null;
		}
		time_text.setText("00:00:00");
		time_text.setVisibility(View.VISIBLE);
		recordTickTask = new ElapsedTimeTask(this);
		recordAlpha = 255;
		recordTimer = new Timer(true);
		recordTimer.schedule(recordTickTask, 0L, 1000L);
		// recordStartMs is taken after scheduling, so the first tick can come slightly before this
		// start time.
		recordStartMs = System.currentTimeMillis();
	}

	/**
	 * Expects startRecordTimer to have run, since both timer fields are used without null checks.
	 */
	private void stopRecordTimer() {
		recordTimer.cancel();
		recordTickTask.cancel();
		recordTimer = null;
		recordTickTask = null;

		time_text.setVisibility(View.GONE);
		if (recordAlpha != 255) {
			Message message = new Message();
			message.what = 8;
			recordHandler.sendMessage(message);
		}
	}

	/**
	 * Toggles recording only while connected; otherwise it shows a toast. Starting creates
	 * VideoStream/Video/<yyyyMMdd>/<yyyy-MM-dd-HH-mm-ss>.avi and runs recordRunnable on a new
	 * thread. Stopping clears the flag, stops the clock and closes the recorder.
	 */
	final void toggleRecording() {
		if (connected) {
			if (recording) {
				recording = false;
				stopRecordTimer();
				// Removes recordRunnable posts still queued on udpHandler before the recorder is
				// closed.
				if (udpHandler != null) {
					udpHandler.removeCallbacks(recordRunnable);
				}
				videoButton.setSelected(false);
				FFmpegRecoder.closeRecoder();
			} else {
				startRecordTimer();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				String dateStr = simpleDateFormat.format(date);
				String fileNameStr = sdf.format(date);
				String videoPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/VideoStream"
						+ "/Video/"
						+ dateStr;
				String fileName = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/VideoStream"
						+ "/Video/"
						+ dateStr
						+ "/"
						+ fileNameStr
						+ ".avi";
				File path = new File(videoPath);
				// mkdirs creates the whole date path, including VideoStream and Video, when they
				// are missing.
				if (!path.exists()) {
					path.mkdirs();
				}
				recording = true;
				videoButton.setSelected(true);
				FFmpegRecoder.initRecoder(fileName, 30);
				new Thread(recordRunnable).start();
			}
		} else {
			Toast.makeText(getApplicationContext(), "Please connect device !!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the free space on external storage in whole megabytes, or 0 when it is not mounted.
	 */
	public long getAvailableSpace() {
		long availableSpace;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Blocks times block size, in long arithmetic, before both divisions. Example: 262144
			// free blocks × 4096 bytes = 1 GiB, which gives 1024.
			availableSpace = availCount * blockSize / 1024L / 1024L;// MB
		} else {
			availableSpace = 0L;
		}
		return availableSpace;
	}

	/**
	 * Returns true only when the scan has listed defaultSsid at some point and the phone is now on
	 * it.
	 */
	public boolean connectToDevice() {
		// startScan returns immediately, so getScanResults may still hold results from an earlier
		// scan.
		mWifiManager.startScan();
		for (ScanResult scanResult : mWifiManager.getScanResults()) {
			if (!scanResult.SSID.equals(defaultSsid)) {
				continue;
			}
			wifiAdmin = new WifiAdmin(getApplicationContext());
			// Registers defaultSsid with an empty password string and type 0, and stops at the
			// first match.
			wifiAdmin.addNetwork(wifiAdmin.createWifiConfig(defaultSsid, "", 0));
			Log.i(LOG_TAG, "ConnectToDevice .... is_SSID = true");
			FoundWifi = true;
			break;
		}
		boolean connectSucceeded;
		if (FoundWifi) {
			if (checkDeviceConnected()) {
				Log.i(LOG_TAG, "ConnectToDevice .... is_connect = true");
				connectSucceeded = true;
			} else {
				Log.i(LOG_TAG, "ConnectToDevice .... is_connect = false");
				connectSucceeded = false;
			}
		} else {
			Log.i(LOG_TAG, "ConnectToDevice .... else false");
			connectSucceeded = false;
		}

		return connectSucceeded;
	}

	/**
	 * A frame that fails to decode gives a null bitmap and is skipped, so the last good image
	 * stays on screen.
	 */
	public void showFrame(byte[] data) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap != null) {
			liveVideoView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Creates receive and control threads only when none is alive, but starts a new UdpSenderTask
	 * on every call. Always returns true.
	 */
	private boolean startUdpListenThread() {
		if (udpListenThread == null || !udpListenThread.isAlive()) {
			udpListenThread = new VideoReceiveThread(udpHandler);
			udpListenThread.setRunning(true);
			udpListenThread.start();
		}
		// The control thread exists only on the joystick path, where the sender hands packets to
		// it.
		if (useJoyStick && (commandThread == null || !commandThread.isAlive())) {
			commandThread = new ControlThread(udpHandler);
			commandThread.setRunning(true);
			commandThread.start();
			commandThread.setSendPending(false);
		}
		// The new sender begins with the start sequence.
		sendFirst = true;
		sendLast = false;
		Log.i(LOG_TAG, "StartUDPListenThread.......");
		udpActive = true;
		netThread = new Thread(new UdpSenderTask());
		netThread.start();
		return true;
	}

	/**
	 * Sets sendLast so the sender sends the end sequence. It then waits for the sender, signals
	 * the receive and control threads, and waits for each one. Both threads are signalled before
	 * either wait, so they wind down at the same time.
	 */
	final void stopListenThread() {
		sendLast = true;
		sendFirst = false;
		Log.i(LOG_TAG, "StopListenThread send last ...");
		if (netThread != null) {
			waitThreadExit(netThread);
			netThread = null;
		}
		if (udpListenThread != null) {
			udpListenThread.setRunning(false);
		}
		if (useJoyStick && commandThread != null) {
			commandThread.setSendPending(false);
			commandThread.setRunning(false);
		}
		if (udpListenThread != null) {
			waitThreadExit(udpListenThread);
			udpListenThread = null;
		}
		if (useJoyStick && commandThread != null) {
			waitThreadExit(commandThread);
			commandThread = null;
		}
	}

	/** Waits up to about ten seconds for the thread to end, then interrupts it. */
	private boolean waitThreadExit(Thread thread) {
		// Sleeps 50 ms between checks. tries reaches 200 after 201 sleeps, about 10 s, and only
		// then is the thread interrupted. Returns true only if the thread ended before that.
		boolean threadExit = false;
		int tries = 0;
		while (true) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!thread.isAlive()) {
				threadExit = true;
				return threadExit;
			}
			if (tries++ >= 200) {
				break;
			}
		}
		thread.interrupt();
		return threadExit;
	}

	public void initRecordHandler() {
		recordHandler = new MainHandler(this);
	}

	public void initStreamHandler() {
		udpHandler = new StreamHandler(this);
	}

	@Override
	public void onClick(View view) {
		// playClick makes the default click sound play after the switch. Trim steps that land on
		// centre and the reset button turn it off, because they play the ding instead.
		boolean playClick = true;
		boolean notCentered = false;
		switch (view.getId()) {
		case R.id.high_up:
			// Height up and height down are exclusive: choosing one clears the other before
			// toggling its own flag.
			if (CommandPacket.heightDown == 1) {
				CommandPacket.heightDown = 0;
				high_down.setSelected(false);
			}
			if (CommandPacket.heightUp == 1) {
				view.setSelected(false);
				CommandPacket.heightUp = 0;
				break;
			}
			view.setSelected(true);
			CommandPacket.heightUp = 1;
			break;
		case R.id.high_down:
			if (CommandPacket.heightUp == 1) {
				CommandPacket.heightUp = 0;
				high_up.setSelected(false);
			}
			if (CommandPacket.heightDown == 1) {
				view.setSelected(false);
				CommandPacket.heightDown = 0;
				break;
			}
			view.setSelected(true);
			CommandPacket.heightDown = 1;
			break;
		case R.id.to_left1:
			// Trims range from 0 to 62 with 31 as centre. At a limit nothing changes, and the
			// click sound still plays. Example: progress 32, left press, gives 31: ding, no click.
			if (seekBar1.getProgress() > 0) {
				seekBar1.setProgress(seekBar1.getProgress() - 1);
				if (seekBar1.getProgress() == 31) {
					playDingVoice();
				} else {
					notCentered = true;
				}
				sendTrim1();
				playClick = notCentered;
			}
			break;
		case R.id.to_right1:
			if (seekBar1.getProgress() < 62) {
				seekBar1.setProgress(seekBar1.getProgress() + 1);
				if (seekBar1.getProgress() == 31) {
					playDingVoice();
				} else {
					notCentered = true;
				}
				sendTrim1();
				playClick = notCentered;
			}
			break;
		case R.id.to_left2:
			if (seekBar2.getProgress() > 0) {
				seekBar2.setProgress(seekBar2.getProgress() - 1);
				if (seekBar2.getProgress() == 31) {
					playDingVoice();
				} else {
					notCentered = true;
				}
				sendTrim2();
				playClick = notCentered;
			}
			break;
		case R.id.to_right2:
			if (seekBar2.getProgress() < 62) {
				seekBar2.setProgress(seekBar2.getProgress() + 1);
				if (seekBar2.getProgress() == 31) {
					playDingVoice();
				} else {
					notCentered = true;
				}
				sendTrim2();
				playClick = notCentered;
			}
			break;
		case R.id.to_left3:
			if (seekBar3.getProgress() > 0) {
				seekBar3.setProgress(seekBar3.getProgress() - 1);
				if (seekBar3.getProgress() == 31) {
					playDingVoice();
				} else {
					notCentered = true;
				}
				sendTrim3();
				playClick = notCentered;
			}
			break;
		case R.id.to_right3:
			if (seekBar3.getProgress() < 62) {
				seekBar3.setProgress(seekBar3.getProgress() + 1);
				if (seekBar3.getProgress() == 31) {
					playDingVoice();
				} else {
					notCentered = true;
				}
				sendTrim3();
				playClick = notCentered;
			}
			break;
		case R.id.roll:
			// Switching roll on schedules StopTask once after 200 ms. Switching it off cancels
			// that task and stops the repeating sound.
			if (CommandPacket.rollMode == 0) {
				view.setSelected(true);
				CommandPacket.rollMode = 1;
				rollTimer = new Timer();
				rollTimerTask = new StopTask(this);
				rollTimer.schedule(rollTimerTask, 200L);
				break;
			}
			view.setSelected(false);
			CommandPacket.rollMode = 0;
			if (rollTimer != null) {
				rollTimer.cancel();
				rollTimer = null;
			}
			if (rollTimerTask != null) {
				rollTimerTask.cancel();
				rollTimerTask = null;
			}
			stopDididiVoice();
			break;
		case R.id.sensor:
			// Sensor control resets both gravity references to 100 and registers the gravity
			// sensor. Turning it off recentres the direction wheel and unregisters the sensor.
			if (CommandPacket.controlMode == 0) {
				CommandPacket.controlMode = 1;
				CommandPacket.gravityRefX = 100.0F;
				CommandPacket.gravityRefY = 100.0F;
				view.setSelected(true);
				mSensorManager.registerListener(sensorListener,
						mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
						SensorManager.SENSOR_DELAY_GAME);
				break;
			}
			CommandPacket.controlMode = 0;
			view.setSelected(false);
			myWheelView.recenter();
			mSensorManager.unregisterListener(sensorListener);
			break;
		case R.id.speed:
			// From 0 a click gives 1 and the speed60 image; the next click gives 0 and speed30.
			// Any other starting value is incremented and shows speed100.
			if (CommandPacket.speedLevel == 1) {
				CommandPacket.speedLevel = 0;
				view.setBackgroundResource(R.drawable.speed30);
				break;
			}
			CommandPacket.speedLevel++;
			view.setBackgroundResource(CommandPacket.speedLevel == 1
					? R.drawable.speed60 : R.drawable.speed100);
			break;
		case R.id.light:
			if (CommandPacket.lightMode == 0) {
				view.setSelected(true);
				CommandPacket.lightMode = 1;
				break;
			}
			view.setSelected(false);
			CommandPacket.lightMode = 0;
			break;
		case R.id.wheel:
			view.setSelected(!view.isSelected());
			updatePanelVisibility();
			break;
		case R.id.flip:
			if (CommandPacket.flipMode == 0) {
				// Turns the preview layout upside down and records the flip in
				// CommandPacket.flipMode.
				findViewById(R.id.layout_preview).setRotation(180.0F);
				CommandPacket.flipMode = 1;
				break;
			}
			findViewById(R.id.layout_preview).setRotation(0.0F);
			CommandPacket.flipMode = 0;
			break;
		case R.id.reset:
			// Reset is refused while the throttle is above zero and height is not locked.
			// CommandPacket.language 0 picks the first toast text, any other value picks the
			// English one.
			if (CommandPacket.getThrottle() != 0 && CommandPacket.lockHeight == 0) {
				if (CommandPacket.language == 0) {
					Toast.makeText(getApplicationContext(),
							"\u8bf7\u5148\u5c06\u6cb9\u95e8\u6ed1\u81f3\u6700\u4f4e",
							Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(getApplicationContext(),
						"Slide the throttle to the minimum first",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// All three trims return to centre, and each new value is written to CommandPacket.
			seekBar1.setProgress(31);
			sendTrim1();
			seekBar2.setProgress(31);
			sendTrim2();
			seekBar3.setProgress(31);
			sendTrim3();
			// resetFlag stays set until ResetTask runs 500 ms later, or until onPause clears
			// it. A second press restarts that delay.
			CommandPacket.resetFlag = 1;
			if (resetTimer != null) {
				resetTimer.cancel();
				resetTimer = null;
			}
			if (resetTimerTask != null) {
				resetTimerTask.cancel();
				resetTimerTask = null;
			}
			resetTimer = new Timer();
			resetTimerTask = new ResetTask(this);
			resetTimer.schedule(resetTimerTask, 500L);
			playDingVoice();
			playClick = false;
			break;
		case R.id.noheader:
			if (CommandPacket.noHeadMode == 0) {
				view.setSelected(true);
				CommandPacket.noHeadMode = 1;
				noHeaderTimer = new Timer();
				noHeaderTimerTask = new RefreshTask(this);
				// First run after 200 ms, then every 800 ms while no-head mode stays on.
				noHeaderTimer.schedule(noHeaderTimerTask, 200L, 800L);
				break;
			}
			view.setSelected(false);
			CommandPacket.noHeadMode = 0;
			if (noHeaderTimer != null) {
				noHeaderTimer.cancel();
				noHeaderTimer = null;
			}
			if (noHeaderTimerTask != null) {
				noHeaderTimerTask.cancel();
				noHeaderTimerTask = null;
			}
			break;
		case R.id.goback:
			// Sets goBack to 1; nothing in this class sets it back.
			CommandPacket.goBack = 1;
			break;
		case R.id.lockheight:
			// Turning height lock on requires zero throttle, but it can always be turned off.
			// Turning it off also clears both height directions and hides their panel.
			if (CommandPacket.lockHeight == 0 && CommandPacket.getThrottle() != 0) {
				if (CommandPacket.language == 0) {
					Toast.makeText(getApplicationContext(),
							"\u8bf7\u5148\u5c06\u6cb9\u95e8\u6ed1\u81f3\u6700\u4f4e",
							Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(getApplicationContext(),
						"Slide the throttle to the minimum first",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (CommandPacket.lockHeight == 0) {
				view.setSelected(true);
				CommandPacket.lockHeight = 1;
				((LinearLayout) findViewById(R.id.hight_panel)).setVisibility(View.VISIBLE);
			} else {
				view.setSelected(false);
				CommandPacket.lockHeight = 0;
				CommandPacket.heightDown = 0;
				CommandPacket.heightUp = 0;
				high_down.setSelected(false);
				high_up.setSelected(false);
				((LinearLayout) findViewById(R.id.hight_panel)).setVisibility(View.GONE);
			}
			// notCentered is false on this path, so the power view is told whether height is
			// locked.
			myPowerView.setLockHeight(CommandPacket.lockHeight == 1 ? true : notCentered);
			break;
		default:
			break;
		}
		if (playClick) {
			playDftVoice();
		}
	}

	/**
	 * One selected state shows all four control panels, and the other hides all four, following
	 * the wheel button.
	 */
	private void updatePanelVisibility() {
		if (wheelButton.isSelected()) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);
		} else {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
		// udpActive is cleared inside this check, so the sender loop is stopped only when the
		// sensor manager exists.
		if (mSensorManager != null) {
			CommandPacket.controlMode = 0;
			mSensorManager.unregisterListener(sensorListener);
			udpActive = false;
		}
	}

	// trim bars are centered at progress 31 (range 0..62)
	private void sendTrim1() {
		// Maps 0..62 to a direction and a step count. Example: 40 gives direction 1 and 9 steps,
		// 25 gives direction 0 and 6 steps, and 31 gives 0 and 0.
		int progress = seekBar1.getProgress();
		int direction = progress <= 31 ? 0 : 1;
		progress -= 31;
		CommandPacket.setTrim1(direction, Math.abs(progress));
	}

	private void sendTrim2() {
		int progress = seekBar2.getProgress();
		int direction = progress <= 31 ? 0 : 1;
		progress -= 31;
		CommandPacket.setTrim2(direction, Math.abs(progress));
	}

	private void sendTrim3() {
		int progress = seekBar3.getProgress();
		// The third trim uses the opposite direction values: 40 gives direction 0 with 9 steps.
		int direction = progress <= 31 ? 1 : 0;
		progress -= 31;
		CommandPacket.setTrim3(direction, Math.abs(progress));
	}

	/**
	 * Runs while running is set and heartbeatThread still names the thread that started it. Each
	 * pass while disconnected posts message 1 and then sleeps 2.5 s.
	 */
	class HeartbeatTask implements Runnable {
		private Thread thread = null;

		@Override
		public void run() {
			// Captures the field at start, so a thread replaced by a later onResume or cleared by
			// onPause sees the difference and exits.
			thread = heartbeatThread;
			while (running && thread == heartbeatThread) {
				// ask the UI thread to check the connection while not connected
				if (!connected) {
					Message message = heartbeatHandler.obtainMessage();
					message.what = 1;
					heartbeatHandler.sendMessage(message);
					try {
						Thread.sleep(2500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	class UdpSenderTask implements Runnable {
		private DatagramSocket sendSocket = null;
		private InetAddress sendAddr = null;

		/**
		 * Without the joystick path, the socket is bound to local port 13398 and the host is
		 * resolved here. If binding fails, the socket stays null and run tries again.
		 */
		public UdpSenderTask() {
			if (!useJoyStick) {
				try {
					sendSocket = new DatagramSocket(13398);
					sendAddr = InetAddress.getByName(deviceHost);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			if (useJoyStick) {
				// commands go through the control thread every 50 ms
				long startTime = SystemClock.elapsedRealtime();
				while (udpActive && !Thread.interrupted()) {
					if (sendFirst) {
						// Cleared before queueing, so the start sequence is queued only once per
						// start, unlike the socket path, which sends it ten times.
						sendFirst = false;
						byte[] startSequence = new byte[] { 66, 120 };
						Log.i(LOG_TAG, "send first....");
						if (commandThread != null) {
							commandThread.prepareSend(true, false, startSequence);
						}
					} else if (sendLast) {
						sendLast = false;
						udpActive = false;
						byte[] endSequence = new byte[] { 66, 121 };
						Log.i(LOG_TAG, "send last....");
						if (commandThread != null) {
							commandThread.prepareSend(true, false, endSequence);
						}
					} else if (commandThread != null) {
						commandThread.prepareSend(true, false,
								CommandPacket.buildPacket());
					}
					long currentTime = SystemClock.elapsedRealtime();
					if (currentTime < startTime + 50L) {
						SystemClock.sleep(startTime + 50L - currentTime);
					}
					startTime = SystemClock.elapsedRealtime();
				}
				return;
			}
			// Socket path: after the start sequence it sends one command packet to port 30863,
			// then sleeps 50 ms, about 20 packets a second, until udpActive is cleared.
			while (true) {
				if (!udpActive) {
					Log.i(LOG_TAG, "socket.close .....");
					if (sendSocket != null) {
						sendSocket.close();
					}
					break;
				}
				try {
					// A socket closed after a send error is recreated here. If that fails, the
					// loop ends with udpActive cleared.
					if (sendSocket == null) {
						try {
							sendSocket = new DatagramSocket(13398);
						} catch (SocketException e) {
							Log.e(LOG_TAG,
									"DatagramSocket create socke failed!!!!");
							udpActive = false;
							e.printStackTrace();
							break;
						}
					}
					if (sendFirst) {
						byte[] startSequence = new byte[] { 66, 120 };
						Log.i(LOG_TAG, "send first....");
						DatagramPacket sendPacket = new DatagramPacket(
								startSequence, startSequence.length,
								sendAddr, 30863);
						// The start sequence goes out ten times, 50 ms apart, about half a second
						// in all, before sendFirst is cleared.
						for (int i = 0; i < 10; i++) {
							sendSocket.send(sendPacket);
							Log.i(LOG_TAG, "send first...." + i);
							try {
								Thread.sleep(50L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						sendFirst = false;
					} else if (sendLast) {
						sendLast = false;
						// Clearing udpActive makes the next pass close the socket and leave the
						// loop, after the ten end packets.
						udpActive = false;
						byte[] endSequence = new byte[] { 66, 121 };
						Log.i(LOG_TAG, "send last....");
						DatagramPacket sendPacket = new DatagramPacket(
								endSequence, endSequence.length, sendAddr,
								30863);
						for (int i = 0; i < 10; i++) {
							sendSocket.send(sendPacket);
							Log.i(LOG_TAG, "send last...." + i);
							try {
								Thread.sleep(50L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						// Built fresh on each pass, so changes to CommandPacket fields go out
						// within about 50 ms.
						byte[] packet = CommandPacket.buildPacket();
						DatagramPacket sendPacket = new DatagramPacket(
								packet, packet.length, sendAddr,
								30863);
						sendSocket.send(sendPacket);
					}
				} catch (SocketException e) {
					// After a send error the socket is closed and dropped, so the next pass
					// creates a new one.
					sendSocket.close();
					sendSocket = null;
					e.printStackTrace();
				} catch (UnknownHostException e) {
					sendSocket.close();
					sendSocket = null;
					e.printStackTrace();
				} catch (IOException e) {
					sendSocket.close();
					sendSocket = null;
					e.printStackTrace();
				}
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
