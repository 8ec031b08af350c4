/*
 * Shows online slideshow themes as cards mixed with native ad rows in a RecyclerView, and
 * downloads each theme's audio on demand. A row whose strpath is "ss" is drawn as an ad, and any
 * other row is drawn as a card with a thumbnail from strpath plus ".jpg". A download tap either
 * streams strpath plus ".mp3" into the .umbit/data folder of external storage through
 * DownloadTask, or, if that file already exists, starts AsyncTaskRunner. DownloadTask reports
 * progress into the row's model and PQYT_util.dwvideo and rebinds the list, and onBindViewHolder
 * reads those back to choose the row's icon. AsyncTaskRunner reads tappedPosition, loads strpath
 * plus ".txt" into static settings and then calls nextClick on the activity, so the Activity given
 * to the constructor must be a PQYT_Slide_Theme_List_4.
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
 * Binds albumList rows by position. For ad rows the prefname holds, as a decimal string, an index
 * into PQYT_Slide_Theme_List_4.mNativeAds.
 */
public class PQYT_Slide_AlbumsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for display metrics in MyViewHolder, for Glide, dialogs and toasts, and cast to
     * PQYT_Slide_Theme_List_4 once a theme's settings are loaded.
     */
    private Activity mContext;
    private ArrayList<PQYT_Model_online> albumList;
    /**
     * Each tap that starts a download appends its position, so a row downloaded again appears more
     * than once.
     */
    public ArrayList<Integer>pos=new ArrayList<>();
    /**
     * getItemViewType returns one of these two, and onCreateViewHolder treats any value other than
     * the ad type as a card.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    /**
     * Set on each download tap to the .mp4 path beside the audio file; only the path is stored
     * here.
     */
    String overlaypath;
    String overlayurl;
    boolean downloading=false;

    /**
     * Holds one card's views and sizes them against a 1080x1920 reference screen, so cards scale
     * with the device.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView count;
        public TextView protext;
        public ImageView thumbnail, overflow,loadimage,share,download;
        ProgressBar pb;
        LinearLayout rlpb;
        LinearLayout rl;
        public TextView protextshare;
        ProgressBar pbshare;
        RelativeLayout rlmain;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            protext = view.findViewById(R.id.tv);
            pb = view.findViewById(R.id.circularProgressbar);
            protextshare = view.findViewById(R.id.tvshare);
            pbshare = view.findViewById(R.id.circularProgressbarshare);
            thumbnail = view.findViewById(R.id.thumbnail);
            loadimage=view.findViewById(R.id.loadimage);
            rl=view.findViewById(R.id.rl);
           rlmain=view.findViewById(R.id.rlmain);
            share=view.findViewById(R.id.share);
            download=view.findViewById(R.id.download);
            // The scaled width is 536 only on screens about 1080 pixels wide, where the fixed 848
            // height is kept; a 720x1280 screen takes the else branch and gets 357 by 565
            // (1280*848/1920).
            if ((mContext.getResources().getDisplayMetrics().widthPixels*536)/1080 == 536){
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((mContext.getResources().getDisplayMetrics().widthPixels*536)/1080, 848);
                rlmain.setLayoutParams(lp);}
            else{
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((mContext.getResources().getDisplayMetrics().widthPixels*536)/1080, (mContext.getResources().getDisplayMetrics().heightPixels*848)/1920);
                rlmain.setLayoutParams(lp);}
            // Same scaling for the bottom bar: a 1080 wide screen keeps a fixed 80 pixel height,
            // while a 1280 high screen gets 1280*80/1920 = 53. The margins stay in raw pixels on
            // every screen.
            if ((mContext.getResources().getDisplayMetrics().widthPixels*500)/1080 == 500){
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((mContext.getResources().getDisplayMetrics().widthPixels*500)/1080, 80);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.rightMargin=30;
                lp.leftMargin=20;
                lp.bottomMargin=30;
                rl.setLayoutParams(lp);}
            else{
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((mContext.getResources().getDisplayMetrics().widthPixels*500)/1080, (mContext.getResources().getDisplayMetrics().heightPixels*80)/1920);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.rightMargin=30;
                lp.leftMargin=20;
                lp.bottomMargin=30;
                rl.setLayoutParams(lp);}
            // One LayoutParams object is shared by all four views, so they always get the same
            // size; a 1080 wide screen uses a fixed 98 by 98 square.
            if ((mContext.getResources().getDisplayMetrics().widthPixels*98)/1080 == 98){
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((mContext.getResources().getDisplayMetrics().widthPixels*98)/1080, 98);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                share.setLayoutParams(lp);
                download.setLayoutParams(lp);
                pb.setLayoutParams(lp);
                pbshare.setLayoutParams(lp);}
            else if(mContext.getResources().getDisplayMetrics().heightPixels>1280){
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((mContext.getResources().getDisplayMetrics().widthPixels*98)/1080, ((mContext.getResources().getDisplayMetrics().heightPixels-60)*98)/1920);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                pb.setLayoutParams(lp);
                pbshare.setLayoutParams(lp);
                download.setLayoutParams(lp);
                share.setLayoutParams(lp);
            }
            else{
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((mContext.getResources().getDisplayMetrics().widthPixels*98)/1080, (mContext.getResources().getDisplayMetrics().heightPixels*98)/1920);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                pb.setLayoutParams(lp);
                pbshare.setLayoutParams(lp);
                download.setLayoutParams(lp);
                share.setLayoutParams(lp);
            }
        }
    }

    /**
     * Keeps the given list itself, so changes the adapter makes to row models such as flag and
     * percentage are visible to whoever holds the list.
     */
    public PQYT_Slide_AlbumsAdapter2(Activity mContext, ArrayList<PQYT_Model_online> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        pd=new ProgressDialog(mContext);
    }
