package net.youmi.android.popup;

import android.os.Handler;
import android.os.Looper;

/**
 * 定时关闭类
 * 
 *
 */
final class CloseTimer implements Runnable 
{
	final SpotView spot ;
	
	CloseTimer( SpotView spot )
	{
		this.spot = spot ;
	}
	
	public final void run()
	{
		try
		{
			if( SpotManager.showDuration <= 0 )
				SpotManager.showDuration = 0 ;

			Thread.sleep( SpotManager.showDuration );
		}
		catch ( Throwable e )
		{
		}

		if( SpotManager.showDuration > 0 )
		{
			if( !spot.closed )
			{
				if( spot.listener != null )
					spot.listener.onClose();
			
				try
				{
					Handler h = new Handler( Looper.getMainLooper() );
					h.post( new DestroyRunnable( this ) );
				}
				catch ( Throwable e )
				{
				}
			}
		}
	}
}
