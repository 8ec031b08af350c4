/*
 * Fills a RecyclerView with song cards and native ad rows from a list of PQYT_Model_online
 * entries, picking the row kind from each entry's path. Tapping a card's button does one of two
 * things. If the song and its image are already saved, it hands both to the Unity player and
 * closes the activity. Otherwise it starts two background downloads in turn: the audio first, then
 * the matching .jpg. The tasks write progress into the entry's percentage and flag and into the
 * shared PQYT_util.dwvideo set, then call notifyDataSetChanged. onBindViewHolder then redraws each
 * card as finished, in progress or idle, and ad rows take preloaded ads from
 * PQYT_Theme_List_2.mNativeAds.
 */
package com.sysania.musicbeatsmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PQYT_AlbumsAdapter_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row positions whose download was started from the card button. One entry is added per tap,
     * so tapping the same card again adds the position a second time.
     */
    public ArrayList<Integer> pos = new ArrayList<>();
    private Activity mContext;
    private ArrayList<PQYT_Model_online> albumList;
    /**
     * overlaypath receives the .png path under .umbit/data for the card tapped most recently.
     */
    String overlaypath, overlayurl;
    /**
     * Counts ad binds and goes back to 0 once it exceeds the ad list size. The ad actually shown
     * is picked by the entry's prefname, not by this counter.
     */
    int adpo = 0;
    boolean downloading = false;
    /**
     * Holds the position of the card whose thumbnail was tapped last.
     */
    int tappedPosition;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    ProgressDialog pd;

    public PQYT_AlbumsAdapter_2(Activity mContext, ArrayList<PQYT_Model_online> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        pd = new ProgressDialog(mContext);
    }

    /**
     * Determines the view type for the given position.
     */
    @Override
    public int getItemViewType(int position) {
        // An entry whose path is exactly "ss" is an ad placeholder, and any other path is a song.
        // The path must not be null, or equals throws here.
        if (albumList.get(position).getStrpath().equals("ss")) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        } else {
            return MENU_ITEM_VIEW_TYPE;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type falls to the default branch and gets a song card, the same as
        // MENU_ITEM_VIEW_TYPE.
        switch (viewType) {

            case MENU_ITEM_VIEW_TYPE:
                // Fall through.
            default:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pqyt_album_card, parent, false);

                return new MyViewHolder(itemView);

            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View unifiedNativeLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified_2,
                        parent, false);

                return new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);



        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is worked out again from the entry, so the holder cast below matches the holder
        // that onCreateViewHolder made for this row.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                // Fall through.
            default:
                MyViewHolder menuItemHolder = (MyViewHolder) holder;
                // The title is the last path segment: "media/Song/track" gives "track", and a path
                // with no slash is used whole.
                String[] spstr = albumList.get(position).getStrpath().split("/");

                menuItemHolder.title.setText(spstr[(spstr.length) - 1]);

                // A card shows one of three states. It is finished (the "use" icon) when dwvideo
                // holds prefname + ".mp3". It is in progress (percentage text) when the flag is
                // set. Otherwise it shows the download icon.
                if (PQYT_util.dwvideo.contains(albumList.get(position).prefname + ".mp3")) {
                    menuItemHolder.pb.setVisibility(View.GONE);
                    menuItemHolder.loadimage.setVisibility(View.GONE);
                    menuItemHolder.protext.setVisibility(View.GONE);
                    menuItemHolder.download.setVisibility(View.VISIBLE);
                    menuItemHolder.download.setImageResource(R.drawable.use);
                } else if (albumList.get(position).getflag()) {
                    menuItemHolder.download.setVisibility(View.GONE);
                    menuItemHolder.pb.setVisibility(View.GONE);
                    menuItemHolder.loadimage.setVisibility(View.VISIBLE);
                    menuItemHolder.protext.setVisibility(View.VISIBLE);
                    try {
                        // A percentage that is not a number is ignored here. The bar is hidden in
                        // this state anyway, and the text below still shows the raw value.
                        menuItemHolder.pb.setProgress((Integer.parseInt(albumList.get(position).getPercentage())));
                    } catch (RuntimeException e) {

                    }
                    menuItemHolder.protext.setText(albumList.get(position).getPercentage() + "%");
                } else {
                    menuItemHolder.download.setVisibility(View.VISIBLE);
                    menuItemHolder.pb.setVisibility(View.GONE);
                    menuItemHolder.loadimage.setVisibility(View.GONE);
                    menuItemHolder.protext.setVisibility(View.GONE);
                    menuItemHolder.download.setImageResource(R.drawable.download_unpress);

                }

                // Builds the thumbnail URL by swapping "Song" for "Image" and the last segment for
                // prefname, then adding ".jpg". With prefname "p7", "media/Song/track" loads
                // "media/Image/p7.jpg"; DownloadTask uses the same rule to name the image it
                // fetches.
                String im = albumList.get(position).getStrpath().replace("Song", "Image").replace(spstr[spstr.length - 1], albumList.get(position).getPrefname());
                Glide.with(mContext).load(im + ".jpg").into(menuItemHolder.thumbnail);

                menuItemHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only records the tapped row; nothing else reacts to the thumbnail.
                        tappedPosition = position;
                    }
                });
                // The handler reads albumList at the position captured when this card was bound,
                // not the holder's current position.
                menuItemHolder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The audio URL is the entry path with ".mp3" added, and the local copy is
                        // named after prefname.
                        String up = albumList.get(position).getStrpath() + ".mp3";
                        String name = "" + albumList.get(position).getPrefname();
                        PQYT_util.bundlename = name;
                        File file = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + name + ".mp3");
                        File file1 = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + name + ".png");
                        overlaypath = file1.getAbsolutePath();
                        // The song is used only when both name.mp3 and name.jpg already exist in
                        // .umbit/data. If the audio is there but the image is not, the audio is
                        // downloaded again along with the image.
                        if (file.exists()) {
                            PQYT_util.audiopath = file.getAbsolutePath();
                            File file2 = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + name + ".jpg");
                            if (file2.exists()) {
                                PQYT_util.imgpath = file2.getAbsolutePath();
                                PQYT_util.overlayimgpath = file1.getAbsolutePath();
                                // The entry's number must be a decimal integer, or parseInt throws
                                // inside this click.
                                PQYT_util.partpos = Integer.parseInt(albumList.get(position).getNumber());
                                // The first message carries the image path, "#lovi", the part
                                // number and the image path again, e.g.
                                // "/sd/.umbit/data/p7.jpg#lovi3#/sd/.umbit/data/p7.jpg". The
                                // second carries the audio path, and finish() then closes this
                                // list.
                                UnityPlayer.UnitySendMessage("UIManager", "AddPhotoimage", PQYT_util.imgpath + "#lovi" + (PQYT_util.partpos) + "#" + PQYT_util.imgpath);
                                UnityPlayer.UnitySendMessage("UIManager", "SetMusicUrl", PQYT_util.audiopath);
                                mContext.finish();
                            } else {
                                // Removing the name from dwvideo and setting the flag makes the
                                // next bind show the in-progress state instead of the finished
                                // one.
                                PQYT_util.dwvideo.remove(name + ".mp3");
                                albumList.get(position).setflag(true);
                                Toast.makeText(mContext, "Data not find:Download again", Toast.LENGTH_LONG).show();
                                File dir = new File(Environment.getExternalStorageDirectory() + "/.umbit", "data");
                                // mkdir creates only the last folder, "data", inside ".umbit".
                                if (!dir.exists())
                                    dir.mkdir();
                                PQYT_util.audiopath = file.getAbsolutePath();
                                // The arguments are the audio URL, the target file path and the
                                // row position, which doInBackground reads as indexes 0, 1 and 2.
                                // The position is boxed to Integer here and unboxed by the cast
                                // there.
                                new DownloadTask(mContext).execute(up, file.getAbsolutePath(), position);
                                menuItemHolder.pb.setVisibility(View.INVISIBLE);
                                menuItemHolder.loadimage.setVisibility(View.INVISIBLE);
                                menuItemHolder.protext.setText("Please Wait");
                                pos.add(position);
                            }
                        } else {
                            PQYT_util.dwvideo.remove(name + ".mp3");
                            // Same restart as the branch above, for a song whose audio file does
                            // not exist yet.
                            albumList.get(position).setflag(true);
                            File dir = new File(Environment.getExternalStorageDirectory() + "/.umbit", "data");
                            if (!dir.exists())
                                dir.mkdir();
                            PQYT_util.audiopath = file.getAbsolutePath();
                            new DownloadTask(mContext).execute(up, file.getAbsolutePath(), position);
                            menuItemHolder.pb.setVisibility(View.INVISIBLE);
                            menuItemHolder.loadimage.setVisibility(View.INVISIBLE);
                            menuItemHolder.protext.setText("Please Wait");
                            pos.add(position);
                        }
                    }
                });
                break;

            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                {
                    // adpo only wraps around here; it plays no part in choosing the ad.
                    if (adpo > PQYT_Theme_List_2.mNativeAds.size())
                        adpo = 0;

                    // An ad entry's prefname must be a decimal index into mNativeAds. A non-number
                    // or an index out of range throws.
                    int adIndex = Integer.parseInt(albumList.get(position).getPrefname());
                    UnifiedNativeAd nativeAd = PQYT_Theme_List_2.mNativeAds.get(adIndex);
                    adpo++;
                    populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());
                    break;
                }
        }

    }

    @Override
    public int getItemCount() {
        // Ad placeholders count as rows, so positions index albumList directly.
        return albumList.size();
    }

    // Downloads the thumbnail image
    private class DownloadIMageTask extends AsyncTask<Object, String, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * The row this task reports to, taken from the third execute argument.
         */
        int position;

        public DownloadIMageTask(Context context) {
            this.context = context;
        }


        @Override
        protected String doInBackground(Object... arg0) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream output = null;
            // The position must be read here, before any progress or error is published, because
            // onProgressUpdate and onPostExecute use it to find the row.
            position = (int) arg0[2];
            try {
                URL url = new URL((String) arg0[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200 ends the task with a message, which onPostExecute
                // shows as a download error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                inputStream = connection.getInputStream();
                output = new FileOutputStream(new File((String) arg0[1]));
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads 4096-byte chunks and publishes the whole percent of bytes read. For a
                // 1,000,000-byte file, 4096 bytes gives 409600 / 1000000 = 0, and reaching the
                // full length gives exactly 100. total is a long, so total * 100 cannot overflow
                // for large files.
                while ((count = inputStream.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception text becomes the result, and onPostExecute shows it as a "Download
                // error" toast. A partly written file is deleted.
                if (output != null)
                    new File((String) arg0[1]).delete();
                return e.toString();
            } finally {
                // Streams are closed and the connection released on every exit from the try,
                // including the early returns.
                try {
                    if (output != null)
                        output.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // A null result means success to onPostExecute.
            return null;
        }


        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(new String[]{String.valueOf(progress)});

            // Only a value of exactly "100" marks the song as downloaded, which needs a known
            // content length. The adapter tests dwvideo for prefname + ".mp3", which this adds
            // for the task's own row.
            if (progress[0].equalsIgnoreCase("100")) {
                PQYT_util.dwvideo.add(albumList.get(position).getPrefname() + ".mp3");
                albumList.get(position).setPercentage(progress[0]);

            }
            // Each progress step redraws the whole list, not just this row.
            notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(String result) {
            // On success the flag stays true. The card still shows as finished because
            // onBindViewHolder checks dwvideo before the flag.
            notifyDataSetChanged();
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                // Clearing the flag puts the download icon back on the card at its next bind, so
                // it can be tapped again.
                albumList.get(position).setflag(false);
            } else
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
        }
    }


    // View holder for a song card
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count, protext, protextshare;
        public ImageView thumbnail, overflow, share, download, loadimage;
        ProgressBar pb, pbshare;
        LinearLayout rlpb, rl;
        RelativeLayout rlmain;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            protext = view.findViewById(R.id.tv);
            pb = view.findViewById(R.id.circularProgressbar);

            protextshare = view.findViewById(R.id.tvshare);
            pbshare = view.findViewById(R.id.circularProgressbarshare);
            thumbnail = view.findViewById(R.id.thumbnail);
            loadimage = view.findViewById(R.id.loadimage);
            rl = view.findViewById(R.id.rl);
            rlmain = view.findViewById(R.id.rlmain);
            share = view.findViewById(R.id.share);
            download = view.findViewById(R.id.download);
            // Sizes are scaled from a 1080x1920 design. This test is true only for widths 1080 to
            // 1082, where the width scales to 536 and the height stays at 848 px. Otherwise both
            // sides scale: 720x1280 gives 357x565.
            if (((mContext.getResources().getDisplayMetrics().widthPixels) * 536) / 1080 == 536) {
                LinearLayout.LayoutParams rlparam = new LinearLayout.LayoutParams(
                        ((mContext.getResources().getDisplayMetrics().widthPixels) * 536) / 1080,
                        848

                );
                rlmain.setLayoutParams(rlparam);
            } else {
                LinearLayout.LayoutParams rlparam = new LinearLayout.LayoutParams(
                        ((mContext.getResources().getDisplayMetrics().widthPixels) * 536) / 1080,
                        ((mContext.getResources().getDisplayMetrics().heightPixels) * 848) / 1920

                );
                rlmain.setLayoutParams(rlparam);
            }

            // The bottom bar follows the same rule. Widths 1080 to 1082 give 500x80; otherwise
            // both sides scale, and 720x1280 gives 333x53.
            if (((mContext.getResources().getDisplayMetrics().widthPixels) * 500) / 1080 == 500) {
                RelativeLayout.LayoutParams llparam = new RelativeLayout.LayoutParams(
                        ((mContext.getResources().getDisplayMetrics().widthPixels) * 500) / 1080,
                        80

                );
                llparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The margins are fixed pixels whatever the screen size.
                llparam.rightMargin = 30;
                llparam.leftMargin = 20;
                llparam.bottomMargin = 30;
                rl.setLayoutParams(llparam);
            } else {
                RelativeLayout.LayoutParams llparam = new RelativeLayout.LayoutParams(
                        ((mContext.getResources().getDisplayMetrics().widthPixels) * 500) / 1080,
                        ((mContext.getResources().getDisplayMetrics().heightPixels) * 80) / 1920

                );
                llparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                llparam.rightMargin = 30;
                llparam.leftMargin = 20;
                llparam.bottomMargin = 30;
                rl.setLayoutParams(llparam);
            }
            // Icons are 98x98 px for widths 1080 to 1091, because only there does width * 98 /
            // 1080 equal 98.
            if (((mContext.getResources().getDisplayMetrics().widthPixels) * 98) / 1080 == 98) {
                RelativeLayout.LayoutParams rlparams1 = new RelativeLayout.LayoutParams(
                        ((mContext.getResources().getDisplayMetrics().widthPixels) * 98) / 1080,
                        98

                );
                rlparams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                // One params object is set on all four views.
                share.setLayoutParams(rlparams1);
                download.setLayoutParams(rlparams1);
                pb.setLayoutParams(rlparams1);
                pbshare.setLayoutParams(rlparams1);
            } else if (((mContext.getResources().getDisplayMetrics().heightPixels) > 1280)) {
                RelativeLayout.LayoutParams rlparams1 = new RelativeLayout.LayoutParams(
                        ((mContext.getResources().getDisplayMetrics().widthPixels) * 98) / 1080,
                        ((mContext.getResources().getDisplayMetrics().heightPixels - 60) * 98) / 1920

                );
                rlparams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                pb.setLayoutParams(rlparams1);
                pbshare.setLayoutParams(rlparams1);
                download.setLayoutParams(rlparams1);
                share.setLayoutParams(rlparams1);

            } else {
                // Otherwise both sides scale directly: 720x1280 gives 65x65.
                RelativeLayout.LayoutParams rlparams1 = new RelativeLayout.LayoutParams(
                        ((mContext.getResources().getDisplayMetrics().widthPixels) * 98) / 1080,
                        ((mContext.getResources().getDisplayMetrics().heightPixels) * 98) / 1920

                );
                rlparams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                pb.setLayoutParams(rlparams1);
                pbshare.setLayoutParams(rlparams1);
                download.setLayoutParams(rlparams1);
                share.setLayoutParams(rlparams1);
            }


        }
    }

    /**
     * Downloads a song's audio to the given path and, on success, starts DownloadIMageTask for the
     * song's image at the same row.
     */
    private class DownloadTask extends AsyncTask<Object, String, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        int position;

        public DownloadTask(Context context) {
            this.context = context;
        }


        @Override
        protected String doInBackground(Object... arg0) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream output = null;
            // The position is read before any progress is published, because the callbacks below
            // use it to find the row.
            position = (int) arg0[2];
            try {
                URL url = new URL((String) arg0[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                inputStream = connection.getInputStream();
                // If the data folder is missing, opening the file throws. The catch below turns
                // that into a download error.
                output = new FileOutputStream(new File((String) arg0[1]));
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Same chunked copy and whole-percent progress as in the image task.
                while ((count = inputStream.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A file that was opened and partly written is deleted before the error text is
                // returned.
                if (output != null)
                    new File((String) arg0[1]).delete();
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }


        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(new String[]{String.valueOf(progress)});

            // Audio at 100 percent is stored as "99", so the card keeps showing progress. Only the
            // image task's final 100 adds the song to dwvideo and marks it finished.
            if (progress[0].equalsIgnoreCase("100")) {
                albumList.get(position).setPercentage("99");
            } else {
                albumList.get(position).setPercentage(progress[0]);
            }
            notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String result) {
            notifyDataSetChanged();
            // A failed audio download fetches no image, and the row can be tapped again.
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                albumList.get(position).setflag(false);
                return;
            }

            // The image is chosen by this task's own position.
            String t = albumList.get(position).getStrpath();
            String spstr1[] = t.split("/");
            // Unlike the thumbnail in onBindViewHolder, ".jpg" is part of the replacement here:
            // "media/Song/track" with prefname "p7" gives "media/Image/p7.jpg".
            String im = t.replace("Song", "Image").replace(spstr1[spstr1.length - 1], albumList.get(position).getPrefname() + ".jpg");


            File file = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + albumList.get(position).getPrefname() + ".jpg");
            // imgpath points at the image file before its download has finished.
            PQYT_util.imgpath = file.getAbsolutePath();

            // execute uses AsyncTask's default serial executor, so this image task runs after any
            // tasks queued before it have finished.
            new DownloadIMageTask(mContext).execute(im, file.getAbsolutePath(), position);
        }
    }

    // View holder for a native ad item
    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {

        private UnifiedNativeAdView adView;

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        UnifiedNativeAdViewHolder(View view) {
            super(view);
            // Each asset view is registered once per holder, so populateNativeAdView only has to
            // fill them in.
            adView = view.findViewById(R.id.ad_view);

            // The MediaView will display a video asset if one is present in the ad, and the
            // first image asset otherwise.
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }


    /**
     * Click listener for the popup menu associated with an album art.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {


            // Returning false leaves the menu click unhandled.
            return false;
        }
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when the ad does not provide them.
        NativeAd.Image icon = nativeAd.getIcon();
        // INVISIBLE rather than GONE keeps the icon's space, so the ad layout does not shift when
        // the icon is missing.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A missing star rating hides the rating bar but keeps its space.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // A missing advertiser name hides the text but keeps its space.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd);

    }

    private void showPopupMenu(View view) {
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position itself, so a row's id changes whenever rows before it are
        // added or removed.
        return i;
    }

}
