/*
 * Stands in for the clock app's alarm content provider (authority of AlarmFragment.ALARM_URI),
 * which belongs to another app. Rows hold "active" ("1" on, "0" off) and "alerttime" (ms); the
 * caller adds them with insert().
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps alarm rows in memory in insertion order; query returns every row whatever the selection,
 * arguments or sort order, filling each requested column from the stored active or alerttime
 * value, and install registers it under AUTHORITY through Robolectric.
 */
public class AlarmProvider extends ContentProvider {
	public static final String AUTHORITY = "com.samsung.sec.android.clockpackage";

	private final List<Object[]> rows = new ArrayList<Object[]>();

	/** Registers this provider and installs the clock app's alarm activity (com.android.deskclock). */
	public static AlarmProvider install(Context context) {
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
		return Robolectric.setupContentProvider(AlarmProvider.class, AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new Object[] { values.getAsString("active"), values.getAsLong("alerttime") });
		return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> columns = Arrays.asList("active", "alerttime");
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] row : rows) {
			Object[] out = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				out[i] = row[columns.indexOf(projection[i])];
			}
			cursor.addRow(out);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
