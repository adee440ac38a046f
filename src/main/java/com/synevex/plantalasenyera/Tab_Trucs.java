/*
 * Builds the tips help list from three parallel resource arrays (icons, titles, texts), turning
 * each index into an Item_objct shown through AdaptadorAjuda.
 */
package com.synevex.plantalasenyera;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import java.util.ArrayList;

public class Tab_Trucs extends ListFragment {
	private String[] Titols, Textes;
	private ArrayList<Item_objct> TrucsItms;
    private TypedArray TrucsIcons; 
	AdaptadorAjuda TrucsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TrucsIcons = getResources().obtainTypedArray(R.array.Trucs_Icones);			
		Titols = getResources().getStringArray(R.array.Trucs_Titols);
		Textes = getResources().getStringArray(R.array.Trucs_Text);
		
		TrucsItms = new ArrayList<Item_objct>();
		// The titles array sets the count, so the icon and text arrays need at least as many
		// entries; a missing icon resource yields -1. The TypedArray is recycled only after every
		// index is read.
		for (int i=0 ; i < Titols.length; i++){
			TrucsItms.add(new Item_objct(Titols[i], TrucsIcons.getResourceId(i,-1), Textes[i]));
		}
		TrucsIcons.recycle();
		
		TrucsAdapter = new AdaptadorAjuda (getActivity(),TrucsItms);
		setListAdapter(TrucsAdapter);
	}	
	
}
