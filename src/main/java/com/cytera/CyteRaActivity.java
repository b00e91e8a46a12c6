/*
 * Shows the lesson selection screen. onCreate parses a bundled CSV asset into a map of chapters
 * and stores it in the shared static CyteRaConstants.mActivityContentMap. It then fills a grid
 * with lesson icons whose drawable ids are loaded into CyteRaConstants.LESSION_ICON_ID_LIST.
 * Tapping cell p records the chapter keyed "activity" + (p + 1) and p itself in CyteRaConstants,
 * then hands off to CyteRaMockUpActivity. setFooterElementSize sizes the footer buttons and wires
 * them to an about dialog, a share chooser and a bookmark list backed by the ORMLite bookmark DAO.
 */
package com.cytera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import com.cytera.model.CyteRaActivityContent;
import com.cytera.model.CyteRaBookmark;
import com.cytera.model.CyteRaChapter;
import com.cytera.orm.db.DatabaseHelper;
import com.cytera.util.CyteRaConstants;
import com.cytera.view.CyteRaBookmarkAdapter;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyteRaActivity extends OrmLiteBaseActivity<DatabaseHelper> {

	private String DEBUG_TAG = CyteRaActivity.class.getSimpleName();
	/**
	 * Kept as a field so the delete callback built inside the favourites click handler can reach
	 * the same adapter and refresh it; it is replaced each time the bookmark dialog opens.
	 */
	private CyteRaBookmarkAdapter bookmarkAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_list);
		try {
			// Parsing runs before the grid and its listener exist, and the listener reads this
			// map; if parsing throws, the catch below skips all later setup, including the adapter
			// and the footer.
			CyteRaConstants.mActivityContentMap = parseActivityCSV();
			Log.e(DEBUG_TAG,
					"Total activity size: "
							+ CyteRaConstants.mActivityContentMap.size());

			findViewById(R.id.tour_home).setVisibility(View.INVISIBLE);
			findViewById(R.id.tour_audio).setVisibility(View.INVISIBLE);

			((TextView) findViewById(R.id.tour_header_title))
					.setText(getResources().getText(
							R.string.lesson_list_header_string));

			GridView gridView = findViewById(R.id.lesson_list_grid);

			// Constructing GridAdapter refills the shared icon list, so getCount sees the 37 ids
			// added in setLessionIconData.
			gridView.setAdapter(new GridAdapter());

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Cells map to chapters through a one-based key: position 0 looks up
					// "activity1" and position 36 looks up "activity37". With chapters activity1
					// to activity10 in the CSV, the size check makes taps at position 10 or higher
					// do nothing, and the null check skips any chapter key missing from the file.
					if (position < CyteRaConstants.mActivityContentMap.size()
							&& CyteRaConstants.mActivityContentMap
									.get("activity" + (position + 1)) != null) {

						CyteRaConstants.selectedChapter = CyteRaConstants.mActivityContentMap
								.get("activity" + (position + 1));
						Log.e(DEBUG_TAG, "Selected activity number: activity"
								+ (position + 1));

						Intent intent = new Intent(
								CyteRaActivity.this,
								CyteRaMockUpActivity.class);
						// This is the zero-based grid position, while selectedChapter above came
						// from the one-based key.
						CyteRaConstants.selectChapterId = position;
						startActivity(intent);
						// Ending this screen after the launch means it is not kept underneath
						// CyteRaMockUpActivity.
						finish();
					}
				}
			});
			setFooterElementSize();
			// show the reinstall notice when requested
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("showChangeMessage")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.app_name));
				builder.setMessage("Must uninstall and install app again for changes to take effect.");
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Back and outside taps won't close the notice; only the Ok button dismisses it.
				builder.setCancelable(false);
				builder.create().show();
			}
		} catch (Exception ex) {
			Log.e(DEBUG_TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Backed by the static icon list, so each item is a drawable resource id rather than a
	 * chapter.
	 */
	private class GridAdapter extends BaseAdapter {

		public GridAdapter() {
			setLessionIconData();
		}

		public int getCount() {
			return CyteRaConstants.LESSION_ICON_ID_LIST.size();
		}

		public Integer getItem(int position) {
			return CyteRaConstants.LESSION_ICON_ID_LIST.get(position);
		}

		/**
		 * The id equals the position, so the click listener's position and id arguments carry the
		 * same value.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views are reused, but the id and image are reset on every call so a recycled
		 * cell never keeps another lesson's icon.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.lesson_item, null);
			}
			// The cell's view id is set to the drawable id it displays.
			view.setId(getItem(position));
			((ImageView) view.findViewById(R.id.lession_list_item))
					.setImageResource(getItem(position));
			return view;
		}

	}

	// parses activity_content_list.csv into chapters keyed by activity name
	public Map<String, CyteRaChapter> parseActivityCSV() throws Exception {
		// Column 0 is the chapter key, column 1 the content type, column 2 the group name, and
		// columns 1 to 5 go into CyteRaActivityContent. Rows whose type equals LESSON, ignoring
		// case, go to the lesson map and every other type goes to the exercise map. Within a
		// group, items keep file order.
		Map<String, CyteRaChapter> chapterMap = new HashMap<String, CyteRaChapter>();
		CSVReader reader = null;
		try {
			reader = new CSVReader(new InputStreamReader(getAssets().open(
					"activity_content_list.csv")));
			// The first row is read and discarded as a header before the loop starts.
			String[] nextLine = reader.readNext();
			while ((nextLine = reader.readNext()) != null) {
				// Rows with the same key merge into one chapter. For example,
				// "activity1,lesson,A,…" and "activity1,exercise,B,…" yield one chapter activity1
				// holding lesson group A with one item and exercise group B with one item.
				if (!chapterMap.containsKey(nextLine[0])) {
					CyteRaChapter chapter = new CyteRaChapter(
							nextLine[0]);
					chapterMap.put(nextLine[0],
							chapter);
				}
				if (nextLine[1]
						.equalsIgnoreCase(CyteRaChapter.CyteRaActivityContentType.LESSON
								.toString())) {
					if (!chapterMap.get(nextLine[0])
							.getmLessonContentMap().containsKey(nextLine[2])) {
						chapterMap.get(nextLine[0])
								.getmLessonContentMap().put(nextLine[2],
										new ArrayList<CyteRaActivityContent>());
					}
					// A row needs at least six columns; a shorter one throws
					// ArrayIndexOutOfBoundsException, which propagates out to onCreate's catch.
					CyteRaActivityContent content = new CyteRaActivityContent(
							nextLine[1], nextLine[2], nextLine[3], nextLine[4],
							nextLine[5]);
					chapterMap.get(nextLine[0])
							.getmLessonContentMap().get(nextLine[2])
							.add(content);
				} else {
					if (!chapterMap.get(nextLine[0])
							.getmExericiseContentMap().containsKey(nextLine[2])) {
						chapterMap.get(nextLine[0])
								.getmExericiseContentMap().put(nextLine[2],
										new ArrayList<CyteRaActivityContent>());
					}
					CyteRaActivityContent content = new CyteRaActivityContent(
							nextLine[1], nextLine[2], nextLine[3], nextLine[4],
							nextLine[5]);
					chapterMap.get(nextLine[0])
							.getmExericiseContentMap().get(nextLine[2])
							.add(content);
				}
			}
		} finally {
			// Closing in finally releases the asset stream even when a row fails to parse.
			if (reader != null) {
				reader.close();
			}
		}
		return chapterMap;
	}

	public void setFooterElementSize() {
		RelativeLayout relativeLayout = findViewById(R.id.lesson_list_footer);
		// The add-favourite button is hidden here, and GONE takes no layout space.
		relativeLayout.findViewById(R.id.tour_add_fav).setVisibility(
				View.GONE);
		// Every child of the footer gets a third of the display width; on a 1080-pixel-wide screen
		// each gets 360 pixels.
		int width = getWindowManager().getDefaultDisplay().getWidth() / 3;
		for (int i = 0; i < relativeLayout.getChildCount(); i++) {
			View v = relativeLayout.getChildAt(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			lp.width = width;
			v.setLayoutParams(lp);
		}
		relativeLayout
				.findViewById(R.id.tour_learn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(CyteRaActivity.this);
						builder.setTitle("About us");
						// Html.fromHtml turns the markup into styled text, so the paragraphs,
						// breaks and links render as formatting in the dialog message.
						builder.setMessage(Html.fromHtml("<p>Ahsanul Quran is a non-profit app, created to assist users in learning the basic towards reading the Quran.</p>"
														+"<br>" +														
														"<p>The reciter is John Doe. He studied under Shaykh Jane Roe and completed the Islamic Theology degree at Dârul-'Uloom Bury in 2005. Studied Arabic modules (while studying Computer Science) at The University of Manchester and self-studied for AS Level Arabic and got an A (in 2008). Currently studying further in the 'ilm of Qirâ-ah with Shaykh Richard Roe.</p>"
														+"<br>" +
														"<p>He is one of the founders of the <a href=\"http://charity.example\">Example Charity</u></a>, a charity that aims to help humanity, foster good relations and improve the wellbeing of the community. You can follow him on twitter @example_user</p>"
														+"<br>" +
														"<p>If you have any further questions then contact <a href=\"mailto:contact@mail.example\">contact@mail.example</a></p>"
												));
						builder.setCancelable(false);
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("Tour", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// FLAG_ACTIVITY_NEW_TASK is set because the intent is started from
								// the application context rather than an activity; this list is
								// then finished so the tour replaces it.
								Intent intent = new Intent(getApplicationContext(), CyteRaTourActvity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
								dialog.dismiss();
							}
						});
						
						AlertDialog dialog =  builder.create();
						dialog.show();
					}
				});
		relativeLayout
				.findViewById(R.id.tour_share).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The MIME type and shared text both come from string resources, and
						// createChooser makes the system show an app picker every time rather than
						// a remembered default.
						Intent myIntent = new Intent(Intent.ACTION_SEND);
						myIntent.setType(getResources().getString(R.string.share_data_meta_type));
						myIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.application_url));
						startActivity(Intent.createChooser(
								myIntent,getResources().getString(R.string.share_dialog_header_text)));
					}
				});
		relativeLayout
				.findViewById(R.id.tour_fav)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// The DAO comes from the helper that OrmLiteBaseActivity manages for
							// this activity, fetched fresh on each tap.
							final RuntimeExceptionDao<CyteRaBookmark, Integer> bookmarkDao = getHelper()
									.getBookmarkDao();
							Log.e(CyteRaActivity.class.getSimpleName(),
									"" + bookmarkDao.queryForAll().size());
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CyteRaActivity.this);
							builder.setTitle(getResources().getString(
									R.string.bookmark_list_header));
							// The adapter starts with the full bookmark list read from the
							// database when the dialog opens.
							bookmarkAdapter = new CyteRaBookmarkAdapter(
									getApplicationContext(),
									CyteRaActivity.this, bookmarkDao.queryForAll(),
									new CyteRaBookmarkAdapter.BookmarkCallback() {
										public void deleteBookmark(
												CyteRaBookmark bookmark) {
											// After deleting the row, the whole list is queried
											// again and handed to the adapter, so the dialog shows
											// exactly what remains in the database.
											bookmarkDao.delete(bookmark);
											bookmarkAdapter.setBookmarkList(bookmarkDao
													.queryForAll());
											bookmarkAdapter
													.notifyDataSetChanged();
										}
									});
							// No dialog-level item listener is given, so taps on a bookmark row
							// are left to whatever CyteRaBookmarkAdapter's own views do.
							builder.setAdapter(bookmarkAdapter, null);

							builder.setPositiveButton(
									getResources()
											.getString(
													R.string.bookmark_list_close_button_text),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							// Only the close button can dismiss the list.
							builder.setCancelable(false);
							AlertDialog dialog = builder.create();
							dialog.show();
						} catch (Exception ex) {
							// A database failure is only logged, and no dialog appears.
							Log.e(CyteRaActivity.class.getSimpleName(),
									ex.getMessage(), ex);
						}
					}
				});
	}

	public void setLessionIconData() {
		// Clearing first keeps the list at 37 entries however many times a GridAdapter is built.
		// The entries run from lesson1 to lesson37 in order, so grid position p shows lesson p +
		// 1, which matches the chapter key "activity" + (p + 1).
		CyteRaConstants.LESSION_ICON_ID_LIST.clear();
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson1);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson2);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson3);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson4);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson5);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson6);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson7);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson8);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson9);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson10);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson11);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson12);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson13);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson14);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson15);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson16);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson17);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson18);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson19);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson20);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson21);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson22);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson23);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson24);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson25);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson26);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson27);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson28);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson29);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson30);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson31);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson32);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson33);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson34);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson35);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson36);
		CyteRaConstants.LESSION_ICON_ID_LIST.add(R.drawable.lesson37);
	}
}
