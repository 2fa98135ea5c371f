package net.youmi.android.popup;

import android.content.Context;

import net.youmi.android.core.json.JsonUtils;

import org.json.JSONObject;

/**
 * 插屏广告管理
 * 
 * The spot document fetched last is kept in the app's preferences; a new manager reads it back.
 */
public final class SpotManager 
{
	private static final String PREFERENCES = "net.youmi.android.popup" ;
	private static final String KEY_DATA = "spot_data" ;
	
	/**
	 * 展示时长（毫秒）
	 */
	static long showDuration = 8000 ;
	
	Context context ;
	String spotData ;
	
	public SpotManager( Context context )
	{
		this.context = context ;
		// Null when nothing was saved yet; showSpotAds picks its branch on this.
		this.spotData = context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE ).getString( KEY_DATA, null );
	}
	
	static void saveData( Context context, String data )
	{
		// commit writes synchronously, so a manager created right after reads the new document.
		context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE ).edit().putString( KEY_DATA, data ).commit();
	}
	
	/**
	 * Shows the popup: at once from the saved document while a fresh one is fetched, or after the
	 * first fetch when none is saved.
	 */
	public void showSpotAds( SpotListener listener )
	{
		if( spotData != null )
		{
			show( listener );
			// The second argument is false here, where the popup was just shown from the saved
			// document, and true below, where none is saved.
			new TaskStarter( this, false, listener ).run();
		}
		else
		{
			new TaskStarter( this, true, listener ).run();
		}
	}
	
	void reload()
	{
		new PageLoader( this ).run();
	}
	
	/**
	 * Called on the main thread.
	 */
	void show( SpotListener listener )
	{
		// Any failure, including a null or unparsable document, is swallowed: nothing is shown and
		// the caller goes on.
		try
		{
			JSONObject schemeDocument = JsonUtils.parse( spotData );
			
			// Only a document whose "c" is 0 is shown; a missing "pl" becomes "".
			if( schemeDocument.getInt( "c" ) == 0 )
			{
				new SpotViewStarter( this, JsonUtils.getString( schemeDocument, "pl", "" ), "", listener ).run();
			}
		}
		catch ( Throwable e )
		{
		}
	}
}
