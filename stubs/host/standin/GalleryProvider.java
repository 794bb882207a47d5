/*
 * Stands in for the device gallery's media content provider (the MediaStore images provider that
 * the gallery's pick result points to). An image file is given to it with insert(DATA = path),
 * which returns its content Uri; for that Uri it answers getType (the MIME type of the file's
 * extension, as the media scanner records it) and a query for MediaStore.Images.Media.DATA.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

public class GalleryProvider extends ContentProvider {

	private final List<String> mPaths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mPaths.add(values.getAsString(MediaStore.Images.Media.DATA));
		return ContentUris.withAppendedId(uri, mPaths.size() - 1);
	}

	private String path(Uri uri) {
		return mPaths.get((int) ContentUris.parseId(uri));
	}

	@Override
	public String getType(Uri uri) {
		String path = path(uri);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { path(uri) });
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
