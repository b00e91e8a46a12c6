/*
 * Builds a chapter screen from the static selection in CyteRaConstants: a grid lists the chapter's
 * lessons first and then its exercises, and a tap stores the chosen content back into
 * CyteRaConstants before opening the detail screen. onCreate fills the background arrays, sets the
 * header and home button, then wires the grid, the audio mode panel and the footer in that order.
 * The footer handles screen-width sizing, an about dialog, chapter bookmarks stored through the
 * ORMLite helper, and a share chooser. The grid adapter and the click handler both split positions
 * at the lesson count.
 */
package com.cytera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.model.CyteRaBookmark;
import com.cytera.model.CyteRaChapter;
import com.cytera.orm.db.DatabaseHelper;
import com.cytera.util.CyteRaConstants;
import com.cytera.util.CyteRaUtil;
import com.cytera.view.CyteRaBookmarkAdapter;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * Shows the lessons and exercises of the chapter held in CyteRaConstants.selectedChapter as
 * one grid, with an audio mode switch and a footer. That static must be set before this activity
 * starts.
 */
public class CyteRaMockUpActivity extends OrmLiteBaseActivity<DatabaseHelper> {
	/**
	 * Lesson tile images, picked by the lesson's place in the grid.
	 */
	private int[] mLessonBGArray;
	/**
	 * Exercise tile images, picked by the exercise's own index counted from the first exercise.
	 */
	private int[] mExerciseBGArray;
	/**
	 * Held as a field so the delete callback passed into the adapter's own constructor can reach
	 * the adapter once it has been built.
	 */
	private CyteRaBookmarkAdapter bookmarkAdapter;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mockup);
		// The arrays must be filled before setLessonAndExerciseGrid, because the adapter's getView
		// reads them.
		mLessonBGArray = new int[] {R.drawable.activitylesson1, R.drawable.activitylesson2, 
				R.drawable.activitylesson3, R.drawable.activitylesson4, 
				R.drawable.activitylesson5, R.drawable.activitylesson6, 
				R.drawable.activitylesson7, R.drawable.activitylesson8, 
				R.drawable.activitylesson9, R.drawable.activitylesson10, 
				R.drawable.activitylesson11, R.drawable.activitylesson12, 
				R.drawable.activitylesson13, R.drawable.activitylesson14, 
				R.drawable.activitylesson15, R.drawable.activitylesson16, 
				R.drawable.activitylesson17, R.drawable.activitylesson18,
				R.drawable.activitylesson19, R.drawable.activitylesson20};
		mExerciseBGArray = new int[] {R.drawable.exercise1, R.drawable.exercise2, 
				R.drawable.exercise3, R.drawable.exercise4, R.drawable.exercise5, R.drawable.exercise6};
		((TextView) findViewById(R.id.tour_header_title)).setText(this.getResources().getString(R.string.mock_up_header_string)+(CyteRaConstants.selectChapterId+1));
		findViewById(R.id.tour_home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home opens the main screen and finishes this one, so this screen does not remain
				// on the back stack.
				final Intent intent = new Intent(getApplicationContext(), CyteRaActivity.class);
				startActivity(intent);
				finish();
			}
		});
		setLessonAndExerciseGrid(CyteRaConstants.selectedChapter);
		setAudioControl();
		setFooterElementSize();
	}

	/**
	 * Set the lesson and exercise grid
	 */
	public void setLessonAndExerciseGrid(final CyteRaChapter chapter) {
		final GridView grid = findViewById(R.id.activity_lesson_list_grid);
		grid.setAdapter(new LessonExerciseAdapter(chapter));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final Intent intent = new Intent(CyteRaMockUpActivity.this, CyteRaLessonDetailActivity.class);
				// Positions 0 to lessonCount-1 are lessons, and higher positions are exercises.
				// For example, with 5 lessons, position 6 is exercise index 1, so the header ends
				// in 2 and the key is "exercise2".
				if(position > (CyteRaConstants.selectedChapter.getmLessonContentMap().size() -1)) {
					intent.putExtra("activityContentHeader", getResources().getString(R.string.activity_content_detail_header_exercise)+(position-CyteRaConstants.selectedChapter.getmLessonContentMap().size()+1));
					CyteRaConstants.selectContentListId = position-CyteRaConstants.selectedChapter.getmLessonContentMap().size();
					// Map keys are the lower-cased enum name plus a one-based index, so the
					// exercise map must use keys such as exercise1 and exercise2.
					CyteRaConstants.selectedContentList = CyteRaConstants.selectedChapter.getmExericiseContentMap().get(CyteRaChapter.CyteRaActivityContentType.EXERCISE.toString().toLowerCase()+(CyteRaConstants.selectContentListId+1));
				} else {
					intent.putExtra("activityContentHeader", getResources().getString(R.string.activity_content_detail_header_lesson)+(position+1));
					CyteRaConstants.selectContentListId = position;
					CyteRaConstants.selectedContentList = CyteRaConstants.selectedChapter.getmLessonContentMap().get(CyteRaChapter.CyteRaActivityContentType.LESSON.toString().toLowerCase()+(CyteRaConstants.selectContentListId+1));
				}
				// Reads the first entry, so the chosen content list must be non-null and non-empty
				// or this throws.
				CyteRaConstants.selectedContentListName = CyteRaConstants.selectedContentList.get(0).getmContentName();
				startActivity(intent);
				// The detail screen receives its content through the CyteRaConstants statics
				// rather than the intent, so those statics must be set before startActivity.
				finish();
			}

		});
	}

	/**
	 * Set the audio control
	 */
	public void setAudioControl() {
		final ImageView audioIconImageView = findViewById(R.id.tour_audio);
		// The icon reflects the audio mode saved in shared preferences, so it is correct when the
		// screen opens.
		audioIconImageView.setImageResource(CyteRaUtil.getAudioIcon(getApplicationContext()));
		findViewById(R.id.tour_audio_arrow_image_view).setVisibility(View.GONE);
		audioIconImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The audio icon toggles between two states: either the mode panel is shown or the
				// grid content is shown, never both.
				if(findViewById(R.id.audio_control_layout).getVisibility() == View.GONE) {
					findViewById(R.id.audio_control_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.activity_content_layout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.audio_control_layout).setVisibility(View.GONE);
					findViewById(R.id.activity_content_layout).setVisibility(View.VISIBLE);
				}
			}
		});

		findViewById(R.id.tour_audio_on_image_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each mode button follows the same steps: save the enum name under "audioMode",
				// close the panel, toast the value read back from preferences, then refresh the
				// icon from the saved mode.
				CyteRaUtil.saveInSharedPreference(getApplicationContext(), "audioMode", CyteRaConstants.AUDIO_MODE.ON.name());
				findViewById(R.id.audio_control_layout).setVisibility(View.GONE);
				findViewById(R.id.activity_content_layout).setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), CyteRaUtil.getSharedValue(getApplicationContext(), "audioMode")+" "+getResources().getString(R.string.selected_string), Toast.LENGTH_SHORT).show();
				audioIconImageView.setImageResource(CyteRaUtil.getAudioIcon(getApplicationContext()));
			}
		});

		findViewById(R.id.tour_audio_mute_image_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CyteRaUtil.saveInSharedPreference(getApplicationContext(), "audioMode", CyteRaConstants.AUDIO_MODE.MUTE.name());
				findViewById(R.id.audio_control_layout).setVisibility(View.GONE);
				findViewById(R.id.activity_content_layout).setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), CyteRaUtil.getSharedValue(getApplicationContext(), "audioMode")+" "+getResources().getString(R.string.selected_string), Toast.LENGTH_SHORT).show();
				audioIconImageView.setImageResource(CyteRaUtil.getAudioIcon(getApplicationContext()));
			}
		});

		findViewById(R.id.tour_audio_cont_image_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CyteRaUtil.saveInSharedPreference(getApplicationContext(), "audioMode", CyteRaConstants.AUDIO_MODE.CONTINUOUS.name());
				findViewById(R.id.audio_control_layout).setVisibility(View.GONE);
				findViewById(R.id.activity_content_layout).setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), CyteRaUtil.getSharedValue(getApplicationContext(), "audioMode")+" "+getResources().getString(R.string.selected_string), Toast.LENGTH_SHORT).show();
				audioIconImageView.setImageResource(CyteRaUtil.getAudioIcon(getApplicationContext()));
			}
		});
	}

	/**
	 * Set the footer element (icon) size based on the screen width
	 */
	public void setFooterElementSize() {
		// Four footer slots share the display width; on a 1080 px wide display each child gets 270
		// px.
		final int footerSectionElementWidth = getWindowManager().getDefaultDisplay().getWidth()/4;
		final RelativeLayout footerLayout = findViewById(R.id.mock_up_footer);
		for (int i = 0; i < footerLayout.getChildCount(); i++) {
			final View view = footerLayout.getChildAt(i);
			// Set the correct attributes to the View object!
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
			// The cast to RelativeLayout.LayoutParams holds because each view here is a direct
			// child of the footer RelativeLayout.
			layoutParams.width = footerSectionElementWidth;
			view.setLayoutParams(layoutParams);
		}
		footerLayout.findViewById(R.id.tour_learn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CyteRaMockUpActivity.this);
				builder.setTitle("About us");
				builder.setMessage(Html.fromHtml("<p>Ahsanul Quran is a non-profit app, created to assist users in learning the basic towards reading the Quran.</p><br><p>The reciter is Yahya Karim. " +
						"He studied under Shaykh Idris Halim and completed the Islamic Theology degree at Dârul-'Uloom Bury in 2005. Studied" +
						" Arabic modules (while studying Computer Science) at The University of Manchester and self-studied for AS Level" +
						" Arabic and got an A (in 2008). Currently studying further in the 'ilm of Qirâ-ah with Shaykh Tariq Noor."+
						"</p><br><p>He is one of the founders of the <a href=\"http://charity.example\">Helping Hands Foundation</u></a>, a charity that aims to help humanity, foster good relations" +
						" and improve the wellbeing of the community. You can follow him on twitter @reciter_example</p><br><p>If you have any further questions then contact <a href=\"mailto:contact@app.example\">contact@app.example</a></p>"));
				// The dialog is not cancelable, so only the Ok and Tour buttons close it.
				builder.setCancelable(false);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Tour", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent(getApplicationContext(), CyteRaTourActvity.class);
						// Tour starts the tour screen in a new task and finishes this one before
						// the dialog is dismissed.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		
		footerLayout.findViewById(R.id.tour_add_fav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final RuntimeExceptionDao<CyteRaBookmark, Integer> bookmarkDao = getHelper().getBookmarkDao();
					final QueryBuilder<CyteRaBookmark, Integer> queryBuilder = bookmarkDao.queryBuilder();
					// A chapter-level bookmark is one with this activity name and an empty lesson
					// name; markBookmark uses the same query.
					queryBuilder.where().eq("bookmark_activity_name", CyteRaConstants.selectedChapter.getmActivityName()).and().eq("bookmark_activity_lesson_name", "");
					List<CyteRaBookmark> result = bookmarkDao.query(queryBuilder.prepare());
					// A row is created only when no match exists, so repeated taps do not add
					// duplicates. The row stores the chapter index and an empty lesson name.
					if(result.size() == 0) {
						bookmarkDao.create(new CyteRaBookmark(CyteRaConstants.selectedChapter.getmActivityName(), CyteRaConstants.selectChapterId, "", 0));
					}
					Log.e(CyteRaMockUpActivity.class.getSimpleName(), result.size()+"");
				} catch (Exception e) {
					// Any failure in the database work is logged and the tap otherwise does
					// nothing.
					Log.e(CyteRaMockUpActivity.class.getSimpleName(), e.getMessage(), e);
				}
			}
		});
		footerLayout.findViewById(R.id.tour_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType(getResources().getString(R.string.share_data_meta_type));
				shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.application_url));
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_dialog_header_text)));
			}
		});
		// Tints the bookmark icon once, during setup, if this chapter is already bookmarked.
		markBookmark(footerLayout);
		footerLayout.findViewById(R.id.tour_fav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final RuntimeExceptionDao<CyteRaBookmark, Integer> bookmarkDao = getHelper().getBookmarkDao();
					Log.e(CyteRaActivity.class.getSimpleName(), bookmarkDao.queryForAll().size()+"");
					final AlertDialog.Builder builder = new AlertDialog.Builder(CyteRaMockUpActivity.this);
					builder.setTitle(getResources().getString(R.string.bookmark_list_header));
					// The list shows every stored bookmark, not just those for this chapter.
					bookmarkAdapter = new CyteRaBookmarkAdapter(getApplicationContext(), CyteRaMockUpActivity.this, bookmarkDao.queryForAll(), new CyteRaBookmarkAdapter.BookmarkCallback() {

						public void deleteBookmark(CyteRaBookmark bookmark) {
							// After a delete, the list is reloaded from the database and the
							// adapter is told to redraw, so the open dialog reflects the removal.
							bookmarkDao.delete(bookmark);
							bookmarkAdapter.setBookmarkList(bookmarkDao.queryForAll());
							bookmarkAdapter.notifyDataSetChanged();
						}
					});
					// A null item listener means taps on a row do nothing through the dialog; row
					// actions go through the adapter and its callback.
					builder.setAdapter(bookmarkAdapter, null);
					builder.setPositiveButton(getResources().getString(R.string.bookmark_list_close_button_text), new DialogInterface.OnClickListener() {		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(false);
					builder.create().show();
				} catch (Exception e) {
					Log.e(CyteRaActivity.class.getSimpleName(), e.getMessage(), e);
				}
			}
		});
	}
	
	/**
	 * Mark the bookmark
	 */
	public void markBookmark(RelativeLayout footerLayout) {
		try {
			final RuntimeExceptionDao<CyteRaBookmark, Integer> bookmarkDao = getHelper().getBookmarkDao();
			final QueryBuilder<CyteRaBookmark, Integer> queryBuilder = bookmarkDao.queryBuilder();
			queryBuilder.where().eq("bookmark_activity_name", CyteRaConstants.selectedChapter.getmActivityName()).and().eq("bookmark_activity_lesson_name", "");
			List<CyteRaBookmark> result = bookmarkDao.query(queryBuilder.prepare());
			// Any matching row at all counts as bookmarked, and the icon gets a semi-transparent
			// black filter in SCREEN mode; with no match the filter is left unchanged.
			if(result.size() > 0) {
				((ImageView) footerLayout.findViewById(R.id.tour_fav)).setColorFilter(new PorterDuffColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SCREEN));
			}
			Log.e(CyteRaMockUpActivity.class.getSimpleName(), result.size()+"");
		} catch (Exception e) {
			Log.e(CyteRaMockUpActivity.class.getSimpleName(), e.getMessage(), e);
		}
	}

	/**
	 * Private base adapter for background resource
	 */
	private class LessonExerciseAdapter extends BaseAdapter {
		/**
		 * Held separately from CyteRaConstants, though the click handler reads the static chapter,
		 * so both must refer to the same chapter.
		 */
		private CyteRaChapter mChapter;

		public LessonExerciseAdapter(CyteRaChapter chapter) {
			mChapter = chapter;
		}

		public int getCount() {
			// One grid cell for each lesson plus one for each exercise; an empty chapter gives an
			// empty grid.
			return mChapter.getmExericiseContentMap().size() + mChapter.getmLessonContentMap().size(); 
		}

		public Object getItem(int position) {
			// No item objects are served; the click handler works only from the position.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// Recycled views are reused as they are, and only the image is replaced below.
			if(view == null) {				
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.lesson_item, null);
			}
			// This uses the same lessons-then-exercises split as the click handler, so the two
			// must stay in step. An exercise is indexed by its own place, the position less the
			// lesson count, so each map must not have more entries than its background array
			// (20 lessons, 6 exercises).
			if(position > (mChapter.getmLessonContentMap().keySet().size() - 1)) {
				((ImageView)view.findViewById(R.id.lession_list_item)).setImageResource(mExerciseBGArray[position - mChapter.getmLessonContentMap().size()]);
			} else {
				((ImageView)view.findViewById(R.id.lession_list_item)).setImageResource(mLessonBGArray[position % mChapter.getmLessonContentMap().size()]);
			}
			return view;
		}
	}
	
	/**
	 * Reports every key as handled without calling the superclass, so default key handling, such
	 * as Back closing the screen, does not run here. Leaving this screen is only through the
	 * on-screen controls.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return true;
	}
}
