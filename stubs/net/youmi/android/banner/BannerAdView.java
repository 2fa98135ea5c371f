package net.youmi.android.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view: a plain placeholder strip while enabled, hidden
 * once turned off. No ad is fetched or shown.
 */
public class BannerAdView extends TextView {

    public BannerAdView(Context context) {
        super(context);
        setText("广告");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 204, 0));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setADEnable(boolean enable) {
        setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
