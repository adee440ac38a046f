/*
 * Shows a portrait, title-less screen that plays a bundled demonstration video with playback
 * controls, and lets the user store under the "TornarMostrar" key of the "DADES" preferences
 * whether this help should appear again.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.VideoView;

public class Ajuda_plantar extends Activity {

	CheckBox cbNoTornarMostrar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajuda_plantar);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		cbNoTornarMostrar = (CheckBox) findViewById(R.id.cbNoTornarMostrar);
        
		// The checkbox is hidden here, so the user cannot change its state on this screen.
		cbNoTornarMostrar.setVisibility(View.GONE);
		final VideoView mVideoView = (VideoView) findViewById(R.id.vvVideo);
		
		
		// The android.resource scheme, combined with the package name and the raw resource id,
		// lets VideoView play the file packaged in res/raw.
		mVideoView.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.demo_plantar_senyera));
		
		
		MediaController mediaController =new MediaController(this);
		mVideoView.setMediaController(mediaController);
		mVideoView.requestFocus();
		mVideoView.start();
		
		
		
	}
	
	public void Cancelar(View v){
		finish();
	}
	
	public void TornarMostrar(View v){
		
		SharedPreferences preferencias=getSharedPreferences("DADES",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferencias.edit();

		// Checked stores "N" and unchecked stores "S", so the preference holds the opposite of the
		// box.
		if (cbNoTornarMostrar.isChecked()){
			editor.putString("TornarMostrar", "N"); 
		}else{
			editor.putString("TornarMostrar", "S");
		}
		
		editor.commit();		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ajuda_plantar, menu);
		return true;
	}

}
