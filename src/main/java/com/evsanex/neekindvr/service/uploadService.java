/*
 * Runs a foreground Android service that turns one locally saved share video into an uploaded
 * clip: it finds the video, re-encodes it with FFmpeg (for silent clips it first strips the audio
 * and may mix in a chosen music track and trim it), zips the result and posts the request to the
 * server with xUtils. Each FFmpeg stage is started from the previous stage's onSuccess callback,
 * so the stages run strictly one after another. The stages share name, filelist, intent and static
 * fields on MyApplication. A failed FFmpeg run, a busy FFmpeg, a zip error, a server error or a
 * network error each stop the service with a result notification. A Timer set in onStartCommand
 * cancels the work after seven minutes, and onDestroy clears the cache folders and resets the
 * uploading flag.
 */
package com.evsanex.neekindvr.service;

import com.evsanex.neekindvr.http.Http_URLs;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.MainActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.LogUtils;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.evsanex.neekindvr.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started-only service: onStartCommand saves the intent and starts the pipeline, and every
 * finishing path calls stopForeground(true) and stopService(intent) from a runnable posted to the
 * main thread.
 */
public class uploadService extends Service {
    private static final String TAG = "uploadService";
    /**
     * Most recently built notification; startForeground uses it once, and each CreateInform call
     * overwrites it.
     */
    Notification notification;
    FFmpeg ffmpeg;
    /**
     * Bound to the main looper, so the failure, cancel and result runnables posted from FFmpeg
     * callbacks, the Timer thread and the upload thread all run on the UI thread, where toasts and
     * service calls can be made.
     */
    Handler handler;
    /**
     * Base name of the encoded output file, without extension; each stage builds its paths from it
     * as name + ".MP4".
     */
    String name;
    /**
     * Start intent saved by onStartCommand; the stopService calls on the finishing paths pass it.
     */
    Intent intent;
    /**
     * Cancels the whole job after seven minutes; onDestroy cancels it so the task cannot fire
     * after the service has stopped.
     */
    Timer timeer;
    /**
     * Files that compressStart zips; each pipeline branch adds exactly one file just before it
     * calls compressStart.
     */
    ArrayList<File> filelist;
    /**
     * Kept as fields so the timeout task and onDestroy can interrupt them; each stays null until
     * its thread is created, which is why those interrupt calls sit inside a try that swallows any
     * Exception.
     */
    Thread compressThread ;
    Thread uploadThread ;

