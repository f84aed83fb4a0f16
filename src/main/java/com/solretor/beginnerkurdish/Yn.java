/*
 * Runs one timed yes/no vocabulary question: a card is shown with either its own meaning or a
 * meaning taken from another randomly drawn card, and the learner taps the check or cross button
 * to judge the pairing. onCreate opens the card database, reads the settings row and reads the
 * launch array holding the mode, card id and current streak. It then loads the card, starts a
 * 12-second timeout and two 10-second countdown bars, counts unanswered cards, shows the question
 * and binds both buttons. Each answer records the card and writes a review result, then relaunches
 * this activity for another question, hands over to Fu after four correct in a row, or returns to
 * Sv. Card data flows from cursors into per-source fields and then into the shared question,
 * answer and hint fields that the display reads.
 */
package com.solretor.beginnerkurdish;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Random;

/**
 * Holds the state for a single question; each question in a run is a new instance, with the streak
 * carried forward in the launch array.
 */
public class Yn extends Activity {

	/**
	 * Time this question started, in milliseconds since the epoch; it is stored with each review
	 * result and used as the cut-off when counting unanswered cards.
	 */
	long startTime = 0;
	/**
	 * Number of unanswered cards as of startTime; a correct answer continues the run only when
	 * this is at least 2, otherwise the learner goes back to the menu.
	 */
	long dueCount = 0;
	/**
	 * Launch mode from the first entry of yk_gx: 77, 33 and 45 draw a random card, 14 loads the
	 * card whose id is given, and a relaunch after a correct answer always uses 45.
	 */
	int mode = 0; 
	
	int wordId = 0;
	int wordStage = 0;
	int limit = 112;
	/**
	 * Consecutive correct answers in this run, carried between instances in the third entry of
	 * yk_gx; a wrong answer resets it to 0 and reaching 4 ends the run in Fu.
	 */
	int correctStreak = 0;
	/**
	 * 0 means the card came from loadTertiaryWord and 1 from loadSecondaryWord; recordAnswer and
	 * the share menu use it to pick which id and text to use.
	 */
	int sourceType = 0; // what type of review the word is from
	int counter = 0;
	String question = " ";
	String answer = " ";  // context dependent
	String hint = " ";
	int answerIndex = 0;
	/**
	 * Read from column 16 of the quiz card; showQuestion uses it to choose the text size.
	 */
	int meaningLength = 0;
	String altMeaning = " ";  // context dependent
	String altHint = " ";   // context dependent
	/**
	 * 1 shows the card's own answer, so the check button is correct; 2 shows altMeaning, so the
	 * cross button is correct.
	 */
	int questionType = 0;  // is the question 'word is meaing val' or 'word is different meaning val'
	String questionText = "";
	
	// settings row
	int recordId = 0;
	int recordFlag = 0;
	long lastReview = 0;
	String primaryMeaning = " ";
	long reviewTime = 0;
	String secondaryMeaning = " ";
	int primaryRank = 0;
	int unlockedLevel = 0;
	int primaryGroup = 0;
	int primaryTag = 0;
	int adFree = 0;  // check if ads are currently enabled or not
	
	// card looked up by id (mode 14)
	int secondaryId = 0;
	long secondaryDue = 0;
	String secondaryWord =" ";
	int secondaryLevel = 0;
	String secondaryAnswer = " ";
	int secondaryStage = 0;
	String secondaryHint = " ";
	String secondaryNote = " ";
	int secondaryKind = 0;
	long secondaryLastSeen = 0;
	long secondaryStamp = 0;
	int secondaryIndex = 0;
	int secondaryLength = 0;

	
	// randomly drawn card (modes 77, 33, 45)
	int tertiaryId = 0;
	long tertiaryDue = 0;
	String primaryWord = " "; // context dependent first word
	int tertiaryLevel = 0;
	String primaryAnswer = " "; // context dependent first answer
	int tertiaryStage = 0;
	String tertiaryHint = " ";
	String tertiaryNote = " ";
	int tertiaryKind = 0;
	long tertiaryLastSeen = 0;
	long tertiaryStamp = 0;
	int tertiaryRank = 0;
	int tertiaryLength = 0;

