/*
 * Drives the store client's browsing screens through Robolectric: from the home list it opens a
 * section's page, the category screen and the search screen. It then checks the app names and
 * labels their adapters show. Each test starts at the home activity, follows a click to the next
 * activity and waits for that activity's adapter. The names helper then reads one text view from
 * every laid-out row.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.MoreActivity;
import com.app.appstoreclient.R;
import com.app.appstoreclient.SearchActivity;
import com.app.appstoreclient.SequenceActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** A section's page, the categories and the search. */
public class BrowseTest extends AppTest {

	@Test
	public void moreOpensTheSectionPageWithAllItsApps() {
		MainActivity main = startHome();
		ListView home = (ListView) main.findViewById(android.R.id.list);
		// Row 1 of the home list is the section whose header is checked here, while row 0 holds
		// the free section's grid used by the other test classes.
		View hotRow = home.getChildAt(1);
		assertEquals("热门推荐", ((TextView) hotRow.findViewById(R.id.item_name)).getText());
		((Button) hotRow.findViewById(R.id.more)).performClick();

		MoreActivity more = next(main, MoreActivity.class);
		GridView grid = (GridView) more.findViewById(R.id.more_gridview);
		waitForAdapter(grid);
		// The back label carries the section name after a leading arrow, so a page opened from the
		// wrong row fails here before the grid is read.
		assertEquals("< 热门推荐", ((TextView) more.findViewById(R.id.back)).getText().toString());
		assertEquals(List.of("Dance Show", "Calculator Pad", "Voice Chat", "Story Reader", "Math Quiz"),
				names(grid, R.id.appname));
	}

	@Test
	public void categoriesListTheClassesAndTheChosenClassApps() {
		MainActivity main = startHome();
		main.findViewById(R.id.radio_button2).performClick();
		SequenceActivity sequence = next(main, SequenceActivity.class);
		ListView classes = (ListView) sequence.findViewById(R.id.main_list);
		final ListView apps = (ListView) sequence.findViewById(R.id.more_list);
		waitForAdapter(classes);
		waitForAdapter(apps);
		assertEquals(List.of("通用", "氪系列"), names(classes, R.id.classify_name));
		assertEquals(List.of("Calculator Pad", "Story Reader", "Math Quiz"), names(apps, R.id.sequence_more_name));
		// The paid app shows its price in the download column instead of the download label, so
		// only the middle entry differs.
		assertEquals(List.of(" 下载  ", "2.00", " 下载  "), names(apps, R.id.sequence_more_download));

		// Keeps the first class's adapter so the condition below can tell when a new adapter
		// replaces it after the second class is clicked.
		final android.widget.ListAdapter first = apps.getAdapter();
		classes.performItemClick(classes.getChildAt(1), 1, 1);
		waitFor("the second class", new Callable<Boolean>() {
			public Boolean call() {
				return apps.getAdapter() != first;
			}
		});
		// Lays out the class list again so getChildAt(1) reflects the row as it is after the click
		// when its colour is read.
		shadowOf(classes).populateItems();
		assertEquals(List.of("Dance Show", "Voice Chat"), names(apps, R.id.sequence_more_name));
		TextView chosen = (TextView) classes.getChildAt(1).findViewById(R.id.classify_name);
		// The chosen class's name takes the text_color resource, which is how the selection is
		// checked.
		assertEquals(sequence.getResources().getColor(R.color.text_color), chosen.getCurrentTextColor());
	}

	@Test
	public void searchShowsMatchesOrTheNoResultText() {
		MainActivity main = startHome();
		main.findViewById(R.id.radio_button3).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		final GridView grid = (GridView) search.findViewById(R.id.result_gridView);
		final TextView none = (TextView) search.findViewById(R.id.result_no);
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.search_text);
		shadowOf(search).setCurrentFocus(field);
		// Masks out the flag bits of the IME options so only the action part is compared.
		assertEquals(EditorInfo.IME_ACTION_SEARCH, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);

		field.setText("calc");
		// The search runs from the editor action, not from setting the text, so each query needs
		// this call.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForAdapter(grid);
		assertEquals(List.of("Calculator Pad"), names(grid, R.id.search_name));
		// With at least one match the no-result text stays hidden.
		assertEquals(View.GONE, none.getVisibility());

		field.setText("nothing like this");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the no-result text", new Callable<Boolean>() {
			public Boolean call() {
				// A query with no match must both hide the grid and show the no-result text, so
				// the two views are checked together.
				return none.getVisibility() == View.VISIBLE && grid.getVisibility() == View.GONE;
			}
		});
	}

	/**
	 * Lays out the adapter's items first, since unlaid rows have no children, then reads the given
	 * text view from each row; the size check fails fast when nothing was laid out.
	 */
	private static List<String> names(android.widget.AdapterView<?> view, int id) {
		shadowOf(view).populateItems();
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			out.add(((TextView) view.getChildAt(i).findViewById(id)).getText().toString());
		}
		assertTrue(out.size() > 0);
		return out;
	}
}
