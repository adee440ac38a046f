/*
 * Builds the instructions help list from three parallel resource arrays (icons, titles, texts),
 * turning each index into an Item_objct shown through AdaptadorAjuda.
 */
package com.synevex.plantalasenyera;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import java.util.ArrayList;

public class Tab_Instruccions extends ListFragment {
	
	private String[] Titols, Textes;
	private ArrayList<Item_objct> InstItms;
    private TypedArray InstIcons;
    AdaptadorAjuda InstAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InstIcons = getResources().obtainTypedArray(R.array.Inst_Icones);			
		Titols = getResources().getStringArray(R.array.Inst_Titols);
		Textes = getResources().getStringArray(R.array.Inst_Text);
		
		InstItms = new ArrayList<Item_objct>();
		// The titles array sets the count, so the icon and text arrays need at least as many
		// entries; a missing icon resource yields -1. The TypedArray is recycled only after every
		// index is read.
		for (int i=0 ; i < Titols.length; i++){
			InstItms.add(new Item_objct(Titols[i], InstIcons.getResourceId(i,-1), Textes[i]));
		}
		InstIcons.recycle();
		
		InstAdapter = new AdaptadorAjuda (getActivity(),InstItms);
		setListAdapter(InstAdapter);
	}	
}
