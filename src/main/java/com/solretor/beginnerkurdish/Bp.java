/*
 * Runs a new-phrase learning screen: it loads the settings row and random cards from CardDatabase,
 * shows each card's two texts and counts phrases learnt today against a daily goal. After a phrase
 * appears, a 500 ms timer keeps both buttons disabled, then binds the left button and starts a
 * 1500 ms timer that enables the right one. The right button schedules the card and counts it; the
 * left button moves on to another phrase, to the review screen Yn or to the main menu Sv. The
 * steps share state through instance fields that loadProgress and loadPhrase overwrite from
 * cursors.
 */
package com.solretor.beginnerkurdish;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Bp extends Activity {

	CardDatabase db;

	CountDownTimer rightTimer;
	CountDownTimer leftTimer;

	String spacer = " ";
	/**
	 * Holds 38 or 65; the right button's listener uses the two values to gate counting.
	 */
	int countState = 38;
	int learntToday = 0;
	/**
	 * Stays 0 unless onCreate finds completed equal to 0, when it becomes 12; at 0, learntToday <=
	 * dailyGoal - 1 holds only for a negative count, so routing takes the goal-met path.
	 */
	int dailyGoal = 0;
	private String languageTag = "za";
	int sessionFirst = 0;
	int sessionSecond = 0;
	/**
	 * Incremented by the left-button listener on the paths that go on to another phrase or, with
	 * one new card left, to the menu; the listener tests it against fixed checkpoints.
	 */
	int tapCount = 0;
	/**
	 * Pattern for todayText: two-digit day, full month name and four-digit year, in the default
	 * locale.
	 */
	String dateFormat = "dd MMMM yyyy";
	long nowMillis = 0;
	String todayText = " ";
	/**
	 * The highest value db.maxUio() returned on the last right-button tap and that value plus one,
	 * which is written with the card's schedule.
	 */
	long maxUio = 0;
	long nextUio = 0;
	/**
	 * Reset to 0 by showPhrase; the share action builds a message only while it is 0 and otherwise
	 * sends empty text.
	 */
	int shareable = 0;
	int spareCount = 0;
	int progressId = 0;
	int progressStreak = 0;
	long progressStart = 0;
	String progressNote = " ";
	long progressDue = 0;
	String progressTag = " ";
	int progressLevel = 0;
	int savedLearnt = 0;
	int currentLevel = 0;
	int progressFlag = 0;
	int completed = 0;
	int phraseId = 0;
	long phraseFirstSeen = 0;
	String phraseKurdish = " ";
	int phraseRepeats = 0;
	String phraseEnglish = " ";
	int phraseScore = 0;
	String phraseNote = " ";
	String phraseSource = " ";
	int phraseLevel = 0;
	long phraseDue = 0;
	long phraseLastSeen = 0;
	int phraseStreak = 0;
	int phraseCorrect = 0;
	String phraseExample = " ";
	long phraseUpdated = 0;
	int phraseLength = 0;
	int phraseSize = 0;
	int shownCount = 0;

	private AdView adView;

	/**
	 * Copies columns 0 to 10 of the settings cursor into the progress fields. With several rows
	 * the last one wins; on an empty cursor the fields keep their previous values. The cursor is
	 * closed here, so callers must not reuse it.
	 */
	private void loadProgress(Cursor cursor) {
		if (cursor.moveToFirst()) {
			do {
				progressId = cursor.getInt(0);
				progressStart = cursor.getLong(1);
				progressDue = cursor.getLong(2);
				progressLevel = cursor.getInt(3);
				currentLevel = cursor.getInt(4);
				progressStreak = cursor.getInt(5);
				progressNote = cursor.getString(6);
				progressTag = cursor.getString(7);
				savedLearnt = cursor.getInt(8);
				progressFlag = cursor.getInt(9);
				completed = cursor.getInt(10);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Math.random() is uniform on [0, 1), so this returns true about three times in four.
	 */
	public static boolean rollThreeQuarters() {
		double r = Math.random();
		return (r < 0.75d);
	}

	/**
	 * Same pattern as loadProgress for a card: columns 0 to 16 fill the phrase fields, the last
	 * row wins, an empty cursor leaves the previous phrase in place, and the cursor is closed.
	 */
	private void loadPhrase(Cursor cursor) {
		if (cursor.moveToFirst()) {
			do {
				phraseId = cursor.getInt(0);
				phraseKurdish = cursor.getString(1);
				phraseEnglish = cursor.getString(2);
				phraseNote = cursor.getString(3);
				phraseLevel = cursor.getInt(4);
				phraseLastSeen = cursor.getLong(5);
				phraseFirstSeen = cursor.getLong(6);
				phraseRepeats = cursor.getInt(7);
				phraseScore = cursor.getInt(8);
				phraseSource = cursor.getString(9);
				phraseDue = cursor.getLong(10);
				phraseStreak = cursor.getInt(11);
				phraseCorrect = cursor.getInt(12);
				phraseExample = cursor.getString(13);
				phraseUpdated = cursor.getLong(14);
				phraseLength = cursor.getInt(15);
				phraseSize = cursor.getInt(16);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.y_bp);

		initDatabase();

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setupAd();

		// nowMillis is captured once here and reused by every later unanswered-count query,
		// including those made on left-button taps.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		todayText = sdf.format(calendar.getTime());
		nowMillis = calendar.getTimeInMillis();

		// Settings must be loaded before the goal and level checks below, which read completed,
		// savedLearnt and currentLevel.
		loadProgressFromDb();
		if (completed == 0)
			dailyGoal = 12;
		learntToday = savedLearnt;

		checkLevelCompletion();

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry an int array of at least two elements under "bk_gx".
		int[] sessionArgs = extras.getIntArray("bk_gx");
		sessionFirst = sessionArgs[0];
		sessionSecond = sessionArgs[1];

		long count = db.countNewUpTo(currentLevel);
		int newCount = (int) count;

		// With a goal of 12, learnt counts 0 to 11 stay here: a new-card count from 2 to 847 shows
		// a phrase, 0 or 1 opens the menu, and above 847 neither branch runs. At or past the goal,
		// review opens if any card is unanswered, else the menu.
		if (learntToday <= dailyGoal - 1) {
			if (completed == 0) {
				if (newCount <= 847 & newCount >= 2)
					showPhrase();
				else if (completed == 0 & newCount <= 1)
					openMainMenu();
			}
		} else { // daily goal is met
			count = db.countUnanswered(nowMillis);
			if (count >= 1) {// unanswered words were there
				openReview();
			} else {
				openMainMenu();
			}
		}
	}

	/**
	 * Must run after setContentView, since it looks up the ad view; the lifecycle methods pause,
	 * resume and destroy the same view.
	 */
	private void setupAd() {
		adView = (AdView) findViewById(R.id.bp_adv);
		AdRequest.Builder adRequest = new AdRequest.Builder();
		adView.loadAd(adRequest.build());
	}

	public static boolean rollHalf() {
		double r = Math.random();
		return (r < 0.5d);
	}

	/**
	 * Opened here and closed in onPause; onResume opens it again before any listener can query it.
	 */
	private void initDatabase() {
		db = new CardDatabase(Bp.this);
		db.open();
	}

	private void loadProgressFromDb() {
		loadProgress(db.getSettings());
	}

	private void loadCurrentPhrase() {
		int[] query = { 90, currentLevel };
		loadPhrase(db.getRandomCard(query));
	}

	/**
	 * setOnClickListener replaces any earlier listener, so rebinding after every phrase does not
	 * stack handlers.
	 */
	private void bindLeftButton() {
		ImageButton button = (ImageButton) findViewById(R.id.lwl_but);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageButton rightBtn = (ImageButton) findViewById(R.id.lwr_but);
				rightBtn.setImageResource(R.drawable.ic_purp);
				// Resetting to 38 lets the right button count the next phrase.
				countState = 38;
				long dueCount = db.countUnanswered(nowMillis);

				long[] otrArgs = { 35, phraseId };
				db.setOtr(otrArgs);

				long count = db.countNewUpTo(currentLevel);
				int newCount = (int) count;
				if (learntToday <= dailyGoal - 1) {
					// taps 3, 7, 13, 21, 35, 51, 77, 95 and from 100 on may lead to review
					if (tapCount > 2 && !(tapCount >= 4 & tapCount <= 6)
							&& !(tapCount >= 8 & tapCount <= 12)
							&& !(tapCount >= 14 & tapCount <= 20)
							&& !(tapCount >= 22 & tapCount <= 34)
							&& !(tapCount >= 36 & tapCount <= 50)
							&& !(tapCount >= 52 & tapCount <= 76)
							&& !(tapCount >= 78 & tapCount <= 94)
							&& !(tapCount >= 96 & tapCount <= 99)) {
						// Taps 35, 51, 77 and 95 try review on a 3-in-4 roll, taps 3, 7, 13 and 21
						// on a 1-in-2 roll. A passing roll opens review only if a card is
						// unanswered; otherwise the tap is counted and the next phrase shown, as
						// on an ordinary tap.
						switch (tapCount) {
						case 35:
						case 51:
						case 77:
						case 95:
							if (rollThreeQuarters()) {
								if (dueCount >= 1) {
									openReview();
								} else {
									tapCount++;
									if (completed == 0) {
										if (newCount <= 847 & newCount >= 2)
											showPhrase();
										else if (completed == 0 & newCount == 1)
											openMainMenu();
									}
								}
							} else {
								tapCount++;
								if (completed == 0) {
									if (newCount <= 847 & newCount >= 2)
										showPhrase();
									else if (completed == 0 & newCount == 1)
										openMainMenu();
								}
							}
							break;
						case 3:
						case 7:
						case 13:
						case 21:
							if (rollHalf()) {
								if (dueCount >= 1) {
									openReview();
								} else {
									tapCount++;
									if (completed == 0) {
										if (newCount <= 847 & newCount >= 2)
											showPhrase();
										else if (completed == 0 & newCount == 1)
											openMainMenu();
									}
								}
							} else {
								tapCount++;
								if (completed == 0) {
									if (newCount <= 847 & newCount >= 2)
										showPhrase();
									else if (completed == 0 & newCount == 1)
										openMainMenu();
								}
							}
							break;
						// tapCount is not incremented here: the screen leaves, to review if a card
						// is unanswered, otherwise to the menu.
						case 100:
							if (dueCount >= 1) {
								openReview();
							} else {
								openMainMenu();
							}
							break;
						}
					} else {
						// Ordinary tap: count it, then show another phrase while 2 to 847 new
						// cards exist, or open the menu when exactly one is left.
						tapCount++;
						if (completed == 0) {
							if (newCount <= 847 & newCount >= 2)
								showPhrase();
							else if (completed == 0 & newCount == 1)
								openMainMenu();
						}
					}
				} else { // learnt today >= daily goal
					if (dueCount >= 1) {
						openReview();
					} else {
						openMainMenu();
					}
				}
			}
		});
	}

	/**
	 * Loads and displays a random card, then starts the button timers. The title shows the learnt
	 * count, e.g. "3 words learnt today." after three counted phrases, or "New Phrase!" at zero.
	 */
	public void showPhrase() {
		String learntText = Integer.toString(learntToday);

		shownCount++;

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#013E60")));
		shareable = 0;
		if (learntToday == 0) {
			actionBar.setTitle("  New Phrase! ");
		} else if (learntToday != 0) {
			actionBar.setTitle(learntText + " words learnt today. ");
		}

		loadCurrentPhrase();

		TextView titleTextView = (TextView) findViewById(R.id.mld_t);
		TextView kuTextView = (TextView) findViewById(R.id.mld_c);
		titleTextView.setTextColor(getResources().getColor(R.color.grsv));
		kuTextView.setTextColor(getResources().getColor(R.color.silv));

		// Long entries get smaller type: a phraseLength of 6 or more halves the first text from 52
		// to 26, and a phraseSize of 30 or more shrinks the second from 26 to 22.
		if (phraseLength >= 6) {
			titleTextView.setTextSize(26);
		} else {
			titleTextView.setTextSize(52);
		}

		if (phraseSize >= 30) {
			kuTextView.setTextSize(22);
		} else {
			kuTextView.setTextSize(26);
		}

		titleTextView.setText(phraseKurdish);
		kuTextView.setText(phraseEnglish);
		startLeftTimer();
	}

	public void startLeftTimer() {
		ImageButton leftWordButton = (ImageButton) findViewById(R.id.lwl_but);
		ImageButton rightWordButton = (ImageButton) findViewById(R.id.lwr_but);
		// Runs 500 ms with ticks every 100 ms. With a goal of 12, learnt counts 0 to 10 get the
		// forward arrow and 11 the list icon; at 12 or more the icon is left as it was. Both
		// buttons stay disabled on every tick.
		leftTimer = new CountDownTimer(500, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				int secondLast = dailyGoal - 2;
				int last = dailyGoal - 1;
				if (learntToday <= secondLast) {
					leftWordButton
							.setImageResource(R.drawable.ic_arrow_forward_white_48dp);
				} else if (learntToday == last) {
					leftWordButton.setImageResource(R.drawable.ic_list_white_48dp);
				}
				leftWordButton.setEnabled(false);
				rightWordButton.setImageResource(R.drawable.ic_purp);
				rightWordButton.setEnabled(false);
			}
			@Override
			public void onFinish() {
				// The left button is bound only now and the right timer starts from here, so the
				// right button unlocks about 2000 ms after a phrase appears.
				leftWordButton.setEnabled(true);
				bindLeftButton();
				startRightTimer();
			}
		}.start();
	}

	public void startRightTimer() {
		ImageButton rightWordButton = (ImageButton) findViewById(R.id.lwr_but);
		rightTimer = new CountDownTimer(1500, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				rightWordButton.setImageResource(R.drawable.ic_purp);
				rightWordButton.setEnabled(false);
			}
			@Override
			public void onFinish() {
				rightWordButton.setImageResource(R.drawable.ic_add_white_48dp);
				rightWordButton.setEnabled(true);
				bindRightButton();
			}
		}.start();
	}

	/**
	 * Each tap writes the card's schedule and, once per phrase, raises learntToday and stores it
	 * with db.setNoa, then checks for a level unlock and switches the icon to a check mark and
	 * both texts to black.
	 */
	public void bindRightButton() {
		final ImageButton rightWordButton = (ImageButton) findViewById(R.id.lwr_but);
		rightWordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Read at tap time, unlike nowMillis, so the schedule starts from the moment of
				// the tap.
				final long now = Calendar.getInstance().getTimeInMillis();
				
				maxUio = db.maxUio();
				nextUio = maxUio + 1;
				
				// Due one minute ahead, deadline eight days ahead. nextUio is one above the current
				// db.maxUio() value.
				long[] schedule = { phraseId, now, now + db.minuteMillis, now + 8*db.dayMillis, nextUio, 1 };
				db.updateSchedule(schedule);
				// State 38 marks a phrase not yet counted; switching to 65 keeps repeated taps on
				// the right button from counting the same phrase twice. The left button resets it
				// to 38.
				if (countState == 38) {
					learntToday++;
					db.setNoa(learntToday);
					countState = 65;
				}
				checkLevelUnlock();
				rightWordButton.setImageResource(R.drawable.ic_check_black_48dp);
				TextView titleTextView = (TextView) findViewById(R.id.mld_t);
				TextView kuTextView = (TextView) findViewById(R.id.mld_c);
				titleTextView.setTextColor(getResources().getColor(R.color.black));
				kuTextView.setTextColor(getResources().getColor(R.color.black));
			}
		});
	}

	/**
	 * Compares the current level's learnt count with its threshold (130, 270, 410, 550, 690, then
	 * exactly 846 at level 6) and stores the next level with db.setSio; e.g. level 1 with 130
	 * counted stores 2. currentLevel itself is unchanged, so the new level applies only after
	 * onCreate reloads the settings, and further taps repeat the same call.
	 */
	public void checkLevelUnlock() {
		long levelCount = 0;

		if (currentLevel == 1) {
			levelCount = db.countLevel1();
			int learnt = (int) levelCount;
			if (learnt >= 130) {
				db.setSio(2);
			}
		}
		if (currentLevel == 2) {
			levelCount = db.countLevel2();
			int learnt = (int) levelCount;
			if (learnt >= 270) {
				db.setSio(3);
			}
		}
		if (currentLevel == 3) {
			levelCount = db.countLevel3();
			int learnt = (int) levelCount;
			if (learnt >= 410) {
				db.setSio(4);
			}
		}
		if (currentLevel == 4) {
			levelCount = db.countLevel4();
			int learnt = (int) levelCount;
			if (learnt >= 550) {
				db.setSio(5);
			}
		}
		if (currentLevel == 5) {
			levelCount = db.countLevel5();
			int learnt = (int) levelCount;
			if (learnt >= 690) {
				db.setSio(6);
			}
		}
		if (currentLevel == 6) {
			levelCount = db.countLevel6();
			int learnt = (int) levelCount;
			if (learnt == 846) {
				db.setSio(7);
			}
		}
	}

	/**
	 * Called once from onCreate, after loadProgressFromDb, because it reads completed and
	 * currentLevel.
	 */
	public void checkLevelCompletion() {
		if (completed == 0 & currentLevel == 7) {
			long count = db.countNewUpTo(currentLevel);
			int newCount = (int) count;
			if (newCount == 847) {
				// every phrase is learnt; nothing further is done here
			}
		}
	}

	/**
	 * Timers are cancelled first so no later tick or finish callback touches this activity's
	 * views. NEW_TASK with CLEAR_TASK makes Sv the only activity in a fresh task.
	 */
	public void openMainMenu() {
		cancelTimers();
		Intent intent = new Intent(Bp.this,
				Sv.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Both timers are null until the first phrase is shown, hence the checks.
	 */
	public void cancelTimers() {
		if (rightTimer != null) {
			rightTimer.cancel();
		}
		if (leftTimer != null) {
			leftTimer.cancel();
		}
	}

	/**
	 * Opens Yn in a cleared task, like openMainMenu, passing the int array {33, 0, 0} under
	 * "yk_gx".
	 */
	public void openReview() {
		cancelTimers();
		Bundle bundle = new Bundle();
		bundle.putIntArray("yk_gx", new int[] { 33, 0, 0 });

		Intent intent = new Intent(Bp.this,
				Yn.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Back always leads to the main menu rather than an earlier screen.
	 */
	@Override
	public void onBackPressed() {
		openMainMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bp, menu);
		return true;
	}

	/**
	 * Share picks a template with nextInt(6) + 1: 1 and 2 quote the phrase on screen, 3 to 6 send
	 * the store message, so that message goes out four times in six. The send intent starts
	 * without a chooser.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.bpm_sh) {
			String shareText = "";
			if (shareable == 0) {
				Random random = new Random();
				int choice = random.nextInt(6) + 1;
				if (choice == 1) {
					shareText = "I just learnt " + phraseKurdish + " means " + phraseEnglish + " on Beginner Kurdish App! ";
				} else if (choice == 2) {
					shareText = "I just learnt on Beginner Kurdish App that " + phraseKurdish + " means " + phraseEnglish;
				} else if (choice >= 3) {
					shareText = "Check out Beginner Kurdish on Google Play Store !";
				}
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			intent.setType("text/plain");
			startActivity(intent);
			return true;
		} else if (id == R.id.bpm_sv) {
			openMainMenu();
			return true;
		} else if (id == android.R.id.home) {
			openMainMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes the database and cancels both timers while paused; onResume reopens it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		db.close();
		cancelTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		db.open();
		if (adView != null) {
			adView.resume();
		}
		// The right button stays disabled until its timer ends, so a pause before then left both
		// timers cancelled: start them again for the phrase on screen.
		if (leftTimer != null && !findViewById(R.id.lwr_but).isEnabled()) {
			cancelTimers();
			leftTimer.start();
		}
	}

	/**
	 * Closes the database again and releases the ad view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
		if (adView != null) {
			adView.destroy();
		}
		cancelTimers();
	}

}
