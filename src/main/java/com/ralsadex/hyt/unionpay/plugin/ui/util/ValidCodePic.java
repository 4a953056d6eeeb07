/*
 * Shows a validation-code image inside a horizontal layout, with a small centred progress spinner
 * while loading. refresh shows the spinner, clears the background and sends a ValidCodeRequest
 * whose ValidCodeCallback either calls init with an image URL or calls setPic(null). init starts a
 * new thread running a PicLoader for that URL. getValidateBitmapFromWeb fetches and decodes the
 * image. setPic hides the spinner and shows either the decoded image or an error drawable as the
 * background.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.net.ValidCodeRequest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ValidCodePic extends LinearLayout {

	public View.OnTouchListener touchListener = new TouchListener(ValidCodePic.this);
	Context context;
	PicHandler mHandler;
	ValidCodePic getThis() {
		return ValidCodePic.this;
	}
	/**
	 * Clears any earlier image with a transparent background and shows the spinner until the
	 * callback's result reaches setPic.
	 */
	public void refresh(){
		pro.setVisibility(View.VISIBLE);
		setBackgroundDrawable(new ColorDrawable(0));
		new ValidCodeRequest(context,new ValidCodeCallback(ValidCodePic.this, context, null)).send();
	}
	/**
	 * Blocks until a response arrives or a 3000 ms connect or read timeout expires. It returns
	 * null for a non-200 status, for a protocol or I/O error, and when the stream cannot be
	 * decoded. Each call uses a new client.
	 */
	public static Drawable getValidateBitmapFromWeb(String url) { 
		Drawable drawable = null;
		HttpGet httpRequest = new HttpGet(url); 
		httpRequest.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 3000);
		httpRequest.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,3000);
		HttpClient httpclient = new DefaultHttpClient();    
		try { 
			HttpResponse response = httpclient.execute(httpRequest); 
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && response != null) {
				HttpEntity entity = response.getEntity(); 

				InputStream inputStream = entity.getContent();  
				try {
					drawable =  Drawable.createFromStream(inputStream, ""); 
				} finally {
					// Runs in finally, so the stream is closed even if decoding throws.
					inputStream.close();
				}
			} 
		} catch (ClientProtocolException e) {
			
		} catch (IOException e1) { 
		} finally {
			// The client's connection manager is shut down on every path, including errors.
			httpclient.getConnectionManager().shutdown();
		}
		return drawable; 
	} 
	public ValidCodePic(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(HORIZONTAL);
		this.context = context;
		mHandler = new PicHandler(this);
		setBackgroundDrawable(new ColorDrawable(0));
		this.setOnTouchListener(touchListener);
		this.setGravity(Gravity.CENTER);

		LinearLayout progressContainer = new LinearLayout(context);
		progressContainer.setOrientation(VERTICAL);
		LinearLayout.LayoutParams progressContainerParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		progressContainerParams.gravity = Gravity.CENTER;
		progressContainer.setGravity(Gravity.CENTER);
		this.addView(progressContainer, progressContainerParams);

		// pro is created here, so refresh and setPic depend on the constructor having run. The
		// spinner starts visible.
		pro = new ProgressBar(context, null,android.R.attr.progressBarStyleSmall);
		progressContainerParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		progressContainerParams.gravity = Gravity.CENTER;
		progressContainer.addView(pro, progressContainerParams);
	}
	public void init(String imgUrl) {
		// Each call starts its own thread, so repeated calls run separate loaders side by side.
		new Thread(new PicLoader(ValidCodePic.this, imgUrl)).start();
	}
	ProgressBar pro;
	
	/**
	 * A non-null objValue must be a Drawable, or the cast throws ClassCastException. Null shows
	 * the error image. Both cases hide the spinner.
	 */
	void setPic(Object objValue){
	
		if(objValue!=null){
			pro.setVisibility(View.GONE);
			this.setBackgroundDrawable((Drawable) objValue);
		}else{
			pro.setVisibility(View.GONE);
			this.setBackgroundResource(R.drawable.tcl_upay_error);
		}
	
	}
}