	// card supplying the alternative meaning
	int quaternaryId = 0;
	long quaternaryDue = 0;
	String quaternaryWord =" ";
	int quaternaryLevel = 0;
	String quaternaryMeaning = " ";
	int quaternaryFlag = 0;
	String quaternaryHint = " ";
	String quaternaryNote = " ";
	int quaternaryKind = 0;
	long quaternaryLastSeen = 0;
	long quaternaryStamp = 0;	
	
	
	 /**
	  * Cancels both timers before leaving, since the timeout's onFinish also calls this method and
	  * would otherwise open the menu again after the activity has finished;
	  * FLAG_ACTIVITY_CLEAR_TOP reuses an existing Sv in the task and removes the activities above
	  * it.
	  */
	 public void returnToMenu() {
			cancelTimers();
			Intent intent = new Intent(this, Sv.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(intent);
			finish();
	 }	

	  /**
	   * Chooses the next screen from the streak that the answer handler has already updated: below
	   * 4 with cards still due, this activity starts again in mode 45; exactly 4 goes to Fu; 5 or
	   * more returns to the menu. For example, a third correct answer makes the streak 3, so a new
	   * question is launched with yk_gx {45, 999, 3}. The 999 is not read in mode 45, because that
	   * mode draws a random card.
	   */
	  public void advanceOrFinish() {
		  if (correctStreak!=4 & dueCount>0) {
				cancelTimers(); 
				int[] gx = new int[3];
				gx[0] = 45;
				gx[1] = 999;
				gx[2] = correctStreak;
				Bundle bundle = new Bundle();
				bundle.putIntArray("yk_gx",gx);
				Intent intent = new Intent(this, Yn.class);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				startActivity(intent);
				finish();
		  }
		  else if (correctStreak==4) {
				cancelTimers(); 
				int[] gx = new int[2];
				// Fu receives its own two-entry array under the key bk_gx rather than yk_gx.
				gx[0] = 131;
				gx[1] = 0;
				Bundle bundle = new Bundle();
				bundle.putIntArray("bk_gx",gx);
				Intent intent = new Intent(this, Fu.class);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				startActivity(intent);
				finish();
		  }
		  else if (correctStreak>=5) {
			  returnToMenu();
		  }
	  }
	  
		/**
		 * Back leaves through returnToMenu so the timers are cancelled and the menu comes to the
		 * top.
		 */
		@Override
		public void onBackPressed() {
			returnToMenu();
		}
	
	    /**
	     * Created only by loadAd when the ad roll succeeds, so it stays null for most questions.
	     */
	    private InterstitialAd interstitial;
 
	  // card database 
	  CardDatabase store;

	  	  
	  /**
	   * The check button means the shown pairing is right. With questionType 1 that holds, so
	   * result code 789 is stored and the streak grows. With questionType 2 the shown meaning came
	   * from another card, so code 321 is stored, the streak is reset and the learner returns to
	   * the menu. recordAnswer runs first in both cases.
	   */
	  private void bindCorrectButton() {
		  	ImageButton yny = (ImageButton)findViewById(R.id.slb_fc);
		  	yny.setImageResource(R.drawable.ic_check_white_48dp);
		  	
			yny.setOnClickListener(new View.OnClickListener() {			    
				@Override
				public void onClick(View v) {		
					recordAnswer();					
					if (questionType==1) {
						long[] ax = new long[4];
						ax[0] = startTime;
						ax[1] = wordId;
						ax[2] = 789;
						ax[3] = wordStage;
						// The array holds the start time, card id, result code and the card's
						// stage, in that order.
						store.updateReviewState(ax);
						correctStreak = correctStreak+1;
						Toast.makeText	(getApplicationContext(),
						      "Correct ! ", Toast.LENGTH_SHORT).show();	
						// With fewer than two unanswered cards counted at the start, the run ends
						// at the menu whatever the streak.
						if (dueCount>=2) {
							  advanceOrFinish();
						}
						else {
							returnToMenu();
						}
					}
					else if (questionType==2) {
						long[] ax = new long[4];
						ax[0] = startTime;
						ax[1] = wordId;
						ax[2] = 321;
						ax[3] = wordStage;
						store.updateReviewState(ax);
						// deactivate the word
						if (wordStage==1 & adFree==0) {
							long[] fx = new long[2];
							fx[0] = 0L;
							fx[1] = wordId;
							store.setFavorite(fx);
						}	
						correctStreak  =0;
						if (wordStage==1) {
							Toast.makeText	(getApplicationContext(),
								      "Incorrect. Word deactivated.", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText	(getApplicationContext(),
								      "Incorrect.", Toast.LENGTH_SHORT).show();
						}								
						returnToMenu(); 
					}
				}
			});
	  }
	 
	  
	  /**
	   * The cross button mirrors the check button. When questionType is 2 it is the right answer,
	   * giving code 789 and a longer streak. When questionType is 1 it is the wrong answer, giving
	   * code 321, a zero streak and a return to the menu.
	   */
	  private void bindWrongButton() {
		  	ImageButton yny = (ImageButton)findViewById(R.id.slb_sc);
		  	yny.setImageResource(R.drawable.ic_close_white_48dp);
			yny.setOnClickListener(new View.OnClickListener() {			    
				@Override
				public void onClick(View v) {
					recordAnswer();
					if (questionType==2) {
						long[] ax = new long[4];
						ax[0] = startTime;
						ax[1] = wordId;
						ax[2] = 789;
						ax[3] = wordStage;
						store.updateReviewState(ax);
						correctStreak = correctStreak+1;
						Toast.makeText	(getApplicationContext(),
						      "Correct ! ", Toast.LENGTH_SHORT).show();
						if (dueCount>=2) {
							  advanceOrFinish();
						}
						else {
							returnToMenu();
						}
					}
					else if (questionType==1) {
						long[] ax = new long[4];
						ax[0] = startTime;
						ax[1] = wordId;
						ax[2] = 321;
						ax[3] = wordStage;
						store.updateReviewState(ax);
						// deactivate the word
						if (wordStage==1 & adFree==0) {
							long[] fx = new long[2];
							fx[0] = 0L;
							fx[1] = wordId;
							store.setFavorite(fx);
						}		
						if (wordStage==1) {
							Toast.makeText	(getApplicationContext(),
								      "Incorrect. Word deactivated. ", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText	(getApplicationContext(),
								      "Incorrect.", Toast.LENGTH_SHORT).show();
						}
						correctStreak  =0;		
						returnToMenu();				
					}
				}
			});
	  }
	   
	  /**
	   * The settings cursor is closed by readSettings once its rows are copied.
	   */
	  private void loadSettings() {
		  	Cursor c = store.getSettings();
		    readSettings(c);
	  } 
	  
	  /**
	   * Copies each row in turn, so with several rows the last one wins, and with an empty cursor
	   * every field keeps its previous value. Columns 0 to 10 map to the fields in the order read
	   * here.
	   */
	  private void readSettings(Cursor c) {
			if (c.moveToFirst()) {
				do {   					
					recordId = c.getInt(0);
					lastReview= c.getLong(1);
					reviewTime = c.getLong(2);
					primaryRank = c.getInt(3);
					unlockedLevel = c.getInt(4);
					recordFlag = c.getInt(5);
					primaryMeaning = c.getString(6);
					secondaryMeaning = c.getString(7);
					primaryGroup = c.getInt(8);
					primaryTag = c.getInt(9);
					adFree = c.getInt(10);
				} while (c.moveToNext());
			}
			c.close();
		  	
	  }	
	  
	  /**
	   * Reads wordId, so onCreate sets wordId from the launch array before calling this.
	   */
	  private void loadSecondaryWord() {
		   Cursor c  = store.getCard(wordId);
		   readSecondaryRow(c);
	  }
	  /**
	   * Passes unlockedLevel as the second entry, so the draw depends on the settings row having
	   * been read first.
	   */
	  private void loadTertiaryWord() {
		  // draw a random card for the question
		  int[] ax = new int[2];
		  ax[0] = 97; 
		  ax[1] = unlockedLevel;
		  Cursor c  = store.getRandomCard(ax);
		  readTertiaryRow(c);
	  }
	   /**
	    * Fills altMeaning and altHint from another randomly drawn card: 151 calls getRandomCard
	    * with {99, 3} and 154 with {101, answerIndex}. Any other value leaves both fields
	    * unchanged. showQuestion only uses 151.
	    */
	   private void loadHint (int mode) {
		   if (mode==151) {
			    int[] ax= new int[2];
			    ax[0] = 99;
			    ax[1] = 3; 
			    Cursor c  = store.getRandomCard(ax);
			    readQuaternaryRow(c);  
		   }
		   else if (mode==154) {
			    int[] ax= new int[2];
			    ax[0] = 101;
			    ax[1] = answerIndex; 
			    Cursor c  = store.getRandomCard(ax);
			    readQuaternaryRow(c);
		   }
	  }
	  
	  /**
	   * Drains both progress bars together; initProgressBars must assign the bars before this
	   * timer starts, since each tick writes to them.
	   */
	  public class BarTimer extends CountDownTimer {

		public BarTimer(long startTime, long interval) {
			  super(startTime, interval);
		}
		@Override
		public void onFinish() {
			leftProgress.setProgress(0);
			rightProgress.setProgress(0);
		}
	
		@Override
		public void onTick(long millisUntilFinished) {
			// Converts the remaining milliseconds to tenths of a second, so with the 10000 ms
			// timer the bars fall from 100 to 0; 5000 ms left gives 50.
			int s = (int) (millisUntilFinished/100);
			leftProgress.setProgress(s);
			rightProgress.setProgress(s);
		}
	
	}


		CountDownTimer timeoutTimer;
		BarTimer barTimer;
		
		/**
		 * Returns to the menu 12 seconds after the question appears if no button was pressed, two
		 * seconds after the bars empty; the half-second ticks do nothing.
		 */
		private void startTimeout() {

			timeoutTimer = new CountDownTimer(12000,500) {
				@Override
			     public void onFinish() {
						returnToMenu();
			    }
				@Override
				public void onTick(long l) {
				}
			};
			timeoutTimer.start();	
		} 

	  
	  /**
	   * Uses the same last-row-wins loop as readSettings; columns 11 to 14 are not read. After the
	   * cursor closes, this card's word, answer and hint become the shared question fields that
	   * showQuestion displays.
	   */
	  private void readSecondaryRow(Cursor c) {
			if (c.moveToFirst()) {
				do {   					
					// mode = 14
					secondaryId = c.getInt(0);
					secondaryWord = c.getString(1);
					secondaryAnswer = c.getString(2);
					secondaryHint = c.getString(3);   
					secondaryKind = c.getInt(4);
					secondaryStamp = c.getLong(5);
					secondaryDue = c.getLong(6);
					secondaryLevel = c.getInt(7);		
					secondaryStage = c.getInt(8);
					secondaryNote = c.getString(9);
					secondaryLastSeen = c.getLong(10);
					secondaryIndex = c.getInt(15);
					secondaryLength = c.getInt(16);
				} while (c.moveToNext());
			}	

			c.close();

			question = secondaryWord;
			answer = secondaryAnswer;
			hint = secondaryHint;
			
			answerIndex = secondaryIndex;
			meaningLength = secondaryLength;
		  }
		
	 /**
	  * True with probability one half; showQuestion uses it to choose between the card's own
	  * meaning and another card's.
	  */
	 public static boolean coinFlip()
		    {  
		        return (Math.random()<0.5); 
		    }
	 
	  /**
	   * Same column layout as readSecondaryRow, but fills the tertiary fields, keeping the word
	   * and answer in primaryWord and primaryAnswer so the share menu can quote them.
	   */
	  private void readTertiaryRow(Cursor c) {
			if (c.moveToFirst()) {
				do {   					
					tertiaryId = c.getInt(0);
					primaryWord = c.getString(1);
					primaryAnswer = c.getString(2);
					tertiaryHint = c.getString(3);
					tertiaryKind = c.getInt(4);
					tertiaryStamp = c.getLong(5);
					tertiaryDue = c.getLong(6);		
					tertiaryLevel = c.getInt(7);
					tertiaryStage = c.getInt(8);
					tertiaryNote = c.getString(9);
					tertiaryLastSeen = c.getLong(10);
					tertiaryRank = c.getInt(15);
					tertiaryLength = c.getInt(16);
				} while (c.moveToNext());
			}	

			c.close();

			question = primaryWord;
			answer = primaryAnswer;
			hint = tertiaryHint;
			
			
			answerIndex = tertiaryRank;
			meaningLength = tertiaryLength;
		  }		

	  /**
	   * Reads only columns 0 to 10; of these, just the meaning and hint leave this method, as
	   * altMeaning and altHint.
	   */
	  private void readQuaternaryRow(Cursor c) {
			if (c.moveToFirst()) {
				do {   					
					quaternaryId = c.getInt(0);
					quaternaryWord = c.getString(1);
					quaternaryMeaning = c.getString(2);
					quaternaryHint = c.getString(3);
					quaternaryKind = c.getInt(4);
					quaternaryStamp = c.getLong(5);
					quaternaryDue = c.getLong(6);		
					quaternaryLevel = c.getInt(7);
					quaternaryFlag = c.getInt(8);
					quaternaryNote = c.getString(9);
					quaternaryLastSeen = c.getLong(10);
				} while (c.moveToNext());
			}	
			c.close();
			altMeaning = quaternaryMeaning;
			altHint = quaternaryHint;
		  }
			
	  
	  /**
	   * Must run before loadSettings and every other store call in onCreate.
	   */
	  private void openDatabase() {
		  store = new CardDatabase(this);
		  store.open();
	  }  
	  
	  /**
	   * Shows a full-screen ad on about 3 in 100 questions, and never when adFree is non-zero; the
	   * listener shows the ad over the question as soon as it has loaded.
	   */
	  private void loadAd() {
		  if (adFree==0) {
			 if  (rollRareChance()) {
				    interstitial = new InterstitialAd(this);
					  interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

					    // Create ad request.
					    AdRequest adRequest = new AdRequest.Builder().build();

					    // Begin loading your interstitial.
					    interstitial.loadAd(adRequest);
					    
					    interstitial.setAdListener(new AdListener() {
					        @Override
					        public void onAdLoaded() {
					           interstitial.show();
					        }
					    });	 
			  } 
		  }
	  }
	  
	  /**
	   * Math.random is uniform in [0, 1), so values below 0.03 give a 3 percent chance.
	   */
	  public static boolean rollRareChance() {
		  double dbl = Math.random();
		  if (dbl<0.03) {
			  return true;
		  }
		  return false;
	  }
	  
	  /**
	   * First decides whether to draw the four progress dots, then picks the question type by coin
	   * flip and builds the sentence. Type 2 loads a random card's meaning into altMeaning before
	   * building the text.
	   */
	  public void showQuestion() {
		  // indicators
		  int indicatorTest = 0;
		  // The dots show only when dueCount is at least 4 minus the streak, that is, when enough
		  // cards remain to finish four in a row. For example, streak 1 with dueCount 3 gives 1,
		  // while streak 2 with dueCount 1 gives 0. Each term is 0 or 1, so the bitwise or is 1
		  // when any case holds.
		  indicatorTest = (dueCount>=4 & correctStreak==0 ? 1:0) | (dueCount>=3 & correctStreak==1?  1 : 0) | (dueCount>=2 & correctStreak==2?  1 : 0);
		  indicatorTest = indicatorTest | (dueCount>=1 & correctStreak==3?  1 : 0);
		  if (indicatorTest==1) {
			  setStageIndicators(correctStreak);
		  }
		  TextView ex1 = (TextView)findViewById(R.id.mld_cyn);
		  if (coinFlip()) {
			  questionType = 1;
			// A meaningLength above 38, say 40, gives size 20; 38 or less gives 24.
			if (meaningLength>38) {
				ex1.setTextSize(20);
			}
			else {
				ex1.setTextSize(24); 
			}
			questionText = " The meaning of " + question + " is '" + answer + "'" ;
		  }
		  else {
			  questionType = 2;
			  loadHint(151);
			if (meaningLength>38) {
				ex1.setTextSize(20);
			}
			else {
				ex1.setTextSize(24);
			}
			  questionText = " The meaning of " + question + " is '" + altMeaning + "'" ;
		  }
		  ex1.setText(questionText);
	  }
	  
	  /**
	   * Each correct answer so far shows a check and the rest show an empty circle. All four dots
	   * start light grey and turn dark grey at streak 3 and 4. A streak outside 0 to 4 only
	   * applies the grey tint and keeps the current images.
	   */
	  public void setStageIndicators(int correctStreak) { 
			ImageView ch1 = (ImageView)findViewById(R.id.su_io);
			ImageView ch2 = (ImageView)findViewById(R.id.su_it);
			ImageView ch3 = (ImageView)findViewById(R.id.su_ih);
			ImageView ch4 = (ImageView)findViewById(R.id.su_if);
			
			ch1.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
			ch2.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
			ch3.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
			ch4.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
	
			if (correctStreak==0) {
				ch1.setImageResource(R.drawable.ic_brightness_1_black_24dp);
				ch2.setImageResource(R.drawable.ic_brightness_1_black_24dp);
				ch3.setImageResource(R.drawable.ic_brightness_1_black_24dp);
				ch4.setImageResource(R.drawable.ic_brightness_1_black_24dp);
			}			
			if (correctStreak==1) {
				ch1.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch2.setImageResource(R.drawable.ic_brightness_1_black_24dp);
				ch3.setImageResource(R.drawable.ic_brightness_1_black_24dp);
				ch4.setImageResource(R.drawable.ic_brightness_1_black_24dp);		
			}	
			if (correctStreak==2) {
				ch1.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch2.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch3.setImageResource(R.drawable.ic_brightness_1_black_24dp);
				ch4.setImageResource(R.drawable.ic_brightness_1_black_24dp);
			}
			if (correctStreak==3) {
				ch1.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
				ch2.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
				ch3.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
				ch4.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);

				ch1.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch2.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch3.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch4.setImageResource(R.drawable.ic_brightness_1_black_24dp);
			}
			if (correctStreak==4) {
				ch1.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
				ch2.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
				ch3.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
				ch4.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);

				ch1.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch2.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch3.setImageResource(R.drawable.ic_check_circle_black_24dp);
				ch4.setImageResource(R.drawable.ic_check_circle_black_24dp);
			}		  
	  }	  

	  /**
	   * Marks the card being asked, chosen by sourceType, through clearStatus and then setVcu with
	   * "b" and the card id as text. Both button handlers call it before storing the result.
	   */
	  public void recordAnswer() {
		  if (sourceType==0) {
				store.clearStatus(tertiaryId);
				String[] dx = new String[2];
				dx[0] = "b";
				dx[1] = Integer.toString(tertiaryId);
				store.setVcu(dx);
		  }
		  else if (sourceType==1) {
				store.clearStatus(secondaryId);
				String[] dx = new String[2];
				dx[0] = "b";
				dx[1] = Integer.toString(secondaryId);
				store.setVcu(dx);
		  }		  
	  }
	  
 	/**
 	 * Assigned in initProgressBars and written by BarTimer on every tick and when it finishes.
 	 */
 	ProgressBar leftProgress;
	ProgressBar rightProgress;	  
	  
	  /**
	   * Both bars load the same drawable resource, get a white background and start full at 100;
	   * the 10-second BarTimer then drains them in 100 ms steps.
	   */
	  public void initProgressBars() {
		    leftProgress = (ProgressBar) findViewById(R.id.p_sarl);
			Resources res = this.getResources();
			Drawable progressDrawable = res.getDrawable(R.drawable.yn_pbd);
			leftProgress.setProgressDrawable(progressDrawable);
			leftProgress.setBackgroundColor(this.getResources().getColor(R.color.white));
			leftProgress.setProgress(100);
			
		    rightProgress = (ProgressBar) findViewById(R.id.p_sarr);
			Resources res2 = this.getResources();
			Drawable progressDrawable2 = res2.getDrawable(R.drawable.yn_pbd);
			rightProgress.setProgressDrawable(progressDrawable2);
			rightProgress.setBackgroundColor(this.getResources().getColor(R.color.white));
			rightProgress.setProgress(100);
			
			barTimer = new BarTimer(10000,100);
			barTimer.start();
	  }	  
	  
	/**
	 * The null checks allow calls before the timers exist.
	 */
	public void cancelTimers() {
			if (timeoutTimer!=null) {
				timeoutTimer.cancel();
			}
			if (barTimer!=null) {
				barTimer.cancel();
			}		
	}	  
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.y_yn);
	    
