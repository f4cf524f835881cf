/*
 * Binds rows of an exhibitor cursor into grid item views that show a logo, a name and a title.
 * newView inflates the item layout and caches its child views in a Holder stored as the view's
 * tag. bindView reads that tag back, fills the name and title columns, then setSponsorLogo either
 * loads image_url through the shared image loader or hides the logo. Auto-requery is off, so new
 * data reaches the adapter only when its owner swaps the cursor.
 */
package com.telrivik.android.app.exhibitors.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.RoundedImageView;

public class ExhibitorListCursorAdapter extends CursorAdapter {
	private LayoutInflater mInflater;
	private Context mCtx;

	public ExhibitorListCursorAdapter(Context ctx, Cursor c) {
		super(ctx, c, false);
		mInflater = LayoutInflater.from(ctx);
		mCtx = ctx;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the grid attaches the returned view itself.
		View v = mInflater.inflate(R.layout.listitem_exhibitor, parent, false);
		if (v != null) {
			Holder holder = new Holder(v);
			v.setTag(holder);
		}
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is only set in newView, so every view bound here must have come from newView.
		Holder holder = (Holder) view.getTag();

		holder.sponsorName.setText(cursor.getString(cursor
				.getColumnIndex("name")));
		holder.sponsorTitle.setText(cursor.getString(cursor
				.getColumnIndex("title")));

		setSponsorLogo(holder, cursor);
	}

	class Holder {

		RoundedImageView sponsorLogo;
		TextView sponsorName;
		TextView sponsorTitle;

		public Holder(View view) {

			sponsorLogo = (RoundedImageView) view
					.findViewById(R.id.sponsorLogo);
			sponsorName = (TextView) view.findViewById(R.id.sponsorName);
			sponsorTitle = (TextView) view.findViewById(R.id.sponsorTitle);
		}
	}

	private void setSponsorLogo(Holder holder, Cursor c) {

		String url = c.getString(c.getColumnIndex("image_url"));
		// Name and title are set a second time here, and the name is forced visible so a row
		// without a logo still shows text.
		if (url.isEmpty()) {
			// Clearing the drawable keeps a recycled view from showing the previous row's logo,
			// and GONE frees the space the logo took.
			holder.sponsorLogo.setImageDrawable(null);
			holder.sponsorLogo.setVisibility(View.GONE);
			holder.sponsorName.setVisibility(View.VISIBLE);
			holder.sponsorName.setText(c.getString(c
					.getColumnIndex("name")));
			holder.sponsorTitle.setText(c.getString(c
					.getColumnIndex("title")));

		} else {
			AssetsLoader.getImageLoader(mCtx).DisplayImage(url,
					holder.sponsorLogo);
			holder.sponsorLogo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Cursor getItem(int position) {
		// CursorAdapter returns the shared cursor already moved to the position, so callers must
		// read it before the adapter moves it again.
		return (Cursor) super.getItem(position);
	}

}
