/*
 * Records microphone audio to a file on external storage and returns its path to the caller.
 * Tapping record starts a rotating animation, the elapsed-time ticker and a new MediaRecorder,
 * then swaps the record control for the stop control. Tapping stop releases the recorder, sets
 * isStopRecord and halts the ticker, and play hands the recorded file to another app through
 * ACTION_VIEW. The finish button returns "filepath" with RESULT_VOICE only after a record tap and
 * a stopped recording. onDestroy releases whatever is still running.
 */
package com.draderel.lovepolling.act;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.HeaderLayout;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ActRemarkVoice extends BaseActivity implements View.OnClickListener {

    /**
     * Result code passed to setResult by the finish button; the calling screen checks for this
     * value.
     */
    public static int RESULT_VOICE = 5;
    Animation operatingAnim;
    String random;
    String filepath;
    @ViewInject(R.id.ig_control_record)
    private ImageView ig_control_record;
    @ViewInject(R.id.ig_control_stop)
    private ImageView ig_control_stop;
    @ViewInject(R.id.ig_control_play)
    private ImageView ig_control_play;
    @ViewInject(R.id.ig_voice)
    private ImageView ig_voice;//中间动图
    @ViewInject(R.id.ig_voice_wai)
    private ImageView ig_voice_wai;//外面的框
    private MediaRecorder mMediaRecorder;
    @ViewInject(R.id.tv_voice_time)
    private TextView tv_voice_time;
    private Handler stepTimeHandler;
    private File myRecAudioDir;
    private File myRecAudioFile;
    private File myPlayFile;
    /**
     * sdCardExist is read once in create(). isStopRecord becomes true only when the stop tap
     * releases a running recorder.
     */
    private boolean sdCardExist, isStopRecord;
    @ViewInject(R.id.btn_finish)
    private Button btn_finish;
    @ViewInject(R.id.view_head)
    private HeaderLayout view_head;
    private Timer timer_timeLength, timer_fileSize;
    long startTime = 0;
    /**
     * 每秒刷新录音时间显示的runnable对象
     */
    private Runnable mTicker;
    /**
     * Set to 1 by the first record tap. btn_finish accepts only 1, after recording has stopped.
     */
    private int flag = 0;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.act_remark_voice);
        // Fills every @ViewInject field. It must follow setContentView and come before the
        // listeners below use those fields.
        ViewUtils.inject(this);// 通过注解得到对象
        view_head.setTitle(this, "录音");
        view_head.setBack();

        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator gives the animation a constant rate.
        operatingAnim.setInterpolator(lin);


        sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 得到当前外部存储设备的状态（SD卡是否插入）
        if (sdCardExist) {
            myRecAudioDir = Environment.getExternalStorageDirectory();// 取得外部储存器所在路径的File
        }
        ig_control_play.setOnClickListener(this);
        ig_control_record.setOnClickListener(this);
        ig_control_stop.setOnClickListener(this);

        ig_voice.setOnClickListener(this);
        ig_voice_wai.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.ig_control_record:

                if (operatingAnim != null) {
                    ig_voice.startAnimation(operatingAnim);
                }
                F.showToast(ActRemarkVoice.this, "开始录音");
                // flag alone does not allow finishing; btn_finish also needs isStopRecord, which
                // only a successful stop sets.
                flag = 1;

                // Any earlier Timer is cancelled before a new one replaces the field.
                if (timer_timeLength != null)
                    timer_timeLength.cancel();
                timer_timeLength = new Timer();
                timeStart();
                try {
                    if (!sdCardExist) {
                        Toast.makeText(this, "请插入SD Card", Toast.LENGTH_LONG).show();
                        // break skips the visibility swap below, so the record control stays shown
                        // and stop stays hidden.
                        break;
                    } else {
                        // A random number from 0 to 9999 names the file, and myRecAudioFile and
                        // filepath hold the same path.
                        random = String.valueOf((int) (Math.random() * 10000));
                        myRecAudioFile = new File(Environment.getExternalStorageDirectory().getCanonicalFile() + "/" + random + ".amr");
                        filepath = Environment.getExternalStorageDirectory().getCanonicalFile() + "/" + random + ".amr";
                        mMediaRecorder = new MediaRecorder();

                        // Source, output format, encoder and output file must all be set, in this
                        // order, before prepare().
                        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                        mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());

                        mMediaRecorder.prepare();
                        mMediaRecorder.start();
                        isStopRecord = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the recorder is released and nulled, so the stop branch skips it.
                    // The controls still switch to stop below.
                    if (mMediaRecorder != null)
                        mMediaRecorder.release();
                    mMediaRecorder = null;
                    isStopRecord = false;
                }


                ig_control_record.setVisibility(View.GONE);
                ig_control_stop.setVisibility(View.VISIBLE);
                break;
            case R.id.ig_voice:
                break;
            case R.id.ig_voice_wai:
                break;
            case R.id.ig_control_stop:
                ig_voice.clearAnimation();
                // Skipped when no recorder runs, as when prepare failed. Stop only becomes visible
                // after record, which has already set up stepTimeHandler.
                if (mMediaRecorder != null) {
                    mMediaRecorder.stop();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    isStopRecord = true;
                }
                stepTimeHandler.removeCallbacks(mTicker);
                ig_control_record.setVisibility(View.VISIBLE);
                ig_control_stop.setVisibility(View.GONE);
                break;
            case R.id.ig_control_play:
                ig_voice.clearAnimation();
                // Plays whichever file the latest record tap created.
                myPlayFile = myRecAudioFile;
                // The file just recorded, handed to an external viewer only if it exists.
                if (myPlayFile != null && myPlayFile.exists()) {
                    openFile(myPlayFile);
                }
                ig_control_record.setVisibility(View.VISIBLE);
                ig_control_stop.setVisibility(View.GONE);
                break;
            case R.id.btn_finish:

                // Needs a record tap and a stopped recording. Otherwise the result is not
                // returned.
                if (flag == 0 || !isStopRecord) {
                    F.showToast(ActRemarkVoice.this, "请先结束录音");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("filepath", filepath);
                    setResult(RESULT_VOICE, intent); // 返回录音文件路径
                    finish();
                }
                break;
        }
    }

    /**
     * 打开文件
     *
     * @param f 要打开的文件
     */
    private void openFile(File f) {
        Intent intent = new Intent();
        // NEW_TASK lets the viewer open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = getMIMEType(f);
        intent.setDataAndType(Uri.fromFile(f), type);
        startActivity(intent);
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        // 取得扩展名
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        // 按扩展名的类型决定MimeType
        if (end.equals("mp3") || end.equals("aac") || end.equals("aac") || end.equals("amr") || end.equals("mpeg") || end.equals("mp4")) {
            type = "audio";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")) {
            type = "image";
        } else {
            type = "*";
        }
        // 在MimeType的结尾加上/*
        type += "/*";
        return type;
    }

    /**
     * Shows "00:00:01", notes the start time and runs a ticker that reposts itself each whole
     * second. Each call replaces stepTimeHandler and mTicker, so removeCallbacks reaches only the
     * newest ticker.
     */
    public void timeStart() {

        tv_voice_time.setText("00:00:01");
        stepTimeHandler = new Handler();
        startTime = System.currentTimeMillis();
        mTicker = new Runnable() {
            String content;

            @Override
            public void run() {
                content = showTimeCount(System.currentTimeMillis() - startTime);

                tv_voice_time.setText(content);
                //SystemClock.uptimeMillis() 从开机到现在的毫秒数（手机睡眠的时间不包括在内）
                long now = SystemClock.uptimeMillis();
                // With now = 7800, 7800 % 1000 = 800 and next = 8000, the next whole second of
                // uptime.
                long next = now + (1000 - now % 1000);      //形成当前时间一秒一秒的间隔
                stepTimeHandler.postAtTime(mTicker, next);   //在next时刻将mTicker放入stepTimeHandler
            }
        };
        mTicker.run();
    }

    /**
     * Same HH:MM:SS formatting as in ActRemarkVideo. 59999 ms gives hourc 0, minuec 0 and secc 59,
     * so "00:00:59".
     */
    public String showTimeCount(long time) {
        String timeCount = "";
        long hourc = 0;
        long minuec = 0;
        long secc = 0;
        String hour = "";
        String minue = "";
        String sec = "";
        if (time >= 360000000) {
            timeCount = "00:00:01";
        } else {
            hourc = time / 60000 / 60;
            hour = "0" + hourc;
            hour = hour.substring(hour.length() - 2, hour.length());

            minuec = (time - hourc * 60 * 60 * 1000) / 60000;
            minue = "0" + minuec;
            minue = minue.substring(minue.length() - 2, minue.length());

            secc = (time - hourc * 60 * 60 * 1000 - minuec * 60 * 1000) / 1000;
            sec = "0" + secc;
            sec = sec.substring(sec.length() - 2, sec.length());
            timeCount = hour + ":" + minue + ":" + sec;
        }
        return timeCount;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 配置改变后重新启动动画
        if (operatingAnim != null && ig_voice != null && operatingAnim.hasStarted()) {
            ig_voice.clearAnimation();// 清除动画
            ig_voice.startAnimation(operatingAnim);
        }
    }

    /**
     * Leaving while recording stops the recorder, the ticker and the timer.
     */
    @Override
    protected void onDestroy() {
        // A recorder still set here is stopped and released before the screen goes away.
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (stepTimeHandler != null)
            stepTimeHandler.removeCallbacks(mTicker);
        if (timer_timeLength != null)
            timer_timeLength.cancel();
        super.onDestroy();
    }

    class EndTimerThread extends TimerTask {

        @Override
        public void run() {
            // Posts message 291 and cancels itself, so the task runs at most once.
            handler.sendEmptyMessage(291);
            cancel();
        }

    }
}