ProgressDialog pd;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default case comes first, so any view type other than the ad type inflates a card.
        switch (viewType) {
            default:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pqyt_album_card, parent, false);
                return new MyViewHolder(view1);
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeAdLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified_2, parent, false);
                return new UnifiedNativeAdViewHolder(nativeAdLayoutView);

        }
    }
    /**
     * Written by both tap handlers and read by AsyncTaskRunner when it runs, so a second tap
     * before the fetch ends changes which row it loads and opens.
     */
    int tappedPosition;
    /**
     * Incremented on each ad bind and reset once it passes the number of loaded ads; the ad shown
     * is picked from the row's prefname, not from this counter.
     */
    int adpo=0;
    /**
     * Position of the last download tap. DownloadTask uses the position it was started with.
     */
    int po=0;
    /**
     * Overwritten on every download tap. DownloadTask adds its own row's name to dwvideo.
     */
    String filename;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        if( getItemViewType(position) != UNIFIED_NATIVE_AD_VIEW_TYPE){
        final MyViewHolder holder1 = (MyViewHolder) holder;
            // The title is the last path segment of strpath, so "a/b/rain" shows "rain"; the same
            // segment names the local .mp3 file.
            String[] separated1 = albumList.get(position).getStrpath().split("/");
            holder1.title.setText(separated1[separated1.length - 1]);
          // Three row states. Already downloaded shows the "use" icon, a download in progress
          // shows the percentage, and anything else shows the download button. The first check
          // uses prefname.
          if(PQYT_util.dwvideo.contains(albumList.get(position).prefname+".mp3")){
                holder1.download.setVisibility(View.VISIBLE);
                holder1.download.setImageResource(R.drawable.use);
                holder1.pb.setVisibility(View.GONE);
                holder1.loadimage.setVisibility(View.GONE);
                holder1.protext.setVisibility(View.GONE);
          }
          else if (albumList.get(position).getflag()){
                holder1.download.setVisibility(View.GONE);
                holder1.pb.setVisibility(View.GONE);
                holder1.loadimage.setVisibility(View.VISIBLE);
                holder1.protext.setVisibility(View.VISIBLE);
                // The percentage may be unset or not a number before the first progress update;
                // the parse failure is swallowed and only the text below shows it.
                try {
                    holder1.pb.setProgress(Integer.parseInt(albumList.get(position).getPercentage()));
                }
                catch (RuntimeException e){}

                holder1.protext.setText(albumList.get(position).getPercentage()+"%");
            }
            else{
                holder1.download.setVisibility(View.VISIBLE);
                holder1.pb.setVisibility(View.GONE);
                holder1.loadimage.setVisibility(View.GONE);
                holder1.protext.setVisibility(View.GONE);
                holder1.download.setImageResource(R.drawable.download_unpress);
            }
            String s = albumList.get(position).getStrpath();

            Glide.with(mContext).load(s+".jpg").into(holder1.thumbnail);

            // Acts only when the audio is already on disk; without it a thumbnail tap does
            // nothing.
            holder1.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tappedPosition=position;
                    String[] separated1 = albumList.get(position).getStrpath().split("/");
                    final String mp3path = separated1[separated1.length - 1];
                    // Same location DownloadTask writes to: external storage root, .umbit/data,
                    // then the strpath's last segment plus ".mp3".
                    String audioPath = android.os.Environment.getExternalStorageDirectory()
                            + "/" + ".umbit" + "/" + "data" +"/" +mp3path+ ".mp3";
                    File f=new File(audioPath);

                    if(f.exists()){
                        new AsyncTaskRunner().execute();
                    }
                }
            });

           holder1.download.setOnClickListener(new View.OnClickListener() {
                @Override
               public void onClick(View view) {
                    // po and tappedPosition are both set to this row so AsyncTaskRunner, if
                    // started below, loads the row that was tapped.
                    tappedPosition=po=position;
                    String slideurl=albumList.get(po).getStrpath()+".mp3";
                    String[] separated1 = albumList.get(po).getStrpath().split("/");
                    final String mp3path = separated1[separated1.length - 1];
                    PQYT_util.bundlename=mp3path;
                    String audioPath = android.os.Environment.getExternalStorageDirectory()
                            + "/" + ".umbit" + "/" + "data" +"/" +mp3path+ ".mp3";
                    File f=new File(audioPath);

                    String videoPath = android.os.Environment.getExternalStorageDirectory()
                            + "/" + ".umbit" + "/" + "data" +"/" +mp3path+ ".mp4";
                    File v=new File(videoPath);
                    overlaypath=v.getAbsolutePath();
                    // An existing file skips the download and goes straight to loading the theme
                    // settings, after recording the audio path.
                    if(f.exists()){

                        PQYT_util.audiopath=f.getAbsolutePath();
                        new AsyncTaskRunner().execute();
                        }

                    else {
                        // Removing the dwvideo entry and setting the flag puts the row into the
                        // in-progress state on its next bind, ahead of the first progress update.
                        PQYT_util.dwvideo.remove(albumList.get(po).getPrefname() + ".mp3");
                        albumList.get(po).setflag(true);
                        String path = android.os.Environment.getExternalStorageDirectory()
                                + "/" + ".umbit";

                        // Creates the data folder under .umbit so the FileOutputStream in
                        // DownloadTask has a directory to write into.
                        File vf = new File(path,"data");
                        if(!vf.exists()) {
                            vf.mkdir();
                        }
                        PQYT_util.audiopath=f.getAbsolutePath();
                        // Arguments are the source URL, the destination path and the row position;
                        // the position is autoboxed and DownloadTask casts it back to int.
                        new PQYT_Slide_AlbumsAdapter2.DownloadTask(mContext).execute(slideurl , f.getAbsolutePath(),position);
                        // These changes show "Please Wait" at once; the next notifyDataSetChanged
                        // from a progress update rebinds the row and replaces them.
                        holder1.pb.setVisibility(View.INVISIBLE);
                        holder1.loadimage.setVisibility(View.INVISIBLE);
                        holder1.protext.setText("Please Wait");
                        filename=albumList.get(position).getPrefname()+".mp3";
                        pos.add(position);
                    }

                }
            });
        }
        else{
            // Keeps adpo within the range of loaded ads; it is incremented below on every ad bind.
            if (adpo>PQYT_Slide_Theme_List_4.mNativeAds.size()){
                adpo=0;
            }

            // An ad row's prefname "2" shows the third loaded ad; a non-numeric prefname or an
            // index past the loaded ads throws here.
            int adIndex=Integer.parseInt(albumList.get(position).getPrefname());
                UnifiedNativeAd mNativeAd = PQYT_Slide_Theme_List_4.mNativeAds.get(adIndex);
            adpo++;
                populateNativeAdView(mNativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());

        }

    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // The literal strpath "ss" marks an ad row; every other value is a card.
        String s=albumList.get(position).getStrpath();
        if(s.equals("ss")){
            return UNIFIED_NATIVE_AD_VIEW_TYPE;

        } else {
            return   MENU_ITEM_VIEW_TYPE;
        }
    }
    private void showPopupMenu(View view) {

    }

    /**
     * Ids equal positions, so a row's id changes whenever rows before it are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public MyMenuItemClickListener() {
        }

        /**
         * Returning false leaves every menu click unhandled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {return false;}}
         /**
          * Registers each asset view with the UnifiedNativeAdView once, when the holder is
          * created, so populateNativeAdView only has to fill them in.
          */
         public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

             public UnifiedNativeAdView getAdView() {
                 return adView;
             }
             UnifiedNativeAdViewHolder(View view) {
                 super(view);
                 adView = view.findViewById(R.id.ad_view);
                 // The mediaView will display a video asset if one is present in the ad, and the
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
         * Fills headline, body and call to action directly; the optional icon, rating and
         * advertiser are made INVISIBLE when absent, which keeps their layout space.
         */
        private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
            // Some assets are guaranteed to be in every UnifiedNativeAd.
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
            // check before trying to display them.
            NativeAd.Image icon = nativeAd.getIcon();
            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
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
            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad. The SDK will populate the adView's MediaView
            // with the media content from this native ad.
            adView.setNativeAd(nativeAd);
        }

