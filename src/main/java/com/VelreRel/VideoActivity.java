/*
 * Plays a video file through a native decoder loaded from the SonixLive library and shows its
 * frames in an ImageView. onCreate opens the file named by the "playFile" extra, reads its
 * duration and sets up the controls. A Timer then advances the decoder every 66 ms and pushes the
 * current second to the seek bar and time label on the UI thread. Frame bytes handed to
 * onReceiveVideoData are decoded to a bitmap and posted to the preview view, both held in static
 * fields. Play, seek, configuration changes and onStop start or stop that timer, and onDestroy
 * closes the decoder under the same activity lock that each step holds.
 */
package com.VelreRel;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.AerialShot.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Activity {

	/**
	 * Static so the static frame callback can reach the view. It stays null until initUI runs, and
	 * the posted runnable checks for that.
	 */
	static ImageView previewView=null;
	/**
	 * Created when the class is initialised, so it posts to the looper of the thread that first
	 * loads the class.
	 */
	static Handler handler = new Handler();
	/**
	 * Holds the latest decoded frame. The posted runnable reads it when it runs, not when it is
	 * posted, so a frame that arrives within the 20 ms delay replaces the one shown.
	 */
	static Bitmap frameBitmap;
	static ByteArrayInputStream inputStream;
	TextView total_time,now_time;
	RelativeLayout bot_layout;
	SeekBar seekBar;
	Timer timer;	
	ImageView play_btn;
	Bundle   bundle;	
	/**
	 * Last seek bar value in seconds. onProgressChanged writes it for user drags and for the
	 * timer's own setProgress calls alike, and onStopTrackingTouch seeks to it.
	 */
	int  sbProgress=0;
	String  path;
	/**
	 * Whole seconds from the truncated duration, so 12.7 gives 12. It is both the seek bar maximum
	 * and the end time in the restart test.
	 */
	int gl_videoSizeInSecond=0 ;
	int gl_videoSizeInFrame=0 ;
	int     gl_currTime ;	
	boolean isplay=false;
	/**
	 * Last stepFrame result. A value of 0 ends playback and makes the next play tap seek back to 0
	 * first, when the current time is at the end.
	 */
	int gl_getFrameresult=0;
	
	static {
    	try {
    		System.loadLibrary("SonixLive");
    	} catch (UnsatisfiedLinkError err) {
    		System.out.println("loadLibrary(SonixLive)," + err.getMessage());
    	}
    }
    public native static int currentTime();
	public native static int decodeinit(String path);
	public native static int decodeClose();
	public native static int getHeigth();
	public native static int getWidth();
	/**
	 * A result of 0 is taken as the end of the video, and the timer task stops playback on it.
	 */
	public native static int stepFrame();
	public native static void seekTime(int second) ;
	public native static double duration();
	
    public static void onReceiveVideoData(byte[] frameData) {
		inputStream = new ByteArrayInputStream(frameData);
		
		frameBitmap = BitmapFactory.decodeStream(inputStream);
		handler.postDelayed(new Runnable() {
			public void run() {
				if ( previewView!= null )				
					previewView.setImageBitmap(frameBitmap);
				
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		},20);// show the decoded frame after 20 ms
		
		
	}
	
	public static void onReceiveAudioData(byte[] audioData) {
		Log.d("VideoPlayer","onReceiveAudioData");
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_live);
		AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		bundle = this.getIntent().getExtras();
		path=bundle.getString("playFile");
		Log.d("VideoPath", "Path ="+path);
		// decodeinit returns -1 on failure. In that case no views are bound and no timer starts,
		// so only the toast appears.
		int ret = decodeinit(path);
		
		if(ret==-1 )
		{
			Toast.makeText(this, "init fail ", Toast.LENGTH_LONG).show();
		}
		else 
		{
			Log.d("VideoPlayer", "decode resut="+ret);
			Log.d("VideoPlayer", "height ="+getHeigth());
			Log.d("VideoPlayer", "width ="+getWidth());
			Log.d("VideoPlayer", "duration ="+duration());
			gl_videoSizeInSecond=(int) duration();
			// 15 frames per second matches the 66 ms timer period (1000 / 66 is about 15). For 12
			// s this gives 180 frames.
			gl_videoSizeInFrame=gl_videoSizeInSecond*15;
			Log.d("VideoPlayer", "play size="+(int) duration()*15);
			initUI();
			startVideoTimer();
		}
	}
	
	 private void initUI()
	    {
	    	Log.d("VideoPlayer", "init UI");
			previewView = (ImageView) findViewById(R.id.preview);
			bot_layout=(RelativeLayout) findViewById(R.id.bot_layout) ;
			total_time=(TextView) findViewById(R.id.total_time) ;
			now_time=(TextView) findViewById(R.id.now_time) ;
			seekBar = (SeekBar) findViewById(R.id.seek) ;
			play_btn = (ImageView) findViewById(R.id.play_btn) ;
			play_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(isplay)
					{
						closeVideoTimer();
					}
					else
					{
						// restart from the beginning once playback has reached the end
						if(gl_getFrameresult==0 && gl_currTime ==gl_videoSizeInSecond )
						{
							seekTime(0);
						}
					
						startVideoTimer();						
					}
				}
			});
	    	
	    	total_time.setText(formatSeconds(gl_videoSizeInSecond));
	    	// Seek bar units are seconds, the same units that currentTime returns and seekTime
	    	// takes.
	    	seekBar.setMax(gl_videoSizeInSecond);
	    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	    	{
	    		public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					sbProgress=progress;					
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				public void onStopTrackingTouch(SeekBar seekBar) {
					Log.d("VideoPlayer", "sbProgress ="+sbProgress);
					// Seeks only when the finger lifts, so dragging does not call the decoder on
					// every progress change.
					seekTime(sbProgress);
				}
	    	});
	        // Blank bitmap at the video's size, shown as a placeholder until the first decoded
	        // frame replaces it.
	        frameBitmap=Bitmap.createBitmap(getWidth(), getHeigth(), Bitmap.Config.RGB_565);
	        previewView.setOnClickListener(new View.OnClickListener()
	        {

				public void onClick(View v) {
					
					if(bot_layout.getVisibility()==View.VISIBLE)
						bot_layout.setVisibility(View.INVISIBLE);
					else
						bot_layout.setVisibility(View.VISIBLE);
					Log.d("VideoPlayer","layout visible ="+View.VISIBLE);
					
				}
	        	
	        });
	    }   
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	 	super.onConfigurationChanged(newConfig);
	 	// Pauses playback; the user resumes with the play button.
	 	closeVideoTimer();
	 }
	 
	 // formats a number of seconds as hh:mm:ss
	 final String formatSeconds(int sec)
	    {
	    	int shour=00, smin=00, tmp, ssec;
	    	String retDate;
	    		    	
	    	if(sec >= 60*60)
	    	{
	    		shour = sec/(60*60);
	    		tmp = sec % (60*60);
	    		sec = tmp;
	    	}
	    
	    	if(sec >= 60)
	    	{
	    		smin = sec/60;
	    		tmp = sec%60;
	    		sec = tmp;
	    	}
	    	
	    	ssec = sec;
	    	retDate =  new StringBuilder().append(String.format("%02d",shour)).append(":").append(
	    				String.format("%02d",smin)).append(":").append(String.format("%02d",ssec)).toString();
	    	
			return retDate;
	    }
	 final  void startVideoTimer()
	    {
	    	if(timer == null)
	    	{
	    		timer = new Timer();
	    	}
	    	// Shows the stop icon while playing; closeVideoTimer switches back to the play icon.
	    	setStopPic();	  
	     
	    	// First step after 10 ms, then every 66 ms. Fixed-rate scheduling runs extra steps to
	    	// catch up if a step runs late.
	    	timer.scheduleAtFixedRate(new TimerTask(){

				@Override
				public void run() {
					 // This runs on the Timer thread, so every UI change goes through
					 // runOnUiThread. The step holds the activity's lock, so onDestroy closes the
					 // decoder only between steps, and no step runs once it is destroyed.
					 synchronized (VideoActivity.this) {
						 if (isDestroyed())
							 return;
						 gl_getFrameresult=stepFrame();
						  gl_currTime=currentTime();
					 }
				    	// Runs outside the lock so UI posting does not hold it, using the time
				    	// just read inside it.
				    	renewCurrentTime(gl_currTime);
				    	Log.d("VideoPlayer", "current  time ="+gl_currTime);
				    	if(gl_getFrameresult==0 )
				    	{
				    		// A task may cancel its own Timer; this run completes and no further
				    		// runs start.
				    		closeVideoTimer();
				    	}
				}
	    	}, 10, 66);
	    	
	    	isplay=true;
	    }  
	 final void renewCurrentTime(final int time)
	    {
	    	// Posted to the UI thread because the timer thread calls this. The null checks cover a
	    	// call made before initUI binds the views.
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(seekBar != null)
			    	{
						seekBar.setProgress(time);
						
			    	}
			    	if(now_time != null)
			    	{
			    		StringBuilder sbuf =  new StringBuilder().append(formatSeconds(time)).append("/");
						now_time.setText(sbuf.toString());
			    	}
				}
	    	});    	
	    }
	 private void setPlayPic()
	    {
	    	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(play_btn != null)
			    	{
					play_btn.setBackgroundResource(R.drawable.play);
			    	}
					
				}
	    	});	    	
	    }
	 private void setStopPic()
	    {
	    	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(play_btn != null)
			    	{
					play_btn.setBackgroundResource(R.drawable.stop1);
			    	}
					
				}
	    	});
	    	
	    }
	 /**
	  * A cancelled Timer cannot schedule again. Nulling it makes startVideoTimer create a fresh one
	  * on the next play.
	  */
	 final synchronized void closeVideoTimer()
	  	{
	  		if(timer != null)
	  		{   			
	  			timer.cancel();
	  			timer=null;
	  		} 
	  		
	  		isplay=false;
	  		setPlayPic();
	  	}	
  
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native decoder. onStop has already stopped the timer; a step still running
        // holds the lock until it ends, so no stepFrame call overlaps or follows this.
        synchronized (this) {
            decodeClose();
        }
        System.gc() ;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	 // Leaving the screen always stops the timer, so onDestroy only has to wait for a step
    	 // that is already running.
    	 closeVideoTimer();
   }

}
