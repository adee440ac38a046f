/*
 * Registers a new user account with the remote server and then opens the flags map. The create
 * button runs local validation and warns when no recovery mail is given. It then hands the
 * username, mail, password and stored spectator code, in that order, to an AsyncTask. The task's
 * background step posts them to the server and fills the shared fields sResultat and DataServ from
 * the first JSON object of the reply. Its post-execute step, back on the UI thread, reads those
 * fields to either show the server's error or save login preferences and open MapaBanderes.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AltaUsuari extends Activity{

		EditText user, pass, RepPass, mail;
		CheckBox recordar;
		Httppostaux post;
		/**
		 * sResultat holds the server's error text and DataServ the server time; CrearUsuari writes
		 * both on the background thread, and they are read afterwards on the UI thread.
		 */
		String sResultat;
		String DataServ;
		Button bCrear;
		private ProgressDialog pDialog;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_alta_usuari); 
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			post = new Httppostaux();
			
			user = (EditText) findViewById(R.id.etUsuari);
			mail = (EditText) findViewById(R.id.etMail);
			pass = (EditText) findViewById(R.id.etPasswrd);
			RepPass = (EditText) findViewById(R.id.etRepContrasenya);
			bCrear = (Button) findViewById(R.id.bCrear);
			recordar = (CheckBox) findViewById(R.id.cbRecordar);
			
			user.requestFocus();
		    bCrear.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {

		    		Crear_Usuari();
		    	}
		    });
		}
		/**
		 * Every check runs, and each failure overwrites sError, so only the message of the last
		 * failing check is shown. For example, user "ab" with passwords "abcd" and "abce" first
		 * gets the user length message, which the mismatch message then replaces. An empty user
		 * likewise ends with the required fields message, not the length one.
		 */
		private boolean Validar(String usuari, String passw, String RepPassw){
			boolean result = false;
			String sError = "";
			
			if (passw.length() < 4 || passw.length() > 10){
				sError = "La Contrasenya ha de tenir entre 4 i 10 caràcters.";
				
			}
			
			if (usuari.length() < 4 || usuari.length() > 10){
				sError = "L'Usuari ha de tenir entre 4 i 10 caràcters.";
				
			}
			
			if (usuari.equals("") || passw.equals("") || RepPassw.equals("")){
				sError = "L'Usuari, la Contrasenya i la Repetició de la Contrasenya son obligatoris.";
			}
			
			if(!passw.equals(RepPassw)){
				sError = "La Contrasenya i la Repetició de la Contrasenya son diferents.";
			}
			
			// Returns true only when no check failed; otherwise the device vibrates for 200 ms and
			// the message appears as a short toast.
			if(sError.equals("")){
				result = true;
			}else{
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
				Toast toast1 = Toast.makeText(getApplicationContext(),sError, Toast.LENGTH_SHORT);
				toast1.show();
			}


			return result;

		}
		private void Crear_Usuari(){
			
			final String usuari = user.getText().toString(); 
			final String passw = pass.getText().toString();
			String RepPassw = RepPass.getText().toString();
			final String smail = mail.getText().toString();
			
			if(Validar(usuari,passw,RepPassw)){
				// An empty mail is allowed, but only after the user confirms the warning;
				// Cancel·lar just closes the dialog and nothing is sent.
				if (smail.equals("")){
					AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		            dialogo1.setTitle("ATENCIÓ!!!");
		            dialogo1.setMessage("No has informat el mail de recuperació de contrasenya, " +
		            					"aquest és imprescindible per recuperar-la si l'oblides.");
		            dialogo1.setCancelable(false);
		            dialogo1.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialogo1, int id) {
		            		
		            		SharedPreferences preferencias=getSharedPreferences("DADES",Context.MODE_PRIVATE);
		            		String codi_esp = preferencias.getString("codi_espectador", "");
		            		
		            		// The argument order must match the params indexes read in
		            		// doInBackground: user, mail, password, spectator code.
		            		new asyncCrearUsuari().execute(usuari, smail, passw, codi_esp);	
		            		
		            	}
		            });
		            dialogo1.setNegativeButton("Cancel·lar", new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialogo1, int id) {
		            		
		            	}
		            });
		            dialogo1.show();
				}else{
					
					SharedPreferences preferencias=getSharedPreferences("DADES",Context.MODE_PRIVATE);
            		String codi_esp = preferencias.getString("codi_espectador", "");
            		
            		new asyncCrearUsuari().execute(usuari, smail, passw, codi_esp);	
					
				}
			}
		}
		public void Obrir_Mapa_Banderes(String Usuari){
			
			try{
				
				SharedPreferences preferencias=getSharedPreferences("DADES",Context.MODE_PRIVATE);
				String sHora_Ult_Act = preferencias.getString("hora_ult_act", "2014-01-01 00:00:00");
				
				Log.e("Hora ultima actualització=", "" + sHora_Ult_Act);
				
				final String fsUsuari = Usuari;
				
				// The default string also serves as a marker that no update time is stored yet,
				// which brings up the first-download warning.
				if (sHora_Ult_Act.equals("2014-01-01 00:00:00")){
					
					AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		            dialogo1.setTitle("ATENCIÓ!!!");
		            dialogo1.setMessage("El primer cop que et connectes pot tardar una mica a mostrar el mapa " +
		            		            "ja que s'ha de descarregar totes les banderes plantades fins el moment. " +
		            		            "A partir del segon cop ja és molt ràpid perquè només haurà de descarregar " +
		            		            "les banderes que s'han plantat des de l'últim cop que et vas connectar.");
		            // The dialog cannot be dismissed and has only one button, so the map opens
		            // only through D'acord.
		            dialogo1.setCancelable(false);
		            dialogo1.setPositiveButton("D'acord", new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialogo1, int id) {
		            		Obrir_Mapa(fsUsuari);
		            	}
		            });
		            dialogo1.show();
					
				}else {
					Obrir_Mapa(Usuari);
				}

			}catch(Exception e){
				// Any exception while reading preferences or building the dialog is reported as a
				// long toast with its message instead of propagating.
				Toast.makeText(this, "Hi ha hagut algun problema al intentar obrir el Mapa. Causa: "  + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
		public void Obrir_Mapa(String Usuari){
			Intent intent = new Intent(this,  MapaBanderes.class);
			intent.putExtra("Usuari", Usuari);
			// DataServ is the server time taken from the last reply that reached CrearUsuari's
			// parsing step.
			intent.putExtra("hora_servidor", DataServ);
			intent.putExtra("Espectador", "N");
			startActivity(intent);
			// finish removes the registration screen, so going back from the map does not return
			// here.
			finish();
		}
		
		/**
		 * Runs on the AsyncTask's background thread and returns true only when the reply's first
		 * object has Creat greater than zero. Error and hora are read into sResultat and DataServ
		 * before that test, so they are set even for a refused account. A null or empty reply
		 * vibrates and returns false. A network failure or a missing key throws, is caught below,
		 * and also returns false.
		 */
		public boolean CrearUsuari(String username, String mail, String password, String codi_esp){
			boolean result = false;			
			
			ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
	        parametros.add(new BasicNameValuePair("usuari",username));
	        parametros.add(new BasicNameValuePair("mail",mail));
	        parametros.add(new BasicNameValuePair("contrasenya",password));
	        parametros.add(new BasicNameValuePair("codi_esp",codi_esp));

	        
	    	try{
	    		
	        	JSONArray datos=
	        			post.getserverdata(parametros, getString(R.string.http)+"/afegir_usuari_data_espect_mail.php");
	        	
	        	
	        	
	        	if (datos != null && datos.length() > 0){
	        		
	        		JSONObject json_data = datos.getJSONObject(0);
	        			                	
	        		int lResultat = json_data.getInt("Creat");
	        		sResultat = json_data.getString("Error");
        			
	        		DataServ = json_data.getString("hora");
	        		
	        		if(lResultat>0){
	        			result = true;
	        		}
	        	}else{
	        		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    			vibrator.vibrate(200);
	        	}
	        }catch(Exception e){
	        	
	        	// Called from a background thread, so the toast goes through the UI thread
	        	runOnUiThread(new Runnable() {
	        		public void run() {
	        			Toast.makeText(getBaseContext(),"Error al conectar amb el servidor. ", Toast.LENGTH_SHORT).show();
	        		}
	        	});
	        }

	    	return result;
	        
		}
		
		class asyncCrearUsuari extends AsyncTask<String, String, String> {
			
			String user, mail, pass, codi_esp;

			
			@Override
			protected void onPreExecute() {
			    // The dialog is created here on the UI thread, cannot be cancelled, and stays up
			    // until onPostExecute dismisses it.
			    pDialog = new ProgressDialog(AltaUsuari.this);
			    pDialog.setMessage("Registrant...");
			    pDialog.setIndeterminate(false);
			    pDialog.setCancelable(false);
			    pDialog.show();
			}
			@Override
			protected String doInBackground(String... params) {
			    // The parameters are also kept in fields because onPostExecute reads user and pass
			    // to save them.
			    user = params[0];
			    mail = params[1];
			    pass = params[2];
			    codi_esp = params[3];

	            boolean result = CrearUsuari(user, mail, pass, codi_esp);
	            String sUsuari = "";
	            
	            if (result) {
	                sUsuari = user;
	            }

	            // The empty string signals failure to onPostExecute; on success the user name is
	            // passed on.
	            return sUsuari;
			}
			@Override
			protected void onPostExecute(String result) {
			    pDialog.dismiss();
			    
			    Log.e("onPostExecute=", ""+result);
			    
			    if (result.equals("")) {
			    	
			        // On failure the toast shows the server's Error text stored by CrearUsuari.
			        Toast.makeText(getBaseContext(),sResultat, Toast.LENGTH_SHORT).show();
			        
			    } else {
	            
		            SharedPreferences preferencias=getSharedPreferences("DADES",Context.MODE_PRIVATE);
		            SharedPreferences.Editor editor = preferencias.edit();
		            int numero = preferencias.getInt("usuaris_creats", 0);
		            // Counts successful registrations; for example, a stored value of 2 becomes 3.
		            // Both branches below commit, so this increment is saved either way.
		            editor.putInt("usuaris_creats", numero+1);

					if (recordar.isChecked()){
						final String usuari = user; 
						final String passw = pass;

					    editor.putString("usuari", usuari);
					    editor.putString("contrasenya", passw);
						editor.commit();
					}else{
						
						// An unticked remember box clears any previously stored credentials by
						// writing empty strings.
						String usuari = ""; 
						String passw = "";
						
			            editor.putString("usuari", usuari);
					    editor.putString("contrasenya", passw);
						editor.commit();
				
					}
		            
		            // result holds the user name here, which becomes the Usuari extra passed to
		            // the map.
		            Obrir_Mapa_Banderes(result);
			    	
			    }
			}

		}	
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.alta_usuari, menu);
			return true;
		}

}