/**
 * Streams a URL to a file in 4096 byte chunks like DownloadTask, but on reaching 100 percent
 * records the adapter's filename field, which holds the name stored by the latest download tap.
 */
private class DownloadIMageTask extends AsyncTask<Object, String, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;

    public DownloadIMageTask(Context context) {
        this.context = context;
    }
    int position;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Object... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL((String) sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Read after the connection opens, so an exception before this point leaves position
            // at 0.
            position=(int) sUrl[2];
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            output = new FileOutputStream(new File((String) sUrl[1]));

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling with back button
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
        // Only the 100 percent step stores a percentage on the row; earlier steps just rebind the
        // list.
        super.onProgressUpdate(String.valueOf(progress));
        if(progress[0].equalsIgnoreCase("100")){
            PQYT_util.dwvideo.add(filename);
            albumList.get(position).setPercentage(progress[0]);
        }

        notifyDataSetChanged();

    }

    @Override
    protected void onPostExecute(String result) {
        notifyDataSetChanged();
        if (result != null)
            Toast.makeText(context, "Download error: "+result, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context,"File downloaded", Toast.LENGTH_SHORT).show();

    }
}

/**
 * Downloads one row's audio off the UI thread, publishing whole percentages that onProgressUpdate
 * writes into that row's model. The Object varargs are URL string, destination path and boxed row
 * position.
 */
