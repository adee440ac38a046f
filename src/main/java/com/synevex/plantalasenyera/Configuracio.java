package com.synevex.plantalasenyera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Configuracio extends Activity {
	EditText mail,pass,RepPass;
	CheckBox recordar;
	Button bGuardarMail, bModifPasswrd;
	Httppostaux post; //Classe per a fer tots els post al servidor web
	String sResultat;
	private ProgressDialog pDialog;
	String Usuari;
	String Mail_Usuari;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracio);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //Fixem la orientació a vertical
			
		// Obtenim les dades de l'usuari
		Bundle bundle = this.getIntent().getExtras();		
		Usuari = bundle.getString("Usuari").trim();		
		SharedPreferences preferencias=getSharedPreferences ("DADES", Context.MODE_PRIVATE);
		Mail_Usuari = preferencias.getString("mail", ""); //Obtenim el mail de l'usuari
		setTitle("Configuraci\u00f3 de l'usuari   " + Usuari);
	
		post = new Httppostaux();
		
		//Obtem els editText de la pantalla
		mail = (EditText) findViewById(R.id.etMail);
		pass = (EditText) findViewById(R.id.etPasswrd);
		RepPass = (EditText) findViewById(R.id.etRepContrasenya);
		//Obtem els botons de la pantalla
		bGuardarMail = (Button) findViewById(R.id.bGuardarMail);		
		recordar = (CheckBox)  findViewById(R.id.cbRecordar);
		bModifPasswrd = (Button) findViewById(R.id.bModifPasswrd);	
		mail.setText(Mail_Usuari);
		mail.requestFocus();
		//Events dels botons
		bGuardarMail.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {				
				Modificar_Mail();
			}
		});
		bModifPasswrd.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {		
				if(Validar(pass.getText().toString(),RepPass.getText().toString()))
				Modificar_Contrasenya();
			}
		});			
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.configuracio, menu);
		return true;
	}
	
	private boolean Validar(String passw, String RepPassw)
	{
		boolean ok=false;
		String sError="";
		
		if (passw.length()<4 || passw.length()>10)
			sError="La Contrasenya ha de tenir entre 4 i 10 car\u00e0cters.";   
		
		if (passw.equals("") || RepPassw.equals(""))
			sError="La Contrasenya i la Repetici\u00f3 de la Contrasenya son obligatoris.";
  
		if (!passw.equals(RepPassw))
			sError="La Contrasenya i la Repetici\u00f3 de la Contrasenya son diferents."; 
		
		if (sError.equals(""))
			ok=true; //validació correcta
		else
		{
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  //Fem vibrar el dispositiu		  
            vibrator.vibrate(200);  
			Toast toast1 =Toast.makeText(getApplicationContext(),sError, Toast.LENGTH_SHORT);    
			toast1.show();	
     	}  

		return ok;
	}
	
	private void Modificar_Mail()
	{
		new asyncModificarDades().execute(Usuari,mail.getText().toString());
	}
	
	private void Modificar_Contrasenya()
	{
		new asyncModificarPsswrd().execute(Usuari,pass.getText().toString());
	}

	//Modificar les dades del mail
	public boolean ModificarDades(String username, String mail) {
		boolean ok=false;

		//Paràmetres que enviem al post
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();		 
		//Afegim tots els parametres que volem al post
		parametros.add(new BasicNameValuePair("usuari",username.trim() ) );
		parametros.add(new BasicNameValuePair("mail", mail));		
	
		try
		{		    
		    JSONArray jdata=post.getserverdata(parametros,getString(R.string.http) + "/modificar_mail_usuari.php");
		    //Si la resposta no es null
			if (jdata!=null && jdata.length() > 0){

				// Comprovem el resultat de la modificació
				JSONObject json_data = jdata.getJSONObject(0);				
				 int lResultat =  json_data.getInt("Creat");
				 sResultat = json_data.getString("Error");
				
				 //Si s'ha modificat el mail correctament, ho guardem al shared preferences
				 if (lResultat>0)
				 {					
						SharedPreferences preferencias=getSharedPreferences ("DADES", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferencias.edit();						
						editor.putString("mail", mail);						
						editor.commit();
						ok=true;						 
				 }				
			}
			else{  //Si el Json és null
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  //Fem vibrar el dispositiu		  
	            vibrator.vibrate(200);  				
				sResultat = "Error al conectar amb el servidor. ";
			}
		}
		catch(Exception ex)
		{
			// Es mostra a onPostExecute, al fil de la interfície
			sResultat = "Error al conectar amb el servidor. ";
		}			

		return ok;
	}
	

	//Modificar la contrasenya
	public boolean ModificarPsswrd(String username, String pswrd) {
		boolean ok=false;

		//Paràmetres que enviem al post
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();		 
		//Afegim tots els parametres que volem al post
		parametros.add(new BasicNameValuePair("usuari",username.trim() ) );
		parametros.add(new BasicNameValuePair("pswrd", pswrd));		
	
		try
		{		    
		    JSONArray jdata=post.getserverdata(parametros,getString(R.string.http) + "/modificar_pswrd_usuari.php");
		    //Si la resposta no es null
			if (jdata!=null && jdata.length() > 0){

				// Comprovem el resultat de la modificació
				JSONObject json_data = jdata.getJSONObject(0);				
				 int lResultat =  json_data.getInt("Creat");
				 sResultat = json_data.getString("Error");
				
				 //Si s'ha modificat la contrasenya correctament
				 if (lResultat>0)
				 {					
						ok=true;						 
				 }				
			}
			else{  //Si el Json és null
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  //Fem vibrar el dispositiu		  
	            vibrator.vibrate(200);  				
				sResultat = "Error al conectar amb el servidor. ";
			}
		}
		catch(Exception ex)
		{
			// Es mostra a onPostExecute, al fil de la interfície
			sResultat = "Error al conectar amb el servidor. ";
		}			

		return ok;
	}
	
	class asyncModificarDades extends AsyncTask<String, String, String> {
		String user;
		String mail;
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Configuracio.this);
			pDialog.setMessage("Guardant dades...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... Passw) {
			
			user =Passw[0];
			mail = Passw[1];
			
			boolean ok = ModificarDades(user, mail);
	
			if (ok)
				return user;
			else
				return "";
		}
		
        

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.e("onPostExecute=","" + result);
			if (result.equals("")) {
				Toast.makeText(getBaseContext(),  
		   						sResultat, 
		   						Toast.LENGTH_SHORT).show(); 					
			} else {
					Toast.makeText(getBaseContext(), 
		   						"S'ha modificat el mail de recuperaci\u00f3 de contrasenya.", 
		   						Toast.LENGTH_SHORT).show(); 
			}
		}
	}
	
	class asyncModificarPsswrd extends AsyncTask<String, String, String> {
		String user;
		String pswrd;
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Configuracio.this);
			pDialog.setMessage("Guardant dades...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... Passw) {
			
			user =Passw[0];
			pswrd = Passw[1];			
			boolean ok = ModificarPsswrd(user, pswrd);
	
			if (ok)
				return user;
			else
				return "";
		}
		
        

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			Log.e("onPostExecute=","" + result);
			if (result.equals("")) {
				Toast.makeText(getBaseContext(),  
		   						sResultat, 
		   						Toast.LENGTH_SHORT).show(); 					
			} else {
				    SharedPreferences preferencias=getSharedPreferences ("DADES", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferencias.edit();
					
					if (recordar.isChecked())
					{    
                            
                              String passw = pass.getText().toString();
                              editor.putString("usuari", Usuari.trim());     
                              editor.putString("contrasenya", passw);
                              editor.commit();                    
                    }
					else
                    {    String usuari = "";
                              String passw= "";

                              editor.putString("usuari", usuari);     
                              editor.putString("contrasenya", passw);
                              editor.commit();                  
                    }
				
					Toast.makeText(getBaseContext(), 
		   						"S'ha modificat la contrasenya.", 
		   						Toast.LENGTH_SHORT).show(); 
			}
		}
	}

}
