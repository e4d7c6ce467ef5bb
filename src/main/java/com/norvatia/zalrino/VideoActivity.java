/*
 * Full-screen player for one video from the shared video manager, chosen by the index and play
 * mode the home screen passes in. When a video completes, the play mode picks what comes next: the
 * same video again (0), the next one with wrap-around (1) or a random one (2). Pause saves the
 * playback position and resume seeks back to it. Back, from the key or the on-screen button,
 * starts the home screen and finishes this activity. An ad view is added only when the app
 * properties enable it.
 */
package com.norvatia.zalrino;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.norvatia.common.RDProperties;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;
import com.norvatia.common.RDUIVideoView;
import com.meltavex.sdk.AderDevMode;
import com.meltavex.sdk.AderListener;
import com.meltavex.sdk.AderSDKView;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class VideoActivity extends Activity  implements AderListener{
	
	private RDUIRelativeLayout rootlayout;
	private RDUIVideoView videoview;
	private MediaController mMediaController;
	
	private int curVideoindex = -1;
	/**
	 * Position in milliseconds, saved by onPause and restored by onResume; playIndex resets it to
	 * 0 for a new video.
	 */
	private int curplayerprogress = 0;
	private VideoManager videomanager;
	private int playtype = 0;		//0是单个循环，1是顺序播放，2是随机播放
	
	private RDProperties mproperties = null;
	private AderSDKView ad = null;
	private boolean dianjininit = false;
	
	private void setupAdView() {
		// Nothing is added when the properties disable ads.
		if (mproperties.usead()) {
			//放置富媒体控件的view
			RDUIRelativeLayout view = new RDUIRelativeLayout(this);
			rootlayout.addView(view, 0.222, 0.021, 0.55, RDUIRelativeLayout.WRAP_CONTENT);
			//建立控件
			ad = new AderSDKView(this);
			//手动加载数据
			ad.startService(mproperties.getAderId(), 320, 50 , AderDevMode.RELEASE_MODE, this);
			//为控件设定监听
			ad.setListener(this);
			//将控件增加到放置富媒体的view上面
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			view.addView(ad,lp);
		}
		
	}
	
	private void setupReturnBtn() {
		RDUIImageView btn = new RDUIImageView(this, "returnbtn.png");
		rootlayout.addView(btn, 0.041, 0.021, 0.181, 0.178);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void setupView() {
		videoview = new RDUIVideoView(this, rootlayout.getPreferWidth(), rootlayout.getPreferHeight());
		
		mMediaController = new MediaController(this);
		videoview.setMediaController(mMediaController);
		rootlayout.addView(videoview, 0.0, 0.0, 1.0, 1.0);
		
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
            @Override    
            public void onCompletion(MediaPlayer mp) 
            {    
            	// Any other play mode value leaves playback stopped at the end.
            	if (playtype == 1) {
            		playContinues();
            	}
            	else if (playtype == 0) {
            		playLoop();
            	}
            	else if (playtype == 2) {
            		playRandom();
            	}
            }    
        });
		
		setupReturnBtn();
		
		playIndex();
	}
	
	private void playContinues() {
		Log.d("test", "play coninue");
		curVideoindex++;
		// Wraps to the first video: with 5 videos, index 4 becomes 5 and then 0.
		if (curVideoindex >= videomanager.videoCount()) {
			curVideoindex = 0;
		}
		playIndex();
	}
	
	private void playLoop() {
		Log.d("test", "play loop");
		playIndex();
	}
	
	private void playRandom() {
		Log.d("test", "play random");
		Random random = new Random();
		// This can pick the video that just finished. It needs at least one video, as nextInt
		// rejects a bound of 0.
		int  index = random.nextInt(videomanager.videoCount());
		curVideoindex = index;
		playIndex();
	}
	
	private void playIndex() {
		Log.d("test", "play index "+curVideoindex);
		curplayerprogress = 0;
		// The first play of a built-in video copies it out, so the path is found off the UI thread,
		// and the video starts back on the UI thread once the file is there.
		final int index = curVideoindex;
		new Thread(new Runnable() {
			public void run() {
				final String dir = videomanager.getVideoDir(index);
				runOnUiThread(new Runnable() {
					public void run() {
						videoview.setVideoURI(Uri.parse(dir));
						videoview.start();
					}
				});
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On first start this seeks to 0; after a pause it resumes where onPause stopped.
		videoview.seekTo(curplayerprogress);
		videoview.start();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read before pausing so that resume can restore it.
		curplayerprogress = videoview.getCurrentPosition();
		videoview.pause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ad != null){
			ad.stopService();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取在线配置参数
		MobclickAgent.updateOnlineConfig(this);
		//视频打开的时候屏蔽掉手机的锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Properties are loaded here because setupAdView reads them.
		mproperties = new RDProperties(this);
		
		rootlayout = new RDUIRelativeLayout(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		rootlayout.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
		
		VideoManager.initContext(this);
		videomanager = VideoManager.shareInstance();
		
		Intent intent =getIntent();
		// These keys match the extras MainActivity sends; both default to 0, meaning the first
		// video in loop mode.
		curVideoindex = intent.getIntExtra("videoindex", 0);
		playtype = intent.getIntExtra("playtype", 0);
		
		setContentView(rootlayout);
		// The player is set up and started before the ad container is added, so the ad is drawn
		// above the video.
		setupView();
		setupAdView();
	}
	
	//---------------------------------AderListener
	@Override
	public void onFailedToReceiveAd(int code, String reason) {
		// Ad callbacks only log, so a failed ad leaves the player unaffected.
		Log.d("test", "收到错误*****************************************************"+code);
	}
	@Override
	public void onReceiveAd(int count) {
		Log.d("test", "收到广告*****************************************************"+count);
	}
	
}
