/*
 * Shows a list of songs and lets the user either preview one or pick it for use. Each row has two
 * tap areas. The play area streams the song's URL through one MediaPlayer shared by all rows. The
 * "use" area posts a MusicPathBean over EventBus and closes MusicActivity, downloading the mp3
 * into FileHelper.XFMUSIC on a worker thread first when VoiceUtils finds no local copy. The fields
 * ISSTART, ispalypos and initDialog are shared by every row and by both flows. colseMusic must run
 * before ispalypos is updated, so the previous row can be cleared before the new one plays.
 */
package com.melnetia.smallDvr.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerex.utillib.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.MusicActivity;
import com.melnetia.smallDvr.bean.MusicInfo;
import com.melnetia.smallDvr.bean.MusicPathBean;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;
import com.melnetia.smallDvr.utils.VoiceUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
    private final MediaPlayer mediaPlayer;
    /**
     * Player phase for the next play tap. 0 means the next tap must reset and prepare the player
     * from the row's URL. 1, set in onPrepared, means the next tap only toggles pause and resume.
     * Completion, colseMusic and closeMusic set it back to 0.
     */
    private int ISSTART = 0;
    private Context context;
    private List<MusicInfo.DataBean> beanList;
    /**
     * Shared by the play and download flows. Each tap replaces it with a new dialog, so later
     * dismiss calls, including message 10, only reach the most recent one.
     */
    public ProgressDialog initDialog;
    /**
     * Row last tapped for playback, or -1 before any tap. colseMusic compares it with the new row
     * to decide whether the old row's playing flag must be cleared.
     */
    private int ispalypos = -1;
    private boolean iscolse=false;

    public MusicAdapter(Context context, List<MusicInfo.DataBean> beanList) {
        this.context = context;
        this.beanList = beanList;
        // A single player for the whole list, so starting a song on one row has to stop or reset
        // whatever the previous row was doing.
        mediaPlayer = new MediaPlayer();
    }
    /**
     * Created without a Looper argument, so it runs on the thread that built the adapter. Message
     * 10 dismisses the progress dialog and is sent one second after playback starts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                if (initDialog != null) {
                    initDialog.dismiss();
                }
            }
        }
    };

    @Override
    public MusicAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.music_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MusicAdapter.ViewHolder holder, final int position) {
        // isClick controls whether the "use" label is enabled and whether it is black or light
        // grey. isPaly picks the play or stopped icon, so a rebind after notifyItemChanged redraws
        // the row from these flags.
        final MusicInfo.DataBean bean = beanList.get(position);
        VoiceUtils.getMusicFiles(FileHelper.XFMUSIC);

        Glide.with(context).load(bean.getSong_img()).error(R.drawable.icon_addpic_unfocused).into(holder.music_img);


        holder.music_title.setText(bean.getSong_name());
        holder.music_content.setText(bean.getSinger());
        holder.music_time.setEnabled( bean.isClick());
        holder.music_time.setTextColor(bean.isClick() ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.color_ececec));
        holder.music_start.setImageResource(bean.isPaly() ? R.drawable.voicebofang : R.drawable.luyinstart);
        holder.music_time.setText( "使用");
        // Listeners are attached again on every bind. They read the holder's layout position at
        // click time, so a recycled holder acts on the row it currently shows.
        startMusic(holder);
        downloadMusic(holder);
    }

    private void downloadMusic(final ViewHolder holder) {
        holder.music_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position at the moment of the tap, not when the row was bound. It is reused
                // later to refresh this row after the download ends.
                final int newsPosition = holder.getLayoutPosition();
                final MusicInfo.DataBean dataBean = beanList.get(newsPosition);
                final String dirPath = FileHelper.XFMUSIC;
               // The target file name is the song name plus ".mp3" inside the music directory.
               // isInsideDir checks it before anything is written.
               final File destFile = new File(dirPath, dataBean.getSong_name() + ".mp3");
                String musicFiles = VoiceUtils.getVideoFiles(dataBean.getSong_name());
                // A non-empty result is treated as the path of an existing copy and posted
                // straight away, with no download.
                if (!TextUtils.isEmpty(musicFiles)) {
                    Log.e("DOWNLOAD","startTime="+"已经存在"+musicFiles);
                    EventBus.getDefault().post(new MusicPathBean(musicFiles,dataBean.getSong_name(),dataBean.getId()));
                    ((MusicActivity) context).finish();
                }else{
                    // Greys out and disables this row's label while the download runs. Both the
                    // success path and the failure path set isClick back to true.
                    dataBean.setClick(false);
                    MusicAdapter.this.notifyItemChanged(newsPosition);
                    initDialog = new ProgressDialog(context);
                    //设置进度条风格，风格为圆形，旋转的
                    initDialog.setMessage("请稍后...");
                    initDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // 设置ProgressDialog 的进度条是否不明确
                    initDialog.setIndeterminate(false);
                    //显示
                    initDialog.show();
                    // Network and file I/O run off the main thread. UI changes are sent back
                    // through runOnUiThread on success and through handler on failure.
                    new Thread() {
                        @Override
                        public void run() {
                            HttpURLConnection connection = null;
                            FileOutputStream fos = null;
                            BufferedInputStream bis = null;
                            try {
                                // Rejects a song name whose file would resolve outside the music
                                // directory, such as one containing "../". The exception goes to
                                // the catch block, which restores the row.
                                if (!isInsideDir(new File(dirPath, ""), destFile)) {
                                    throw new IOException("Invalid song name: " + dataBean.getSong_name());
                                }
                                URL url = new URL(dataBean.getSong_url());
                                connection = (HttpURLConnection) url.openConnection();
                                // getContentLength returns -1 when the server sends no length.
                                // Here it only feeds the logged progress value.
                                final int contentLength = connection.getContentLength();
                                Log.e("contentLength", "destFile:" + destFile);
                                fos = new FileOutputStream(destFile);
                                bis = new BufferedInputStream(connection.getInputStream());
                                byte[] buf = new byte[1024];
                                int len = 0;
                                int total = 0;
                                while (true) {
                                    len = bis.read(buf);
                                    total += len;

                                    if (len != (-1)) {
                                        fos.write(buf, 0, len);
                                    } else {
                                        break;
                                    }
                                    // Logged percentage. For example, total 51200 and
                                    // contentLength 102400 become 512 and 1024 after integer
                                    // division by 100, so 512f / 1024 * 100 = 50.
                                    int progress = (int) ((float) (total / 100) / (contentLength / 100) * 100);

                                    Log.e("contentLength", "total:" + (total / 100) + "contentLength: " + (contentLength / 100) + "data: " +progress);
                                }
                                // 下载完成后进行的操作
                                fos.flush();
                                // The row, dialog and event are updated only when context is a
                                // MusicActivity. The file has already been fully written either
                                // way.
                                if(context instanceof  MusicActivity){
                                    ((MusicActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dataBean.setClick(true);
                                            dataBean.setDownload(true);
                                            MusicAdapter.this.notifyItemChanged(newsPosition);
                                            initDialog.dismiss();
                                            // Posts the local path together with the song name and
                                            // id, then closes the picker screen.
                                            EventBus.getDefault().post(new MusicPathBean(destFile.toString(),dataBean.getSong_name(),dataBean.getId()));
                                            ((MusicActivity) context).finish();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // fos is non-null only once the output file has been opened, so
                                // the partly written file is deleted only if it was created.
                                if (fos != null) {
                                    FileUtils.closeQuietly(fos);
                                    destFile.delete();
                                }
                                // The row is restored on the handler's thread, so the label
                                // becomes usable again after a failed download.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataBean.setClick(true);
                                        MusicAdapter.this.notifyItemChanged(newsPosition);
                                    }
                                });
                                initDialog.dismiss();
                            } finally {
                                // Runs on both paths. Streams already closed in the catch block
                                // are simply closed again quietly.
                                FileUtils.closeQuietly(fos);
                                FileUtils.closeQuietly(bis);
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * getCanonicalPath resolves ".." and symbolic links before the prefix test. The separator is
     * appended so that, for dir /a/music, a file at /a/music2/x.mp3 does not pass as if it were
     * inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }


    private void startMusic(final ViewHolder holder) {
        holder.rv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int newPosition = holder.getLayoutPosition();
                final MusicInfo.DataBean dataBean = beanList.get(newPosition);
              // Must run before ispalypos is overwritten, because it needs the previously tapped
              // row to reset it.
              colseMusic(ispalypos,newPosition,mediaPlayer,dataBean);
                ispalypos=newPosition;
                // ISSTART decides the tap's effect: 0 prepares this row's URL from scratch, 1
                // pauses or resumes the player that is already prepared.
                switch (ISSTART) {
                    case 0:
                        //初始化一个准备
                        initDialog = new ProgressDialog(context);
                        //设置进度条风格，风格为圆形，旋转的
                        initDialog.setMessage("请稍后...");
                        initDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // 设置ProgressDialog 的进度条是否不明确
                        initDialog.setIndeterminate(false);
                        //显示
                        initDialog.show();
                        // Preparation starts 3000 ms after the tap, while the spinner dialog is
                        // showing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // reset returns the player to the idle state, which
                                    // MediaPlayer requires before setDataSource can be called
                                    // again for a new URL.
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(dataBean.getSong_url());
                                    // prepareAsync returns at once. The listeners set below are in
                                    // place before its prepared or error callback arrives.
                                    mediaPlayer.prepareAsync();
                                    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                        @Override
                                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                        }
                                    });
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            // Playback starts only once the stream is prepared.
                                            // This also switches later taps into toggle mode and
                                            // marks the row as playing.
                                            mp.start();
                                            ISSTART = 1;
                                            dataBean.setPaly(true);
                                            holder.music_start.setImageResource(R.drawable.voicebofang);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    handler.sendEmptyMessage(10);
                                                }
                                            }, 1000);
                                        }
                                    });
                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not go on to call the completion listener. ISSTART
                                    // stays 0, so the next tap tries to prepare again.
                                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            if (initDialog != null) {
                                                initDialog.dismiss();
                                            }
                                            ToastUtil.getInstance(context).showToast("请检查当前网络");
                                            return true;
                                        }
                                    });
                                    // Sets the row back to its stopped icon and ISSTART to 0, so
                                    // the next tap prepares the song again from the start.
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            ISSTART = 0;
                                            dataBean.setPaly(false);
                                            holder.music_start.setImageResource(R.drawable.luyinstart);
                                            if (mp.isPlaying()) {
                                                mp.release();
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (initDialog != null) {
                                        initDialog.dismiss();
                                    }
                                }
                            }
                        }, 3000);
                        break;
                    case 1:
                        // Toggle mode: a playing player is paused; otherwise it is started and the
                        // row's icon and flag are switched to match.
                        if (mediaPlayer.isPlaying()) {
                            holder.music_start.setImageResource(R.drawable.luyinstart);
                            dataBean.setPaly(false);
                            mediaPlayer.pause();
                        } else {
                            holder.music_start.setImageResource(R.drawable.voicebofang);
                            dataBean.setPaly(true);
                            mediaPlayer.start();
                            // Seeks again to the position the player reports after start, but only
                            // when that position is past the beginning.
                            if (mediaPlayer.getCurrentPosition() > 0) {
                                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                            }
                        }
                        break;
                }
            }
        });
    }
    /**
     * Does nothing on the first tap (-1) or on a second tap of the same row. Otherwise it stops
     * any playback, clears the previous row's flag and forces ISSTART to 0 so the new row is
     * prepared fresh. The parameters shadow the fields of the same name.
     */
    private void colseMusic(int ispalypos, int newPosition, MediaPlayer mediaPlayer,MusicInfo.DataBean dataBean) {
        if(ispalypos==-1||ispalypos==newPosition){
        }else{
            //如果正在播放,先重置
            if (mediaPlayer.isPlaying()) {
                // The player is reset only if it is playing, but both branches clear ISSTART and
                // the old row's flag.
                mediaPlayer.reset();
                ISSTART=0;
                beanList.get(ispalypos).setPaly(false);
                notifyItemChanged(ispalypos);
            }else{
                ISSTART=0;
                beanList.get(ispalypos).setPaly(false);
                notifyItemChanged(ispalypos);
            }
        }


    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return beanList == null ? 0 : beanList.size();
    }


    /**
     * rv is the play tap area and music_ll the "use" tap area. music_start shows the play state
     * and music_time is the "use" label.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl;
        public ImageView music_start;
        public CircleImageView music_img;
        public TextView music_title;
        public TextView music_content;
        public TextView music_time;
        public RelativeLayout rv;
        public LinearLayout music_ll;

        public ViewHolder(View itemView) {
            super(itemView);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            music_start = (ImageView) itemView.findViewById(R.id.music_start);
            music_img = (CircleImageView) itemView.findViewById(R.id.music_img);
            music_title = (TextView) itemView.findViewById(R.id.music_title);
            music_content = (TextView) itemView.findViewById(R.id.music_content);
            music_time = (TextView) itemView.findViewById(R.id.music_time);
            rv = (RelativeLayout) itemView.findViewById(R.id.rv);
            music_ll = (LinearLayout) itemView.findViewById(R.id.music_ll);

        }
    }

    /**
     * Public way for callers to stop playback. It acts only while the player is playing, and it
     * clears the flag of the row in ispalypos before redrawing every row.
     */
    public void closeMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.reset();
            ISSTART = 0;
            beanList.get(ispalypos).setPaly(false);
            notifyDataSetChanged();
        }
    }


}
