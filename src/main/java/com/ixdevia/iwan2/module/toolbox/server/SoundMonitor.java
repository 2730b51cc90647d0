/*
 * Samples the microphone on its own thread as 16-bit mono PCM at 8000 Hz. Once per second it sums
 * the squared samples of one read and posts the mean square and sample count to the handler. The
 * loop runs until pause clears isRun; then the recorder is stopped and released. The recorder is
 * created when the object is built, before start.
 */
package com.ixdevia.iwan2.module.toolbox.server;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Description: 音频监听,不断读取得到audioBuffer缓存到buffer
 */
public class SoundMonitor extends Thread{
	private static int SAMPLE_RATE_IN_HZ = 8000; // 设置采样率
	
	private boolean isRun = false;
	private Handler handler = null;
	/**
	 * Size in bytes, so the short buffer below holds half as many samples.
	 */
	private int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);//设置最小缓存
	private AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 
			SAMPLE_RATE_IN_HZ, 
			AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT, 
			bufferSize);//创建AudioRecorder对象
 
	/**
	 * 构造
	 * @param handler
	 */
	public SoundMonitor(Handler handler) {
		super();
		this.handler = handler;
	}
	
 
	@Override
	public void run()
	{	super.run();
		audioRecord.startRecording();
		short[] buffer = new short[bufferSize / 2];
		isRun = true;
		while(isRun)
		{
			int r = audioRecord.read(buffer, 0, buffer.length);
			// 将 buffer 内容取出，进行平方和运算
			long v = 0; 
			for (int i = 0; i < r; i++) { 
				// Each square is at most 32768 * 32768 = 2^30, which fits an int; the sum goes
				// into a long.
				v += buffer[i] * buffer[i]; 
			} 
			// Only logged; a read of 0 samples makes it NaN.
			float spl=(float)v/(float)r;
			Log.d("spl", String.valueOf(spl));
			if(handler != null)
			{	
				Message message = new Message();
                message.setTarget(handler);
                // The handler gets the mean square of the 16-bit samples, which fits an int where
                // their sum would not, and the count from read().
                message.arg1 = (int) (v / Math.max(r, 1));
                // A negative read result is an error code: the loop adds nothing, arg1 becomes 0
                // and arg2 carries the code.
                message.arg2 = r;
                message.sendToTarget();
			}
			try {
				// Paces readings to about one per second; pause takes effect only after the
				// current read and sleep.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		audioRecord.stop();
		audioRecord.release();
	}
 
	public void pause()
	{
		isRun = false;
	}
	@Override
	public void start() {
		if(!isRun)
			super.start();
	}
}
