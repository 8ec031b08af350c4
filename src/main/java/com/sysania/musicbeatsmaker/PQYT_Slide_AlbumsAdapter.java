/*
 * Shows a list of downloadable beat items and native ad rows in a RecyclerView, and downloads an
 * item's audio to external storage with live progress. Each item row is in one of three states,
 * read on every bind: already downloaded (its name is in PQYT_util.dwvideo), downloading (its flag
 * is set, so its percentage shows), or not yet fetched. A download click starts DownloadTask when
 * the local .mp3 is absent; otherwise it starts AsyncTaskRunner. AsyncTaskRunner reads the item's
 * remote .txt settings into QTO_util and Louvre, then hands the row position to the hosting
 * activity's nextClick. The row listeners and the tasks share the adapter fields tappedPosition
 * and filename and several static fields of the utility classes.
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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hiren.beet.Louvre;
import com.sysania.musicbeatsmaker.imageselect.PQYT_Util;
import com.sysania.musicbeatsmaker.imageselect.QTO_util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Each item is either an ad row or an item row, decided by getItemViewType. Rows share the
 * adapter's fields, so a tap on one row can change what a task started from another row reads.
 */
public class PQYT_Slide_AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns this or the ad type, and both switch statements route any other
     * value to their default branch, which builds or binds an item row.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    /**
     * This must be a PQYT_Slide_Theme_List_3, because AsyncTaskRunner casts it to that class to
     * call nextClick, and any other Activity would throw ClassCastException there.
     */
    private Activity mContext;

    int adpo = 0;
    /**
     * Sizes are computed once, when the holder is created, and not on each bind. The layout
     * parameters are plain pixel counts scaled from the screen size.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView title, count, protext,protextshare;
        public ImageView thumbnail, overflow,loadimage,share,download;
        LinearLayout rl;
        LinearLayout rlpb;
        RelativeLayout rlmain;
        ProgressBar pb,pbshare;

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

            // The test holds only for widths of 1080 to 1082 pixels, because integer division
            // rounds down: 1082 * 536 / 1080 is 536, but 1083 gives 537. Those widths get a fixed
            // height of 848.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080 == 536) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080, 848);
                rlmain.setLayoutParams(layoutParams);
            } else {
                // On other screens, both sides scale with the screen. For example, 720 x 1280
                // gives 720 * 536 / 1080 = 357 wide and 1280 * 848 / 1920 = 565 high.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 848 / 1920);
                rlmain.setLayoutParams(layoutParams);
            }

            // The same rounding limits this branch to widths of 1080 to 1082, which give 500 x 80.
            // Both branches pin rl to the parent's bottom with margins of 20 on the left and 30 on
            // the right and bottom.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080 == 500) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080, 80);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.rightMargin = 30;
                layoutParams.leftMargin = 20;
                layoutParams.bottomMargin = 30;
                rl.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 80 / 1920);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.rightMargin = 30;
                layoutParams.leftMargin = 20;
                layoutParams.bottomMargin = 30;
                rl.setLayoutParams(layoutParams);
            }

            // This branch covers widths of 1080 to 1091, since 1091 * 98 / 1080 still rounds down
            // to 98. One params object is shared by all four views, so they always get the same
            // size.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080 == 98) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080, 98);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                share.setLayoutParams(layoutParams);
                download.setLayoutParams(layoutParams);
                pb.setLayoutParams(layoutParams);
                pbshare.setLayoutParams(layoutParams);
            } else if (mContext.getResources().getDisplayMetrics().heightPixels > 1280) {

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080, (mContext.getResources().getDisplayMetrics().heightPixels - 60) * 98 / 1920);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                pb.setLayoutParams(layoutParams);
                pbshare.setLayoutParams(layoutParams);
                download.setLayoutParams(layoutParams);
                share.setLayoutParams(layoutParams);

            } else {
                // Heights of 1280 or less scale directly. For example, 720 x 1280 gives 720 * 98 /
                // 1080 = 65 and 1280 * 98 / 1920 = 65.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080, mContext.getResources().getDisplayMetrics().heightPixels * 98 / 1920);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                pb.setLayoutParams(layoutParams);
                pbshare.setLayoutParams(layoutParams);
                download.setLayoutParams(layoutParams);
                share.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Rows whose strpath equals "ss" are ad rows. For the others, strpath is a base address, and
     * ".jpg", ".mp3" and ".txt" are appended to it for the thumbnail, the audio and the settings.
     */
    private ArrayList<PQYT_Model_online> albumList;
    ProgressDialog pd;

    /**
     * The list is kept by reference. Progress updates write into its items and then call
     * notifyDataSetChanged, so the caller's list shows those changes.
     */
    public PQYT_Slide_AlbumsAdapter(Activity context, ArrayList<PQYT_Model_online> albumList2) {
        mContext = context;
        this.albumList = albumList2;
        pd = new ProgressDialog(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeExpressLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.ad_unified_2,
                        parent, false);
                return new UnifiedNativeAdViewHolder(nativeExpressLayoutView);

            case MENU_ITEM_VIEW_TYPE:
            default:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pqyt_album_card, parent, false);
                return new MyViewHolder(itemView);
        }
    }
    /**
     * Set by both click listeners. AsyncTaskRunner reads it on its background thread and again in
     * onPostExecute, so it picks which item the settings load is for.
     */
    int tappedPosition;
    boolean downloading = false;
    String overlaypath;
    String overlayurl;
    /**
     * Each started download appends its row position. Starting the same row twice adds the
     * position twice.
     */
    public ArrayList<Integer> pos = new ArrayList<Integer>();
    /**
     * Read by DownloadIMageTask when it reaches 100 percent. It holds the prefname plus ".mp3" of
     * the most recently started download.
     */
    String filename;
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pHolder, final int position) {

        switch (getItemViewType(position)) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                if (adpo > PQYT_Slide_Theme_List_3.mNativeAds.size()) adpo = 0;
                // An ad row's prefname must be a whole number that is a valid index into
                // PQYT_Slide_Theme_List_3.mNativeAds. Otherwise parseInt or get throws while
                // binding.
                int adIndex = Integer.parseInt(albumList.get(position).getPrefname());
                UnifiedNativeAd nativeAd = PQYT_Slide_Theme_List_3.mNativeAds.get( adIndex);
                adpo++;
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) pHolder).getAdView());
                break;
            case MENU_ITEM_VIEW_TYPE:
            default:
                final MyViewHolder holder = (MyViewHolder) pHolder;
                // The title is the last path segment. For example, a strpath of "a/b/beat1" shows
                // "beat1", and the same name builds the local file paths in the listeners.
                String str = albumList.get(position).getStrpath();
                String[] str1 = str.split("/");
                holder.title.setText(str1[str1.length - 1]);
                // A finished download takes priority over the progress flag, so a row shows the
                // use icon even if its flag is still set.
                if (PQYT_util.dwvideo.contains(albumList.get(position).prefname+".mp3")) {

                    holder.pb.setVisibility(View.GONE);
                    holder.loadimage.setVisibility(View.GONE);
                    holder.protext.setVisibility(View.GONE);
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setImageResource(R.drawable.use);

                } else {
                    if (albumList.get(position).getflag()) {

                        holder.download.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.GONE);
                        holder.loadimage.setVisibility(View.VISIBLE);
                        holder.protext.setVisibility(View.VISIBLE);
                        // A percentage that is null or not a whole number throws
                        // NumberFormatException here. That is swallowed, the bar keeps its old
                        // value, and the text below still shows the raw string with "%".
                        try {
                            holder.pb.setProgress(Integer.parseInt(albumList.get(position).getPercentage()));
                        } catch (RuntimeException e) {

                        }
                        holder.protext.setText(albumList.get(position).getPercentage() + "%");
                    } else {
                        holder.download.setVisibility(View.VISIBLE);
                        holder.pb.setVisibility(View.GONE);
                        holder.loadimage.setVisibility(View.GONE);
                        holder.protext.setVisibility(View.GONE);
                        // An item with no local file and no running download shows the plain
                        // download button.
                        holder.download.setImageResource(R.drawable.download_unpress);

                    }

                }
                String thumbnail = albumList.get(position).getStrpath();

                // Glide loads the thumbnail from the item's base address plus ".jpg" and binds it
                // to this holder's view.
                Glide.with(mContext).load(thumbnail + ".jpg").into(holder.thumbnail);

                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tappedPosition = position;
                        String str = albumList.get(position).getStrpath();
                        String[] str1 = str.split("/");
                        String filename = str1[str1.length - 1];
                        String audiopath = Environment.getExternalStorageDirectory() +
                                "/.umbit/data/" + filename + ".mp3";
                        final File mainfile = new File(audiopath);

                        // A tap on the thumbnail does nothing until the item's .mp3 is in
                        // .umbit/data. Once it is, the tap runs the same settings load as the
                        // download button.
                        if (mainfile.exists()) {
                            new AsyncTaskRunner().execute();
                        }
                    }
                });

                // download click listener
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AsyncTaskRunner reads the adapter field tappedPosition, so a later tap
                        // before it ends changes which item it acts on. DownloadTask carries its own
                        // position.
                        tappedPosition = position;
                        // The remote audio address is the base address plus ".mp3". The local copy
                        // is named by the last path segment plus ".mp3".
                        String audiourl = albumList.get(position).getStrpath() + ".mp3";

                        String str = albumList.get(position).getStrpath();
                        String[] str1 = str.split("/");
                        String filename = str1[str1.length - 1];
                        // This static name is replaced on every download click, whether or not a
                        // download starts.
                        PQYT_util.bundlename = filename;
                        String audiopath = Environment.getExternalStorageDirectory() +
                                "/.umbit/data/" + filename + ".mp3";
                        final File audiofile = new File(audiopath);


                        String overlaypath = Environment.getExternalStorageDirectory() +
                                "/.umbit/data/" + filename + ".mp4";

                        final File overlayfile = new File(overlaypath);
                        // Only the path string is stored. Whether the .mp4 file exists is not
                        // checked here.
                        PQYT_Slide_AlbumsAdapter.this.overlaypath = overlayfile.getAbsolutePath();


                        // When the audio is already on disk, no download runs and the click goes
                        // straight to loading the item's settings.
                        if (audiofile.exists()) {
                            PQYT_util.audiopath = audiofile.getAbsolutePath();
                            new AsyncTaskRunner().execute();
                        } else {
                            // Removing the name from dwvideo and setting the flag makes the next
                            // bind show this row in its downloading state.
                            PQYT_util.dwvideo.remove(albumList.get(position).getPrefname() + ".mp3");
                            albumList.get(position).setflag(true);
                            String sdcard_path = Environment.getExternalStorageDirectory() + "/.umbit";
                            File mediastorage = new File(sdcard_path, "data");
                            // mkdir creates only the data folder, inside .umbit.
                            if (!mediastorage.exists()) {
                                mediastorage.mkdir();
                            }

                            PQYT_util.audiopath = audiofile.getAbsolutePath();




                            // The argument order matches DownloadTask.doInBackground: params[0] is
                            // the address, params[1] the target file and params[2] the row
                            // position as an Integer.
                            new DownloadTask(mContext).execute(audiourl, audiofile.getAbsolutePath(), position);


                            // These changes last only until the first progress update. That update
                            // calls notifyDataSetChanged, and the rebind then redraws the row from
                            // its flag and percentage.
                            holder.pb.setVisibility(View.INVISIBLE);
                            holder.loadimage.setVisibility(View.INVISIBLE);
                            holder.protext.setText("Please Wait");

                            // This adapter-wide name is replaced by a second download started
                            // before the first finishes, so onProgressUpdate adds its own row's name.
                            PQYT_Slide_AlbumsAdapter.this.filename = albumList.get(position).getPrefname() + ".mp3";
                            PQYT_Slide_AlbumsAdapter.this.pos.add(position);
                        }

                    }


                });

                break;
        }


    }


    @Override
    public int getItemCount() {
        return albumList.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        if (albumList.get(position).getStrpath().equals("ss")){
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;

    }

    /**
     * Fills the views that UnifiedNativeAdViewHolder registered, so it works only on views built
     * by that holder.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon, star rating and advertiser are optional. A missing one is set INVISIBLE rather
        // than GONE, so the layout keeps its space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd is called after every asset view has its content, so the ad is attached to
        // the filled view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * The constructor registers each child view with the ad view. That lets populateNativeAdView
     * reach them through the ad view's getters.
     */
    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        UnifiedNativeAdViewHolder(View view) {
            super(view);
            adView =  view.findViewById(R.id.ad_view);

            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }

    /**
     * Returning false leaves the menu click unhandled, so Android continues with its default
     * handling.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return false;
        }
    }


    private void showPopupMenu(View view) {
    }

    /**
     * Fetches the tapped item's settings file. On success, it passes the item to the activity. The
     * dialog is opened in onPreExecute and closed in onPostExecute, both on the UI thread.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        /**
         * Stays null unless the fetch or parsing fails, so onPostExecute treats null as success.
         */
        private String resp;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {


            try {
                // tappedPosition is read when the background work starts, so it uses whatever the
                // last click stored.
                String str = albumList.get(tappedPosition).getStrpath();
                URL url = new URL(str + ".txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String line;
                // Every line overwrites the same static fields, so the last line of the file wins.
                while ((line = reader.readLine()) != null) {
                    String[] strarray = line.split(",");
                    // Fields are comma separated: a size, a flag and a count. A flag of 0 sets
                    // QTO_util.dat to true, and any other number sets it to false.
                    if (Integer.parseInt(strarray[1]) == 0) {
                        QTO_util.dat = true;
                    } else
                        QTO_util.dat = false;

                    Louvre.totalphoto = Integer.parseInt(strarray[2]);
                    // The size is "width/height", with an optional "/x/y" aspect ratio. For
                    // example, "720/1280/9/16,0,5" gives width 720, height 1280, ratio 9:16, crop
                    // true, dat true and totalphoto 5.
                    String[] resize = strarray[0].split("/");
                    QTO_util.width = Integer.parseInt(resize[0]);
                    QTO_util.height = Integer.parseInt(resize[1]);
                    // Without the ratio parts, resize[2] throws ArrayIndexOutOfBoundsException and
                    // crop is set false. So "720/1280,1,3" leaves crop false, dat false and
                    // totalphoto 3.
                    try {
                        QTO_util.ascpectratiox = Integer.parseInt(resize[2]);
                        QTO_util.ascpectratioy = Integer.parseInt(resize[3]);
                        QTO_util.crop = true;
                    } catch (RuntimeException e) {
                        QTO_util.crop = false;
                    }

                }
                reader.close();
            } catch (IOException | RuntimeException mue) {
                // A failed fetch or a malformed line opens no next screen.
                resp = mue.toString();
            }


            return resp;
        }


        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so it closes on both success and error.
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(mContext, "Download error: " + result, Toast.LENGTH_LONG).show();
                return;
            }
            // The bundle name is the last path segment of the tapped item, the same name used for
            // the local .mp3.
            String str = albumList.get(tappedPosition).getStrpath();
            String[] str1 = str.split("/");
            QTO_util.bundleurl = str1[str1.length - 1];
            QTO_util.bundleprefeb = albumList.get(tappedPosition).getPrefname();
            QTO_util.txtedit = false;
            // The flags are set before nextClick, so the next screen reads them. The cast requires
            // the hosting activity to be a PQYT_Slide_Theme_List_3.
            PQYT_Util.from_ss_magic = true;
            ((PQYT_Slide_Theme_List_3) mContext).nextClick(tappedPosition);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so progressDialog is set before
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(mContext,
                    "ProgressDialog",
                    "Creating images");
        }


    }

    /**
     * Streams one file to disk and reports whole percentages. params must hold the address, the
     * target path and the position, in that order.
     */
    private class DownloadTask extends AsyncTask<Object, String, String> {


        private Context context;
        private PowerManager.WakeLock mWakeLock;
        int position;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // The position is stored before any network call, so onProgressUpdate and
            // onPostExecute can use it even if the connection fails.
            position = (int) params[2];
            try {

                URL url = new URL((String) params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A response other than 200 is returned as the error text, for example "Server
                    // returned HTTP 404 Not Found". No local file is opened yet.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                File newFile = new File((String) params[1]);

                // FileOutputStream creates the file or empties an existing one at that path.
                output = new FileOutputStream(newFile);

                // The file is copied in 4096 byte chunks, and total counts the bytes read so far.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // A cancelled task returns null. AsyncTask then calls onCancelled instead
                        // of onPostExecute, so no toast is shown.
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow. For example, 4096 of 200000
                    // bytes gives 4096 * 100 / 200000 = 2, published as "2".
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress(String.valueOf((int) (total * 100 / fileLength)));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A partly written file is deleted, so it is not taken for a finished download.
                if (output != null)
                    new File((String) params[1]).delete();
                // The error text is returned to onPostExecute, which shows it in a toast and
                // clears the row's flag.
                return e.toString();
            } finally {
                // The streams and the connection are closed here on every path, including the
                // early returns and exceptions.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // A null result means success to onPostExecute.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(String.valueOf(progress));
            final String str = progress[0];
            // Only an update of exactly "100" marks the item as downloaded by adding its name to
            // dwvideo. If the server sent no length, no update is published, and the name is not
            // added here.
            if (str.equalsIgnoreCase("100")) {
                PQYT_util.dwvideo.add(albumList.get(position).getPrefname() + ".mp3");
                albumList.get(position).setPercentage(str);
            } else {
                albumList.get(position).setPercentage(str);

            }


            // A full rebind redraws every row, so each row shows its current percentage or state.
            notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(String result) {
            // The list is refreshed before the toast, so a row that failed is redrawn from its
            // state at that moment.
            notifyDataSetChanged();
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                // Clearing the flag returns the row to its plain download button on the next bind.
                albumList.get(position).setflag(false);
            } else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            }
            // The path is built from this task's own position.
            PQYT_Util.slideaudiopath = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/"
                    + albumList.get(position).getPrefname() + ".mp3").getAbsolutePath();
        }

    }
    /**
     * Follows the same streaming steps as DownloadTask, but reports progress only at 100 and marks
     * completion with the adapter's filename field.
     */
    private class DownloadIMageTask extends AsyncTask<Object, String, String> {


        private Context context;
        private PowerManager.WakeLock mWakeLock;
        int position;
        public DownloadIMageTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {


                URL url = new URL((String) params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // The position is stored only after the connection is made. If url parsing or
                // connect throws, it keeps its previous value.
                position = (int) params[2];
                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                File newFile = new File((String) params[1]);

                output = new FileOutputStream(newFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress(String.valueOf((int) (total * 100 / fileLength)));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(String.valueOf(progress));
            final String str = progress[0];
            if (str.equalsIgnoreCase("100")) {
                // This adds the adapter-wide name of the most recently started download, which may
                // belong to a different row than this task's position.
                PQYT_util.dwvideo.add(filename);
                albumList.get(position).setPercentage(str);


            }


            notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(String result) {
            // Unlike DownloadTask, a failed task here leaves the row's flag unchanged.
            notifyDataSetChanged();
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
