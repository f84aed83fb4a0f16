/*
 * Shows one level's cards from CardDatabase in a list, with six level tabs, a favorites-only
 * toggle, a meaning-visibility toggle, the day's learnt count in the action bar, and buttons that
 * hand off to other activities. Each refresh passes {currentLevel, favoriteMode} to getDueCards
 * through showWordList (words only, listMode 96) or showDetailedList (with meanings, listMode 97),
 * replacing the adapter on one ListView. onCreate opens the database and loads the settings row
 * before anything reads lockState, learntCount or dailyGoal; onStart then sets the toggle icons
 * from the modes. Level tabs 2 to 6 and both toggles act only while lockState is 0.
 */
package com.solretor.beginnerkurdish;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Random;

public class Sv extends Activity {

	/**
	 * Opened by openDatabase in onCreate, closed in onPause and onDestroy and reopened in
	 * onResume; every list query and count goes through it.
	 */
	CardDatabase db;
	/**
	 * Count db.countMarked returns for todayMillis; when it is at least 1, onCreate calls
	 * markUnanswered with the same time.
	 */
	long pendingCount = 0;

	/**
	 * Stays 0 unless lockState is 0 at creation, when it becomes 12; the title and the add button
	 * compare learntCount against it.
	 */
	int dailyGoal = 0;
	/**
	 * Taken once in onCreate and reused by the add button's due count, so a screen left open keeps
	 * its creation time.
	 */
	long todayMillis = 0;
	int visibilityMode = 77;// 77=hide meaning - 99=reveal meaning
	int favoriteMode = 29;// 29=list all - 79=list favorites only
	/**
	 * Level of the selected tab, 1 to 6; the toggles combine it with favoriteMode to rebuild the
	 * list for the same level.
	 */
	int currentLevel = 1;
	/**
	 * 96 while the words-only list is shown and 97 while the detailed list is; showWordList
	 * attaches the item click listener only when it reads 96.
	 */
	int listMode = 96;
	private String languageCode = "za";

	final Context context = this;

	/**
	 * This field and those below it up to lockState are set by readSettings from columns 0 to 10
	 * of the settings cursor; their defaults remain when the cursor has no rows.
	 */
	int wordId = 0;
	int wordLevel = 0;
	long currentDay = 0;
	String wordKurdish = " ";

	long startDay = 0;
	String wordMeaning = " ";
	int reviewCount = 0;
	int learntCount = 0;
	int unlockedLevel = 0;
	int ignoreCount = 0;
	/**
	 * 0 enables levels 2 to 6, both toggles and the daily goal; any other value leaves them inert.
	 */
	int lockState = 0;

	/**
	 * Static, so it outlives a recreated activity; it starts at 0, so the first back press always
	 * shows the toast.
	 */
	private static long lastBackPressMillis;

	private ImageButton unlockButton;
	private ImageButton favoriteButton;
	private ImageButton visibilityButton;

