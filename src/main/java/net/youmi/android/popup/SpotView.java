package net.youmi.android.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.youmi.android.browser.client.SpotWebViewClient;
import net.youmi.android.core.util.DeviceUtils;
import net.youmi.android.sdk.web.PageCallback;
import net.youmi.android.sdk.web.PageEventListener;
import net.youmi.android.sdk.web.WebRequest;
import net.youmi.android.sdk.widget.web.AdWebView;
import net.youmi.android.sdk.widget.web.UrlLoadingHandler;
import net.youmi.android.sdk.widget.web.WebViewConfig;
import net.youmi.android.sdk.widget.web.WebViewOwner;
import net.youmi.android.view.helper.WebViewHelper;

public final class SpotView extends RelativeLayout implements Runnable, PageCallback, PageEventListener, WebViewOwner, UrlLoadingHandler 
{
	private Context appContext ;
	private boolean attached = false ;
	private RelativeLayout container ;
	private String title = "" ;
	private int width = 0 ;
	private int height = 0 ;
	private WebRequest request ;
	private SpotDialog dialog ;
	
	protected int state = 0 ;
	AdWebView webView ;
	SpotListener listener ;
	private int visibility = View.VISIBLE ;
	
	boolean closed = false ;
	
	public SpotView( Context context, String url, String title )  
	{
		super( context );
		
		try
		{
			appContext = context.getApplicationContext();
		}
		catch ( Throwable e )
		{
		}
		
		this.title = title ;
		this.width = WebView.LayoutParams.FILL_PARENT ;
		this.height = WebView.LayoutParams.FILL_PARENT ;
		
		WebRequest request = new WebRequest();
		request.prepare();
		request.setUrl( url );
		
		this.request = request ;
		
		SpotWebViewClient client = new SpotWebViewClient( context, this, this.request );
		WebViewConfig config = new WebViewConfig();
		config.setType( 1 );
		config.setWebViewClient( client );
		config.setPageEventListener( this );
		config.setUrlLoadingHandler( this );
		config.setTitle( title );
		
		WebViewHelper helper = new WebViewHelper();
		
		webView = new AdWebView( context, config, helper, this );
	
		try
		{
			webView.setHorizontalScrollBarEnabled( false );
			webView.setVerticalScrollBarEnabled( false );
			webView.setBackgroundColor( Color.TRANSPARENT );
			this.setBackgroundColor( Color.TRANSPARENT );
		}
		catch ( Throwable e )
		{
		}
		
		container = new RelativeLayout( context );
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( WebView.LayoutParams.FILL_PARENT, WebView.LayoutParams.WRAP_CONTENT );
		relativeParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
		
		this.addView( container, relativeParams );
		
		DeviceUtils.init( context );
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams( this.width, this.height );
		relativeLayoutParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
		
		container.addView( webView, relativeLayoutParams );
		webView.setVisibility( View.INVISIBLE );
		
		this.loadUrl( url );
		
		// 关闭的定时器
		try
		{
			Thread t = new Thread( new CloseTimer( this ) );
			t.start();
		}
		catch ( Throwable e )
		{
		}
	}
	
	private boolean loadUrl( String url )
	{
		try
		{
			if( webView != null && url != null )
			{
				webView.loadUrl( url );
				return true ;
			}
		}
		catch ( Throwable e )
		{
		}
		
		return false ;
	}
	
	@Override
	public final void onReceivedError( WebView view, int errorCode, String message, String url ) 
	{}

	@Override
	public final void onPageFinished( WebView view, String url )
	{}
	
	@Override
	public final void onPageStarted( WebView view, String pageUrl, Bitmap favicon ) 
	{}
	
	public final void setListener( SpotListener listener )
	{
		this.listener = listener ;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading( WebView view, String url )
	{
		return false ;
	}
	
	@Override
	protected final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		try
		{
			attached = true ;
		}
		catch ( Throwable e )
		{
		}
	}
	
	@Override
	protected final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		closed = true ;
		
		try
		{
			attached = false ;
		}
		catch ( Throwable e )
		{
		}
	}
	
	@Override
	public final void onWindowFocusChanged( boolean hasWindowFocus )
	{
		super.onWindowFocusChanged( hasWindowFocus );
		
		try
		{
			attached = hasWindowFocus ;
		}
		catch ( Throwable e )
		{
		}
	}

	@Override
	public final void run()
	{
		try
		{
			dialog.show() ;
			
			if( listener != null )
				listener.onOpen() ;
			
			webView.setVisibility( visibility );
		}
		catch ( Throwable e )
		{}
	}
	
	public final void setDialog( SpotDialog dialog )
	{
		this.dialog = dialog ;
	}
}
