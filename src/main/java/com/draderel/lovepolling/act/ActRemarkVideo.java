/*
 * Records a short video from the camera while a button is held down and can return the saved file
 * path to the caller. On press, init() builds a MediaRecorder around the camera that
 * surfaceCreated opened for the preview. start() then begins recording, a 7000 ms TimerTask is
 * scheduled, and a once-per-second elapsed-time label starts. Lifting or cancelling the touch
 * calls stop() and closes the screen without a result. When the timer fires first, it posts
 * message 291, and the handler stops recording, puts the "filepath" extra with RESULT_VIDEO and
 * finishes. The camera, recorder and isRecording are shared by the touch listener, surface
 * callbacks, handler and stop().
 */
package com.draderel.lovepolling.act;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draderel.lovepolling.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActRemarkVideo extends BaseActivity {
    /**
     * Result code handed to setResult when the 7000 ms timer ends a recording; the calling screen
     * compares against this value.
     */
    public static int RESULT_VIDEO = 6;
    SurfaceView sView;
    private Button record;
    private MediaRecorder mRecorder;
    String random;
    private File videoFile;
    private Camera camera;
    SharedPreferences sharedPreferences; // 保存数据
    private boolean isRecording = false; // 正在录制
    private Handler handler, stepTimeHandler;
    private SeekBar timeLengthSeekBar, fileSizeSeekBar;
    private TextView textView, currentTimeLengthTextView,
            currentFileSizeTextView;
    private Timer timer, timer_timeLength, timer_fileSize;
    long startTime = 0;
    String filepath;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.act_remark_video);// 加载xml
        record = (Button) findViewById(R.id.shoot_button);
        textView = (TextView) findViewById(R.id.tv_time);
        record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                timer_timeLength = new Timer();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下
                        // Without mounted external storage nothing is set up or recorded; break
                        // only leaves the switch, and the event is still consumed below.
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(ActRemarkVideo.this,
                                    "SD卡不存在，请插入SD卡！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // init() must come before start(), because it creates and configures the
                        // recorder that start() prepares.
                        init();
                        start();
                        // 7000毫秒后结束录制
                        timer_timeLength.schedule(new EndTimerThread(), 7000);
                        // 用于显示时间
                        timeStart();
                        n++;
                        break;
                    case MotionEvent.ACTION_UP:// 弹起
                        stop();
                        finish();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stop();
                        finish();
                        break;
                }
                // Returning true consumes ACTION_DOWN, so this listener keeps getting the
                // ACTION_UP or ACTION_CANCEL that ends the gesture.
                return true;
            }
        });
        sView = (SurfaceView) findViewById(R.id.sView);
        sView.getHolder().setKeepScreenOn(true);// 保持屏幕常亮
        sView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Frees the camera when the screen is left unrecorded; surfaceCreated opens it again.
                if (camera != null && !isRecording) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera is opened here and released in stop() or surfaceDestroyed(). Once
                // stop() sets it to null, init() opens it again for another recording.
                camera = Camera.open(0);
                camera.setDisplayOrientation(90);
                if (camera != null) {
                    try {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setPreviewSize(200, 200);
                        parameters.setPreviewFpsRange(4, 10);
                        parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片格式
                        parameters.set("jpeg-quality", 85); // 照片质量
                        parameters.setPictureSize(200, 200);// 照片的尺寸
                        camera.setPreviewDisplay(sView.getHolder());
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }
        });
        sharedPreferences = getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // Message 291 comes from EndTimerThread and acts only while recording, then returns the
        // path and closes. Message 292 stops recording but keeps the screen open and sets no
        // result.
        handler = new Handler() { // 用来判定是录制时间已到还是文件大小已到
            // UI control in handler
            @Override
            public void handleMessage(Message msg) { // 进行UI控制
                if (msg.what == 291 && isRecording) {
                    stop();
                    Toast.makeText(ActRemarkVideo.this, "录制成功！", 200).show();
                    // Ends the self-reposting ticker started by timeStart(), so the time label
                    // stops changing.
                    stepTimeHandler.removeCallbacks(mTicker);
                    Intent intent = new Intent();
                    intent.putExtra("filepath", filepath);
                    setResult(RESULT_VIDEO, intent);
                    finish();
                } else if (msg.what == 292) {
                    stop();
                    Toast.makeText(ActRemarkVideo.this,
                            "录制视频由于已超过设置的最大文件大小，自动停止！", 200).show();
                }
            }
        };
    }

    /**
     * Formats a duration in milliseconds as HH:MM:SS. For 3723500 ms: hourc = 1, minuec = (3723500
     * - 3600000) / 60000 = 2, secc = (123500 - 120000) / 1000 = 3, giving "01:02:03". Values of
     * 360000000 ms or more give "00:00:01" instead.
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
            // Prefixing "0" and keeping the last two characters pads to two digits: 5 becomes
            // "05", 12 becomes "012" and then "12".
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

    /**
     * Shows "00:00:01", records the wall-clock start, then runs mTicker. mTicker writes the
     * elapsed time and reposts itself on stepTimeHandler, so it repeats until
     * removeCallbacks(mTicker) is called.
     */
    public void timeStart() {
        textView.setText("00:00:01");
        stepTimeHandler = new Handler();
        startTime = System.currentTimeMillis();
        mTicker = new Runnable() {
            @Override
            public void run() {
                String content = showTimeCount(System.currentTimeMillis()
                        - startTime);

                textView.setText(content);
                // SystemClock.uptimeMillis() 从开机到现在的毫秒数（手机睡眠的时间不包括在内）
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second of uptime. With now = 12345, 12345 % 1000 =
                // 345 and next = 12345 + 655 = 13000. With now = 13000, next is 14000.
                long next = now + (1000 - now % 1000); // 形成当前时间一秒一秒的间隔
                stepTimeHandler.postAtTime(mTicker, next); // 在next时刻将mTicker放入stepTimeHandler
            }
        };
        // The first run happens at once on the calling thread, so the label is overwritten right
        // away with the elapsed time near zero.
        mTicker.run();
    }

    /**
     * Prepares a new recorder for one recording. It reuses the preview camera, or opens camera 0
     * again when stop() has released it, and unlocks it for MediaRecorder. It then sets sources,
     * output format and encoders in that order, as MediaRecorder requires.
     */
    private void init() { // 初始化录制视频
        int width = 320;
        int height = 240;
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        width = displaysMetrics.widthPixels;
        height = displaysMetrics.heightPixels;
        // A random number from 0 to 9999 names the file, such as "4821.mp4" in the external
        // storage root. videoFile and filepath hold the same path.
        random = String.valueOf((int) (Math.random() * 10000));
        try {
            videoFile = new File(Environment.getExternalStorageDirectory()
                    .getCanonicalFile() + "/" + random + ".mp4");
            filepath = Environment.getExternalStorageDirectory()
                    .getCanonicalFile() + "/" + random + ".mp4";

        } catch (IOException e) {

            e.printStackTrace();
        }
        mRecorder = new MediaRecorder(); // 创建mediarecorder对象
        mRecorder.reset();
        if (camera == null)
            camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Parameters are read before unlock(), which hands the camera over to the recorder.
        camera.unlock();
        mRecorder.setCamera(camera);
        // 设置音频录入源
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置视频图像的录入源
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 设置录入媒体的输出格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 设置音频的编码格式
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // 设置视频的编码格式
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
        List<Camera.Size> videoSize = parameters.getSupportedVideoSizes();
        // Default limit of 1105920 bytes, kept when the camera reports no supported video sizes.
        long maxFileSize = Long.parseLong("1105920");

        if (videoSize != null && videoSize.size() > 0) {
            mRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            CamcorderProfile cpHigh = CamcorderProfile
                    .get(CamcorderProfile.QUALITY_HIGH);
            // Uses the first size in the camera's supported list, without comparing it to the
            // screen.
            mRecorder.setVideoSize(videoSize.get(0).width,
                    videoSize.get(0).height);

            // Reads the "maxFileSize" preference as megabytes and multiplies by 1024 * 1024, so 5
            // gives 5242880 bytes. A missing key gives 0, which MediaRecorder treats as no size
            // limit.
            maxFileSize = Long.parseLong(""
                    + (sharedPreferences.getInt("maxFileSize", 0) * 1024 * 1024));
        } else {
            Toast.makeText(this, "无法获取视频分辨率信息，此处默认最大200K。", 200).show();
        }
        System.out.println("maxFileSize:" + maxFileSize);

        mRecorder.setMaxFileSize(maxFileSize); // 达到最大文件大小后停止录制
        // Reaching the size limit stops recording and the ticker, but sets no result and leaves
        // the screen open.
        mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    stop();
                    Toast.makeText(ActRemarkVideo.this, "录制成功！", 200).show();
                    stepTimeHandler.removeCallbacks(mTicker);
                }
            }
        });
        // The output file and preview surface must both be set before start() calls prepare().
        mRecorder.setOutputFile(videoFile.getAbsolutePath());
        // 指定使用SurfaceView来预览视频
        mRecorder.setPreviewDisplay(sView.getHolder().getSurface());

    }

    /**
     * 开始录制
     */
    private void start() {
        // isRecording guards against preparing and starting the same recorder twice. It stays
        // false when prepare or start fails. The button stays enabled, so lifting the finger
        // still reaches the touch listener.
        if (!isRecording) {
            try {
                mRecorder.prepare();
                mRecorder.start();
                isRecording = true;
            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else
            Toast.makeText(this, "您正在录制，请先停止录制视频！", 200).show();
    }

    /**
     * 停止录制
     */
    private void stop() {
        // Recorder and camera are released only while recording. camera becomes null, so the next
        // init() opens it again. The timers are cancelled either way, so a second call only
        // cancels timers.
        if (isRecording) {
            mRecorder.stop();
            mRecorder.release();// 释放资源
            mRecorder = null;
            camera.stopPreview();
            camera.release();
            camera = null;
            record.setEnabled(true);
            isRecording = false;
        }
        if (timer_timeLength != null)
            timer_timeLength.cancel();
        if (timer_fileSize != null)
            timer_fileSize.cancel();
    }

    /**
     * Incremented on each ACTION_DOWN that gets past the storage check.
     */
    public int n = 1;
    /**
     * 每秒刷新录制时间显示的runnable对象
     */
    private Runnable mTicker;

    /**
     * Runs on the Timer's thread. It therefore only posts 291, and the stopping and finishing
     * happen on the handler's thread. cancel() keeps the task from running again.
     */
    class EndTimerThread extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(291);
            cancel();
        }

    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {

    }

}
