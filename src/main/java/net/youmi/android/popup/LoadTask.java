package net.youmi.android.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import net.youmi.android.ad.spot.SpotApi;
import net.youmi.android.core.json.JsonUtils;

import org.json.JSONObject;

/**
 * 加载更新任务
 * 
 *
 */
public final class LoadTask extends AsyncTask 
{
	SpotManager owner ;
	Context context ;
	SpotListener listener ;
	boolean refresh = false ;
	
	LoadTask( SpotManager owner, Context context, boolean refresh, SpotListener listener )
	{
		this.owner = owner ;
		this.context = context ;
		this.refresh = refresh ;
		this.listener = listener ;
	}
	
	private String fetch()
	{
		String result = "";
		
		try
		{
				result = SpotApi.fetch( context );
				SpotManager.saveData( context, result );
		}
		catch ( Throwable e )
		{
		}
		
		return result ;
	}

	@Override
	protected final Object doInBackground( Object... params )
	{
		return fetch();
	}
	
	@Override
	protected final void onPostExecute( Object result )
	{
		super.onPostExecute( result );
		
		if( result != null && !( ( String )result ).equals( "" ) )
		{
			if( this.refresh )
			{
				try
				{
					owner.spotData = ( String )result ;
					
					owner.reload();
					owner.show( listener );
				}
				catch ( Throwable e )
				{
				}
			}
			else
			{
				int status = -1 ;
				String loadUrl = "" ;
				
				try
				{
					JSONObject schemeDocument = JsonUtils.parse( ( String )result );
					status = schemeDocument.getInt( "c" );
					
					if( status == 0 )
					{
						loadUrl = JsonUtils.getString( schemeDocument, "pl", "" );
						
						if( Looper.getMainLooper() == Looper.myLooper() )
						{
							WebView loadWebView = new WebView( context );
							loadWebView.loadUrl( loadUrl );
						}
						else
						{
							Handler handler = new Handler( Looper.getMainLooper() );
							handler.post( new TaskUrlLoader( this, loadUrl ) );
						}
					}
				}
				catch ( Throwable e )
				{
				}
			}
		}
		else
		{
			if( listener != null )
				listener.onClose() ;
		}
	}
}
