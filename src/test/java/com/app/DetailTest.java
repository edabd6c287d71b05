/*
 * Opens the app detail dialog from the home grid, the search results and a section page, and
 * checks its fields, star images, width and reviews. It also covers the review-writing flow. The
 * reviews helper taps the grade button, waits for the review list's adapter and returns the texts
 * of its rows. Review writing depends on a downloaded APK in Constant.APP_FILE_PATH, so one test
 * copies a file there before reopening the dialog. The last test calls SendDataToServer directly
 * and reads the stored reviews back from the store.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.MoreActivity;
import com.app.appstoreclient.R;
import com.app.appstoreclient.SearchActivity;
import com.app.base.Constant;
import com.app.component.OnClickGridItem;
import com.app.entity.GameDetailItem;
import com.app.service.SendDataToServer;
import com.app.utils.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The detail dialog from each list, with its reviews; writing a review. */
public class DetailTest extends AppTest {

	/** Opens the detail dialog of the first app of the home screen's free section (MyListAdapter). */
	private AlertDialog openFromHome(MainActivity main) throws InterruptedException {
		// openFromHome is called more than once in a test, so each call has to wait out that
		// window or its click would be dropped.
		Thread.sleep(1100); // the list ignores a second tap within a second
		// Row 0 of the home list holds the free section's grid, and its first cell is the app
		// these tests expect, Calculator Pad.
		GridView grid = (GridView) ((ListView) main.findViewById(android.R.id.list)).getChildAt(0)
				.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return latestDialog();
	}

	/**
	 * Casts without a check, so the id must name a TextView inside the dialog's content.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Switches the dialog to its review tab, waits for the review list to get an adapter, lays out
	 * its rows and returns their texts. The dialog is left on that tab, and the callers' later
	 * visibility checks rely on that.
	 */
	private static List<String> reviews(final Dialog dialog) {
		dialog.findViewById(R.id.grade_btn).performClick();
		final ListView list = (ListView) dialog.findViewById(R.id.resume_list);
		waitFor("reviews", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		shadowOf(list).populateItems();
		return texts(list);
	}

	@Test
	public void homeDetailShowsTheAppAndItsReviews() throws Exception {
		MainActivity main = startHome();
		AlertDialog dialog = openFromHome(main);
		assertEquals("Calculator Pad", text(dialog, R.id.detail_name));
		assertEquals("Demo Studio", text(dialog, R.id.detail_creator));
		assertEquals("通用", text(dialog, R.id.detail_type));
		assertEquals("120", text(dialog, R.id.detail_times));
		assertEquals("下载", text(dialog, R.id.detail_download));
		Drawable star = main.getDrawable(R.drawable.star);
		// Star 4 must show the filled star and star 5 the shadow star; comparing the resource ids
		// the drawables were created from avoids comparing drawable objects.
		assertEquals(shadowOf(star).getCreatedFromResId(),
				shadowOf(((ImageView) dialog.findViewById(R.id.detail_star04)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star_shadow,
				shadowOf(((ImageView) dialog.findViewById(R.id.detail_star05)).getDrawable()).getCreatedFromResId());
		// sized from prefs screen_size like the other dialogs: 60% of the width
		DisplayMetrics metrics = main.getResources().getDisplayMetrics();
		// The cast truncates, so a 481-pixel-wide display gives (int) 288.6 = 288.
		assertEquals((int) (metrics.widthPixels * 0.6), dialog.getWindow().getAttributes().width);

		List<String> shown = reviews(dialog);
		assertTrue(shown.toString(), shown.containsAll(List.of("Tom", "Handy", "Ann", "Good")));
		// While the review tab is shown, the full description section stays hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.detail_whole).getVisibility());
		// The two counters hold different values for this app, 2 and 0, so reading swapped fields
		// would fail.
		assertEquals("2", text(dialog, R.id.resume_num02));
		assertEquals("0", text(dialog, R.id.resume_num01));

		// Pressing the detail button reverses the tabs: the description becomes visible and the
		// grade section is hidden.
		dialog.findViewById(R.id.detail_btn).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.detail_whole).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.grade).getVisibility());
	}

	@Test
	public void searchAndSectionListsOpenTheirDetailDialogs() {
		MainActivity main = startHome();
		main.findViewById(R.id.radio_button3).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		GridView results = (GridView) search.findViewById(R.id.result_gridView);
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.search_text);
		shadowOf(search).setCurrentFocus(field);
		field.setText("dance");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForAdapter(results);
		shadowOf(results).populateItems();
		results.performItemClick(results.getChildAt(0), 0, 0);
		// The dialog opened from a search result must carry that app's own name, type and reviews,
		// not those of the home grid's first app.
		AlertDialog fromSearch = latestDialog();
		assertEquals("Dance Show", text(fromSearch, R.id.detail_name));
		assertEquals("氪系列", text(fromSearch, R.id.detail_type));
		assertTrue(reviews(fromSearch).containsAll(List.of("Li", "Fun")));
		// This counter is 1 here against 0 for Calculator Pad, so the counts come from the tapped
		// app.
		assertEquals("1", text(fromSearch, R.id.resume_num01));

