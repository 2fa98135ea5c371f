package net.youmi.android.popup;

final class SpotViewStarter implements Runnable
{
	final SpotManager owner ;
	final String url ;
	final String title ;
	final SpotListener listener ;
	
	SpotViewStarter( SpotManager owner, String url, String title, SpotListener listener )
	{
		this.owner = owner ;
		this.url = url ;
		this.title = title ;
		this.listener = listener ;
	}
	
	public final void run()
	{
		SpotView view = new SpotView( this.owner.context, url, title ) ;
		new SpotDialog( this.owner.context, view, listener ) ;
	}
}
