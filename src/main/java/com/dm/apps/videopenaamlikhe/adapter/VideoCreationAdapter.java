/*
 * Lists video files by path, one row per list entry. Binding a row opens the file with MediaPlayer
 * only to read its duration. If that is nonzero, it loads a Glide thumbnail and fills in the name,
 * an hh:mm:ss duration, and a size-and-date line built by the two static helpers. The list is held
 * by reference, so each count reads its current size.
 */
package com.dm.apps.videopenaamlikhe.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dm.apps.videopenaamlikhe.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VideoCreationAdapter extends RecyclerView.Adapter<VideoCreationAdapter.ItemViewHolder> {

    Context context;
    public ArrayList<String> vid_list;

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView ivVideoThumb;
        public TextView tvVideoName, fileduration;
        TextView fileInfo;

        public ItemViewHolder(View itemView) {
            super(itemView);

            ivVideoThumb = itemView.findViewById(R.id.img_thumbnail);
            tvVideoName = itemView.findViewById(R.id.tv_videoName);
            fileduration = itemView.findViewById(R.id.fileduration);
            fileInfo = itemView.findViewById(R.id.fileInfo);
        }
    }

    public VideoCreationAdapter(Context context,ArrayList<String> vidlist) {
        this.vid_list = vidlist;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return vid_list.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,   int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.myfiles_list_layout, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder,  final int position) {

        String vid_path = vid_list.get(position);

        Log.e("Video Path:",vid_path);

        // A null entry binds nothing, so the holder keeps whatever it showed before.
        if (vid_path != null) {
            //file name from path
            String fileName = vid_path.substring(vid_path.lastIndexOf("/") + 1);

            Uri uri = Uri.parse(vid_path);

            try {
                //get duration of file
                MediaPlayer mp = MediaPlayer.create(context, uri);
                // create gives null for a file that can't be played; it counts as duration 0.
                int duration = 0;
                if (mp != null) {
                    // getDuration reports milliseconds. The player is released at once because
                    // only the length is needed.
                    duration = mp.getDuration();
                    mp.release();
                }

                // When the duration is 0 the row shows the name alone, so a reused holder keeps
                // nothing of its earlier video.
                if (duration != 0) {
                    File file = new File(vid_path);
                    Date lastModDate = new Date(file.lastModified());
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                    String formatted_time = formatter.format(lastModDate);
                    String file_size = getSize(file.length());

                    Glide.with(context).load("file://"+vid_path).into(holder.ivVideoThumb);
                    holder.tvVideoName.setText(fileName);
                    holder.fileduration.setText(formatTimeUnit(duration));
                    holder.fileInfo.setText(file_size + ", " + formatted_time);
                } else {
                    // Clearing cancels any pending load and drops the image a reused holder still
                    // carried.
                    Glide.with(context).clear(holder.ivVideoThumb);
                    holder.tvVideoName.setText(fileName);
                    holder.fileduration.setText("");
                    holder.fileInfo.setText("");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes under 60 and seconds under 60 by subtracting the
     * larger units already counted. For 3,725,000 ms that is 1 hour, 62 − 60 = 2 minutes and 3725
     * − 3720 = 5 seconds, giving 01:02:05. Hours are not capped, so 100 or more print with three
     * digits.
     */
    public static String formatTimeUnit(long millis) throws ParseException {


        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes
                        (TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Picks the largest 1024-based unit not above the size, dividing by 1024 per step. 500 gives
     * 500 Bytes, 1536 gives 1.50 KB and 5,242,880 gives 5.00 MB. Decimals follow the default
     * locale, so the separator may be a comma.
     */
    public static String getSize(long size) {
        long kb = 1024;
        double k = size / (double) kb;
        double m = k / kb;
        double g = m / kb;
        double t = g / kb;

        if (size < kb) {
            return size + " Bytes";
        } else if (size >= kb && size < (kb * kb)) {
            return String.format("%.2f", k) + " KB";
        } else if (size >= (kb * kb) && size < (kb * kb * kb)) {
            return String.format("%.2f", m) + " MB";
        } else if (size >= (kb * kb * kb) && size < (kb * kb * kb * kb)) {
            return String.format("%.2f", g) + " GB";
        } else if (size >= (kb * kb * kb * kb)) {
            return String.format("%.2f", t) + " TB";
        }
        return "";
    }

}
