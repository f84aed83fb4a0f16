/*
 * Shows the pair row from getCard for mode 15, passed in "bk_gx" extras, with a favorite star and
 * a list button. onCreate opens CardDatabase, reads the settings row into the card* fields,
 * computes times and nextId, counts cards and usually calls refreshView. In mode 15, refreshView
 * loads the row into the pair* fields, sets the star icon and toggle, sizes and fills the two text
 * views, and wires the list button. The list button opens the review with "yk_gx" when enough
 * cards are unanswered, and goes home otherwise. The database is closed in onPause and reopened in
 * onResume.
 */
package com.solretor.beginnerkurdish;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Fv extends Activity {
	
	/**
	 * Opened in onCreate and closed in onPause and onDestroy. onResume reopens it for later
	 * listener queries.
	 */
	CardDatabase database;

        private AdView adView;
	
	String levelText = " ";
	private String sortOrder="za";
	int savedCount = 0;
        int mode = 0;
	/**
	 * Comes from bk_gx[1] and becomes groupKey in mode 15.
	 */
	int modeArg = 0;
	
	String datePattern = "dd MMMM yyyy";
	long nowMillis = 0;
    String todayText = " ";
        
        /**
         * nextId is maxUio plus one, and the two later fields are nowMillis plus one or three
         * dayMillis, all fixed at onCreate time.
         */
        long maxId = 0;
        long nextId = 0;
        long tomorrowMillis = 0;
        long threeDaysMillis = 0;
        
        private String sortKey = "za";
        
        // pair
        int groupKey = 0;
        
        int cardId = 0;
        int cardKind = 0;
        long cardStamp = 0;
        String cardWord = " ";
        long cardDue = 0;
        String cardMeaning = " ";
        int cardStreak = 0;
        int savedLearnt = 0;
        
        /**
         * Column 4 of the settings row. It feeds countCards and checkAchievements.
         */
        int level = 0;
        
        int cardFlag = 0;
        /**
         * Column 10 of the settings row. While it is 0, refreshView attaches the star toggle and
         * updateFavoriteIcon sets the icon.
         */
        int cardSide = 0;

	// pair
        int pairId = 0;
        long pairDue = 0;
        String pairWord = " ";
        int pairRank = 0;
        String pairMeaning = " ";
        int pairFlag = 0;
        String pairExample = " ";
        String pairNote = " ";
        int pairStreak = 0;
        long pairDueMillis = 0;
        long pairStamp = 0;
	/**
	 * 0 is read as unstarred and 7 as starred. It is not reloaded after a click.
	 */
	int pairFavorite = 0;
	int pairLevel = 0;
	String pairTag = " ";
	long pairStampLong = 0;
        int pairLength = 0;
        int pairSize = 0;
        
        // Learning
		int viewTick = 0;
		
		/**
		 * 0 means no click yet, 32 means starred and 46 means unstarred. It is a field, so it
		 * lasts as long as the activity.
		 */
		int favoriteState = 0;
		
	/**
	 * Every row overwrites the same fields, so the last row wins. An empty cursor keeps the
	 * defaults, and the cursor is always closed.
	 */
	private void readSettings(Cursor result) {
		 if (result.moveToFirst()) {
	         do {
			cardId = result.getInt(0);
			cardStamp = result.getLong(1);
			cardDue = result.getLong(2);
			cardStreak = result.getInt(3);
			level = result.getInt(4);
			cardKind = result.getInt(5);
			cardWord = result.getString(6);
			cardMeaning = result.getString(7);
			savedLearnt = result.getInt(8);
			cardFlag = result.getInt(9);
			cardSide = result.getInt(10);
	         } while (result.moveToNext());
		 }
	         result.close();
	}
	
	
	/**
	 * Uses the same last-row-wins rule over 17 columns. Columns 15 and 16 drive the text sizes in
	 * refreshView.
	 */
	private void applyPair(Cursor result) {
		 if (result.moveToFirst()) {
	         do {
                pairId = result.getInt(0);
                pairWord = result.getString(1);
                pairMeaning = result.getString(2);
                pairExample = result.getString(3);
                pairStreak = result.getInt(4);
                pairStamp = result.getLong(5);
                pairDue = result.getLong(6);
                pairRank = result.getInt(7);
                pairFlag = result.getInt(8);
                pairNote = result.getString(9);
                pairDueMillis = result.getLong(10);
                pairFavorite = result.getInt(11);
		        pairLevel = result.getInt(12);
		        pairTag = result.getString(13);
                pairStampLong = result.getLong(14);
                pairLength = result.getInt(15);
                pairSize = result.getInt(16);
	         } while (result.moveToNext());
		 }
	         result.close();
	         
		// Uses the last row's column 4, or "0" when the cursor was empty.
		levelText = Integer.toString(pairStreak);

	}


	private void initDatabase() {
		database = new CardDatabase(this);
	    this.database.open();	
	}

	/**
	 * fv_adv is looked up in y_fv, so this must follow setContentView.
	 */
	private void loadAd() {
		this.adView = (AdView)findViewById(R.id.fv_adv);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		
	}
	
	   
	private void loadSettings() {
		Cursor cardResult = this.database.getSettings();
        readSettings(cardResult);
	}

	/**
	 * getCard reads groupKey, which refreshView sets from modeArg just before.
	 */
	private void loadPairRow() {
	     Cursor result = this.database.getCard(groupKey);
	     applyPair(result);
	}

  @Override
	public void onBackPressed() {
			openHome();
	}		
		
	/**
	 * The unanswered count is taken once, when the button is set up, using nowMillis from
	 * onCreate. Each click uses that snapshot: a count of 5 opens the review, and 4 goes home.
	 */
	private void setupListButton() {

    	ImageButton listButton = (ImageButton)findViewById(R.id.lwl_but);
	listButton.setImageResource(R.drawable.ic_list_white_48dp);		
	final long unanswered = this.database.countUnanswered(nowMillis);
     listButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
			    // Five or more unanswered opens the review. Fewer goes home.
			    if (unanswered>=5) {
			      openReview();
			    } else {
			      openHome();
			    }
                } 
        }
	);
	}

	
	/**
	 * Only mode 15 fills the texts. Other modes set the action bar colour, leave the texts and
	 * title as the layout defines them, and attach no star or list listener.
	 */
	public void refreshView() {
        	TextView mainTextView = (TextView)findViewById(R.id.mld_t);
        	TextView bigText = (TextView)findViewById(R.id.mld_c);    
     		ActionBar actionBar = getActionBar();
		    viewTick++;

	        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#013E60")));		    
			
			if (mode==15) {
				   // groupKey must be set before loadPairRow, and the pair row must be loaded
				   // before updateFavoriteIcon reads pairFavorite.
				   groupKey = modeArg;
				   this.loadPairRow();
				   
				   this.updateFavoriteIcon();				   
				   // The toggle is attached under the same cardSide == 0 condition that lets
				   // updateFavoriteIcon change the icon.
				   if (cardSide==0) {
				      this.setupFavoriteToggle();
				   }
				   this.setupListButton();
				   actionBar.setTitle(" .. take a moment. ");
					   // A pairLength of 6 or more shrinks the word from 52 to 26. A pairSize of 30
					   // or more shrinks the meaning from 26 to 22.
					   if (pairLength>=6) {
					      mainTextView.setTextSize(26);
					   } else { mainTextView.setTextSize(52); }
					   if (pairSize>=30) {
					      bigText.setTextSize(22);
					   } else { bigText.setTextSize(26); }

				   mainTextView.setText(pairWord);
				   bigText.setText(pairMeaning);						   
			}
	}
	
	/**
	 * The icon changes only when cardSide is 0 and pairFavorite is 0 or 7, so other values keep
	 * the layout drawable.
	 */
	public void updateFavoriteIcon() {
    	// starred icon.
	      ImageButton starButton = (ImageButton)findViewById(R.id.hrt_bt);
     if (cardSide==0) {
	  if (pairFavorite==0) {
          starButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);				    	  
		} else if (pairFavorite==7) {
          starButton.setImageResource(R.drawable.ic_favorite_white_36dp);				    	  
        }
     }
	}
	
	
	/**
	 * At levels 1 to 5, setSio(level + 1) is called once the level's count reaches 130, 270, 410,
	 * 550 or 690. Level 6 needs exactly 846, and other levels do nothing.
	 */
	public void checkAchievements() {
		if (level==1) {
	     if (database.countLevel1()>=130) {
	        database.setSio(2);	        	
	     }
		}
		if (level==2) {
	     if (database.countLevel2()>=270) {
	        database.setSio(3);	        	
		    }
		}
		if (level==3) {
	     if (database.countLevel3()>=410) {
	        database.setSio(4);	        	
	     }
		}
		if (level==4) {
	     if (database.countLevel4()>=550) {
	        database.setSio(5);	        	
		 }
		}
		if (level==5) {
	     if (database.countLevel5()>=690) {
	        database.setSio(6);	        	
		 }
		}
		if (level==6) {
	     if (database.countLevel6()==846) {
	        database.setSio(7);	        	
		 }
		}

	}
	
	public void openHome() {
	        Intent intent = new Intent(this, Sv.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	        finish();
	}

	/**
	 * Each click writes [favorite, pairId] with setFavorite, where 7 stars and 0 unstars, and
	 * swaps the icon to match.
	 */
	public void setupFavoriteToggle() {

	      final ImageButton starButton = (ImageButton)findViewById(R.id.hrt_bt);
	
            starButton.setOnClickListener(new View.OnClickListener() {
     		    public void onClick(View v)  {
	                  // The first click decides from pairFavorite as loaded. If pairFavorite is
	                  // neither 0 nor 7, nothing happens and the state stays 0.
	                  if (favoriteState==0) {	
	                       if (pairFavorite==0) {
		                   favoriteState = 32;
	                           long a[] = new long[2];
                                   a[0] = 7;
	                           a[1] = pairId;
				   database.setFavorite(a);		
		                   starButton.setImageResource(R.drawable.ic_favorite_white_36dp);	                                     
	                        } else if (pairFavorite==7) {
		                   favoriteState = 46;
	                           long a[] = new long[2];
                                   a[0] = 0;
	                           a[1] = pairId;
				   database.setFavorite(a);			                           
		                   starButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);	                                     
	                        }
			        } else if (favoriteState==32) {
			        	   favoriteState = 46;
	                           long a[] = new long[2];
                                   a[0] = 0;
	                           a[1] = pairId;
				   database.setFavorite(a);		
	                           starButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);	                                     		        	
			        } else if (favoriteState==46)  {
			        	   favoriteState = 32;
	                           long a[] = new long[2];
                                   a[0] = 7;
	                           a[1] = pairId;
				   database.setFavorite(a);			
		                   starButton.setImageResource(R.drawable.ic_favorite_white_36dp);		        	
			        }
     		    }
     		    });	

	}
	
	/**
	 * Sends {33, 0, 0} under "yk_gx" to Yn with CLEAR_TOP, then finishes this activity.
	 */
	public void openReview() {
		
         Bundle bundledPackage = new Bundle();
         int intArray[] = new int[3];
         intArray[0] = 33;
         intArray[1] = 0;
         intArray[2] = 0;

         bundledPackage.putIntArray("yk_gx", intArray);
        
         Intent intent = new Intent(this, Yn.class);

         intent.putExtras(bundledPackage);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

         startActivity(intent);

         finish();		
	}
	
	
	/**
	 * The layout comes before loadAd, the database opens before maxUio and getSettings, and
	 * loadSettings sets level before countCards and refreshView read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.y_fv);
		
		this.initDatabase();
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		this.loadAd();
		
		Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(datePattern);
        todayText = df.format(c.getTime());
	    nowMillis = c.getTimeInMillis();
        
        maxId = this.database.maxUio();
        nextId = this.maxId + 1;
	    tomorrowMillis = nowMillis + database.dayMillis;
	    threeDaysMillis = nowMillis + 3*database.dayMillis;

	    this.loadSettings();	    
	    savedCount = savedLearnt;
		
         Intent callerIntent = getIntent();
         Bundle packageFromCaller = callerIntent.getExtras();
         // Callers must supply at least two ints under "bk_gx". Without them, reading the array
         // fails.
         int intArray[] = packageFromCaller.getIntArray("bk_gx");
         mode = intArray[0];
         modeArg = intArray[1];
		
       // Empty Data. Force starting actions
        int dueA[] = {level,27};
        int totalUnseen = (int)this.database.countCards(dueA);

  // At level 8 with at most one card counted, refreshView is skipped and the listeners stay
  // unattached. Otherwise the view refreshes, with checkAchievements first when at most one card
  // is counted and level is 7 or less.
  if ((level==8)&(totalUnseen<=1)) {
         // DONE !
  } else {
  if (((totalUnseen<=1)&(level<=7))) {
   	    this.checkAchievements();
        this.refreshView();
  } else { this.refreshView(); }
  }


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		// Menu fv supplies fvm_sh, the only custom item handled below.
		inflater.inflate(R.menu.fv, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    this.database.close();
	    // Destroy the AdView.
	    if (adView != null) {
	      adView.destroy();
	    }
	  }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
       case R.id.fvm_sh:
            String theText = "";

     		
		 // r.nextInt(6) + 1 gives 1 to 6. Values 1 and 2 share the pair word and meaning, and 3 to
		 // 6 give the store line, so the word appears two times in six.
		 int min = 1;
		 int max = 6;	 	 
		 Random r = new Random();
 		 int i1 = r.nextInt(max - min + 1) + min;
 		 if (i1==1) {
      		   theText = "I just learnt " + pairWord + " means " + pairMeaning + " on " + "Beginner Kurdish App! " ;
 		 } else if (i1==2) {
     		    theText = "I just learnt on " + "Beginner Kurdish App" + " that " + pairWord + " means " + pairMeaning;
 		 } else if (i1>=3) {
     		    theText = "Check out " + "Beginner Kurdish" + " on Google Play Store !";
 		 }     
 
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, theText);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);

            return true;      

    	case android.R.id.home:
    		
    		openHome();
    		        
            return true;      

        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onPause() {
	 super.onPause();
	if (adView != null) {
	      adView.pause();
	}
	// Closed here and reopened in onResume, so listener queries after a pause run on the reopened
	// database.
	database.close();
	}
	
   @Override
	protected void onResume() {
	   super.onResume();
	    this.database.open();	  	   
	if (adView != null) {
	      adView.resume();
	}
	}		
	   
}
