package net.youmi.android.popup;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import net.youmi.android.core.json.JsonUtils;

import org.json.JSONObject;

/**
 * 页面加载者
 * 
 *
 */
final class PageLoader implements Runnable 
{
	final SpotManager owner ;
	
	PageLoader( SpotManager owner )
	{
		this.owner = owner ;
	}
	
	public final void run()
	{
		int status = -1 ;
		String loadUrl = "" ;
		
		try
		{
			JSONObject schemeDocument = JsonUtils.parse( this.owner.spotData );
			status = schemeDocument.getInt( "c" );
		
			if( status == 0 )
			{
				loadUrl = JsonUtils.getString( schemeDocument, "pl", "" );
				
				if( Looper.getMainLooper() == Looper.myLooper() )
				{
					WebView loadWebView = new WebView( this.owner.context );
					loadWebView.loadUrl( loadUrl );
				}
				else
				{
					Handler handler = new Handler( Looper.getMainLooper() );
					handler.post( new HandlerUrlLoader( this, loadUrl ) );
				}
			}
		}
		catch ( Throwable e )
		{
		}
	}
}
