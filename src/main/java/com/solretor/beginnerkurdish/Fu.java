/*
 * Shows one card chosen by the int array passed under "bk_gx" in the extras. Modes 131, 97, 57 and
 * 22 show a row from getRandomCard, and mode 15 shows the row from getCard(modeArg). onCreate
 * opens CardDatabase, reads the settings row into the card* fields (level, savedLearnt, cardSide),
 * counts cards and then usually calls refreshView, which loads the chosen row into the bonus* or
 * pair* fields and fills the two text views. In mode 131 the add button schedules the card with
 * updateSchedule, stores the new count and checks level thresholds before going home, and in mode
 * 15 the star button toggles the pair's favorite value with setFavorite. The database is closed in
 * onPause and reopened in onResume.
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

public class Fu extends Activity {
	
	/**
	 * Opened by initDatabase in onCreate, closed in onPause and onDestroy, and reopened in
	 * onResume, so queries made from click listeners run while it is open again.
	 */
	CardDatabase database;

        private AdView adView;
	
	/**
	 * applyPair overwrites this with pairStreak as decimal text, so it only changes in mode 15.
	 */
	String levelText = " ";
	
	int savedCount = 0;
	
	private String sortOrder="za";
        /**
         * Comes from bk_gx[0]. refreshView acts on 131, 97, 57, 22 and 15, and any other value
         * leaves the two texts as the layout defines them.
         */
        int mode = 0;
	/**
	 * Comes from bk_gx[1] and is used only in mode 15, where it becomes groupKey for getCard.
	 */
	int modeArg = 0;
	
	/**
	 * A day number, the full month name and a four-digit year, formatted in the default locale by
	 * SimpleDateFormat.
	 */
	String datePattern = "dd MMMM yyyy";
	long nowMillis = 0;
        String todayText = " ";
        
        /**
         * Read from maxUio in onCreate, so nextId is one past it: a maxUio of 41 gives a nextId of
         * 42, which the add button sends as a[4].
         */
        long maxId = 0;
        long nextId = 0;
        /**
         * nowMillis plus one dayMillis, and the next field is nowMillis plus three. Both are fixed
         * at onCreate time.
         */
        long tomorrowMillis = 0;
        long threeDaysMillis = 0;
        
        private String sortKey = "za";
        
        /**
         * 0 for the random row and 1 for the pair row. It selects which favorite field
         * updateFavoriteIcon reads, whether setupFavoriteToggle attaches a listener, and which
         * words the share text uses. Modes 131, 97 and 57 leave it at its initial 0.
         */
        int phraseType = 0;

        // card
        int groupKey = 0;
        
        int cardId = 0;
        int cardKind = 0;
        long cardStamp = 0;
        String cardWord = " ";
        long cardDue = 0;
        String cardMeaning = " ";
        int cardStreak = 0;
        /**
         * Column 8 of the settings row. It seeds savedCount in onCreate.
         */
        int savedLearnt = 0;
        
        /**
         * Column 4 of the settings row. It picks the random-row query, the countCards argument and
         * the threshold in checkAchievements, so it is 0 until loadSettings has run.
         */
        int level = 0;
        
        int cardFlag = 0;
        /**
         * Column 10 of the settings row. updateFavoriteIcon changes the star only while it is 0.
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
	 * The star logic reads 0 as unstarred and 7 as starred, and any other value leaves the icon
	 * and the toggle untouched.
	 */
	int pairFavorite = 0;
	int pairLevel = 0;
	String pairTag = " ";
	long pairStampLong = 0;
        /**
         * Columns 15 and 16 of the pair row. refreshView compares them with 6 and 30 to pick the
         * text sizes.
         */
        int pairLength = 0;
        int pairSize = 0;
        
        // bonus
        int bonusId = 0;
        long bonusDue = 0;
        String bonusWord = " ";
        int bonusRank = 0;
        String bonusMeaning = " ";
        int bonusFlag = 0;
        String bonusExample = " ";
        String bonusNote = " ";
        int bonusStreak = 0;
        long bonusDueMillis = 0;
        long bonusStamp = 0;
        int bonusFavorite = 0;
        int bonusLevel = 0;
	String bonusTag = " ";
        long bonusStampLong = 0;
	        
        // Learning
	int viewTick = 0;
		
	/**
	 * Every row overwrites the same fields, so the last row's values remain. An empty cursor
	 * leaves the defaults in place, and the cursor is closed in both cases.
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
	 * Uses the same last-row-wins rule as readSettings, over 17 columns. Columns 15 and 16 set the
	 * text sizes in refreshView.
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
	         
		// Uses the last row's column 4. On an empty cursor it gives "0".
		levelText = Integer.toString(pairStreak);

	}

	/**
	 * Uses the same last-row-wins rule over 15 columns. Unlike applyPair it sets no size fields
	 * and no levelText.
	 */
	private void applyBonus(Cursor result) {
		 if (result.moveToFirst()) {
	         do {
	        	bonusId = result.getInt(0);
	        	bonusWord = result.getString(1);
      	        	bonusMeaning = result.getString(2);
      	        	bonusExample = result.getString(3);
      	        	bonusStreak = result.getInt(4);
      	  		bonusStamp = result.getLong(5);
      	    		bonusDue = result.getLong(6);
      	    		bonusRank = result.getInt(7);
      	    		bonusFlag = result.getInt(8);
      	    		bonusNote = result.getString(9);
      	    		bonusDueMillis = result.getLong(10);
      	    		bonusFavorite = result.getInt(11);
      	    		bonusLevel = result.getInt(12);
      	    		bonusTag = result.getString(13);
      	            bonusStampLong = result.getLong(14);	        	
	         } while (result.moveToNext());
		 }
	         result.close();
	}

	/**
	 * Must run before any other query. onCreate calls it right after setContentView.
	 */
	private void initDatabase() {
		database = new CardDatabase(this);
	    this.database.open();	
	}

	/**
	 * fu_adv is looked up in y_fu, so this has to follow setContentView or findViewById returns
	 * null.
	 */
	private void loadAd() {
		this.adView = (AdView)findViewById(R.id.fu_adv);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		
	}
	
	private void loadSettings() {
		Cursor cardResult = this.database.getSettings();
        readSettings(cardResult);
	}
	
	/**
	 * getCard reads groupKey, so the caller sets groupKey from modeArg first.
	 */
	private void loadPairRow() {
	     Cursor result = this.database.getCard(groupKey);
	     applyPair(result);
	}

   private void loadBonusRow() {
    	// The query arguments are the constant 90 and the current level. loadSettings must have run
    	// first, or level is still 0.
    	int dueA[] = {90,level};
        Cursor result2 = this.database.getRandomCard(dueA);	     
	     applyBonus(result2); 
  }
	

	/**
	 * Back goes through openHome instead of the default finish, so the user always returns to Sv.
	 */
	@Override
	public void onBackPressed() {
		openHome();
	}		
	
	/**
	 * The mode checks are separate ifs, but each value matches at most one branch. viewTick counts
	 * the calls.
	 */
	public void refreshView() {
		    
        	TextView mainTextView = (TextView)findViewById(R.id.mld_t);
        	TextView bigText = (TextView)findViewById(R.id.mld_c);    
		    mainTextView.setTextColor(getResources().getColor(R.color.grsv));
		    bigText.setTextColor(getResources().getColor(R.color.silv));
     		ActionBar actionBar = getActionBar();
		    
		    viewTick++;

	        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#013E60")));		    

		    // mode comes from the caller's "bk_gx" extras
		    if (mode==131) {
		        
		    		// Only mode 131 installs the add listener. Modes 97, 57 and 22 show the same
		    		// kind of row without it.
		    		actionBar.setTitle(" Bonus Word! ");	

				    this.loadBonusRow();
		       
				    mainTextView.setText(bonusWord);
				    bigText.setText(bonusMeaning);
				
			    setupAddButton();

				
		    }  
			
		   		if ((mode==97)||(mode==57)) {
		   			
		   			actionBar.setTitle(" New Phrase! ");
		   			
		   			this.loadBonusRow();
		   			
				    mainTextView.setText(bonusWord);
				    bigText.setText(bonusMeaning);
				    
		   		}


		   		if (mode==22) {
		   		   // Sets phraseType to 0 explicitly, so both the star and the share text use the
		   		   // bonus fields.
		   		   phraseType = 0;
		   		   actionBar.setTitle(" One more. ");
				   this.loadBonusRow();
				   mainTextView.setText(bonusWord);
				   bigText.setText(bonusMeaning);				   
		   		}
		   
				if (mode==15) {
					
				   phraseType = 1;
				   groupKey = modeArg;
				   
				   this.loadPairRow();
				   
				   // The icon is drawn from pairFavorite, so the pair row has to be loaded first.
				   this.updateFavoriteIcon();
				   this.setupFavoriteToggle();
								   
				   actionBar.setTitle(" .. take a moment. ");
				   
				   // A pairLength of 6 or more shrinks the word from 52 to 26. A pairSize of 30 or
				   // more shrinks the meaning from 26 to 22.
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
	 * The icon changes only when cardSide is 0 and the chosen favorite value is 0 or 7. Any other
	 * case keeps the current drawable.
	 */
	public void updateFavoriteIcon() {
    	// starred icon.
	      ImageButton starButton = (ImageButton)findViewById(R.id.hrt_bt);
     if (cardSide==0) {
	  // bonus word
	  if (phraseType==0) {
          if (bonusFavorite==0) {
	       starButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);				    	  
	    } else if (bonusFavorite==7) {
          starButton.setImageResource(R.drawable.ic_favorite_white_36dp);				    	  
	    }
	  }

	  // pairs
	  if (phraseType==1) {
          if (pairFavorite==0) {
          starButton.setImageResource(R.drawable.ic_favorite_border_white_36dp);				    	  
        } else if (pairFavorite==7) {
          starButton.setImageResource(R.drawable.ic_favorite_white_36dp);				    	  
        }
	  }

     }
	}
	
   /**
    * The listener sends the schedule for the card loaded by loadBonusRow, so refreshView must have
    * loaded it before the button is clicked.
    */
   public void setupAddButton() {
	   
	   final ImageButton addButton = (ImageButton)findViewById(R.id.lwr_but);
	   addButton.setImageResource(R.drawable.ic_add_white_48dp);		
	   
       addButton.setOnClickListener(new View.OnClickListener() { 
    	     
    	    	public void onClick(View v) { 

 	               TextView mainText = (TextView)findViewById(R.id.mld_t);
 	               TextView bigText = (TextView)findViewById(R.id.mld_c);

		    mainText.setTextColor(getResources().getColor(R.color.black));
		    bigText.setTextColor(getResources().getColor(R.color.black));	               

		    // Due one minute later, deadline twelve hours later.
		    long doDate = Calendar.getInstance().getTimeInMillis();

	               // The order is [bonusId, now, now + minuteMillis, now + 12 hourMillis, nextId,
	               // 1]. For example, a time now of T gives a[3] = T + 12 × hourMillis.
	               long a[] = new long[6];
                    a[0] = bonusId;
	            a[1] = doDate;
	            a[2] = doDate + database.minuteMillis;
	            a[3] = doDate + 12*database.hourMillis;
		            a[4] = nextId;
		            a[5] = 1;
	              database.updateSchedule(a);
		          // savedCount starts from savedLearnt in onCreate, so the stored count continues
		          // from the settings row.
		          savedCount++;
		          database.setNoa(savedCount) ;                	             
		          // Reads the level loaded in onCreate. A level change made by setSio here is not
		          // read back into level.
		          checkAchievements();
                    addButton.setImageResource(R.drawable.ic_check_black_48dp);
		          // The check icon is set just before openHome finishes this activity.
		          openHome();
               } 
       } ); 
	}
   	
	/**
	 * At levels 1 to 5, setSio(level + 1) is called once the count reaches 130, 270, 410, 550 or
	 * 690. Levels outside 1 to 6 do nothing.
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
		// Level 6 needs countLevel6 to equal 846 exactly, so a count of 847 does not call
		// setSio(7).
		if (level==6) {
	        if (database.countLevel6()==846) {
	         database.setSio(7);	        	
		    }
		}
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if Sv is already in the task, the activities above it are
	 * cleared. finish() then removes this one as well.
	 */
	public void openHome() {
	        Intent intent = new Intent(this, Sv.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		        
		startActivity(intent);
	        finish();
	}

	/**
	 * Attaches a listener only when phraseType is 1, so in the random-row modes this code leaves
	 * the star without a click action.
	 */
	public void setupFavoriteToggle() {

	      final ImageButton starButton = (ImageButton)findViewById(R.id.hrt_bt);

	  // pairs
	  if (phraseType==1) {
	
            starButton.setOnClickListener(new View.OnClickListener() {
     	
	            // Listener state: 0 means no click yet, 32 means starred and 46 means unstarred.
	            // pairFavorite is not reloaded after a click, so from the second click on, this
	            // value decides the toggle.
	            int favoriteState = 0;
	            
     		    public void onClick(View v)  {
     		    	
	                  if (favoriteState==0) {	
	                       // If pairFavorite is neither 0 nor 7, the click does nothing and
	                       // favoriteState stays 0.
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
	  }
	
	
	/**
	 * The order matters here. The layout comes before findViewById, the database opens before
	 * maxUio and getSettings, and loadSettings sets level before countCards and refreshView use
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.y_fu);
		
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
         // The caller must put an int array of at least two elements under "bk_gx". If it is
         // missing, getExtras or getIntArray yields null and reading it fails.
         int intArray[] = packageFromCaller.getIntArray("bk_gx");
         mode = intArray[0];
         modeArg = intArray[1];
		
       // Empty Data. Force starting actions
        int dueA[] = {level,27};
        // countCards gets {level, 27}, and its result is narrowed to int.
        int totalUnseen = (int)this.database.countCards(dueA);

  // At level 8 with at most one card counted, refreshView is skipped, so the title and texts keep
  // their layout values. Otherwise the view refreshes, with checkAchievements first when at most
  // one card is counted and level is 7 or less.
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
		// Menu bp supplies bpm_sh and bpm_sv, which onOptionsItemSelected handles.
		inflater.inflate(R.menu.bp, menu);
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
       case R.id.bpm_sh:
            String theText = "";

            // r.nextInt(6) + 1 gives 1 to 6. Values 1 and 2 build a sentence with the word and
            // meaning, and 3 to 6 give the store line, so the word is shared two times in six.
            if (phraseType==0) {
                int min = 1;
                int max = 6;	 	 
		Random r = new Random();
 	        int i1 = r.nextInt(max - min + 1) + min;
 		if (i1==1) {
     		   theText = "I just learnt " + bonusWord + " means " + bonusMeaning + " on " + "Beginner Kurdish App! " ;
 		} else if (i1==2) {
     		   theText = "I just learnt on " + "Beginner Kurdish App" + " that " + bonusWord + " means " + bonusMeaning;
 		} else if (i1>=3) {
     		   theText = "Check out " + "Beginner Kurdish" + " on Google Play Store !";
 		}     
 		} else if (phraseType==1) {
 		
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
 
 		}     
 		
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, theText);
            shareIntent.setType("text/plain");
            // An ACTION_SEND plain-text intent is started directly, without a chooser.
            startActivity(shareIntent);

            return true;      

    	// Both the bpm_sv item and the up arrow leave through openHome.
    	case R.id.bpm_sv:
    		
    		openHome();		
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
	// Closed here and reopened in onResume, so every query happens between those two calls.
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