private class DownloadTask extends AsyncTask<Object, String, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;

    public DownloadTask(Context context) {
        this.context = context;
    }
    int position;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Object... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        // Read before the try, so even a failed connection can still clear the right row's flag in
        // onPostExecute.
        position=(int) sUrl[2];
        try {
            URL url = new URL((String) sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            output = new FileOutputStream(new File((String) sUrl[1]));

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling with back button
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress, only if total length is known
                if (fileLength > 0) {
                    // total is a long, so large files do not overflow: 4096 of 10000 bytes gives
                    // 40960000/10000 = 40.
                    publishProgress(String.valueOf((int) (total * 100 / fileLength)));
                }

                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // A partly written file is deleted, so it is not taken for a finished download.
            if (output != null)
                new File((String) sUrl[1]).delete();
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
        if(progress[0].equalsIgnoreCase("100")){
            PQYT_util.dwvideo.add(albumList.get(position).getPrefname() + ".mp3");
            albumList.get(position).setPercentage(progress[0]);
        }
        else {
            albumList.get(position).setPercentage(progress[0]);
        }

         notifyDataSetChanged();

    }

    @Override
    protected void onPostExecute(String result) {
        // A non-null result is an error message from doInBackground, and null means the loop
        // finished.
        notifyDataSetChanged();
        if (result != null) {
            Toast.makeText(context, "Download error: "+result, Toast.LENGTH_LONG).show();
            // Clearing the flag makes the row show the download button again on the next bind.
            albumList.get(position).setflag(false);
        } else
            Toast.makeText(context,"File downloaded", Toast.LENGTH_SHORT).show();
        // Built from the row this task downloaded.
        PQYT_Util.slideaudiopath= new File(Environment.getExternalStorageDirectory() + "/" + ".umbit" + "/" + "data" +"/" +albumList.get(position).getPrefname()+ ".mp3").getAbsolutePath();
    }
}

    /**
     * Fetches <strpath>.txt and copies its settings into QTO_util and Louvre statics, then hands
     * the tapped row to the activity. Each line overwrites the previous values, so the last line
     * wins. A failed fetch or a malformed line shows an error instead.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        /**
         * Stays null when every line parses; onPostExecute goes on to the next screen only on
         * null.
         */
        private String resp;
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {

            try {
                String s= albumList.get(tappedPosition).getStrpath();
                URL url = new URL(s + ".txt");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                // each line: width/height[/aspectX/aspectY],flag,photoCount
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Example line "720/1280/9/16,0,5" gives width 720, height 1280, aspect 9 by
                    // 16, crop true, dat true and 5 photos.
                    String separated[] = inputLine.split(",");
                    // A middle field of 0 sets dat true; any other number sets it false.
                    if (Integer.parseInt(separated[1])==0){
                        QTO_util.dat =true;
                    }
                    else{
                        QTO_util.dat =false;
                    }
                    Louvre.totalphoto=Integer.parseInt(separated[2]);
                    String hight[]=separated[0].split("/");
                    QTO_util.width=Integer.parseInt(hight[0]);
                    QTO_util.height=Integer.parseInt(hight[1]);

                    // A line like "720/1280,1,3" has no aspect parts, so indexing hight[2] throws
                    // and crop is set false; ascpectratiox and ascpectratioy keep their earlier
                    // values.
                    try {
                        QTO_util.ascpectratiox=Integer.parseInt(hight[2]);
                        QTO_util.ascpectratioy=Integer.parseInt(hight[3]);
                        QTO_util.crop=true;
                    }
                    catch (RuntimeException e){
                        QTO_util.crop=false;
                    }
                }
                in.close();

            } catch (IOException | RuntimeException e) {
                // A failed fetch or a malformed line opens no next screen.
                resp = e.toString();
            }

            return resp;
        }


        @Override
        protected void onPostExecute(String result) {

            // The dialog was shown in onPreExecute and is dismissed on both the error and success
            // paths.
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(mContext, "Download error: " + result, Toast.LENGTH_LONG).show();
                return;
            }
            // bundleurl gets the strpath's last segment and bundleprefeb the prefname, so the next
            // screen can find the downloaded files by either name.
            String[] separated = albumList.get(tappedPosition).getStrpath().split("/");
            String mp3path = separated[separated.length - 1];
            QTO_util.bundleurl=mp3path;
            QTO_util.bundleprefeb=albumList.get(tappedPosition).getPrefname();
            QTO_util.txtedit=false;
            PQYT_Util.from_ss_magic=true;
            ((PQYT_Slide_Theme_List_4)mContext).nextClick(tappedPosition);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the fetch starts, so the user sees a dialog while the
            // settings file loads.
            progressDialog=ProgressDialog.show(mContext,"ProgressDialog","Creating images");
        }
    }
}
