/*
 * Video view that ignores the measure specs and sizes itself to a 320:240 frame from the screen
 * size. It reads the display orientation and stores it on the activity. In portrait the frame
 * spans the short side; in landscape its height is the short side.
 */
package me.dranoro.enmusic;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.widget.VideoView;

final class ResizingVideoView extends VideoView {

    final VideoActivity activity;

    public ResizingVideoView(VideoActivity activity, Context context) {
		super(context);
        this.activity = activity;
	}

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = activity.getDisplayMetrics();
        int phoneWidth = metrics.widthPixels;
        int phoneHeight = metrics.heightPixels;
        int tmp = 0;
        // Swaps so that phoneWidth always holds the shorter side; for example, 800 by 480 becomes
        // width 480 and height 800.
        if ((phoneWidth - phoneHeight) >=0) {
            tmp = phoneWidth;
            phoneWidth = phoneHeight;
            phoneHeight = tmp;
        }
        Log.d("VideoActivity--", "width=="+ phoneHeight + "height==" + phoneWidth);
        activity.rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        Log.d("VideoActivity===", "newConfigOrient ==" + activity.rotation);
        // Portrait: a short side of 480 gives a height of 480 × 240 / 320 = 360, so the frame is
        // 480 by 360.
        if (activity.rotation==Surface.ROTATION_0 || activity.rotation==Surface.ROTATION_180)
        {
            int videoHeight = (phoneWidth*240)/320;
            // 计算出320*240 比例 
            Log.d("VideoActivity===portait", "video width = " + phoneWidth + "height  ==" + videoHeight);
            setMeasuredDimension(phoneWidth, videoHeight);
        }  
        else if(activity.rotation == Surface.ROTATION_90 || activity.rotation == Surface.ROTATION_270)
        {
            //计算出320 * 240 比例
            int videoWidth = (phoneWidth*320)/240;
            Log.d("VideoActivity===landscape", "video width = " + videoWidth + "height ==" + phoneWidth);
            // Landscape: a short side of 480 gives a width of 480 × 320 / 240 = 640, so the frame
            // is 640 by 480.
            setMeasuredDimension(videoWidth, phoneWidth);
        }
    }
}
