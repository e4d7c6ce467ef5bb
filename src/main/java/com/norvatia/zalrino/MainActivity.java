/*
 * Home screen that lays out a background, a logo and buttons, then a paged grid of video
 * thumbnails, six per page, built from the shared video manager. Tapping a thumbnail normally
 * opens the player with the video index and the saved play mode, then ends this activity. In edit
 * mode a tap asks to delete that video and rebuilds the grid. The play mode is kept in the USER
 * preferences and restored before its switch is drawn, and Back must be pressed twice within three
 * seconds to reach the launcher.
 */
package com.norvatia.zalrino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIPageScrollView;
import com.norvatia.common.RDUIRelativeLayout;
import com.norvatia.common.RDUISwitchImageListener;
import com.norvatia.common.RDUISwitchImageView;
import com.zalrino.quweitongyao.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class MainActivity extends Activity {
	
	private RDUIRelativeLayout rootlayout;
	private RDUIPageScrollView scrollview;
	private VideoManager videomanager;
	private int playtype = 0;		// 0是单个循环，1是顺序播放，2是随机播放

	private long lastpressbackbuttontime = 0;//上次按下返回键的时间
	private int edittype = 0;//0--正常阅读状态；1--编辑状态
	private Toast exittoast = null;
	private boolean inClickVideo = false;//防止点多个视频一起打开，标识正在点击视频
	
	/**
	 * commit writes synchronously, so the saved mode is on disk before a switch to the player.
	 */
	private void savePlaytype() {
		Log.d("test", "save playtype");
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("playtype", playtype);
		editor.commit();
	}
	
	private void recoverPlaytype() {
		Log.d("test", "recover playtype");
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		// Defaults to single-video loop (0) when nothing has been saved.
		playtype = sp.getInt("playtype", 0);
	}
	
	private void addShortcut() {
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		boolean tiplike = sp.getBoolean("shortcuttip", false);
		// The flag is written before the dialog appears, so the prompt shows only once whatever
		// the answer, including a cancel.
		if (!tiplike) {
			SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("shortcuttip", true);
            editor.commit();
            
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		dialog.setMessage("是否添加快捷方式到桌面？");
    		dialog.setTitle("提示");
    		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				dialog.dismiss();
    			}
    		});
    		
    		dialog.setPositiveButton("添加", new android.content.DialogInterface.OnClickListener() {

    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
    				// The shortcut relaunches this activity; CLEAR_TOP drops any activities above
    				// it in an existing task.
    				shortcutIntent.setClass(MainActivity.this, MainActivity.class);
    		        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    		        Intent addIntent = new Intent();
    		        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);//设置意图
    		        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MainActivity.this.getString(R.string.app_name));  
    		        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
    		        		  Intent.ShortcutIconResource.fromContext(MainActivity.this,R.drawable.ic_launcher));  
    		        // Sent as a broadcast to launchers that listen for the install-shortcut
    		        // action; the extras carry the launch intent, the label and the icon.
    		        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");  
    		        sendBroadcast(addIntent);
    		        
    			}
    		});
    		
    		dialog.setNegativeButton("不", new android.content.DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		dialog.create().show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void showMessage(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(message);
		dialog.setTitle(title);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		dialog.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
		
		dialog.create().show();
	}
	
	private void setupBackground() {
		RDUIImageView backgroundimage = new RDUIImageView(this, "background.png");
		rootlayout.addView(backgroundimage, 0.0, 0.0, 1.0, 1.0);
		
		RDUIImageView logoimage = new RDUIImageView(this, "logo.png");
		logoimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessage("爱宝趣儿童教育平台",
						"爱宝趣专注于智能手机（iPhone,Android,Windows手机）以及平板电脑（iPad,Android）为平台，专为学龄前儿童打造的教育软件产品。");
			}
		});
		rootlayout.addView(logoimage, 0.041, 0.046, 0.114, 0.17);
		
		RDUIImageView headerimage = new RDUIImageView(this, "headerlogo.png");
		rootlayout.addView(headerimage, 0.344, 0.046, 0.312, 0.17);
		
		RDUIImageView download = new RDUIImageView(this, "download.png");
		rootlayout.addView(download, 0.041, 0.8, 0.15, 0.2);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//下载视频链接的方式
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, VideoWebActivity.class);
				startActivity(intent);
			}
		});
					
		// Must run before the switch view is built so that it starts on the saved mode; each
		// switch then updates the field and saves it.
		recoverPlaytype();
		RDUISwitchImageView playtypeview = new RDUISwitchImageView(this,playtype,"looptype.png", "continuetype.png", "randomtype.png");
		playtypeview.setOnSwitchListener(new RDUISwitchImageListener() {
			@Override
			public void onSwitch(int state) {
				playtype = state;
				savePlaytype();
			}
		});
		rootlayout.addView(playtypeview, 0.793, 0.02, 0.165, 0.226);
		
		RDUISwitchImageView edittypeview = new RDUISwitchImageView(this,0,"notediting.png", "editing.png");
		edittypeview.setOnSwitchListener(new RDUISwitchImageListener() {
			@Override
			public void onSwitch(int state) {
				// Switching edit mode rebuilds every cell, since each cell's click handler is
				// chosen when the cell is built.
				edittype = state;
				reloadContetView();
			}
		});
		rootlayout.addView(edittypeview, 0.867, 0.83, 0.0916, 0.14);
		
	}
	
	
	
	/**
	 * Builds one grid cell for video i. Its click action is fixed by edittype at build time: 1
	 * means delete after confirmation, and any other value means play.
	 */
	private View makeVideoItemView(final int i) {	
		RDUIRelativeLayout view = new RDUIRelativeLayout(this);
		
		if (edittype == 1) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("test", "play "+i);
					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
					dialog.setMessage("确认删除该视频吗？");
					dialog.setTitle("提示");
					
					dialog.setNegativeButton("不", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// false means the manager kept the video, a built-in one going by the
							// message. On success the grid is rebuilt, because each cell keeps the
							// index it was built with and the later videos have moved up one.
							boolean result = videomanager.deleteVideo(i);
		                    if (!result) {
		                    	Toast.makeText(MainActivity.this, "内置的视频不能删除哦!", Toast.LENGTH_SHORT).show();
		                    }
		                    else {
		                    	reloadContetView();
		                    }
						}
					});
				    dialog.create().show();
				}
			});
		}
		else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The player gets the index and play mode as extras under the keys it reads
					// back. This activity then finishes, and the player's back action starts a
					// fresh one.
					if (MainActivity.this != null && !MainActivity.this.isFinishing() && 
						inClickVideo == false) {
						inClickVideo = true;
						Log.d("test", "play "+i);
						Intent intent = new Intent();
						intent.putExtra("videoindex", i);
						intent.putExtra("playtype", playtype);
						intent.setClass(MainActivity.this, VideoActivity.class);
						startActivity(intent);
						finish();	
						inClickVideo = false;
					}			
				}
			});		
		}
		
		
		
		double shadowratio = 0.00;
		
		String picpath = videomanager.getVideoImage(i);
	    RDUIImageView image = new RDUIImageView(this, picpath);
		
		// The thumbnail fills the slot because shadowratio is zero; in edit mode a quarter-size
		// delete mark is added after it.
		view.addView(image, 
				(int)(scrollview.getSlotWidth()*(1.0-shadowratio)), 
				(int)(scrollview.getSlotHeight()*(1.0-shadowratio)));
		
		if (edittype == 1) {
			RDUIImageView ximage = new RDUIImageView(this, "X.png");
			view.addView(ximage, (int)(scrollview.getSlotWidth()*0.25), (int)(scrollview.getSlotHeight()*0.25));
		}
	
		return view;
	}
	
	private void reloadScrollView() {
		// The old grid is removed and a new one built, because a scroll view's page count is fixed
		// when it is created.
		rootlayout.removeView(scrollview);
		
		int videocount = videomanager.videoCount();
		int rowcount = 2, colcount = 3;
		// Ceiling division by six slots per page: 7 videos give 6/6+1 = 2 pages and 6 give 1. 0
		// videos still give 1 page, because integer division of -1 by 6 is 0.
		int pagecount = (videocount-1)/(rowcount*colcount)+1;
		scrollview = new RDUIPageScrollView(this, pagecount, rowcount,colcount);
		rootlayout.addView(scrollview, 1, 0.09999999999999998, 0.25, 0.8, 0.7);
		
		for (int i = 0 ; i < videocount ; i++) {
			// Video i goes to page i/6, row (i%6)/3 and column (i%6)%3, so video 7 lands on page
			// 1, row 0, column 1.
			scrollview.addView2Slot(makeVideoItemView(i), i/(rowcount*colcount), 
					(i%(rowcount*colcount))/colcount, 
					(i%(rowcount*colcount))%colcount);
		}
	}
	
	private void reloadContetView() {
		// Rebuilds hold the activity's monitor, so concurrent callers take turns.
		synchronized (this) {
			reloadScrollView();
		}
	}
	
	private void setupView() {
		setupBackground();
		reloadContetView();
	}
	
	@Override    
    public void onBackPressed()
	{
		long curtime = new Date().getTime();
		Log.d("test", "time:"+curtime+" lasttime:"+lastpressbackbuttontime);
		// The first press always shows the toast, since the stored time starts at 0. A second
		// press within 3000 ms sends the user to the launcher home screen without finishing this
		// activity.
		if (curtime-lastpressbackbuttontime<=3000) {
			Log.d("test", "finish");
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
		else {
			lastpressbackbuttontime = curtime;
			exittoast.show();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds on return only when the grid's slot count differs from the manager's current
		// video count; otherwise the existing grid is kept.
		if (scrollview == null || scrollview.getSlotCount() != videomanager.videoCount()) {
			Log.d("test", "reload content view");
			reloadContetView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The exit toast is cancelled so it does not stay on screen after the activity is gone.
		exittoast.cancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取在线配置参数
		MobclickAgent.updateOnlineConfig(this);
		
		exittoast = Toast.makeText(this,"再按一次退出爱宝趣",3);	
		
		rootlayout = new RDUIRelativeLayout(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The root layout is sized to the full display in pixels.
		rootlayout.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
		
		// The manager gets its context before shareInstance is called, and it must exist before
		// setupView builds the grid from it.
		VideoManager.initContext(this);
		videomanager = VideoManager.shareInstance();
		
		setContentView(rootlayout);
		// setupView runs after setContentView, and the shortcut prompt comes last, over the
		// finished screen.
		setupView();
		addShortcut();
	}
	
}
