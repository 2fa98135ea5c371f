package net.youmi.android.popup;

final class DestroyRunnable implements Runnable 
{
	final CloseTimer timer ;
	
	DestroyRunnable( CloseTimer timer )
	{
		this.timer = timer ;
	}
	
	public final void run()
	{
		timer.spot.webView.destroy();
		timer.spot.webView = null ;
	}
}
