/*
 * Runs the entry screen: user login, spectator login, new-account registration and password
 * recovery, each through background tasks that call server endpoints via Httppostaux. A user login
 * runs asynclogin and loginstatus, then stores or clears the credentials. async_recuperar_avisos
 * then fetches notices, which Mostrar_Avisos shows before Obrir_Mapa_Banderes and Obrir_Mapa start
 * MapaBanderes. The spectator path follows the same chain after login_Espectador sets
 * sCodi_espectador, which later steps read to choose spectator mode. Recovery runs
 * Codi_Recuperacio, then Enviar_mail sends the code and opens RecuperarContrasenya, with results
 * passed to the UI through shared fields such as sResultat and DataServ.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity 
{
	EditText user, pass;
	Button blogin , bEspectadors;

	Httppostaux post;

	CheckBox recordar;
	
	TextView registrar, RecupPswrd;
	
	/**
	 * Empty means a normal user session; once login_Espectador fills it, recuperar_Avisos_Servidor
	 * and Obrir_Mapa switch to spectator behaviour.
	 */
	String sCodi_espectador = "";
	
    /**
     * Each task's onPreExecute replaces this dialog and its onPostExecute dismisses whichever
     * dialog is current; the chained tasks here only start after the previous one has dismissed
     * its own.
     */
    private ProgressDialog pDialog;
    
    /**
     * Written on the background thread by async_recuperar_avisos and read on the main thread by
     * Mostrar_Avisos.
     */
    private JSONArray InfoAvisos;
    
    /**
     * sResultat carries the status or error text set by the server methods in doInBackground to
     * the toast shown in onPostExecute; DataServ holds the server's "hora" value that Obrir_Mapa
     * passes to the map.
     */
    String sResultat, sCodi_recuperacio = "", sMailRecup = "", sEnviat = "", DataServ;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		//Bloquejo l'aplicació en vertical
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		post = new Httppostaux();
		
		user = (EditText) findViewById(R.id.etUsuari);
		pass = (EditText) findViewById(R.id.etPasswrd);

		blogin = (Button) findViewById(R.id.bValidar);
		bEspectadors = (Button) findViewById(R.id.bEspectadors);
		
		registrar = (TextView) findViewById(R.id.tvRegistrar);
 
		recordar = (CheckBox) findViewById(R.id.cbRecordar);
		
		RecupPswrd = (TextView) findViewById(R.id.tvRecupPswrd);
		
		// Recupero les anteriors dades
        SharedPreferences prefe=getSharedPreferences("DADES", Context.MODE_PRIVATE); 
        
		String usuari = prefe.getString("usuari", "");
		
		user.setText(usuari);
		
		// Both fields are restored from values written after a successful login; with "recordar"
		// unchecked those values were overwritten with empty strings, so nothing is restored and
		// no automatic connection happens.
		pass.setText(prefe.getString("contrasenya", ""));
		
		// Un login guardat es va guardar amb el CheckBox marcat
		recordar.setChecked(!usuari.equals(""));
        
		// Si el nom d'usuari hi és vol dir que hi havia algú connectat. Es fa la connexió automàticament
		if(!usuari.equals(""))
			Connectar_Usuari();
		
		user.requestFocus();
		 
		blogin.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				Connectar_Usuari();
			}
		});

		registrar.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				Registrar_Nou_Usuari();
			}
		});
			
		bEspectadors.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				Connectar_Espectador();
			}
		});
		
		RecupPswrd.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View view) 
			{
				Recuperar_Contrasenya_Usuari();
			}
		});
	}

	/**
	 * Validation is local: an empty user or password vibrates for 200 ms and shows a toast;
	 * otherwise both go to asynclogin as params[0] and params[1].
	 */
	private void Connectar_Usuari() 
	{
		String usuari = user.getText().toString();
		String passw = pass.getText().toString();
		
		// Si falta algún camp mostro un missatge d'error
		if (usuari.equals("")|| passw.equals(""))
		{
			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(200);
			
			Toast toast1 = Toast.makeText(getApplicationContext(),
					"L'Usuari i la Contrasenya son obligatoris.", Toast.LENGTH_SHORT);
			toast1.show();
		}
		else // Si no, connecto amb el servidor
		{			
			new asynclogin().execute(usuari, passw);
		}
	}
	
	private void Connectar_Espectador() 
	{
		SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
		// On the first spectator login nothing is stored yet, so an empty code is sent.
		String codi_esp = preferencias.getString("codi_espectador", "");

		new async_login_espectador().execute(codi_esp);
	}
	
	private void Recuperar_Contrasenya_Usuari() 
	{
		// Si cap usuari ompli l'usuari mostro missatge d'error
		String usuari = user.getText().toString();
		
		// Recovery needs only the user name; the password field is not checked.
		if(usuari.equals(""))
		{
			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(200);
			
			Toast toast1 = Toast.makeText(getApplicationContext(), "L'Usuari és obligatoris", Toast.LENGTH_SHORT);
			toast1.show();
		}
		else
		{
			new async_Recuperar_Paswrd().execute(usuari);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	// Connecto amb el Servidor
	///////////////////////////////////////////
	class asynclogin extends AsyncTask<String, String, String> 
	{
		/**
		 * Kept on the task so onPostExecute stores exactly the credentials that were checked, not
		 * whatever the fields hold later.
		 */
		String user, pass;

		protected void onPreExecute() 
	    {
	    	pDialog = new ProgressDialog(Login.this);
	        pDialog.setMessage("Autentificant...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
		
		protected String doInBackground(String... params) 
		{		
			user = params[0];
			pass = params[1];

			// loginstatus returns false both for wrong credentials and for network errors; the
			// empty string tells onPostExecute to show sResultat instead of continuing.
			if (loginstatus(user, pass))
			{
				return user;
			}
			else
			{
				return "";
			}
		}
		
		protected void onPostExecute(String result) 
	    {
			pDialog.dismiss();//ocultamos progess dialog.
			Log.e("onPostExecute=", "" + result);
			
			if (result.equals(""))
			{
				Toast.makeText(getBaseContext(), sResultat, Toast.LENGTH_SHORT).show();
			}
			else
			{				
		        SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
			    
			    SharedPreferences.Editor editor = preferencias.edit();
			    
			    // Guardo el paràmetre Usuari en SharedPreferences
	        	String usuari = user;
				String passw = pass;
			    
			    // What is saved here is what onCreate restores and connects with automatically on
			    // the next launch; saving empty strings turns that off.
			    if(recordar.isChecked() == true)
			    {
			    	// Recordo el nom d'usuari i la contrasenya només si marco el CheckBox
				    editor.putString("usuari", usuari);
			        editor.putString("contrasenya", passw);			 
			        editor.commit();				       
			    }
			    else
			    {
			    	// Si el CheckBox està desmarcat esborro l'usuari i la contrasenya guardats
				    editor.putString("usuari", "");
			        editor.putString("contrasenya", "");			 
			        editor.commit();			    	
			    }
			    
		    	// A successful login continues to the notice check; the map opens only if
		    	// Mostrar_Avisos allows it.
		    	new async_recuperar_avisos().execute(usuari);		            
			}
	    }	
	}
	
	class async_login_espectador extends AsyncTask<String, String, String> 
	{
		String codi_esp;

		protected void onPreExecute() 
	    {
	    	pDialog = new ProgressDialog(Login.this);
	        pDialog.setMessage("Connectant...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
		
		protected String doInBackground(String... params) 
		{		
			codi_esp = params[0];
					
			if (login_Espectador(codi_esp))
			{
				// The code returned is the one the server sent back, stored in sCodi_espectador,
				// not the code that was sent.
				return sCodi_espectador;
			}
			else
			{
				return "";
			}
		}
		
		protected void onPostExecute(String result) 
	    {
			pDialog.dismiss();//ocultamos progess dialog.
			Log.e("onPostExecute=", "" + result);
			
			if (result.equals(""))
			{
				Toast.makeText(getBaseContext(), sResultat, Toast.LENGTH_SHORT).show();
			}
			else
			{
		        SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
			    
			    SharedPreferences.Editor editor = preferencias.edit();
			    
			    // Guardo el codi d'espectador en SharedPreferences
			    editor.putString("codi_espectador", sCodi_espectador);				 
			    // Saving the server's code lets Connectar_Espectador send it again on later
			    // launches.
			    editor.commit();				
			    
		    	// The code is passed as usuari, but recuperar_Avisos_Servidor sends "ESPECTADOR"
		    	// instead because sCodi_espectador is now non-empty.
		    	new async_recuperar_avisos().execute(sCodi_espectador);
			}
	    }	
	}
	
	
	////////////////////////////////////////////////////////////////
	public boolean login_Espectador(String codi_espectador) 
	{
		// anem a comprovar si és un usuari vàlid.
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("codi", codi_espectador));
	
		try 
		{
			// Only the first element of the reply is read; a null or empty array is treated as a
			// connection error, and a missing key throws into the catch.
			JSONArray datos = post.getserverdata(parametros, getString(R.string.http) + "/connectar_espectador.php");

			// si hemos obtenido resultados.
			if (datos != null && datos.length() > 0) 
			{
				// en camp 0 de JSON obtenim la resposta
				JSONObject json_data = datos.getJSONObject(0);	
				sCodi_espectador =  json_data.getString("espectador");
				
				DataServ = json_data.getString("hora");
				
				return true;
			} 
			else 
			{
				// Mobil Android Vibration
				Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(200);

				sCodi_espectador = "";
				sResultat = "Error al connectar.";
			}
		} 
		catch (Exception e)
		{		
			sResultat = "Error al connectar amb el servidor. ";
		}
		
		return false;
	}

	public boolean loginstatus(String username, String password) 
	{
		// anem a comprovar si és un usuari vàlid.
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("usuari", username));
		parametros.add(new BasicNameValuePair("contrasenya", password));

		int numRegistrados;

		try 
		{
			JSONArray datos = post.getserverdata(parametros, getString(R.string.http) + "/validar_usuari_data.php");

			// si hemos obtenido resultados.
			if (datos != null && datos.length() > 0) 
			{
				// en camp 0 de JSON obtenim la resposta
				JSONObject json_data = datos.getJSONObject(0);
				
				// Any value above 0 is a valid login: 1 returns true, while 0 leaves the
				// wrong-credentials message in sResultat.
				numRegistrados = json_data.getInt("correcte");
				
				// The server time is stored for every answered request, rejected ones included,
				// before the count is checked.
				DataServ = json_data.getString("hora");

				// Si hi ha registres resposta = correcte
				if (numRegistrados > 0) 
				{
					sResultat = "Connectat";
										
					return true;
				} 
				else 
				{
					sResultat = "L'usuari i la contrasenya no son correctes.";
				}
			} 
			else 
			{
				// Mobil Android Vibration
				Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(200);
				
				sResultat = "Error al connectar.";
			}
		} 
		catch (Exception e)
		{		
			sResultat = "Error al connectar amb el servidor. ";
		}
		
		return false;
	}

	class async_recuperar_avisos extends AsyncTask<String, String, String> 
	{
		private String usuari;

		protected void onPreExecute() 
	    {
	    	pDialog = new ProgressDialog(Login.this);
	        pDialog.setMessage("Carregant dades...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
		
		protected String doInBackground(String... params) 
		{		
			usuari = params[0];
			
			InfoAvisos = recuperar_Avisos_Servidor(usuari);
					
			// An empty array also gives "Error", because isNull(0) is true past the end, but that
			// result is only logged. onPostExecute decides on InfoAvisos being null, so an empty
			// array still reaches Mostrar_Avisos, which opens the map directly.
			if (InfoAvisos == null || InfoAvisos.isNull(0))
			{
				return "Error";
			}
			else
			{
				return "OK";
			}
		}
		
		protected void onPostExecute(String result) 
	    {
			pDialog.dismiss();//ocultamos progess dialog.
			Log.e("onPostExecute=", "" + result);
			
			if (InfoAvisos == null)
				Toast.makeText(getBaseContext(), "Error al connectar amb el servidor. ", Toast.LENGTH_SHORT).show();
			else
				Mostrar_Avisos(usuari);
	    }	
	}

	private void Mostrar_Avisos(final String usuari) 
	{
		try 
		{
			int iTotalA = InfoAvisos.length();
			
			String sMtgAvis = "";
			boolean bBloquejar = false;
			
			if(iTotalA != 0)
			{							
				for (int i = 0; i < iTotalA; ++i) 
				{
					final JSONObject json_InfAvisos = InfoAvisos.getJSONObject(i);
					
					int iVersioAPP = 0;
					
					try 
					{
					    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					    // If the lookup fails iVersioAPP stays 0, so only notices with versio 0
					    // pass the filter below.
					    iVersioAPP = pInfo.versionCode;	    
					} 
					catch (PackageManager.NameNotFoundException e) 
					{
					    e.printStackTrace();
					}

					// Si no hi ha versió o és més petita o igual que la versió de l'App
					if(json_InfAvisos.getInt("versio") == 0 || json_InfAvisos.getInt("versio") <= iVersioAPP)
					{
						sMtgAvis += "• " + json_InfAvisos.getString("missatge") + "\n";
						
						// One applicable notice with bloquejar_app "S" is enough to block the app.
						if(json_InfAvisos.getString("bloquejar_app").equals("S"))
							bBloquejar = true;
					}
				}
				
				// The dialog is shown whenever the reply held any notices, even if every one was
				// skipped by version, in which case its message is empty.
				AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
				dialogo1.setTitle("ATENCIÓ!!!");
				dialogo1.setMessage(sMtgAvis);
				dialogo1.setCancelable(false);
				
				if(!bBloquejar)
				{
					dialogo1.setPositiveButton("Continuar", new DialogInterface.OnClickListener() 
	            	{
						public void onClick(DialogInterface dialogo1, int id) 
						{
			            	Obrir_Mapa_Banderes(usuari);
						}
	            	});            	
				}
				else
				{
					// This button only closes the dialog; the map is never opened, so a blocked
					// user stays on the login screen.
					dialogo1.setPositiveButton("Sortir", new DialogInterface.OnClickListener() 
	            	{
						public void onClick(DialogInterface dialogo1, int id) 
						{
						}
	            	});            	
				}
				
	        	dialogo1.show();
			}
			else
			{
            	// With no notices at all the flow goes straight on to the map.
            	Obrir_Mapa_Banderes(usuari);
			}

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void Obrir_Mapa_Banderes(String Usuari) 
	{
		try
		{				
	    	// Si és la primera vegada que es connecta (hora d'última actualització = 2014-01-01 00:00:00) mostro un missatge d'avís
	    	String sHora_Ult_Act = getSharedPreferences("DADES", Context.MODE_PRIVATE).getString("hora_ult_act", "2014-01-01 00:00:00"); 
	    	
	    	Log.e("Hora ultima actualització=", "" + sHora_Ult_Act);

	    	// A final copy is needed because the anonymous dialog listener below captures it.
	    	final String fsUsuari = Usuari;
	    	
	    	// The default returned when "hora_ult_act" was never stored marks a first connection,
	    	// which gets an extra warning before the map opens.
	    	if(sHora_Ult_Act.equals("2014-01-01 00:00:00"))
	    	{
	        	AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
	        	dialogo1.setTitle("ATENCIÓ!!!");
	        	dialogo1.setMessage("El primer cop que et connectes pot tardar una mica més del normal a mostrar el mapa ja que s'ha de descarregar totes les banderes plantades fins el moment. A partir del segon cop ja és molt ràpid perquè només haurà de descarregar les banderes que s'han plantat des de l'últim cop que et vas connectar.");
	        	dialogo1.setCancelable(false);
	        	dialogo1.setPositiveButton("D'acord", new DialogInterface.OnClickListener() 
            	{
					public void onClick(DialogInterface dialogo1, int id) 
					{
		            	Obrir_Mapa(fsUsuari);
					}
            	});
            	dialogo1.show();
	    	}
	    	else
	    	{
            	Obrir_Mapa(Usuari);
	    	}

		} 
		catch(Exception e)
		{
			Toast.makeText(this, "Hi ha hagut algun problema al intentar obrir el Mapa. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void Obrir_Mapa(String Usuari)
	{
		Intent i = new Intent(this, MapaBanderes.class);
		
		// Spectators get an empty Usuari and Espectador "S"; users get their name and "N".
		if(sCodi_espectador.equals(""))
		{
			i.putExtra("Usuari", Usuari);
			i.putExtra("Espectador", "N");
		}
		else
		{
			i.putExtra("Usuari", "");
			i.putExtra("Espectador", "S");
		}
			
		// DataServ was set by whichever login method ran, loginstatus or login_Espectador.
		i.putExtra("hora_servidor", DataServ);
		
		startActivity(i);
		
		// finish removes the login screen, so Back from the map does not return to it.
		finish();		
	}
	
	public void Registrar_Nou_Usuari() 
	{
		try
		{		
			int usuaris_creats = getSharedPreferences("DADES", Context.MODE_PRIVATE).getInt("usuaris_creats", 0);
					
			// The device-wide limit comes from the "usuaris_creats" counter: with 3 created
			// AltaUsuari opens, and at 4 or more only the toast is shown.
			if (usuaris_creats >= 4)
			{
				Toast.makeText(this, "Com a molt es poden crear 4 usuaris des del mateix terminal.", Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent i = new Intent(this, AltaUsuari.class);
				startActivity(i);
			}
		} 
		catch(Exception e)
		{
			Toast.makeText(this, "Hi ha hagut algun problema al intentar obrir la pantalla per registrar un nou usuari. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}	
		
	public JSONArray recuperar_Avisos_Servidor(String usuari) 
	{	
		// Stays null if the request throws; async_recuperar_avisos then reports a connection
		// error.
		JSONArray valor = null;
		
		try
		{
			ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
			
			if(sCodi_espectador.equals("")) // Users
			{
				parametros.add(new BasicNameValuePair("usuari", usuari));
			}
			else // Espectador
			{
				parametros.add(new BasicNameValuePair("usuari", "ESPECTADOR"));
			}
	
			JSONArray datos = post.getserverdata(parametros, getString(R.string.http) + "/recuperar_avisos_v13.php");
			
			// Origen: Servidor remot
			valor = datos;
		}
		catch(Exception e)
		{
			
		}
		
		return valor;
	}

	public boolean Codi_Recuperacio(String usuari) 
	{
		// anem a recuperar el codi de recuperació.
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("usuari", usuari));
	
		try 
		{
			// Cleared first so a failed call leaves no earlier code for async_Recuperar_Paswrd to
			// read.
			sCodi_recuperacio = "";
			
			JSONArray datos = post.getserverdata(parametros, getString(R.string.http) + "/codi_recuperacio.php");

			// si hemos obtenido resultados.
			if (datos != null && datos.length() > 0) 
			{
				// en camp 0 de JSON obtenim la resposta
				JSONObject json_data = datos.getJSONObject(0);	
				sCodi_recuperacio =  json_data.getString("CodiRecup");
				// A missing "mail" key throws after the code was already set, and the method still
				// returns false.
				sMailRecup = json_data.getString("mail");
				return true;
			} 
			else 
			{
				// Mobil Android Vibration
				Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(200);

				sResultat = "Error al intentar recuperar el codi de recuperació.";
			}
		} 
		catch (Exception e)
		{		
			sResultat = "Error al intentar recuperar el codi de recuperació.";
		}
		
		return false;		
	}

	class async_Recuperar_Paswrd extends AsyncTask<String, String, String> 
	{
		String codi_esp;

		protected void onPreExecute() 
	    {
	    	pDialog = new ProgressDialog(Login.this);
	        pDialog.setMessage("Generant codi de recuperació...");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
		
		protected String doInBackground(String... params) 
		{		
			String usuari = params[0];
					
			if (Codi_Recuperacio(usuari))
			{
				// The recovery code itself is the success signal, so an empty code from the server
				// is handled as a failure.
				return sCodi_recuperacio;
			}
			else
			{
				return "";
			}
		}
		
		protected void onPostExecute(String result) 
	    {
			pDialog.dismiss();//ocultamos progess dialog.
			Log.e("onPostExecute=", "" + result);
			
			if (result.equals(""))
			{
				Toast.makeText(getBaseContext(), sResultat, Toast.LENGTH_SHORT).show();
			}
			else
			{
				String usuari = user.getText().toString();
				
				// Enviar_mail runs only when the reply included a mail address.
				if(sMailRecup.equals(""))
				{
					Toast.makeText(getBaseContext(), "L'usuari '" + usuari + "' no té informat cap mail per la recuperació de contrasenya.", Toast.LENGTH_LONG).show();
				}
				else
				{
					Enviar_mail();
				}			
			}
	    }	
	}
	
	public void Enviar_mail()
	{    
	   	// The anonymous task below captures this instance and calls send on its background thread.
	   	javamail mail = new javamail();

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
		{

			protected void onPreExecute() 
			{
				pDialog = new ProgressDialog(Login.this);
				pDialog.setMessage("Enviant mail amb el codi de recuperació...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			public Void doInBackground(Void... arg) 
			{
				try 
				{
					Log.e("SendJavaMail", "InBackgroun enviar mail");

					// Reset on every attempt; only a true result from send sets it to "ok", which
					// onPostExecute checks.
					sEnviat = "";
					
					if(mail.send(sMailRecup,
						"Planta La Senyera: Codi de Recuperació de contrasenya",
						"El codi per la recuperació de la contrasenya de 'Planta La Senyera' és: \n " + sCodi_recuperacio + " "))
						sEnviat = "ok";
					else
						sResultat = "No s'ha pogut enviar el mail amb el codi de recuperació. Torna-ho a provar més tard.";
				} 
				catch (Exception e) 
				{
					Log.e("SendJavaMail", e.getMessage(), e);
					// El missatge es mostra des de onPostExecute, al fil principal
					sResultat = "Error al connectar. Causa: " + e.getMessage();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) 
			{
				pDialog.dismiss();
				Log.e("onPostExecute=", "" + sEnviat);

				if (sEnviat.equals("")) 
				{
					Toast.makeText(getBaseContext(), sResultat, Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					// Obro la pantalla per recuperar la contrasenya de l'usuario
					Obrir_Pantalla_Recuperacio();
				}			
			}
		};

		task.execute();
	}
	
	public void Obrir_Pantalla_Recuperacio()
	{
		Intent ii=new Intent(this, RecuperarContrasenya.class);
		
		// Passo a la pantalla següent el Codi de recuperació i l'usuari 
		ii.putExtra("Codi_recuperacio", sCodi_recuperacio);
		// The recovery screen receives the code from the server and the user name as currently
		// typed.
		ii.putExtra("Usuari", user.getText().toString());
			   
		startActivity(ii);			
	}	
}
