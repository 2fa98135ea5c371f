package net.youmi.android.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import net.youmi.android.ad.spot.SpotConfig;
import net.youmi.android.core.log.Logger;
import net.youmi.android.core.util.PermissionUtils;

/**
 * 目前只用作了显示功能
 * 
 *
 */
public final class SpotDialog 
{
	protected SpotView view ;
	private Context context ;
	protected WindowManager windowManager ;
	private WindowManager.LayoutParams params ;
	protected LinearLayout container ;
	
	protected int slot = -1 ;
	private boolean shown = false ;
	
	private int gravity ;
	
	public SpotDialog( Context context , SpotView view , SpotListener listener )
	{
		this.context = context ;
		this.view = view ;
		this.view.setDialog( this ) ;
		
		if( listener != null )
			this.view.setListener( listener ) ;
		
		this.gravity = Gravity.CENTER ;
		
		container = new LinearLayout( context ) ;
		container.setBackgroundColor( Color.TRANSPARENT ) ;
		
		windowManager = ( WindowManager )context.getSystemService( Context.WINDOW_SERVICE ) ;
		
		params = new WindowManager.LayoutParams() ;
		
		params.height = WindowManager.LayoutParams.FILL_PARENT ;
		
		params.width = WindowManager.LayoutParams.FILL_PARENT ;
		
		params.alpha = 1.0f ;
		params.format = PixelFormat.TRANSPARENT ;
			
		params.gravity = gravity ;
		
		try
		{
			if( PermissionUtils.hasPermission( context, "android.permission.SYSTEM_ALERT_WINDOW" ) )
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ;
			else
				params.type = WindowManager.LayoutParams.TYPE_TOAST ;
		}
		catch ( Throwable e )
		{
		}
		
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ;
		
		container.addView( this.view ) ;
	}
	
	public final void show() 
	{
		try
		{
			Logger.log( SpotConfig.LOG_TAG, "展示SpotDialog" );
			windowManager.addView( container, params );
			shown = true ;
		}
		catch ( Throwable e )
		{
		}
	}
}
