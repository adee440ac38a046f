/*
 * Shows a help screen with three tabs, each backed by its own fragment class and hosted in a
 * FragmentTabHost that swaps the fragments as the user switches tabs.
 */
package com.synevex.plantalasenyera;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;

public class Ajuda extends FragmentActivity implements TabHost.OnTabChangeListener {
 
    private static final String ARGUMENT_NAME = "name";
 
    private static final String TAG_TAB_1 = "Instruccions";
    private static final String TAG_TAB_2 = "Puntuacions";
    private static final String TAG_TAB_3 = "Trucs";
 
    private FragmentTabHost mTabHost;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.activity_ajuda);
 
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; it binds the host to the support fragment manager and
        // to the container where tab fragments are placed.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
 
        Bundle argsFragment1 = new Bundle();
        // Only the first tab receives an arguments bundle; the other two fragments get null
        // arguments.
        argsFragment1.putString(ARGUMENT_NAME, "Instruccions");
 
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAB_1).setIndicator(TAG_TAB_1), Tab_Instruccions.class, argsFragment1);
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAB_2).setIndicator(TAG_TAB_2), Tab_Puntuacions.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAB_3).setIndicator(TAG_TAB_3), Tab_Trucs.class, null);
 
 
    }
 
    @Override
    public void onTabChanged(String tabId) {
        // FragmentTabHost swaps the fragments itself
    }
 
}