	    // open the card database 
	    openDatabase();
	    
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#013E60")));
		bar.setTitle(" Do you remember ? ");	
		
		Calendar calendar = Calendar.getInstance();
		startTime = calendar.getTimeInMillis();	
		
		// This must run before loadAd and loadTertiaryWord, because they read adFree and
		// unlockedLevel from the settings row.
		loadSettings();	
		
		Bundle bundle = getIntent().getExtras();
		// The launch array must hold the mode, card id and streak in that order; the card id is
		// only used in mode 14.
		int[] gx = bundle.getIntArray("yk_gx");
		mode = gx[0]; // what is the calling activity
		int wordIdTemp = gx[1];
		correctStreak = gx[2];
		// only load an ad if adFree==0
		loadAd();
		// load the primary word or activity word
		if (mode==77 | mode==33 | mode==45) {
			// The random card's id and stage become the current word, and answers are recorded
			// against tertiaryId.
			loadTertiaryWord();
			wordId = tertiaryId;
			wordStage = tertiaryStage;
			sourceType = 0;			
		}
		else if (mode==14) {			
			// wordId is set before loadSecondaryWord because that call reads it.
			wordId = wordIdTemp;
			loadSecondaryWord();
			wordStage = secondaryStage;
			sourceType = 1;				
			
		}
		
