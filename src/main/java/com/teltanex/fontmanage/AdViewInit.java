/*
 * Places AdMob banner and interstitial ads and fetches one number over HTTP, with ad switches and
 * unit ids read from remote parameters through MobclickAgent. AdMobSet adds a banner to a host
 * view's ad area and shows or hides that area as loads succeed or fail. showChaping compares
 * today's day of month with a stored day and, when they differ, shows an Appnext bubble. Either
 * Appnext callback, no ads or popup closed, then leads on the UI thread to an AdMob interstitial,
 * which stores today's day. getRDate issues a blocking GET and parses the body as an int, falling
 * back to 1.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;
import com.appnext.appnextsdk.OnAdLoadInterface;
import com.appnext.appnextsdk.PopupClosedInterface;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnobex.ad.model.TeltanexPre;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class AdViewInit {


    /**
     * Returns the banner it attached to the adLay layout inside view, or null when the remote
     * switch turns banners off, so callers must allow for null.
     */
    public static AdView AdMobSet(final Activity context, View view) {
        AdView adView = null;
        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.adLay);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        //AdMob广告
        String admobid = MobclickAgent.getConfigParams(context, "admob_unitid");
        // An empty remote value falls back to the built-in banner unit id.
        if(admobid.equals("")){
            admobid = "YOUR_ADMOB_BANNER_UNIT_ID";
        }
        String showadmob = MobclickAgent.getConfigParams(context, "showadmob");
        // Banners are on when the parameter is unset or empty, or exactly "yes"; any other value,
        // such as "no", skips the banner.
        if (TextUtils.isEmpty(showadmob) || "yes".equals(showadmob)) {
            adView = new AdView(context);
            adView.setAdUnitId(admobid);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {

                        // The ad area is shown only once a banner has actually loaded.
                        layout.setVisibility(View.VISIBLE);

                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                        // A failed load hides the whole area, so it takes no space in the layout.
                        layout.setVisibility(View.GONE);

                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            layout.addView(adView, params);
        }

        return adView;
    }

    public static void showChaping(Activity context) {

        // Calendar.DATE is the day of the month (1 to 31), so only the day is compared. A stored 5
        // and today the 5th of a later month count as the same day, and the bubble is skipped.
        int dateNow = Calendar.getInstance().get(Calendar.DATE);
        // Only admobChaping writes this value, and only when interstitials are switched on.
        int datePush = TeltanexPre.getInstance(context).getPushDate("appmain");
        if (dateNow != datePush) {
            AdViewInit.appNextSet(context);
        }

    }

    /**
     * Same gating and loading as showadmobChapin, but it also records today's day under "appmain",
     * which is the value showChaping checks.
     */
    static void admobChaping(final Activity context) {
        String admobid = MobclickAgent.getConfigParams(context, "chaping_unitid");
        if (TextUtils.isEmpty(admobid)) {
            admobid = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        }
        String showadmob = MobclickAgent.getConfigParams(context, "showadmobchaping");
        if (TextUtils.isEmpty(showadmob) || "yes".equals(showadmob)) {
            final InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(admobid);

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The interstitial is shown as soon as it finishes loading, whenever that is.
                    interstitial.show();
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {

                    super.onAdClosed();
                }
            });
            // The day is saved when the request is made, not when an ad is shown, so a load that
            // fails still counts for that day.
            int dateNow = Calendar.getInstance().get(Calendar.DATE);
            TeltanexPre.getInstance(context).savePushDate("appmain", dateNow);
        }
    }

    /**
     * Shows an interstitial under the same remote switch and unit id as admobChaping, but leaves
     * the stored day alone, so it neither reads nor affects the daily check.
     */
    public static void showadmobChapin(Activity context) {
        String admobid = MobclickAgent.getConfigParams(context, "chaping_unitid");
        if (TextUtils.isEmpty(admobid)) {
            admobid = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        }
        String showadmob = MobclickAgent.getConfigParams(context, "showadmobchaping");
        if (TextUtils.isEmpty(showadmob) || "yes".equals(showadmob)) {
            final InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(admobid);

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {

                    super.onAdClosed();
                }
            });

        }

    }

    /**
     * Both the no-ads and the popup-closed callbacks lead to admobChaping, so an AdMob
     * interstitial is requested after the bubble either way. runOnUiThread keeps that AdMob work
     * on the UI thread.
     */
    private static void appNextSet(final Activity context) {
        Appnext appnext = new Appnext(context);
        appnext.setAppID("YOUR_APPNEXT_APP_ID");

        appnext.setAdLoadInterface(new OnAdLoadInterface() {

            @Override
            public void adLoaded() {

            }
        });

        appnext.setNoAdsInterface(new NoAdsInterface() {
            @Override
            public void noAds() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        admobChaping(context);
                    }
                });

            }
        });

        appnext.setPopupClosedCallback(new PopupClosedInterface() {
            @Override
            public void popupClosed() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        admobChaping(context);
                    }
                });

            }
        });
        appnext.showBubble();

        appnext.cacheAd();

    }

    /**
     * Runs the HTTP request on the calling thread, so on Android it has to be called off the UI
     * thread. A body of "12" gives 12; a non-numeric or null body makes parseInt throw and gives
     * 1.
     */
    public static int getRDate() {
        int date = 1;
        String urlStr = "http://203.0.113.10/wallpaperMarket/mobileServlet?sign=zuma";
        String jieguoString = httpGet(urlStr);
        try {
            date = Integer.parseInt(jieguoString);
        } catch (Exception e) {
            date = 1;
        }
        return date;
    }


    /**
     * Returns the whole body for a 200 response. It returns "1" for any other status or on a
     * protocol or I/O error, and null if getStreamString fails while reading.
     */
    private static String httpGet(String url) {
        HttpGet getMethod = new HttpGet(url);
        HttpParams tHttpParams = new BasicHttpParams();
        DefaultHttpClient tHttpClient = new DefaultHttpClient(tHttpParams);
        try {
            HttpResponse tHttpResponse;
            tHttpResponse = tHttpClient.execute(getMethod);

            if ((tHttpResponse.getStatusLine()).getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity tHttpEntity = tHttpResponse.getEntity();
                InputStream tInputStream = tHttpEntity.getContent();
                return getStreamString(tInputStream);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A new client is made on each call, so its connection manager is shut down every
            // time, whether the request succeeded or not.
            tHttpClient.getConnectionManager().shutdown();
        }
        return "1";
    }

    /**
     * Joins the lines with their line breaks dropped, so "4\n2" becomes "42". It returns null for
     * a null stream or a read error.
     */
    private static String getStreamString(InputStream tInputStream) {
        try {
            if ((tInputStream != null)) {
                BufferedReader tBufferedReader = new BufferedReader(
                        new InputStreamReader(tInputStream));
                StringBuffer tStringBuffer = new StringBuffer();
                String sTempOneLine = "";
                while ((sTempOneLine = tBufferedReader.readLine()) != null) {
                    tStringBuffer.append(sTempOneLine);
                }
                return tStringBuffer.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
