/*
 * Lists online tracks mixed with native ad rows, and downloads a track's audio and then its image
 * into the .umbit/data folder on external storage. getItemViewType marks an item whose strpath is
 * exactly "ss" as an ad row. onBindViewHolder fills ad rows from PQYT_Theme_List.mNativeAds and
 * builds every other item as a track card. A card's download button starts DownloadTask for the
 * .mp3; when that succeeds, its onPostExecute starts DownloadIMageTask for the matching .jpg, and
 * reaching 100% there adds "<prefname>.mp3" to PQYT_util.dwvideo. Both tasks write progress into
 * the shared albumList models and call notifyDataSetChanged, so cards always redraw from model
 * state. Once both files exist, a tap hands the image and audio paths to the Unity "UIManager"
 * object and finishes the activity.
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
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PQYT_AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set on every thumbnail or download click to the absolute path of the item's .png in the data
     * folder, whether or not that file exists.
     */
    String overlaypath;
    String overlayurl;
    /**
     * Set to the bound position when a thumbnail is tapped.
     */
    int tappedPosition;
    /**
     * Counts ad-row binds; it is reset to 0 once it grows past the size of
     * PQYT_Theme_List.mNativeAds.
     */
    int adpo = 0;
    boolean downloading = false;
    private Activity mContext;
    /**
     * Held by reference as passed in, so the download tasks and the caller all see and change the
     * same model objects, indexed by adapter position.
     */
    private ArrayList<PQYT_Model_online> albumList;
    ProgressDialog pd;
    /**
     * A position is appended each time a download starts, so tapping the same card twice adds it
     * twice.
     */
    public ArrayList<Integer> pos = new ArrayList<>();
    // The Native ad view type.
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    /**
     * Track cards use this type, and onCreateViewHolder also builds a card for any type it does
     * not recognise.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;

    /**
     * The activity serves three purposes: it inflates no views itself, but clicks call finish on
     * it and MyViewHolder scales its layouts from its display metrics.
     */
    public PQYT_AlbumsAdapter(Activity mContext, ArrayList<PQYT_Model_online> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
        pd=new ProgressDialog(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so ad rows get the ad_unified_2 layout and
        // everything else gets pqyt_album_card.
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeExpressLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.ad_unified_2,
                        parent, false);
                return new UnifiedNativeAdViewHolder(nativeExpressLayoutView);

            case MENU_ITEM_VIEW_TYPE:
                // Fall through.
            default:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pqyt_album_card, parent, false);
                return new MyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        int viewType = getItemViewType(position);
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                // The title is the last "/" segment of strpath, e.g. "a/Song/beat1" shows "beat1";
                // a path with no "/" is shown whole.
                String s = albumList.get(position).getStrpath();
                String ss[] = s.split("/");
                myViewHolder.title.setText(ss[ss.length - 1]);
                // dwvideo entries have the form "<prefname>.mp3". Items found there show the
                // "use" button instead of a download button or a progress display.
                if (PQYT_util.dwvideo.contains(albumList.get(position).prefname+".mp3")) {
                    myViewHolder.pb.setVisibility(View.GONE);
                    myViewHolder.loadimage.setVisibility(View.GONE);
                    myViewHolder.protext.setVisibility(View.GONE);
                    myViewHolder.download.setVisibility(View.VISIBLE);
                    myViewHolder.download.setImageResource(R.drawable.use);
                } else {

                    // flag true means a download is in progress, so the card hides the button and
                    // shows the stored percentage instead, e.g. "45" sets the bar to 45 and the
                    // text to "45%".
                    if (albumList.get(position).getflag()) {
                        myViewHolder.download.setVisibility(View.GONE);
                        myViewHolder.pb.setVisibility(View.GONE);
                        myViewHolder.loadimage.setVisibility(View.VISIBLE);
                        myViewHolder.protext.setVisibility(View.VISIBLE);
                        try {
                            // A percentage that is not a whole number makes parseInt throw
                            // NumberFormatException, which is caught here, so the bar keeps its
                            // old value while the text still shows the raw string.
                            myViewHolder.pb.setProgress(Integer.parseInt(albumList.get(position).getPercentage()));
                        }catch (RuntimeException re){

                        }
                        myViewHolder.protext.setText(albumList.get(position).getPercentage() + "%");
                    } else {
                        // Neither downloaded nor in progress: only the download button is shown.
                        myViewHolder.download.setVisibility(View.VISIBLE);
                        myViewHolder.pb.setVisibility(View.GONE);
                        myViewHolder.loadimage.setVisibility(View.GONE);
                        myViewHolder.protext.setVisibility(View.GONE);
                        myViewHolder.download.setImageResource(R.drawable.download_unpress);
                    }
                }

                // Builds the thumbnail URL by swapping "Song" for "Overlays" and the last segment
                // for prefname, e.g. "a/Song/beat1" with prefname "7" gives "a/Overlays/7.png";
                // String.replace changes every match, not just the first.
                String u = albumList.get(position).getStrpath().replace("Song", "Overlays").replace(ss[ss.length - 1]
                        , albumList.get(position).getPrefname());
                Glide.with(mContext).load(u + ".png").into(myViewHolder.thumbnail);


                // position is the value captured at bind time, so the listener acts on the item
                // that was shown when the card was bound.
                myViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tappedPosition = position;
                        String bname = albumList.get(position).getPrefname() + "";
                        PQYT_util.bundlename = bname;
                        // Local files are named by prefname, not by the title, so two items with
                        // the same prefname share the same files.
                        File f = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + bname + ".mp3");
                        File overlay = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + bname + ".png");
                        overlaypath = overlay.getAbsolutePath();
                        // only an item whose audio and image are both on disk can be used
                        if (f.exists()) {
                            PQYT_util.audiopath = f.getAbsolutePath();
                            File file = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + bname + ".jpg");
                            if (file.exists()) {
                                PQYT_util.imgpath = file.getAbsolutePath();
                                PQYT_util.overlayimgpath = overlay.getAbsolutePath();
                                // getNumber must hold a whole number here; otherwise parseInt
                                // throws and the click fails before anything is sent to Unity.
                                PQYT_util.partpos=Integer.parseInt(albumList.get(position).getNumber());
                                // The message joins image path, the literal "#lovi", the part
                                // number, "#" and the image path again, e.g.
                                // "/x/7.jpg#lovi3#/x/7.jpg"; it is sent before the music URL.
                                UnityPlayer.UnitySendMessage("UIManager", "AddPhotoimage", PQYT_util.imgpath + "#lovi" + PQYT_util.partpos + "#"+PQYT_util.imgpath);
                                UnityPlayer.UnitySendMessage("UIManager", "SetMusicUrl",  PQYT_util.audiopath);
                                // Closing the activity returns control to the Unity screen that
                                // received the two messages.
                                mContext.finish();

                            }
                        }
                    }
                });

                // The same button acts as "use" when both files exist, re-downloads both files
                // when only the audio exists, and downloads both files when the audio is missing.
                myViewHolder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The audio URL is strpath plus ".mp3", while the local file is named by
                        // prefname, e.g. "a/Song/beat1.mp3" is saved as data/7.mp3.
                        String s = albumList.get(position).getStrpath() + ".mp3";
                        String bname = albumList.get(position).getPrefname() + "";
                        PQYT_util.bundlename = bname;
                        File f = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + bname + ".mp3");
                        File overlay = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + bname + ".png");
                        overlaypath=overlay.getAbsolutePath();
                        if (f.exists()) {
                            PQYT_util.audiopath = f.getAbsolutePath();
                            File file = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + bname + ".jpg");
                            if (file.exists()) {
                                PQYT_util.imgpath = file.getAbsolutePath();
                                PQYT_util.overlayimgpath = overlay.getAbsolutePath();
                                PQYT_util.partpos=Integer.parseInt(albumList.get(position).getNumber());
                                UnityPlayer.UnitySendMessage("UIManager", "AddPhotoimage", PQYT_util.imgpath + "#lovi" + PQYT_util.partpos + "#"+PQYT_util.imgpath);
                                UnityPlayer.UnitySendMessage("UIManager", "SetMusicUrl",  PQYT_util.audiopath);
                                mContext.finish();

                            } else {
                                // Removing the marker and setting the flag make the next bind show
                                // progress instead of the use button; the existing audio file is
                                // overwritten by the new download.
                                PQYT_util.dwvideo.remove(bname + ".mp3");
                                albumList.get(position).setflag(true);
                                Toast.makeText(mContext, "Data not find:Download again", Toast.LENGTH_LONG).show();
                                // FileOutputStream cannot create folders, so the data folder must
                                // exist before the task opens its target file.
                                final File directory = new File(Environment.getExternalStorageDirectory() + "/.umbit", "data");
                                if (!directory.exists()) {
                                    directory.mkdir();
                                }
                                PQYT_util.audiopath = f.getAbsolutePath();
                                DownloadTask downloadTask = new DownloadTask(mContext);
                                // Arguments are read by index in doInBackground: URL, target path,
                                // then position, which is autoboxed to Integer here and unboxed
                                // there.
                                downloadTask.execute(s, f.getAbsolutePath(), position);
                                // INVISIBLE keeps the views' space, so the card does not change
                                // size before the first progress update rebinds it.
                                myViewHolder.pb.setVisibility(View.INVISIBLE);
                                myViewHolder.loadimage.setVisibility(View.INVISIBLE);
                                myViewHolder.protext.setText("Please Wait");
                                pos.add(position);
                            }
                        } else {
                            // Same start sequence as the missing-image branch above, minus the
                            // toast.
                            PQYT_util.dwvideo.remove(bname + ".mp3");
                            albumList.get(position).setflag(true);
                            final File directory = new File(Environment.getExternalStorageDirectory() + "/.umbit", "data");
                            if (!directory.exists()) {
                                directory.mkdir();
                            }
                            PQYT_util.audiopath = f.getAbsolutePath();
                            DownloadTask downloadTask = new DownloadTask(mContext);
                            downloadTask.execute(s, f.getAbsolutePath(), position);
                            myViewHolder.pb.setVisibility(View.INVISIBLE);
                            myViewHolder.loadimage.setVisibility(View.INVISIBLE);
                            myViewHolder.protext.setText("Please Wait");
                            pos.add(position);
                        }

                    }
                });
                break;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // Resets the ad counter once it runs past the loaded ads; the ad shown is chosen
                // by the index parsed below.
                if(adpo>PQYT_Theme_List.mNativeAds.size()){
                    adpo=0;
                }
                // For ad rows the ad is chosen by prefname parsed as an index into
                // PQYT_Theme_List.mNativeAds, so prefname must be a whole number below that list's
                // size. The field counter adpo plays no part in the choice.
                int adIndex=Integer.parseInt(albumList.get(position).getPrefname());
                UnifiedNativeAd nativeAd = PQYT_Theme_List.mNativeAds.get(adIndex);
                this.adpo++;
                UnifiedNativeAdView adView = ((UnifiedNativeAdViewHolder) holder).getAdView();
                // The holder has already registered its asset views, so only the content needs
                // filling here.
                populateNativeAdView(nativeAd, adView);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes ad rows, since ads live in albumList as items with strpath "ss".
        return albumList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The match is exact and case-sensitive; any other strpath, including "SS", is treated as
        // a track card.
        String s=albumList.get(position).getStrpath();
        if(s.equals("ss")) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;
    }


    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Icon, rating and advertiser are optional in an ad; missing ones are hidden with
        // INVISIBLE, so the ad layout keeps the same shape.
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

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    private void showPopupMenu(View view) {
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    /**
     * Registers the ad's asset views once, when the holder is created, so populateNativeAdView
     * only needs to set text, images and the ad itself on each bind.
     */
    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        public UnifiedNativeAdView getAdView() {
            return adView;
        }

        UnifiedNativeAdViewHolder(View view) {
            super(view);
            // ad_view is looked up inside the inflated ad_unified_2 layout, and all the asset ids
            // below are searched within it.
            adView = view.findViewById(R.id.ad_view);

            // Register the asset views of the ad layout with the ad view.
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
     * Card sizes are computed once per holder from the screen size, so recycled holders keep the
     * sizes set when they were created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView count;
        public TextView protext, protextshare;
        ProgressBar pb;
        ProgressBar pbshare;
        public ImageView thumbnail, loadimage;
        public ImageView overflow, share, download;
        LinearLayout rl, rlpb;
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
            // Sizes are scaled from a 1080x1920 reference screen.
            int h, w;
            // With integer division this holds only for widths 1080 to 1082, which then get a
            // fixed height of 848; h is passed as the width and w as the height.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080 == 536) {
                h = mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080;
                w = 848;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(h, w);
                rlmain.setLayoutParams(layoutParams);
            } else {
                // Proportional size, e.g. a 720x1280 screen gives 720*536/1080 = 357 wide and
                // 1280*848/1920 = 565 high.
                h = mContext.getResources().getDisplayMetrics().widthPixels * 536 / 1080;
                w = mContext.getResources().getDisplayMetrics().heightPixels * 848 / 1920;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(h, w);
                rlmain.setLayoutParams(layoutParams);
            }

            // Same test as above for the bottom bar; on the proportional branch a 720x1280 screen
            // gives 333 by 53.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080 == 500) {
                h = mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080;
                w = 80;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(h, w);
                // The bar is pinned to the card's bottom with fixed pixel margins that do not
                // scale with the screen.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.rightMargin = 30;
                layoutParams.leftMargin = 20;
                layoutParams.bottomMargin = 30;
                rl.setLayoutParams(layoutParams);
            } else {
                h = mContext.getResources().getDisplayMetrics().widthPixels * 500 / 1080;
                w = mContext.getResources().getDisplayMetrics().heightPixels * 80 / 1920;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(h, w);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.rightMargin = 30;
                layoutParams.leftMargin = 20;
                layoutParams.bottomMargin = 30;
                rl.setLayoutParams(layoutParams);

            }

            // Button and progress sizes; widths 1080 to 1082 get a fixed height of 98.
            if (mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080 == 98) {
                h = mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080;
                w = 98;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(h, w);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                share.setLayoutParams(layoutParams);
                // One LayoutParams object is shared by all four views, so all four get the same
                // size and centring.
                download.setLayoutParams(layoutParams);
                pb.setLayoutParams(layoutParams);
                pbshare.setLayoutParams(layoutParams);
            } else {
                // Taller screens lose 60 pixels before scaling, e.g. 1440x2560 gives 1440*98/1080
                // = 130 wide and 2500*98/1920 = 127 high.
                if (mContext.getResources().getDisplayMetrics().heightPixels > 1280) {
                    h = mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080;
                    w = (mContext.getResources().getDisplayMetrics().heightPixels - 60) * 98 / 1920;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(h, w);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    pb.setLayoutParams(layoutParams);
                    pbshare.setLayoutParams(layoutParams);
                    download.setLayoutParams(layoutParams);
                    share.setLayoutParams(layoutParams);
                } else {
                    // Heights up to 1280 scale directly, e.g. 720x1280 gives 65 by 65.
                    h = mContext.getResources().getDisplayMetrics().widthPixels * 98 / 1080;
                    w = mContext.getResources().getDisplayMetrics().heightPixels * 98 / 1920;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(h, w);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    pb.setLayoutParams(layoutParams);
                    pbshare.setLayoutParams(layoutParams);
                    download.setLayoutParams(layoutParams);
                    share.setLayoutParams(layoutParams);

                }
            }

        }
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        /**
         * Returns false for every item, so no menu click is reported as handled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            return false;
        }
    }

    /**
     * Downloads the audio file; on success its onPostExecute chains into DownloadIMageTask for the
     * same position.
     */
    private class DownloadTask extends AsyncTask<Object, String, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Set from params[2] in doInBackground and later read by the progress and result callbacks
         * to find the model to update.
         */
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
            // Reading the position first means it is set even if the connection fails below, so
            // onPostExecute can reset the right item.
            position = (int) params[2];
            try {
                URL url = new URL((String) params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 reply returns before the output file is opened, so nothing is
                    // written or deleted.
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
                // Reads 4096-byte blocks until end of stream.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Errors are returned as text rather than thrown, so onPostExecute can toast them.
                // A partly written file is deleted, so it is not taken for a finished download.
                if (output != null)
                    new File((String) params[1]).delete();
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
            // null tells onPostExecute the download succeeded; any text is an error message.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(String.valueOf(progress));
            String pp = progress[0];

            if (pp.equalsIgnoreCase("100")) {
                // the image download still follows, so the item stays below 100%
                albumList.get(position).setPercentage("99");
            } else {
                albumList.get(position).setPercentage(pp);
            }
            // Rebinds every card, so the updated percentage of this item is drawn through
            // onBindViewHolder.
            notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(String result) {
            // Redraws first so the card reflects the last progress before the error or the image
            // step.
            notifyDataSetChanged();

            // A failed audio download ends here and the card can be tapped again.
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                // Clearing the flag makes the card show the download button again on the next
                // bind.
                albumList.get(position).setflag(false);
                return;
            }

            // fetch the matching image after the audio
            String s = albumList.get(position).getStrpath();
            String ss[] = s.split("/");
            // E.g. strpath "a/Song/beat1" with prefname "7" gives "a/Image/7.jpg", saved as
            // data/7.jpg.
            String fpath = s.replace("Song", "Image").replace(ss[ss.length - 1], albumList.get(position).getPrefname() + ".jpg");
            File f = new File(Environment.getExternalStorageDirectory() + "/.umbit/data/" + albumList.get(position).getPrefname() + ".jpg");
            // The image path is recorded before the image download has finished.
            PQYT_util.imgpath = f.getAbsolutePath();
            DownloadIMageTask downloadTask = new DownloadIMageTask(mContext);
            downloadTask.execute(fpath, f.getAbsolutePath(), position);
        }


    }


    /**
     * Downloads the item's image with the same loop as DownloadTask; only reaching 100% changes
     * the model, which marks the item as fully downloaded.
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
            // Taken from the execute arguments, as in DownloadTask.
            position = (int) params[2];
            try {
                URL url = new URL((String) params[0]);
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

                File newFile = new File((String) params[1]);
                output = new FileOutputStream(newFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                if (output != null)
                    new File((String) params[1]).delete();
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
            // null means the image was saved; onPostExecute then shows the success toast.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(String.valueOf(progress));
            String pp = progress[0];

            // Lower values are ignored, so the card stays at the 99 set by the audio task; if the
            // server gives no length, 100 is never published and the item is not added to dwvideo.
            if (pp.equalsIgnoreCase("100")) {

                // Once this entry exists, onBindViewHolder checks dwvideo before the flag, so the
                // card shows the use button even though the flag is still true.
                PQYT_util.dwvideo.add(albumList.get(position).getPrefname() + ".mp3");
                albumList.get(position).setPercentage(pp);
            }
            notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(String result) {
            // Redraws so the card switches to the use button or back to the download button.
            notifyDataSetChanged();

            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                // On failure the flag is cleared, and the audio file already saved stays in the
                // data folder.
                albumList.get(position).setflag(false);
            } else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
            }
        }


    }
}
