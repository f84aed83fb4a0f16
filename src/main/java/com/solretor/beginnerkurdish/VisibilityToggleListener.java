/*
 * Does the same meaning-visibility toggle as Sv.svi_saoc, but as a click listener driving the Sv
 * held in its field: it reloads the current level in the other list style, swaps the icon on
 * button and flips visibilityMode. Both fields must be set before the first click.
 */
package com.solretor.beginnerkurdish;

import android.view.View;
import android.widget.ImageButton;

class VisibilityToggleListener implements View.OnClickListener {
	ImageButton button;
	Sv activity;

	@Override
	public void onClick(View arg0) {
		if (activity.lockState == 0) {
			if (activity.visibilityMode == 77) {
				activity.listMode = 97;
				if (activity.favoriteMode == 29) {
					int[] levelSet = { activity.currentLevel, 29 };
					activity.showDetailedList(levelSet);
				} else if (activity.favoriteMode == 79) {
					int[] favoriteSet = { activity.currentLevel, 79 };
					activity.showDetailedList(favoriteSet);
				}
				button.setImageResource(R.drawable.ic_visibility_white_36dp);
				activity.visibilityMode = 99;
			} else if (activity.visibilityMode == 99) {
				// Set before showWordList so the list's item click listener is attached.
				activity.listMode = 96;
				if (activity.favoriteMode == 29) {
					int[] levelSet = { activity.currentLevel, 29 };
					activity.showWordList(levelSet);
					activity.listMode = 96;
				} else if (activity.favoriteMode == 79) {
					int[] favoriteSet = { activity.currentLevel, 79 };
					activity.showWordList(favoriteSet);
					activity.listMode = 96;
				}
				button.setImageResource(R.drawable.ic_visibility_off_white_36dp);
				activity.visibilityMode = 77;
			}
		}
	}
}