	/**
	 * Does nothing for any mode other than 96.
	 */
	private void attachItemClickListener(final int mode) {
		if (mode == 96) {
			final ListView l = (ListView) findViewById(R.id.svm);
			l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row id comes from the cursor's _id column, which SimpleCursorAdapter
					// requires, and is narrowed to int for the bundle arrays.
					int wordIndex = (int) id;
					// A count of 1 for this id sends the card to Yn with code 14; any other count,
					// including 0, sends it to Fv with code 15.
					long wordIsUnanswered = db.countUnansweredById(id);
					if (wordIsUnanswered == 1) {
						Bundle bundle = new Bundle();
						bundle.putIntArray("yk_gx", new int[] {
								14,
								wordIndex,
								0 });
						Intent intent = new Intent(Sv.this,
								Yn.class);
						intent.putExtras(bundle);
						// Clearing the task and finishing leaves the new activity alone in its
						// task, so Back there does not return to this list.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					} else {
						Bundle bundle = new Bundle();
						bundle.putIntArray("bk_gx", new int[] {
								15,// Queried word.
								wordIndex, });
						Intent intent = new Intent(Sv.this,
								Fv.class);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Walks every row, so with several rows the last one's values win; with none the fields keep
	 * their values. The cursor is closed here, so callers must not reuse it.
	 */
	private void readSettings(Cursor cursor) {
		if (cursor.moveToFirst())
			do {
				wordId = cursor.getInt(0);
				currentDay = cursor.getLong(1);
				startDay = cursor.getLong(2);
				reviewCount = cursor.getInt(3);
				unlockedLevel = cursor.getInt(4);
				wordLevel = cursor.getInt(5);
				wordKurdish = cursor.getString(6);
				wordMeaning = cursor.getString(7);
				learntCount = cursor.getInt(8);
				ignoreCount = cursor.getInt(9);
				lockState = cursor.getInt(10);
			} while (cursor.moveToNext());
		cursor.close();
	}

	/**
	 * Words-only list: binds ph, uit and ott into sv_ln rows, then attaches the click listener
	 * only if listMode is 96 at this moment; callers that set listMode after this returns are
	 * checked against the previous list's mode.
	 */
	void showWordList(int[] set) {
		Cursor cursor = db.getDueCards(set);
		String[] fields = new String[] {
				"ph",
				"uit",
				"ott" };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.sv_ln, cursor, fields, new int[] {
						R.id.scre,
						R.id.tic_p,
						R.id.eli_y });
		ListView l = (ListView) findViewById(R.id.svm);
		// Closes the cursor of the list that this one replaces.
		if (l.getAdapter() != null)
			((SimpleCursorAdapter) l.getAdapter()).changeCursor(null);
		// The new adapter keeps its cursor open until the next showWordList or showDetailedList
		// swaps it out.
		l.setAdapter(adapter);
		if (listMode == 96) {
			attachItemClickListener(96);
		}
	}

	private void openDatabase() {
		db = new CardDatabase(this);
		db.open();
	}

	/**
	 * Same steps as showWordList but adds the meaning column mea in lv_ln rows and a
	 * DateHighlighter binder, and attaches no click listener.
	 */
	final void showDetailedList(int[] set) {
		Cursor cursor = db.getDueCards(set);
		String[] fields = new String[] {
				"ph",
				"mea",
				"uit",
				"ott" };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.lv_ln, cursor, fields, new int[] {
						R.id.ccre,
						R.id.mrsu,
						R.id.tic_p,
						R.id.eli_y });
		adapter.setViewBinder(new DateHighlighter());
		ListView l = (ListView) findViewById(R.id.svm);
		// Closes the cursor of the list that this one replaces.
		if (l.getAdapter() != null)
			((SimpleCursorAdapter) l.getAdapter()).changeCursor(null);
		l.setAdapter(adapter);
	}

	/**
	 * Loads the settings row into the fields that hold it.
	 */
	private void loadSettings() {
		// The cursor from getSettings is closed inside readSettings.
		Cursor cursor = db.getSettings();
		readSettings(cursor);
	}

	/**
	 * Looks the views up through the activity, so it recolors the first views with these ids in
	 * the window, not necessarily the row being bound.
	 */
	private void colorTextWhite() {
		TextView wordText = (TextView) findViewById(R.id.ccre);
		TextView meaningText = (TextView) findViewById(R.id.mrsu);
		Resources res = getResources();
		wordText.setTextColor(res.getColor(R.color.white));
		meaningText.setTextColor(res.getColor(R.color.white));
	}

	private void setupAddWordButton() {
		ImageButton addButton = (ImageButton) findViewById(R.id.svi_aa);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Counts unanswered cards for the time fixed in onCreate.
				long dueCount = db.countUnanswered(todayMillis);
				if (dueCount >= 1) {
					Random r = new Random();
					// nextInt(3) + 1 yields 1, 2 or 3, so pick 1 has a one-in-three chance.
					int pick = r.nextInt(3) + 1;
					// One roll in three opens Yn with {77, 999, 0}; the other two open the learn
					// screen only if the goal is not yet met.
					if (pick == 1) {
						Bundle bundle = new Bundle();
						bundle.putIntArray("yk_gx", new int[] {
								77,
								999,
								0 });
						Intent intent = new Intent(Sv.this,
								Yn.class);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					} else {
						// pick is 2 or 3 here, so notFirstPick always holds and only the goal test
						// decides.
						boolean notFirstPick = pick > 1;
						// learntCount <= dailyGoal - 1 means learntCount < dailyGoal: with a goal
						// of 12, 11 learnt passes and 12 does not.
						boolean belowGoal = learntCount <= dailyGoal - 1;
						if (notFirstPick & belowGoal) {
							openLearn();
						}
					}
				} else {
					// dueCount is at most 0 in this branch, so noneDue holds and only the goal
					// test matters.
					boolean noneDue = dueCount <= 0;
					boolean belowGoal = learntCount <= dailyGoal - 1;
					if (noneDue & belowGoal) {
						openLearn();
					}
				}
			}
		});
	}

	/**
	 * Level 1 starts selected, white among black labels, matching currentLevel's default of 1.
	 */
	private void setupTabButtons() {
		Resources res = getResources();
		final Button sButton = (Button) findViewById(R.id.bt_s);
		final Button dButton = (Button) findViewById(R.id.bt_d);
		final Button tButton = (Button) findViewById(R.id.bt_t);
		final Button eButton = (Button) findViewById(R.id.bt_e);
		final Button lButton = (Button) findViewById(R.id.bt_l);
		final Button mButton = (Button) findViewById(R.id.bt_m);
		sButton.setTextColor(res.getColor(R.color.white));
		dButton.setTextColor(res.getColor(R.color.black));
		tButton.setTextColor(res.getColor(R.color.black));
		eButton.setTextColor(res.getColor(R.color.black));
		lButton.setTextColor(res.getColor(R.color.black));
		mButton.setTextColor(res.getColor(R.color.black));
		sButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Level 1 loads whatever lockState is; the other tabs check it first.
				int[] set1 = { 1, 29 };
				int[] set2 = { 1, 79 };
				// The mode pair picks the set and the list style; values other than 77/99 or 29/79
				// load nothing, yet the tab still becomes current and highlighted below.
				if (visibilityMode == 77) {
					if (favoriteMode == 29) {
						showWordList(set1);
						listMode = 96;
					} else if (favoriteMode == 79) {
						showWordList(set2);
						listMode = 96;
					}
				} else if (visibilityMode == 99) {
					if (favoriteMode == 29) {
						showDetailedList(set1);
						listMode = 97;
					} else if (favoriteMode == 79) {
						showDetailedList(set2);
						listMode = 97;
					}
				}
				// Setting currentLevel lets the toggles later reload this same level.
				currentLevel = 1;
				Resources res = getResources();
				sButton.setTextColor(res.getColor(R.color.white));
				dButton.setTextColor(res.getColor(R.color.black));
				tButton.setTextColor(res.getColor(R.color.black));
				eButton.setTextColor(res.getColor(R.color.black));
				lButton.setTextColor(res.getColor(R.color.black));
				mButton.setTextColor(res.getColor(R.color.black));
			}
		});
		dButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int[] set1 = { 2, 29 };
				int[] set2 = { 2, 79 };
				// With lockState other than 0 the tap does nothing, leaving level and highlight
				// unchanged.
				if (lockState == 0) {
					if (visibilityMode == 77) {
						if (favoriteMode == 29) {
							showWordList(set1);
							listMode = 96;
						} else if (favoriteMode == 79) {
							showWordList(set2);
							listMode = 96;
						}
					} else if (visibilityMode == 99) {
						if (favoriteMode == 29) {
							showDetailedList(set1);
							listMode = 97;
						} else if (favoriteMode == 79) {
							showDetailedList(set2);
							listMode = 97;
						}
					}
					currentLevel = 2;
					Resources res = getResources();
					sButton.setTextColor(res.getColor(R.color.black));
					dButton.setTextColor(res.getColor(R.color.white));
					tButton.setTextColor(res.getColor(R.color.black));
					eButton.setTextColor(res.getColor(R.color.black));
					lButton.setTextColor(res.getColor(R.color.black));
					mButton.setTextColor(res.getColor(R.color.black));
				}
			}
		});
		tButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int[] set1 = { 3, 29 };
				int[] set2 = { 3, 79 };
				if (lockState == 0) {
					if (visibilityMode == 77) {
						if (favoriteMode == 29) {
							// listMode is set before showWordList here, so its listener check
							// already sees 96.
							listMode = 96;
							showWordList(set1);
						} else if (favoriteMode == 79) {
							listMode = 96;
							showWordList(set2);
						}
					} else if (visibilityMode == 99) {
						if (favoriteMode == 29) {
							showDetailedList(set1);
							listMode = 97;
						} else if (favoriteMode == 79) {
							showDetailedList(set2);
							listMode = 97;
						}
					}
					currentLevel = 3;
					Resources res = getResources();
					sButton.setTextColor(res.getColor(R.color.black));
					dButton.setTextColor(res.getColor(R.color.black));
					tButton.setTextColor(res.getColor(R.color.white));
					eButton.setTextColor(res.getColor(R.color.black));
					lButton.setTextColor(res.getColor(R.color.black));
					mButton.setTextColor(res.getColor(R.color.black));
				}
			}
		});
		eButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int[] set1 = { 4, 29 };
				int[] set2 = { 4, 79 };
				if (lockState == 0) {
					if (visibilityMode == 77) {
						if (favoriteMode == 29) {
							showWordList(set1);
							listMode = 96;
						} else if (favoriteMode == 79) {
							showWordList(set2);
							listMode = 96;
						}
					} else if (visibilityMode == 99) {
						if (favoriteMode == 29) {
							showDetailedList(set1);
							listMode = 97;
						} else if (favoriteMode == 79) {
							showDetailedList(set2);
							listMode = 97;
						}
					}
					currentLevel = 4;
					Resources res = getResources();
					sButton.setTextColor(res.getColor(R.color.black));
					dButton.setTextColor(res.getColor(R.color.black));
					tButton.setTextColor(res.getColor(R.color.black));
					eButton.setTextColor(res.getColor(R.color.white));
					lButton.setTextColor(res.getColor(R.color.black));
					mButton.setTextColor(res.getColor(R.color.black));
				}
			}
		});
		lButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int[] set1 = { 5, 29 };
				int[] set2 = { 5, 79 };
				if (lockState == 0) {
					if (visibilityMode == 77) {
						if (favoriteMode == 29) {
							showWordList(set1);
							listMode = 96;
						} else if (favoriteMode == 79) {
							showWordList(set2);
							listMode = 96;
						}
					} else if (visibilityMode == 99) {
						if (favoriteMode == 29) {
							showDetailedList(set1);
							listMode = 97;
						} else if (favoriteMode == 79) {
							showDetailedList(set2);
							listMode = 97;
						}
					}
					currentLevel = 5;
					Resources res = getResources();
					sButton.setTextColor(res.getColor(R.color.black));
					dButton.setTextColor(res.getColor(R.color.black));
					tButton.setTextColor(res.getColor(R.color.black));
					eButton.setTextColor(res.getColor(R.color.black));
					lButton.setTextColor(res.getColor(R.color.white));
					mButton.setTextColor(res.getColor(R.color.black));
				}
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Level 6 repeats the level 2 steps with sets {6, 29} and {6, 79}.
				int[] set1 = { 6, 29 };
				int[] set2 = { 6, 79 };
				if (lockState == 0) {
					if (visibilityMode == 77) {
						if (favoriteMode == 29) {
							showWordList(set1);
							listMode = 96;
						} else if (favoriteMode == 79) {
							showWordList(set2);
							listMode = 96;
						}
					} else if (visibilityMode == 99) {
						if (favoriteMode == 29) {
							showDetailedList(set1);
							listMode = 97;
						} else if (favoriteMode == 79) {
							showDetailedList(set2);
							listMode = 97;
						}
					}
					currentLevel = 6;
					Resources res = getResources();
					sButton.setTextColor(res.getColor(R.color.black));
					dButton.setTextColor(res.getColor(R.color.black));
					tButton.setTextColor(res.getColor(R.color.black));
					eButton.setTextColor(res.getColor(R.color.black));
					lButton.setTextColor(res.getColor(R.color.black));
					mButton.setTextColor(res.getColor(R.color.white));
				}
			}
		});
	}

	/**
	 * Opens the store page with ACTION_VIEW; startActivity throws ActivityNotFoundException if no
	 * app on the device handles the link.
	 */
	private void setupStoreButton() {
		ImageButton shoButton = (ImageButton) findViewById(R.id.svi_sho);
		shoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.solretor.com.shex.beginnerkurdish"));
				startActivity(intent);
			}
		});
	}

	private void setupShareButton() {
		ImageButton shaButton = (ImageButton) findViewById(R.id.svi_sha);
		shaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String msg = "Checkout 'Beginner Kurdish' Android App.    > https://play.google.com/store/apps/details?id=com.solretor.com.shex.beginnerkurdish <";
				String msg2 = "I'm learning Kurdish with 'Beginner Kurdish' Android App.  > https://play.google.com/store/apps/details?id=com.solretor.com.shex.beginnerkurdish < ";
				String msg3 = "Word by word. Beginner Kurdish android app.  > https://play.google.com/store/apps/details?id=com.solretor.com.shex.beginnerkurdish <";
				Random r = new Random();
				// 1, 2 or 3 selects msg, msg2 or msg3, each with a one-in-three chance.
				int pick = r.nextInt(3) + 1;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				if (pick == 1) {
					sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				} else if (pick == 2) {
					sendIntent.putExtra(Intent.EXTRA_TEXT, msg2);
				} else {
					sendIntent.putExtra(Intent.EXTRA_TEXT, msg3);
				}
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});
	}

	/**
	 * Opens Bp with {57, 0} and finishes this activity, clearing the task as the list's item
	 * clicks do.
	 */
	private void openLearn() {
		Bundle bundle = new Bundle();
		bundle.putIntArray("bk_gx", new int[] {
				57,
				0 });
		Intent intent = new Intent(Sv.this,
				Bp.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	public void showExitToast() {
		Toast exitTst = Toast.makeText(getBaseContext(), "Press again to exit!",
				Toast.LENGTH_SHORT);
		exitTst.setGravity(Gravity.CENTER_HORIZONTAL, 0, 300);
		exitTst.show();
		// The time of this toast starts the 1500 ms window that onBackPressed checks.
		lastBackPressMillis = System.currentTimeMillis();
	}

	@Override
	public void onBackPressed() {
		// Exits only when the last toast was under 1500 ms ago: a toast at t and a press at t +
		// 1000 exits, while a press at t + 2000 shows the toast again.
		if (lastBackPressMillis + 1500 > System.currentTimeMillis())
			super.onBackPressed();
		else
			showExitToast();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.y_sv);
		// getActionBar returns null when the theme has no action bar, so this screen depends on
		// one.
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		openDatabase();
		// Must run before the lockState, learntCount and dailyGoal reads below.
		loadSettings();
		if (lockState == 0) {
			dailyGoal = 12;
		}
		todayMillis = Calendar.getInstance().getTimeInMillis();
		pendingCount = db.countMarked(todayMillis);
		if (pendingCount >= 1) {
			db.markUnanswered(todayMillis);
		}
		// With 3 learnt and a goal of 12 the title reads "3 /12 words learnt today.".
		bar.setTitle(Integer.toString(learntCount) + " "
				+ "/" + dailyGoal + " words learnt today.");
		setupStoreButton();
		setupShareButton();
		ImageButton addButton = (ImageButton) findViewById(R.id.svi_aa);
		// A met goal swaps the icon and disables the add button; with lockState not 0 the goal
		// stays 0, so any learntCount of 0 or more disables it.
		if (learntCount >= dailyGoal) {
			addButton.setImageResource(R.drawable.ic_exposure_plus_1_black_36dp);
			addButton.setEnabled(false);
		} else {
			setupAddWordButton();
		}
		// The first list is the full set of level 1, since currentLevel starts at 1 and
		// favoriteMode at 29.
		int[] set1 = { currentLevel, 29 };
		showWordList(set1);
		if (listMode == 96) {
			attachItemClickListener(96);
		}
		setupTabButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.sv, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closed on every pause and reopened in onResume, so database work belongs in handlers
		// that run while the activity is resumed.
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		db.open();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate, so lockState is loaded; with lockState other than 0 these buttons
		// keep their layout state.
		unlockButton = (ImageButton) findViewById(R.id.svi_ul);
		favoriteButton = (ImageButton) findViewById(R.id.svi_fv);
		visibilityButton = (ImageButton) findViewById(R.id.svi_sa);
		if (lockState == 0) {
			favoriteButton.setEnabled(true);
			visibilityButton.setEnabled(true);
			if (favoriteMode == 29) {
				favoriteButton
						.setImageResource(R.drawable.ic_favorite_border_white_36dp);
			} else if (favoriteMode == 79) {
				favoriteButton
						.setImageResource(R.drawable.ic_favorite_white_36dp);
			}
			if (visibilityMode == 77) {
				visibilityButton
						.setImageResource(R.drawable.ic_visibility_off_white_36dp);
			} else if (visibilityMode == 99) {
				visibilityButton
						.setImageResource(R.drawable.ic_visibility_white_36dp);
			}
			unlockButton.setImageResource(R.drawable.ic_lock_open_black_36dp);
			// Shown open and disabled once lockState is 0.
			unlockButton.setEnabled(false);
		}
	}

	/**
	 * Switches between all cards (29) and favorites (79) for the current level, keeping the
	 * current list style, then flips the icon and favoriteMode.
	 */
	public void svi_fvoc(View view) {
		if (lockState == 0) {
			if (favoriteMode == 29) {
				if (visibilityMode == 77) {
					int[] set2 = { currentLevel, 79 };
					showWordList(set2);
					listMode = 96;
				} else if (visibilityMode == 99) {
					int[] set2 = { currentLevel, 79 };
					showDetailedList(set2);
					listMode = 97;
				}
				favoriteButton
						.setImageResource(R.drawable.ic_favorite_white_36dp);
				favoriteMode = 79;
			} else if (favoriteMode == 79) {
				if (visibilityMode == 77) {
					int[] set1 = { currentLevel, 29 };
					showWordList(set1);
					listMode = 96;
				} else if (visibilityMode == 99) {
					int[] set1 = { currentLevel, 29 };
					showDetailedList(set1);
					listMode = 97;
				}
				favoriteButton
						.setImageResource(R.drawable.ic_favorite_border_white_36dp);
				favoriteMode = 29;
			}
		}
	}

	/**
	 * Switches between words only (77, listMode 96) and words with meanings (99, listMode 97) for
	 * the current level and favorite filter, then flips the icon and visibilityMode.
	 */
	public void svi_saoc(View view) {
		if (lockState == 0) {
			if (visibilityMode == 77) {
				listMode = 97;
				if (favoriteMode == 29) {
					int[] set1 = { currentLevel, 29 };
					showDetailedList(set1);
				} else if (favoriteMode == 79) {
					int[] set2 = { currentLevel, 79 };
					showDetailedList(set2);
				}
				visibilityButton
						.setImageResource(R.drawable.ic_visibility_white_36dp);
				visibilityMode = 99;
			} else if (visibilityMode == 99) {
				// listMode becomes 96 before showWordList so that the item click listener gets
				// attached.
				listMode = 96;
				if (favoriteMode == 29) {
					int[] set1 = { currentLevel, 29 };
					showWordList(set1);
					listMode = 96;
				} else if (favoriteMode == 79) {
					int[] set2 = { currentLevel, 79 };
					showWordList(set2);
					listMode = 96;
				}
				visibilityButton
						.setImageResource(R.drawable.ic_visibility_off_white_36dp);
				visibilityMode = 77;
			}
		}

	}

	/**
	 * Binder for the detailed list that claims only the dta column; returning false for every
	 * other column lets SimpleCursorAdapter bind those as plain text.
	 */
	private class DateHighlighter implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean bound = false;
			if (columnIndex == cursor.getColumnIndex("dta")) {
				bound = true;
			}
			if (bound) {
				long dateValue = cursor.getLong(columnIndex);
				// A value of 0 turns the word and meaning text white; other values leave the
				// colors as they are.
				if (dateValue == 0) {
					colorTextWhite();
				}
			}
			// true tells the adapter this view needs no default binding.
			return bound;
		}
	}
}