    /**
     * Output size in "W*H" form for the silent first pass, set only for the three sizes checked in
     * compressvideo.
     */
    String videometa = null;
    /**
     * Full path of the source video inside the share directory; inituploaddata reads it to decide
     * whether any stage starts.
     */
    String videoPath;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays true until onDestroy resets it.
        MyApplication.isuploading = true;
        // Uses the main looper explicitly so the handler works the same whichever thread ends up
        // posting to it.
        handler = new Handler(Looper.getMainLooper());
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this.getApplicationContext(), MainActivity.class);
        // Tapping the upload notification opens MainActivity.
        PendingIntent pdIntent = PendingIntent.getActivities(this.getApplicationContext(), 0, new Intent[]{nfIntent}, 0);
        builder.setSmallIcon(R.drawable.notice_icon); // 设置小图标
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon)); // 设置大图标
        builder.setContentTitle(getString(R.string.label_uploadinfotitle)); // 设置标题
        builder.setContentText(getString(R.string.label_uploadinfocontent)); // 设置内容
        builder.setContentIntent(pdIntent); // 设置意图
        // Notification.Builder.build exists only from API 16; on older versions notification stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        }
        // Foreground id 1 is the progress notification. CreateInform posts results under id 2, so
        // the result stays visible after stopForeground(true) removes id 1.
        startForeground(1, notification);

        initvideopath();
        // FFmpeg.getInstance returns the library's shared instance; every stage in this service
        // runs its commands through the same object.
        ffmpeg = FFmpeg.getInstance(this);
        try {
            // loadBinary reports back through the callbacks below, and these only log. A load
            // failure reported through onFailure does not stop the service; only
            // FFmpegNotSupportedException, caught below, does.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.i("mylog", "onStart");
                }

                @Override
                public void onFailure() {
                    Log.i("mylog", "onFailure");
                }

                @Override
                public void onSuccess() {
                    Log.i("mylog", "onSuccess");
                }

                @Override
                public void onFinish() {
                    Log.i("mylog", "onFinish");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device

            e.printStackTrace();
            // Posts the failure handling to the main thread with a 10 ms delay; the same stop,
            // notify and toast block repeats on every failure path in this class.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("mylog", "1 faild");
                    stopForeground(true);
                    stopService(intent);
                    CreateInform(getString(R.string.label_uploadinfotitle),getResources().getString(R.string.label_share_fail));
                    ToastUtil.showShort(MyApplication.getAppContext(),getResources().getString(R.string.label_share_fail));

                }
            }, 10);
        }
    }



    /**
     * Derives the output base name from MyApplication.outputVideoNameInLocal and builds the full
     * path of the source video.
     */
    private void initvideopath() {
        String outputVideoNameInLocal = MyApplication.outputVideoNameInLocal;
        // Drops the last 7 characters of the file name, so a 20-character name keeps its first 13.
        // A name shorter than 7 characters makes subSequence throw. Adding "" turns the
        // CharSequence into a String.
        String temp = outputVideoNameInLocal.subSequence(0,outputVideoNameInLocal.length()-7)+"";
        name = temp;
            // If "null" appears anywhere in the base name, the first underscore-separated field is
            // replaced with the stored "uid" (default "null"). For example, "null_42_a" with uid
            // "u7" becomes "u7_42_a".
            if (temp.indexOf("null")>=0){
                // String.split drops trailing empty fields, so "null_42_" splits into two fields
                // and is rebuilt as "u7_42" without the trailing underscore.
                String[] newnames = temp.split("_");
                newnames[0]=SharedPreUtils.getStringData(MyApplication.getAppContext(),"uid","null");
                temp="";
                // Joins the fields back with "_" between them and none after the last.
                for(int i = 0;i<newnames.length;i++){
                    if (i!=newnames.length-1){
                        temp+=newnames[i]+"_";

                    }else{
                        temp+=newnames[i];
                    }
                }
                name = temp;
            }
        // Uses the full, untruncated file name; only the output base name loses the last 7
        // characters.
        videoPath = ViewerUtils.getAppDirVideoShare().getAbsolutePath()+File.separator+outputVideoNameInLocal;
        Log.e("service","上传视频路径:"+videoPath);

    }

    /**
     * Starts the first FFmpeg pass. The chosen branch depends on two MyApplication fields: no
     * music name (the string "null") with sound kept leads to one encode pass and then the zip,
     * while the silent flag set leads to a copy pass and then removeAudio.
     */
    private void compressvideo(File videofile) {
        // Maps the "WxH" form of the size to "W*H" for the silent pass's -s argument. Any other
        // size leaves videometa unchanged.
        if (MyApplication.videoWidthHeight.equals("1920x1080")){
            videometa = "1920*1080";
        }else if (MyApplication.videoWidthHeight.equals("1280x720")){
            videometa = "1280*720";
        }else if (MyApplication.videoWidthHeight.equals("2560x1440")){
            videometa = "2560*1440";
        }

        // The music name is compared with the literal string "null", not with a null reference.
        if (MyApplication.MusicPlayingName_true.equals("null")&&!MyApplication.VideoSilentFlag){
            try {
                // The command is split on single spaces below, so the paths, the name and the size
                // must contain no spaces. The pass writes H.264 (ultrafast preset, 5000k) and AAC
                // audio (44100 Hz, stereo, 96k) at the chosen size with a 16:9 aspect to <zip
                // folder>/<name>.MP4; -y overwrites any earlier output.
                String COMM = "-y -i "+videofile.getAbsolutePath()+" -strict -2 -vcodec libx264 -preset ultrafast -vb 5000k -acodec aac -ar 44100 -ac 2 -b:a 96k -s "+MyApplication.videoWidthHeight+" -aspect 16:9 "+MyApplication.zipfile.getParent()+File.separator+name+".MP4";
                String[] command = COMM.split(" ");
                // execute returns at once; progress and the result come back through the handler,
                // and the next stage starts only from onSuccess.
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.i("mylog", "onStart");
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.i("mylog", message);
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.i("mylog", message);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("mylog", "1 faild");
                                stopForeground(true);
                                stopService(intent);

                                CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                            }
                        }, 10);
                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.i("mylog", message);
                        // Resets the silent flag so the next share starts with sound unless the
                        // flag is set again.
                        MyApplication.VideoSilentFlag = false;

                        // The encoded file sits next to the zip target, and only this file is
                        // zipped on this branch.
                        filelist.add(new File(MyApplication.zipfile.getParent() + File.separator + name + ".MP4"));
                        compressStart();
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                // Handle if FFmpeg is already running
                e.printStackTrace();
                // FFmpegCommandAlreadyRunningException means another command still holds FFmpeg;
                // it ends the job the same way a failed run does.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("mylog", "1 faild");
                        stopForeground(true);
                        stopService(intent);

                        CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                        ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                    }
                }, 10);
            }
        }
        else{
            // Silent path: this pass copies the video stream, scales to videometa at 24 fps,
            // resamples audio to 22050 Hz, and writes to the same <zip folder>/<name>.MP4 that
            // removeAudio then reads.
            if (MyApplication.VideoSilentFlag){
            try {
                // If videometa was never set, this string contains "null" for the size.
                String COMMSILENT = "-i " + videofile.getAbsolutePath() + " -y -ab 1280000 -ar 22050 -s "+videometa+" -r 24 -vcodec copy " + MyApplication.zipfile.getParent() + File.separator + name + ".MP4";
                String[] command = COMMSILENT.split(" ");
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.i("mylog", "onStart");
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.i("mylog", message);
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.i("mylog", message);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("mylog", "2 faild");
                                stopForeground(true);
                                stopService(intent);

                                CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                            }
                        }, 10);
                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.i("mylog", message);
                        MyApplication.VideoSilentFlag = false;
                        // The audio is removed in a later pass, not here; removeAudio picks up
                        // from this output file.
                        removeAudio(new File(MyApplication.zipfile.getParent() + File.separator + name + ".MP4"));
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                // Handle if FFmpeg is already running
                e.printStackTrace();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("mylog", "2 faild");
                        stopForeground(true);
                        stopService(intent);

                        CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                        ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                    }
                }, 10);
                }
            }

        }

    }

    /**
     * Runs the rest of the silent pipeline in chained passes. First the audio is stripped into
     * cacheremove. With no music, the file is re-encoded there and zipped. With music, the music
     * is muxed in under cachemusic, the result is cut to checkTime() seconds under cachefinal, and
     * that file is re-encoded and zipped.
     */
    private void removeAudio(File func) {
        // Rebuilds the input path from the zip folder and the file's name, which points to the
        // same file compressvideo just wrote.
        File VideoInput = new File(MyApplication.zipfile.getParent()+File.separator+func.getName());
        File cacheremove = new File(ViewerUtils.getAppDir()+File.separator+"cacheremove");
        File cachemusic = new File(ViewerUtils.getAppDir()+File.separator+"cachemusic");
        File cachefinal = new File(ViewerUtils.getAppDir()+File.separator+"cachefinal");
        // mkdir creates only the last path level, so these folders need the app directory to exist
        // already.
        if (!cacheremove.exists()){
            cacheremove.mkdir();
        }
        if (!cachemusic.exists()){
            cachemusic.mkdir();
        }
        if (!cachefinal.exists()){
            cachefinal.mkdir();
        }
        try {
            // -vcodec copy keeps the video untouched and -an drops every audio stream. The output
            // keeps the input's name, for example <name>.MP4, inside cacheremove.
            String COMMREMOVE = "-i " + VideoInput.getPath() + " -vcodec copy -an " + cacheremove.getPath()+File.separator+func.getName();
            String[] command = COMMREMOVE.split(" ");
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("mylog", "onStart");
                }

                @Override
                public void onProgress(String message) {
                    Log.i("mylog", message);
                }

                @Override
                public void onFailure(String message) {
                    Log.i("mylog", message);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopForeground(true);
                            stopService(intent);

                            CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                            ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                        }
                    }, 10);
                }

                @Override
                public void onSuccess(String message) {
                    Log.i("mylog", message);
                    // Decides whether a music track is added. If the name is the string "null",
                    // the clip stays silent and is only re-encoded.
                    if (MyApplication.MusicPlayingName_true.equals("null")) {
                        try {
                            // Writes to the same name plus ".MP4", for example
                            // cacheremove/<name>.MP4.MP4, because FFmpeg cannot read and write the
                            // same file.
                            String COMM = "-y -i " + cacheremove.getPath()+File.separator+func.getName() + " -strict -2 -vcodec libx264 -preset ultrafast -vb 5000k -acodec aac -ar 44100 -ac 2 -b:a 96k -s " + MyApplication.videoWidthHeight + " -aspect 16:9 " + cacheremove.getPath()+File.separator+func.getName() + ".MP4";
                            String[] command = COMM.split(" ");
                            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onStart() {
                                    Log.i("mylog", "onStart");
                                }

                                @Override
                                public void onProgress(String message) {
                                    Log.i("mylog", message);
                                }

                                @Override
                                public void onFailure(String message) {
                                    Log.i("mylog", message);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopForeground(true);
                                            stopService(intent);

                                            CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                            ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                                        }
                                    }, 10);
                                }

                                @Override
                                public void onSuccess(String message) {
                                    Log.i("mylog", message);

                                    // Replaces the stripped file with the encoded one: the input
                                    // is deleted and <name>.MP4.MP4 is renamed back to <name>.MP4.
                                    // The boolean results of delete and renameTo are not checked.
                                    File temp = new File(cacheremove.getPath()+File.separator+func.getName());
                                    temp.delete();
                                    File oldfile = new File(cacheremove.getPath()+File.separator+func.getName()+".MP4");
                                    File newfile = new File(cacheremove.getPath()+File.separator+func.getName());
                                    oldfile.renameTo(newfile);
                                    MyApplication.VideoSilentFlag = false;

                                    filelist.add(new File(cacheremove.getPath()+File.separator+func.getName() ));
                                    compressStart();
                                }

                                @Override
                                public void onFinish() {
                                    Log.i("mylog", "onFinish");
                                }
                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            // Handle if FFmpeg is already running
                            e.printStackTrace();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopForeground(true);
                                    stopService(intent);

                                    CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                    ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                                }
                            }, 10);
                        }
                    }
                    else{
                        try {
                            // -ss 00 -t 36 come before the second -i, so they apply to the music
                            // file and read only its first 36 seconds. The stripped video has no
                            // audio, so the audio comes from the music file while the video is
                            // copied.
                            String added = "-i" + " " + cacheremove.getPath()+File.separator+func.getName() + " -ss 00 -t 36 -i "+ Environment.getExternalStorageDirectory().getPath()+"/NeekinDVR/MP3/"+MyApplication.MusicPlayingName_true+" -vcodec copy " + cachemusic.getPath()+File.separator+func.getName();
                            String[] command = added.split(" ");
                            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onStart() {
                                    Log.i("mylog", "onStart");
                                }

                                @Override
                                public void onProgress(String message) {
                                    Log.i("mylog", message);
                                }

                                @Override
                                public void onFailure(String message) {
                                    Log.i("mylog", message);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopForeground(true);
                                            stopService(intent);

                                            CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                            ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                                        }
                                    }, 10);
                                }

                                @Override
                                public void onSuccess(String message) {
                                    Log.i("mylog", message);
                                    try {
                                        // Trims the muxed clip from zero to checkTime() seconds,
                                        // copying both streams. A result of 12 gives "-t 00:00:12"
                                        // and a result of 5 gives "00:00:5"; the 36-second cap
                                        // keeps the seconds field below 60.
                                        String cuttime = "-ss 00:00:00 -i" + " " + cachemusic.getPath()+File.separator+func.getName() + " -acodec copy -vcodec copy -t 00:00:" + checkTime() + " " + cachefinal.getPath()+File.separator+func.getName();
                                        String[] command = cuttime.split(" ");
                                        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                            @Override
                                            public void onStart() {
                                                Log.i("mylog", "onStart");
                                            }

                                            @Override
                                            public void onProgress(String message) {
                                                Log.i("mylog", message);
                                            }

                                            @Override
                                            public void onFailure(String message) {
                                                Log.i("mylog", message);
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stopForeground(true);
                                                        stopService(intent);

                                                        CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                                        ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                                                    }
                                                }, 10);
                                            }

                                            @Override
                                            public void onSuccess(String message) {
                                                Log.i("mylog", message);

                                                try {
                                                    // Final encode to the target size and codecs. It is
                                                    // started once the cut stage succeeds.
                                                    String COMM = "-y -i " + cachefinal.getPath()+File.separator+func.getName() + " -strict -2 -vcodec libx264 -preset ultrafast -vb 5000k -acodec aac -ar 44100 -ac 2 -b:a 96k -s " + MyApplication.videoWidthHeight + " -aspect 16:9 " + cachefinal.getPath()+File.separator+func.getName() + ".MP4";
                                                    String[] command = COMM.split(" ");
                                                    ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                                        @Override
                                                        public void onStart() {
                                                            Log.i("mylog", "onStart");
                                                        }

                                                        @Override
                                                        public void onProgress(String message) {
                                                            Log.i("mylog", message);
                                                        }

                                                        @Override
                                                        public void onFailure(String message) {
                                                            Log.i("mylog", message);
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    stopForeground(true);
                                                                    stopService(intent);

                                                                    CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                                                    ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                                                                }
                                                            }, 10);
                                                        }

                                                        @Override
                                                        public void onSuccess(String message) {
                                                            Log.i("mylog", message);

                                                            // Same delete and rename step as the no-music
                                                            // branch, applied inside cachefinal, so the file
                                                            // handed to the zip keeps the name <name>.MP4.
                                                            File temp = new File(cachefinal.getPath()+File.separator+func.getName());
                                                            temp.delete();
                                                            File oldfile = new File(cachefinal.getPath()+File.separator+func.getName()+".MP4");
                                                            File newfile = new File(cachefinal.getPath()+File.separator+func.getName());
                                                            oldfile.renameTo(newfile);
                                                            MyApplication.VideoSilentFlag = false;

                                                            filelist.add(new File(cachefinal.getPath()+File.separator+func.getName() ));
                                                            compressStart();
                                                        }
                                                    });
                                                } catch (FFmpegCommandAlreadyRunningException e) {
                                                    // Handle if FFmpeg is already running
                                                    e.printStackTrace();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            stopForeground(true);
                                                            stopService(intent);

                                                            CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                                            ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                                                        }
                                                    }, 10);
                                                }
                                            }
                                        });
                                    } catch (FFmpegCommandAlreadyRunningException e) {
                                        // Handle if FFmpeg is already running
                                        e.printStackTrace();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopForeground(true);
                                                stopService(intent);

                                                CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                                ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                                            }
                                        }, 10);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    Log.i("mylog", "onFinish");
                                }
                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            // Handle if FFmpeg is already running
                            e.printStackTrace();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopForeground(true);
                                    stopService(intent);

                                    CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                                    ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                                }
                            }, 10);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Log.i("mylog", "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    stopService(intent);

                    CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                    ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                }
            }, 10);
        }

    }

    /**
     * Clip length in seconds, from MyApplication.endTime minus startTime, capped at 36. Start 3
     * and end 15 give 12; start 10 and end 58 give 48, which is capped to 36.
     */
    private int checkTime() {
        // The totalTime and cutTime strings play no part in the value returned.
        String TOTAL = MyApplication.totalTime;
        String CUT = MyApplication.cutTime;

        TOTAL.split(":");
        CUT.split(":");

        int endTime =MyApplication.endTime;
        int startTime = MyApplication.startTime;

        Log.e("uploadService","endTime:"+endTime+" --- startTime:"+startTime);

        // clip length, capped at 36 seconds
        int duration = endTime-startTime;
        if(duration<36){
            return duration;
        }else{
            return 36;
        }
    }

    /**
     * Zips filelist into MyApplication.zipfile on a new thread, because zipping is blocking file
     * I/O, then hands off to uploadService from that same thread.
     */
    private void compressStart() {
        compressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every caller adds one file before starting this thread; with an empty list,
                    // get(0) would throw an exception that is not an IOException and is not caught
                    // here.
                    Log.i("mylog",filelist.get(0).getAbsolutePath());
                    ZipUtils.zipFiles(filelist,MyApplication.zipfile);
                    // uploadService starts its own thread, so this thread ends right after the
                    // zip.
                    uploadService(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopForeground(true);
                            stopService(intent);

                            CreateInform(getString(R.string.label_uploadinfotitle), getResources().getString(R.string.label_share_fail));
                            ToastUtil.showShort(MyApplication.getAppContext(), getResources().getString(R.string.label_share_fail));

                        }
                    }, 10);
                }
            }
        });
        compressThread.start();

    }

    /**
     * Runs after onCreate has set up names and FFmpeg. It saves the intent, arms the timeout and
     * starts the first stage.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        this.intent = intent;

        // 7 * 60 * 1000 = 420000 ms. When that time passes, the task runs on the Timer's own
        // thread: it posts the cancel toast to the main thread, kills any running FFmpeg command,
        // interrupts the worker threads, posts the cancel notification and stops the service.
        timeer = new Timer();
        timeer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(MyApplication.getAppContext(),getResources().getString(R.string.label_uploadcancel));
                    }
                },10);
                // Stops any running FFmpeg command; no further stage callback runs after that.
                ffmpeg.killRunningProcesses();
                try {
                    // Either thread can still be null here, and the resulting exception is
                    // swallowed; if compressThread is null, uploadThread is not interrupted.
                    compressThread.interrupt();
                    uploadThread.interrupt();
                }catch (Exception e){

                }
                CreateInform(getString(R.string.label_uploadinfotitle),getResources().getString(R.string.label_uploadcancel));
                stopForeground(true);
                stopService(intent);
            }
        }, 7 * 60 * 1000);
        inituploaddata();

        // START_REDELIVER_INTENT asks the system to restart the service and pass the same intent
        // again if the process is killed before the service stops.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Makes a fresh file list for this run and starts the chain only when the source video exists.
     * Otherwise no stage runs and only the timeout ends the service.
     */
    private void inituploaddata() {
        filelist = new ArrayList<>();
        File videofile = new File(videoPath);
        if (videofile.exists()) compressvideo(videofile);

    }


    /**
     * Posts the zip and its parameters to Http_URLs.synVideo on a new thread. The result is
     * handled in xUtils callbacks, which post notifications and stop the service.
     */
    private void uploadService(final Intent intent) {
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("upload","onStartCommand");
                HttpUtils httpUtils = new HttpUtils();

                // Formats the clip length as "00:SS": 7 seconds becomes "00:07" and 25 becomes
                // "00:25". checkTime never returns more than 36, so two digits are enough.
                if (checkTime()<10){
                    MyApplication.params.addBodyParameter("time","00:0"+checkTime());
                }else{
                    MyApplication.params.addBodyParameter("time","00:"+checkTime());
                }
                // Adds the language reported by CheckLanguage to the shared MyApplication.params,
                // together with the "time" field.
                MyApplication.params.addBodyParameter("language",CheckLanguage.askLanguageCheck(MyApplication.getAppContext()));
                httpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.synVideo, MyApplication.params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        final String response = responseInfo.result;
                        LogUtils.d(TAG, "onSuccess :" + response);
                        // GsonUtil parses the reply into CommBean; its message is shown as a toast
                        // whatever the code is.
                        final CommBean commBean = GsonUtil.getBean(response, CommBean.class);
                        ToastUtil.showShort(MyApplication.getAppContext(), commBean.getMsg());
                        //code为1001表示上传成功
                        if (commBean.getErrCode() == 1001) {
                            // new Handler() binds to the looper of the thread running this
                            // callback and throws if that thread has none. After one second, the
                            // success notification is posted and the service stops.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The success notification goes through the main-thread
                                    // handler, while the stop calls run directly on the thread of
                                    // the delayed runnable.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CreateInform(getString(R.string.label_uploadinfotitle),getResources().getString(R.string.label_share_success));
                                        }
                                    },10);
                                    File f = new File(
                                            Environment.getExternalStorageDirectory().getPath() + File.separator
                                                    + "EvsanexDVR" + File.separator + "sharecache");
                                    if (f.exists()) {
                                    }

                                    // Removes the id-1 progress notification; the id-2 result
                                    // posted just before stays.
                                    stopForeground(true);
                                    stopService(intent);


                                }
                            }, 1000);
                        } else {
                            // Shows the server's message, then drops foreground state and stops
                            // the service.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CreateInform(getString(R.string.label_uploadinfotitle),commBean.getMsg());
                                    stopForeground(true);
                                    stopService(intent);
                                }
                            }, 10);

                        }
                    }

                    @Override
                    public void onFailure(final HttpException error, final String msg) {
                        // A transport failure shows the network-specific failure text, unlike the
                        // generic failure text used for FFmpeg and zip errors.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.d(TAG, "onFailure HttpException:" + error.getMessage() + "     msg:" + msg);
                                stopForeground(true);
                                stopService(intent);

                                CreateInform(getString(R.string.label_uploadinfotitle),getResources().getString(R.string.label_share_fail_net));
                                ToastUtil.showShort(MyApplication.getAppContext(),getResources().getString(R.string.label_share_fail_net));
                            }
                        }, 10);

                    }
                });
            }
        });
        uploadThread.start();
    }

    @Override
    public void onDestroy() {
        try {
            // Any throw inside this block skips every folder after it. A missing folder is
            // skipped by deteleFiles, so the later ones are still cleared.
            deteleFiles(new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "EvsanexDVR" + File.separator + "sharecache"));
            deteleFiles(new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "EvsanexDVR" + File.separator + "Cache"));
            deteleFiles(new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "EvsanexDVR" + File.separator + "cachefinal"));
            deteleFiles(new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "EvsanexDVR" + File.separator + "cachemusic"));
            deteleFiles(new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "EvsanexDVR" + File.separator + "cacheremove"));
            deteleFiles(new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "EvsanexDVR" + File.separator + "VideoShare"));
        } catch (Exception ignored) {
        }
        // Reset here so the flag covers the whole life of the service, from onCreate to this
        // point.
        MyApplication.isuploading = false;
        // Cancelling stops the seven-minute task from running after the service has already
        // stopped.
        timeer.cancel();
        try {
            // As in the timeout task, null threads throw inside this try and the exception is
            // swallowed.
            compressThread.interrupt();
            uploadThread.interrupt();
        }catch (Exception e){

        }
        super.onDestroy();
        Log.i("upload", "onDestroy");

    }


    /**
     * Deletes only the direct children of f. A subfolder that still has files stays, because
     * File.delete removes only empty folders. If f is missing or not a folder, listFiles returns
     * null and nothing is deleted.
     */
    private void deteleFiles(File f) {
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }
        // The array is wrapped only so it can be iterated; each delete result is ignored, so a
        // file that cannot be removed stays without any report.
        List<File> r = Arrays.asList(files);
        for (File file : r) {
            file.delete();
        }
    }
    /**
     * Builds a notification with the given title and text that opens MainActivity when tapped, and
     * posts it under id 2. Each call replaces the earlier result notification, and the id-1
     * foreground notification is left alone.
     */
    public void CreateInform(String titlt,String content){
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this.getApplicationContext(), MainActivity.class);
        PendingIntent pdIntent = PendingIntent.getActivities(this.getApplicationContext(), 0, new Intent[]{nfIntent}, 0);
        builder.setSmallIcon(R.drawable.notice_icon); // 设置小图标
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon)); // 设置大图标
        builder.setContentTitle(titlt); // 设置标题
        builder.setContentText(content); // 设置内容
        builder.setContentIntent(pdIntent); // 设置意图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        }
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On versions below API 16, notification keeps whatever value it last had and is posted
        // again.
        nManager.notify(2, notification);
    }
}
