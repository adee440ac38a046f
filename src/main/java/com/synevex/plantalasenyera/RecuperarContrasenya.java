/*
 * Lets a user set a new password once they enter the recovery code passed in through the launching
 * intent's extras "Usuari" and "Codi_recuperacio". A button click runs Validar on the three
 * fields. If they pass, asyncModificarPsswrd shows a non-cancelable progress dialog and calls
 * ModificarPsswrd on a background thread to post the user and new password to the server.
 * onPostExecute then reports the result and closes the activity on success. The field sResultat is
 * shared: it is written on the background thread and read afterwards in onPostExecute.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecuperarContrasenya extends Activity {
	String Usuari, Codi_recuperacio, sResultat;
	EditText CodRecup, pass, RepPass;
	Button bModifPasswrd;
	Httppostaux post;	
	private ProgressDialog pDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recuperar_contrasenya);
		Bundle bundle = getIntent().getExtras();
		Usuari = bundle.getString("Usuari");
		Codi_recuperacio = bundle.getString("Codi_recuperacio");
		post = new Httppostaux();
		CodRecup = (EditText) findViewById(R.id.etCodiRec);
		pass = (EditText) findViewById(R.id.etPasswrd);
		RepPass = (EditText) findViewById(R.id.etRepContrasenya);
		bModifPasswrd = (Button) findViewById(R.id.bModifPasswrd);
		
		bModifPasswrd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Validar(CodRecup.getText().toString(), pass.getText().toString(), RepPass.getText().toString())){Modificar_Contrasenya();}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recuperar_contrasenya, menu);
		return true;
	}

	/**
	 * Each failing check overwrites sError, so only the last failing one is shown, giving priority
	 * empty code, wrong code, length, mismatch, empty password; e.g. empty code plus mismatched
	 * passwords shows only the missing-code message. Password length must be 4 to 10 inclusive.
	 */
	private boolean Validar (String CodRep, String passw, String RepPassw){
		boolean valid = false;
		String sError = "";
		
		if (passw.equals("") || RepPassw.equals("")){sError = "La Contrasenya i la Repetició de la Contrasenya son obligatoris.";}
		if (!passw.equals(RepPassw)){sError = "La Contrasenya i la Repetició de la Contrasenya son diferents.";}
		if (passw.length()<4 || passw.length()>10){sError = "La Contrasenya ha de tenir entre 4 i 10 caràcters.";}
		if (!CodRep.equals(Codi_recuperacio)){sError = "El codi de recuperació no és correcte per l'usuari '" + Usuari + "'.";}
		if (CodRep.equals("")){sError = "El Codi de Recuperació és obligatori.";}

		if (sError.equals("")){valid = true;}
		else {
			((Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
			Toast toast1 = Toast.makeText(getApplicationContext(), sError, Toast.LENGTH_SHORT);   
			toast1.show();
		}
		
		return valid;

	
	}
	
	private void Modificar_Contrasenya () {
		// The user name and typed password become params[0] and params[1] in doInBackground.
		new asyncModificarPsswrd().execute(Usuari, pass.getText().toString());
	}

	/**
	 * Runs on the background thread via doInBackground and returns true only when the first JSON
	 * object's "Creat" is above zero. It stores the server's "Error" text in sResultat, or a
	 * connection message when the response is null or empty or any exception occurs, such as a
	 * missing key in getInt or getString.
	 */
	public boolean ModificarPsswrd (String username, String pswrd) {
		boolean modificat = false;
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("usuari", username));
		parametros.add(new BasicNameValuePair("pswrd", pswrd));
		try {
			JSONArray datos = post.getserverdata(parametros, getString(R.string.http) + "/modificar_pswrd_usuari.php");
			
			if (datos!=null && datos.length()>0){
				//Si tenim resultats llegim el resultat de la modificació
				JSONObject json_data = datos.getJSONObject(0);
				int lResultat = json_data.getInt("Creat");
				sResultat = json_data.getString("Error");
				
				if (lResultat>0){
					modificat = true;
				}

			}else{
				//sino vibrem
				((Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200); 
				sResultat = "Error al conectar amb el servidor. ";
			}
		} catch (Exception e) {  
			//Es crida des d'un fil en segon pla: el missatge es mostra a onPostExecute
			sResultat = "Error al conectar amb el servidor. ";
		}  
		
		return modificat;
	}

	class asyncModificarPsswrd extends AsyncTask<String, String, String> {
		String user, pswrd; 
		@Override

	    protected void onPreExecute() {
	        pDialog = new ProgressDialog(RecuperarContrasenya.this);
	        pDialog.setMessage("Guardant dades...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
		
		/**
		 * An empty string is the failure marker read by onPostExecute; on success the user name is
		 * returned instead.
		 */
		@Override
		protected String doInBackground(String ... params) {
			user = params[0];
			pswrd = params[1];

			if (ModificarPsswrd (user, pswrd)){
				return user;
			}
			else {
				return "";
			}
		}

		@Override
	    protected void onPostExecute(String result) {
			
			pDialog.dismiss();		    	
	      	 Log.e("onPostExecute=",""+ result);
	      	 // On failure the message left in sResultat by ModificarPsswrd is shown; on success
	      	 // the activity finishes and returns to its caller.
	      	 if (result.equals("")){
		       	 Toast.makeText(RecuperarContrasenya.this.getBaseContext(), sResultat, Toast.LENGTH_SHORT).show();
	      	 }
	      	 else {		    		 
		        Toast.makeText(RecuperarContrasenya.this.getBaseContext(), "S'ha modificat la contrasenya.", Toast.LENGTH_SHORT).show();
		    	RecuperarContrasenya.this.finish();
	      	 }
	    }
	}
}
