/*
 * Lists the puzzles of one pack in a grid and opens the tapped puzzle in CodewordActivity, gating
 * access behind a purchase check. onCreate reads the pack id and name from the launching intent,
 * loads that pack's labels and puzzles from PuzzleRepository and hands them to PuzzleListAdapter
 * with a per-pack free-puzzle count and the stored "passed" flag. onItemClick and
 * showPurchaseIfNeeded apply the same rule: lite builds allow only positions below the free count
 * until a purchase exists, and other builds require "passed" to be true. Blocked requests go
 * through showPurchasePrompt, which prefers the pack info dialog when product details are loaded
 * and otherwise falls back to the numbered dialogs from onCreateDialog. onResume opens the puzzle
 * named in the intent unless onActivityResult has marked a return.
 */
package com.fenvidex.codeword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows a grid of puzzles for a pack.
 */
public class PuzzleListActivity extends CodewordBaseActivity implements
		AdapterView.OnItemClickListener,Handler.Callback,Refreshable {

	private PuzzleListAdapter puzzleAdapter = null;
	private ProgressDialog progressDialog = null;
	private int lastPuzzleIndex = 0;
	/**
	 * Pack number taken from the intent; it selects the free-puzzle count, is saved with progress
	 * and is shown in the title plus one.
	 */
	private int packId = 0;
	public String packName;

	private void initPreferences() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
	}

	/**
	 * Stores the opened puzzle index and the current pack under the base class keys; commit writes
	 * synchronously, so both values are stored before the puzzle screen starts.
	 */
	private void savePuzzleProgress(int id) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(lastPuzzleIdKey, id);
		editor.putInt(lastPackIdKey, packId);
		editor.commit();
	}

	/**
	 * The index is the grid position, passed as "puzzleId" together with the pack id; progress is
	 * saved first, then the puzzle is started through resultLauncher.
	 */
	private void openPuzzle(int index) {
		Intent intent = new Intent(this,
				CodewordActivity.class);
		intent.putExtra("packId", packId);
		intent.putExtra("puzzleId", index);

		savePuzzleProgress(index);
		resultLauncher.launch(intent);
	}

	/**
	 * Shows the pack info dialog when products are available, otherwise the dialog with the given id.
	 */
	private void showPurchasePrompt(int id){
		// Only the first loaded product is offered: its product id labels the analytics event and
		// selects the dialog contents.
		if(!PackListActivity.skuDetails.isEmpty()){
			if(PackListActivity.analytics!= null){
				final Bundle bundle = new Bundle();
				bundle.putString("category", "buy");
				bundle.putString("action", "dialog");
				bundle.putString("label", PackListActivity.skuDetails.get(0).getProductId());
				PackListActivity.analytics.logEvent("buy_dialog", bundle);
			}
			PackInfoDialogFragment dialog = PackInfoDialogFragment.newInstance(PackListActivity.skuDetails.get(0).getProductId());
			dialog.show(getSupportFragmentManager(), "FOO");
		}else{
			// onCreateDialog builds ids 1, 2 and 4 and returns null for any other id.
			showDialog(id);
		}
	
	}
	
	/**
	 * Refreshable hook: recreate runs onCreate again, reloading the puzzles and re-reading the
	 * passed flag.
	 */
	@Override
	public void refresh() {
		recreate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the shared listeners list so other code can call refresh on
		// it.
		CodewordBaseActivity.listeners.add(this);
		AppConfig.detectLite(getApplicationInfo());
		Bundle bundle = getIntent().getExtras();
		this.packId = bundle.getInt("packId");
		this.packName = bundle.getString("pack");
		SharedPreferences passPrefs = this.getSharedPreferences("myCustomSharedPrefs", Context.MODE_PRIVATE);
		// A missing "passed" entry reads as false; the value is captured once here, so the adapter
		// sees later changes only after the activity is recreated.
		boolean defaultPassed = false;
		if (passPrefs != null) {
			defaultPassed = passPrefs.getBoolean("passed", defaultPassed);
		}

		final Boolean passed = defaultPassed;

		// The pack is loaded first, then its labels and puzzles are read with the same packId;
		// onPause closes the database.
		PuzzleRepository.loadLevel(this, packId);
		ArrayList<String> puzzleLabels = PuzzleRepository.getLabels(this, packId);
		ArrayList<Puzzle> puzzles = PuzzleRepository.getPuzzles(this, packId);

		// Free-puzzle count per pack: packs 1 to 9 have their own AppConfig value, and any other
		// id, including 0, uses defaultCount. onItemClick repeats this mapping, so both must
		// change together.
		int hintCount = AppConfig.defaultCount;
		if (packId == 1) {
			hintCount = AppConfig.hintCount1;
		} else if (packId == 2) {
			hintCount = AppConfig.hintCount2;
		}else if (packId == 3) {
			hintCount = AppConfig.hintCount3;
		}else if (packId == 4) {
			hintCount = AppConfig.hintCount4;
		}else if (packId == 5) {
			hintCount = AppConfig.hintCount5;
		}else if (packId == 6) {
			hintCount = AppConfig.hintCount6;
		}else if (packId == 7) {
			hintCount = AppConfig.hintCount7;
		}else if (packId == 8) {
			hintCount = AppConfig.hintCount8;
		}else if (packId == 9) {
			hintCount = AppConfig.hintCount9;
		}

		setContentView(LayoutIds.puzzleList);
		puzzleAdapter = new PuzzleListAdapter(
				getApplicationContext(), LayoutIds.puzzleListItem, puzzleLabels, puzzles, this, hintCount, passed);

		GridView gridView = findViewById(ViewIds.puzzleGrid);
		gridView.setAdapter(puzzleAdapter);
		gridView.setTextFilterEnabled(true);
		gridView.setOnItemClickListener(this);

		initPreferences();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title appends packId plus one, so packId 2 shows the title text followed by " 3".
		setTitle(getResources().getText(StringIds.titleFormat) + " " + (packId+1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPreferences();
		applyStatusBarFlags();

		// A puzzleId of -1 means there is nothing to reopen. After a return from a puzzle,
		// returnedFromPuzzle is already set, so the same puzzle is not launched again.
		int id = getIntent().getExtras().getInt("puzzleId");
		if(id != -1 && returnedFromPuzzle==false){
			openPuzzle(id);	
		}

		// Forces the grid to rebuild its item views each time the activity resumes.
		puzzleAdapter.notifyDataSetInvalidated();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The database is closed on every pause and the progress dialog reference is dropped.
		PuzzleRepository.closeDatabase();
		progressDialog = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Example in a lite build with count 5 and no purchase: position 4 opens, position 5 is
		// blocked, and if AppConfig.enabled is false the tap is ignored without any dialog.
		int count = AppConfig.defaultCount;
		if (packId == 1) {
			count = AppConfig.hintCount1;
		} else if (packId == 2) {
			count = AppConfig.hintCount2;
		}else if (packId == 3) {
			count = AppConfig.hintCount3;
		}else if (packId == 4) {
			count = AppConfig.hintCount4;
		}else if (packId == 5) {
			count = AppConfig.hintCount5;
		}else if (packId == 6) {
			count = AppConfig.hintCount6;
		}else if (packId == 7) {
			count = AppConfig.hintCount7;
		}else if (packId == 8) {
			count = AppConfig.hintCount8;
		}else if (packId == 9) {
			count = AppConfig.hintCount9;
		}

		if (AppConfig.isLite()) {
			if (!PackListActivity.hasPurchased(PuzzleListActivity.this) && position >= count) {
				if (AppConfig.enabled){
					 // Both paths end in showPurchasePrompt, which checks skuDetails again; id 20
					 // never reaches showDialog because it is only passed while skuDetails is
					 // non-empty.
					 if (!PackListActivity.skuDetails.isEmpty()){
						showPurchasePrompt(20);
						 return;
					 }
					 
					 showPurchasePrompt(4);
				 }
				return;
			}
		} else {
			// Outside lite builds no position is free; every tap needs the "passed" flag.
			SharedPreferences prefs = this.getSharedPreferences("myCustomSharedPrefs",Context.MODE_PRIVATE);
			boolean passed = false;
			 if (prefs != null) {
				 passed = prefs.getBoolean("passed", passed);
			 }else{
				 
				 showPurchasePrompt(2);
				 return;
			 }
			if (!passed) {
				
				showPurchasePrompt(2);
				return;
			}
		}

		openPuzzle(position);
	}

	/**
	 * Returning false keeps the search UI from opening on this screen.
	 */
	@Override
	public boolean onSearchRequested(){ return false; }
	
	/**
	 * Returning false leaves every Handler message unhandled here.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	/**
	 * Builds the managed dialogs requested through showDialog: each case sets the builder and the
	 * label for the shared negative button, whose empty listener just lets the dialog dismiss. Buy
	 * buttons open AppConfig.fullUri as a new document.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
			AlertDialog.Builder builder=null;
			int cancelMessageId = StringIds.dismissLabel;
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			
	     switch(id){
	     case 1:
	    	 builder = new AlertDialog.Builder(this)
	    	 .setTitle(StringIds.needPackTitle)
	    	 .setMessage(StringIds.needPackMessage)
	    	 .setPositiveButton(StringIds.buyLabel, new DialogInterface.OnClickListener(){
	    		            
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.fullUri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							startActivity(intent);
						}
	    		    });
	    	 // Only this dialog labels its dismiss button "not now"; the others use the dismiss
	    	 // label.
	    	 cancelMessageId = StringIds.notNowLabel;
	    	 break;

	     case 2:
	    	 builder = new AlertDialog.Builder(this)
	    	 .setTitle(StringIds.buyTitle)
	    	 .setMessage(StringIds.buyMessage)
	    	 .setPositiveButton(StringIds.buyLabel, new DialogInterface.OnClickListener(){
	    		 
	    		 public void onClick(DialogInterface dialog, int which) { 
	    			 Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.fullUri);
	    			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	    			 startActivity(intent);
	    		 } 
	    	 });
	    	 cancelMessageId = StringIds.dismissLabel;
	    	 break;
	         
	     case 4:
	    	 // In lite builds dialog 4 only informs and has no buy button.
	    	 if (AppConfig.isLite()) {
	    		 builder = new AlertDialog.Builder(this)
	    		 .setTitle(StringIds.liteTitle)
	    		 .setMessage(StringIds.liteMessage);
	    		 cancelMessageId = StringIds.dismissLabel;
	    	 } else {
	    		 builder = new AlertDialog.Builder(this)
	    		 .setTitle(StringIds.buyTitle)
	    		 .setMessage(StringIds.buyMessage)
	    		 .setPositiveButton(StringIds.buyLabel, new DialogInterface.OnClickListener(){
	    			 
	    			 public void onClick(DialogInterface dialog, int which) { 
	    				 Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.fullUri);
	    				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	    				 startActivity(intent);
	    			 } 
	    		 });	        
	    		 cancelMessageId = StringIds.dismissLabel;
	    	 }
	    	 break;
	    	 
	     default:
	    	 return null;          
	     }
	     
	     return builder
	    		 .setNegativeButton(cancelMessageId,cancelListener)
	    		 .create();
	}
	
	/**
	 * Same gate as onItemClick without the position check, so a lite user who has purchased, or a
	 * full-build user with passed set, sees nothing.
	 */
	public void showPurchaseIfNeeded(){
		if (AppConfig.isLite()) {
			if (!PackListActivity.hasPurchased(PuzzleListActivity.this)) {
				if (AppConfig.enabled){
					 if (!PackListActivity.skuDetails.isEmpty()){
						showPurchasePrompt(20);
						 return;
					 }
					 
					 showPurchasePrompt(4);
					 return;
				 }
				return;
			}
		} else {
			SharedPreferences prefs = this.getSharedPreferences("myCustomSharedPrefs",Context.MODE_PRIVATE);
			boolean passed = false;
			 if (prefs != null) {
				 passed = prefs.getBoolean("passed", passed);
			 }
				 
			if (!passed) {
				 
				 showPurchasePrompt(2);
				 return;
			}
		}		
	
	}
	
	/**
	 * Wraps the single product in a one-element params list; if the shared billing client has not
	 * been set, nothing is launched.
	 */
	public void launchBillingFlow(ProductDetails sku)
	{
		BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Arrays.asList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(sku).build())).build();
		BillingClient billingClient = CodewordBaseActivity.billingClient;
		if (billingClient != null) {
			billingClient.launchBillingFlow(this, flowParams);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set on every result, including cancels, so onResume does not open the intent's puzzle
		// again.
		CodewordBaseActivity.returnedFromPuzzle = true;
		if (resultCode == RESULT_OK) {
			// A "show-inapp" result from the puzzle screen runs the purchase gate.
			String result = data.getStringExtra("result");
			if (result != null) {
				if(result.equals("show-inapp")){

					this.showPurchaseIfNeeded();
				}
			}

		}
	}


	}
