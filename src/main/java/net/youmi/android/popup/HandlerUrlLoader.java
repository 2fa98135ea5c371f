package net.youmi.android.popup;

import android.webkit.WebView;

final class HandlerUrlLoader implements Runnable 
{
	final PageLoader parent ;
	final String url ;
	
	HandlerUrlLoader( PageLoader parent, String url )
	{
		this.parent = parent ;
		this.url = url ;
	}
	
	public final void run()
	{
		WebView loadWebView = new WebView( this.parent.owner.context );
		loadWebView.loadUrl( this.url );
	}
}
