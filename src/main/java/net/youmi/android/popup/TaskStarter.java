package net.youmi.android.popup;

final class TaskStarter implements Runnable 
{
	final SpotManager owner ;
	final boolean refresh ;
	final SpotListener listener ;
	
	TaskStarter( SpotManager owner, boolean refresh, SpotListener listener )
	{
		this.owner = owner ;
		this.refresh = refresh ;
		this.listener = listener ;
	}
	
	public final void run()
	{
		LoadTask task = new LoadTask( owner, this.owner.context, this.refresh, listener );
		task.execute() ;
	}
}
