/*
 * Builds the scoring help list from three parallel resource arrays (icons, titles, texts), turning
 * each index into an Item_objct shown through AdaptadorAjuda.
 */
package com.synevex.plantalasenyera;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import java.util.ArrayList;

public class Tab_Puntuacions extends ListFragment {

	private String[] Titols, Textes;
	private ArrayList<Item_objct> PuntItms;
    private TypedArray PuntIcons; 
	AdaptadorAjuda PuntAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PuntIcons = getResources().obtainTypedArray(R.array.Punt_Icones);			
		Titols = getResources().getStringArray(R.array.Punt_Titols);
		Textes = getResources().getStringArray(R.array.Punt_Text);
		
		PuntItms = new ArrayList<Item_objct>();
		// The titles array sets the count, so the icon and text arrays need at least as many
		// entries; a missing icon resource yields -1. The TypedArray is recycled only after every
		// index is read.
		for (int i=0 ; i < Titols.length; i++){
			PuntItms.add(new Item_objct(Titols[i], PuntIcons.getResourceId(i,-1), Textes[i]));
		}
		PuntIcons.recycle();
		
		PuntAdapter = new AdaptadorAjuda (getActivity(),PuntItms);
		setListAdapter(PuntAdapter);
	}	
}