		// For any mode other than these four, no card is read, so question and answer keep their
		// single-space defaults.
		startTimeout();
		
		initProgressBars();
		
		// Uses startTime as the cut-off; showQuestion and both button handlers read this count, so
		// it is set before showQuestion runs.
		dueCount = store.countUnanswered(startTime);
		
		showQuestion();	
		bindCorrectButton();
		bindWrongButton();
	  }
	 

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.yn, menu);
	    return true;
	  }

	  @Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Closes the store and stops the timers so neither outlives the activity.
	    store.close();
	    cancelTimers();
	  }	 
	  
	  /**
	   * The share item draws a number from 1 to 6: 1 and 2 quote the card's word and meaning,
	   * while 3 to 6 send a general message, so two in three shares are generic. The word text
	   * comes from the tertiary or secondary fields according to sourceType.
	   */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {

	    int id = item.getItemId();
	    if (id == R.id.ynm_sh) {
			String sharePrompt = ""; 
			if (sourceType==0) {
				int promptCount;
				Random random = new Random();
				promptCount = random.nextInt(6) + 1;
				if (promptCount==1) {
					sharePrompt = "I just learnt " + primaryWord + " means " + primaryAnswer + " on Beginner Kurdish App! ";
				}
				else if(promptCount==2) {
					sharePrompt = "I just learnt on Beginner Kurdish App that " + primaryWord + " means '" + primaryAnswer + "'";
				}					
				else if (promptCount>=3) {
					sharePrompt = "Check out Beginner Kurdish on Google Play Store !";
				}				
			}
			else if (sourceType==1) {
				int promptCount;
				Random random = new Random();
				promptCount = random.nextInt(6) + 1;
				if (promptCount==1) {
					sharePrompt = "I just learnt " + secondaryWord + " means " + secondaryAnswer + " on Beginner Kurdish App! ";
				}
				else if(promptCount==2) {
					sharePrompt = "I just learnt on Beginner Kurdish App that " + secondaryWord + " means '" + secondaryAnswer + "'";
				}					
				else if (promptCount>=3) {
					sharePrompt = "Check out Beginner Kurdish on Google Play Store !";
				}	
			}
	        Intent sig = new Intent();
			sig.setAction(Intent.ACTION_SEND);
	          sig.putExtra(Intent.EXTRA_TEXT, sharePrompt);
	          sig.setType("text/plain");
	          startActivity(sig);			
	    	return true;
	    }
	    else if (id == R.id.ynm_sv) {
	    	returnToMenu();
	    	return true;
	    }
	    else if (id == android.R.id.home) {
	    	returnToMenu();
	    	return true;
	    }	
	    return super.onOptionsItemSelected(item);
	  }
	  
		@Override
		protected void onPause() {
		  	super.onPause();
		    // Closes the store and stops the timers while the activity is in the background;
		    // onResume reopens the store.
		    store.close();
		    cancelTimers();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		    store.open();
		}		
}