		ListView home = (ListView) main.findViewById(android.R.id.list);
		shadowOf(home).populateItems();
		// Row 2 of the home list is a different section from the one opened in BrowseTest, and its
		// page lists Math Quiz first.
		home.getChildAt(2).findViewById(R.id.more).performClick();
		MoreActivity more = next(main, MoreActivity.class);
		GridView grid = (GridView) more.findViewById(R.id.more_gridview);
		waitForAdapter(grid);
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AlertDialog fromMore = latestDialog();
		// A second click must build a new dialog rather than return the one opened from search.
		assertNotSame(fromSearch, fromMore);
		assertEquals("Math Quiz", text(fromMore, R.id.detail_name));
		// The count differs from Calculator Pad's 120, which shows the field is filled from the
		// tapped app.
		assertEquals("10", text(fromMore, R.id.detail_times));
	}

	@Test
	public void aDownloadRecordWithoutStatusStillOpensTheDialogs() throws Exception {
		MainActivity main = startHome();
		// Records a download whose status fields are null; opening either dialog must still show
		// the download label rather than fail on the nulls.
		DatabaseHelper.add("app-0001", "calc_pad.apk", "通用", "0", null, null, "1.0");
		assertEquals("下载", text(openFromHome(main), R.id.detail_download));
		GameDetailItem item = new GameDetailItem();
		item.appfilename = "calc_pad.apk";
		item.star = "4";
		// Builds a grid click handler over one hand-made item with only appfilename and star set,
		// so the dialog is opened without going through the home list.
		new OnClickGridItem(main, ImageLoader.getInstance(), null, List.of(item)).onItemClick(null, null, 0, 0);
		assertEquals("下载", text(latestDialog(), R.id.detail_download));
		DatabaseHelper.delete("calc_pad.apk");
	}

	@Test
	public void reviewNeedsTheDownloadedApkAndThenShowsInTheReviews() throws Exception {
		MainActivity main = startHome();
		AlertDialog dialog = openFromHome(main);
		// With no APK in the app folder, the review button only raises a dialog whose title says
		// the app must be bought or downloaded before a review can be written.
		dialog.findViewById(R.id.resume_btn).performClick();
		assertEquals("您需要购买或下载并使用此应用，才能撰写顾客评论。",
				shadowOf(latestDialog()).getTitle().toString());

		// Putting the APK where finished downloads are kept is what allows review writing; the
		// dialog is then reopened so it sees the file.
		File apk = new File(Constant.APP_FILE_PATH, "calc_pad.apk");
		apk.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/apk/calc_pad.apk").toPath(), apk.toPath());
		dialog = openFromHome(main);
		dialog.findViewById(R.id.resume_btn).performClick();
		final AlertDialog write = latestDialog();
		((EditText) write.findViewById(R.id.resume_dialog_name)).setText("Zoe");
		// Submit checks the fields in order. With only a name it asks for the review text, and
		// with text but no star it asks for a rating. The star therefore has to be chosen last for
		// the request to be sent.
		write.findViewById(R.id.resume_dialog_submit).performClick();
		assertEquals("请填写评论内容...", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.resume_dialog_text)).setText("Works well");
		write.findViewById(R.id.resume_dialog_submit).performClick();
		assertEquals("请选定星级评价...", ShadowToast.getTextOfLatestToast());

		write.findViewById(R.id.resume_dialog_star05).performClick();
		write.findViewById(R.id.resume_dialog_submit).performClick();
		waitFor("the review answer", new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A successful submit closes the writing dialog.
		assertTrue(!write.isShowing());
		// Reopening the dialog fetches the reviews again, so the new name and text must appear
		// alongside the earlier review by Tom.
		List<String> shown = reviews(openFromHome(main));
		assertTrue(shown.toString(), shown.containsAll(List.of("Zoe", "Works well", "Tom")));
	}

	@Test
	public void reviewTextWithSpacesAmpersandAndChineseArrivesWhole() {
		final List<Integer> answers = new ArrayList<Integer>();
		// The handler records only msg.what on the main looper, so the test sees which outcome
		// code the sender posts.
		new SendDataToServer(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		}, app).sendResumeDataToServer(null, "app-0003", "4", "小 明", "fun & easy");
		waitFor("the review answer", new Callable<Boolean>() {
			public Boolean call() {
				return !answers.isEmpty();
			}
		});
		// Exactly one message must arrive, and it must be RESUME_SUCCESS.
		assertEquals(List.of(Constant.RESUME_SUCCESS), answers);
		String reviews = storeGet("/APPStore/getappremark/app-0003");
		assertTrue(reviews, reviews.contains("\"remark\":\"fun & easy\"")
				&& reviews.contains("\"nickname\":\"\\u5c0f \\u660e\""));
	}
}
