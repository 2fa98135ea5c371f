package net.youmi.android.popup;

import android.webkit.WebView;

final class TaskUrlLoader implements Runnable 
{
	final LoadTask task ;
	final String url ;
	
	TaskUrlLoader( LoadTask task, String url )
	{
		this.task = task ;
		this.url = url ;
	}
	
	public final void run()
	{
		WebView loadWebView = new WebView( task.context );
		loadWebView.loadUrl( url );
	}
}
