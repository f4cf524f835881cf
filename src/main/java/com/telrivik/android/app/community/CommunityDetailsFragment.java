/*
 * Shows one community member's profile, read from the users content provider: name, headline,
 * description, photo, experience and education. It also offers a favourite toggle, a message
 * button and a LinkedIn invitation button. onActivityCreated reads the user id from the arguments
 * and queries the provider. It renders the row through setData or, when no row exists, first
 * fetches and stores the users and then renders. The single cursor mUser is shared by every
 * handler and stays open until onDestroy, so each click or scroll reads the current row. A photo
 * turns the top into a parallax header whose name bar position is restored after rotation in
 * portrait.
 */
package com.telrivik.android.app.community;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.app.messages.conversations.ChooseContactFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.views.ScrollLayout;
import com.telrivik.android.utils.views.SquareImageView;
import com.elralor.ElraLor;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetailsFragment extends Fragment
{
	/**
	 * Bundle key for the name bar's vertical position, saved in onSaveInstanceState and reapplied
	 * in portrait after recreation.
	 */
	private static final String KEY_NAMEBAR_TRANSITION = "KEY_NAMEBAR_TRANSITION";
	public static final  String KEY_USER_ID            = "KEY_USER_ID";
	public static final  String KEY_LINKEDIN_USER      = "KEY_LINKEDIN_USER";
	public static final  String KEY_SHOW_ME            = "KEY_SHOW_ME";
	private ElraLor mElraLor;
	private String       mUserId;
	/**
	 * Boxed; setData unboxes it, so it must be set from the arguments before any data is shown.
	 */
	private Boolean      mLinkedinUser;
	/**
	 * Name bar that slides between the photo's bottom edge and the action bar while scrolling; its
	 * position is what gets saved across rotation.
	 */
	private View              mBlubar;
	/**
	 * Spacer at the top of the scroll content, resized to photo height plus name bar height so the
	 * text starts below both.
	 */
	private View              mPlaceholder;

	private TextView  mUsername;
	private TextView  mCompanyName;
	private TextView  mDescription;
	private View      mDescriptionContainer;
	private ImageButton mAddToFav;
	private Button      mConnectToInBtn;

	private SquareImageView mUserPhoto;

	private LinearLayout mUserInfoContainer;
	private LinearLayout mExperienceContainer;
	private LinearLayout mEducationContainer;

	private CursorAdapter mAdapter;
	/**
	 * Cursor on the shown user's row. It is opened in onActivityCreated, replaced after a fetch
	 * and closed in onDestroy, and the click and scroll handlers read it directly.
	 */
	private Cursor        mUser;
	private int           mHeaderHeight = 0;
	private FrameLayout   mAddMsg;
	private ScrollLayout  mScrollView;

	/**
	 * Puts the user id and LinkedIn flag in the arguments, so they survive recreation;
	 * onActivityCreated reads them back.
	 */
	public static CommunityDetailsFragment newInstance(String userId, Boolean linkedin)
	{
		Bundle arguments = new Bundle();
		arguments.putString(KEY_USER_ID, userId);
		arguments.putBoolean(KEY_LINKEDIN_USER, linkedin);
		CommunityDetailsFragment fragment = new CommunityDetailsFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// createViews binds every field that attachEvents and setData use, so it has to run here,
		// before onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_community_details, container, false);
		createViews(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The message button is bound here rather than in createViews; its listener is set later,
		// in onActivityCreated.
		mAddMsg=(FrameLayout)view.findViewById(R.id.addNew);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Records a screen view each time the activity is created, including after rotation.
		final Tracker t = App.getGaTracker();
		t.setScreenName("Android: Community Details");
		t.send(new HitBuilders.AppViewBuilder().build());


		// Listeners are attached before any data exists; they read mUser only when fired.
		attachEvents();
		if (getArguments() != null)
		{
			mUserId = getArguments().getString(KEY_USER_ID);
			mLinkedinUser = getArguments().getBoolean(KEY_LINKEDIN_USER);
		}
		// The user id is the only selection argument for the app's users provider; a null cursor
		// runs neither branch below and leaves the screen empty.
		mUser = getActivity().getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI, null, "id_user LIKE ? ", new String[] {mUserId}, null);
		if (mUser != null && mUser.getCount() == 0)
		{
			// Only the contact chooser stores the users, so a partner opened from a conversation
			// may not be stored yet.
			getUsersData();
		}
		else if (mUser != null)
		{
			// A new cursor sits before its first row, so it has to be moved before any getString
			// call in setData.
			mUser.moveToFirst();
			setData();
		}
		// Opens the conversation with this user, passing the id, photo url and full name from the
		// current row, then finishes this screen so Back does not return to the profile.
		mAddMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent=new Intent(getActivity(), MessagesThreadActivity.class);
				intent.putExtra("KEY_ID_PARTNER",
						mUser.getLong(mUser.getColumnIndex("id_user")));
				intent.putExtra("KEY_CONTACT_URL",mUser.getString( mUser.getColumnIndex("image_url")));
				intent.putExtra("KEY_CONTACT_NAME",
						mUser.getString(mUser.getColumnIndex("firstname"))+" "
						+mUser.getString(mUser.getColumnIndex("lastname")));
				startActivity(intent);
				getActivity().finish();
			}
		});
		// Only portrait restores the bar position; setData never shows the photo in landscape, so
		// there is no header to offset.
		if(savedInstanceState != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mBlubar.setY(savedInstanceState.getInt(KEY_NAMEBAR_TRANSITION));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The handlers read the cursor for as long as the screen lives.
		if (mUser != null)
		{
			mUser.close();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the bar's top edge as laid out; onActivityCreated reapplies it with setY on
		// recreation.
		outState.putInt(KEY_NAMEBAR_TRANSITION,mBlubar.getTop());
	}

	/**
	 * Fetches the users, stores them as the contact chooser does, and shows the one asked for.
	 */
	private void getUsersData()
	{
		new Model(getActivity()).getUsers(new OnDataReceivedListener<String>()
		{
			@Override
			public void onDataReceived(String data)
			{
				// The callback can arrive after the fragment is detached; getActivity is null
				// then, and the method returns without touching views.
				if (getActivity() == null)
				{
					return;
				}
				try
				{
					// A parse failure is only logged; the query below then runs against whatever
					// the provider holds.
					ChooseContactFragment.saveUsers(getActivity(), data);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Closes the empty cursor and runs the same id query again, now that saveUsers has
				// stored the rows.
				mUser.close();
				mUser = getActivity().getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI, null, "id_user LIKE ? ", new String[] {mUserId}, null);
				mUser.moveToFirst();
				setData();
			}
		}, new OnDataFailureListener()
		{
			@Override
			public void onFailure(com.telrivik.android.utils.api.Error error)
			{
			}
		});
	}

	private void attachEvents()
	{
		// The spin direction follows the current state, backwards when already selected. The state
		// flips only when the animation ends, so a second tap during the spin still sees the old
		// state.
		mAddToFav.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Animation rotate = AnimationUtils.loadAnimation(getActivity(), mAddToFav.isSelected() ? R.anim.rotate_animation_backwards : R.anim.rotate_animation);
				if (rotate != null)
				{
					rotate.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationEnd(Animation animation)
						{
							if (mAddToFav.isSelected())
							{
								mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
								mAddToFav.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);
							}
							else
							{
								mAddToFav.setImageResource(R.drawable.ic_fav_added);
								mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);
							}

							// The flip happens after the images are swapped, so the images chosen
							// above match the new state; addToFav then stores it.
							mAddToFav.setSelected(!mAddToFav.isSelected());
							addToFav(mAddToFav.isSelected());
						}

						@Override
						public void onAnimationStart(Animation animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}
					});
					mAddToFav.startAnimation(rotate);
				}
			}
		});

		mScrollView.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener()
		{
			@Override
			public void onScroll(ScrollView scrollView, int x, int y, int oldX, int oldY)
			{
				// Parallax only when the user has a photo and the screen is not landscape; the url
				// is read from mUser on every scroll event, so the cursor must stay open while the
				// view can scroll.
				if (!mUser.getString(mUser.getColumnIndex("image_url")).isEmpty() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
				{
					// Example: a photo of height 600, an action bar of 150 and a scroll y of 200
					// put the bar at 400 and the photo at -100; at y 500 the bar stops at 150,
					// just under the action bar.
					int scrollY = -y + mUserPhoto.getHeight();
					int translation_y = Math.max(scrollY, ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight());
					mBlubar.setTranslationY(translation_y);
					// Integer division rounds toward zero: y 201 moves the photo by -100.
					mUserPhoto.setTranslationY(-y / 2);
				}
			}
		});

		mConnectToInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				connectWithUser();
			}
		});
	}

	private void addToFav(boolean is_selected)
	{
		ContentValues v = new ContentValues();
		// Stored as the string 1 or 0; setFavorite reads it back with getInt and compares it to 1.
		v.put("is_favorite", String.valueOf(is_selected ? 1 : 0));
		// Uses the same id selection as the query in onActivityCreated, so only the shown user's
		// row changes.
		getActivity().getContentResolver().update(TelrivikContract.UsersEntry.CONTENT_URI, v, "id_user LIKE ?", new String[] {String.valueOf(mUserId)});
	}

	/**
	 * Sends a LinkedIn invitation by posting JSON to the mailbox endpoint, with the access token
	 * in the query string. The body holds subject, body, recipients.values[0].person (email path,
	 * first and last name) and item-content.invitation-request with connect-type friend.
	 */
	private void connectWithUser()
	{
		final Tracker t = App.getGaTracker();

		t.send(new HitBuilders.EventBuilder().setCategory("Android").setAction("Connect Action").setLabel("Community").build());
		JsonObject data = new JsonObject();
		data.addProperty("subject", "Invitation to connect");
		data.addProperty("body", "Say yes!");
		JsonObject recipients = new JsonObject();
		JsonArray values = new JsonArray();
		JsonObject value = new JsonObject();
		JsonObject person = new JsonObject();
		person.addProperty("_path", "/people/email=" + mUser.getString(mUser.getColumnIndex("email")));
		person.addProperty("first-name", mUser.getString(mUser.getColumnIndex("firstname")));
		person.addProperty("last-name", mUser.getString(mUser.getColumnIndex("lastname")));
		value.add("person", person);
		values.add(value);
		recipients.add("values", values);
		data.add("recipients", recipients);

		JsonObject item_content = new JsonObject();
		JsonObject invitation_request = new JsonObject();
		invitation_request.addProperty("connect-type", "friend");
		item_content.add("invitation-request", invitation_request);
		data.add("item-content", item_content);

		String url = "https://api.linkedin.com/v1/people/~/mailbox?format=json&oauth2_access_token=" + ElraLor.getAccessToken();
		Ion.with(getActivity()).load(url).setHeader("x-li-format", "json").setHeader("Content-Type", "application/json").setJsonObjectBody(data).asString().setCallback(new FutureCallback<String>()
		{
			@Override
			public void onCompleted(Exception e, String result)
			{
				// An empty response body counts as success. Then the button is disabled and
				// relabelled as sent, and the email is stored as a preference key set to true, so
				// setData keeps the button disabled on later visits. A null result, as after an
				// exception, or any non-empty body shows the error toast.
				if (result != null && (result.equals("")))
				{
					mConnectToInBtn.setEnabled(result.equals("") ? false : true);
					mConnectToInBtn.setText(result.equals("") ? R.string.linkedin_connect_sent : R.string.linkedin_connect);

					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(mUser.getString(mUser.getColumnIndex("email")), true).apply();
				}
				else
				{
					Toast.makeText(getActivity(), R.string.linkedin_connect_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Populates the layout with the data of the loaded user.
	 */
	private void setData()
	{

		// These columns must hold non-null text, since the code below calls isEmpty and equals on
		// the values.
		String username = mUser.getString(mUser.getColumnIndex("firstname")) + " " + mUser.getString(mUser.getColumnIndex("lastname"));
		String job_details = mUser.getString(mUser.getColumnIndex("headline"));
		String description = mUser.getString(mUser.getColumnIndex("description"));
		String image_url = mUser.getString(mUser.getColumnIndex("image_url"));
		String email = mUser.getString(mUser.getColumnIndex("email"));

		// The connect state is keyed by the user's email in the default shared preferences, the
		// same key the connect callback writes.
		boolean is_already_connected = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(email, false);

		mConnectToInBtn.setEnabled(!is_already_connected);
		mConnectToInBtn.setText(is_already_connected ? R.string.linkedin_connect_sent : R.string.linkedin_connect);

		// Three checks can each hide the button: not a LinkedIn session, the user was not added
		// from LinkedIn, or the user is the signed-in person. Nothing in setData makes it visible
		// again.
		if (!mLinkedinUser)
		{
			mConnectToInBtn.setVisibility(View.GONE);
		}

		if (!mUser.getString(mUser.getColumnIndex("added_from")).equals("linkedin"))
		{
			mConnectToInBtn.setVisibility(View.GONE);
		}
		// Do not display connect button if my user
		String my_email = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("com.telrivik.android.sdm2016.LINKEDIN_EMAIL", "");
		if (my_email.equals(email))
		{
			mConnectToInBtn.setVisibility(View.GONE);
		}

		// The photo is shown only for a non-empty url that is not the text false, and only outside
		// landscape; otherwise the scroll view gets a white background.
		if (!image_url.isEmpty() && !image_url.equals("false") && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			AssetsLoader.getImageLoader(getActivity()).DisplayImage(image_url, mUserPhoto);
			mUserPhoto.setVisibility(View.VISIBLE);
			mScrollView.setBackgroundColor(getResources().getColor(R.color.transparent));
			// Runs after layout, when the photo's height is known. Example: a photo of 600 and a
			// bar of 120 make the placeholder 720 high, and the bar sits at the photo's bottom
			// edge.
			mUserPhoto.post(new Runnable()
			{
				@Override
				public void run()
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mUserPhoto.getHeight() + mBlubar.getHeight());
					mPlaceholder.setLayoutParams(params);
					mBlubar.setY(mUserPhoto.getBottom());
				}
			});
		}
		else
		{
			mUserPhoto.setVisibility(View.GONE);
			mScrollView.setBackgroundColor(getResources().getColor(R.color.white));
			mBlubar.post(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}

		mUsername.setText(username);
		mCompanyName.setText(job_details);
		// An empty headline or description hides its view instead of leaving a blank line.
		mCompanyName.setVisibility((job_details.isEmpty()) ? View.GONE : View.VISIBLE);

		mDescription.setText(description);

		mDescriptionContainer.setVisibility((!description.isEmpty()) ? View.VISIBLE : View.GONE);

		// Experience, education and favourite are read from the same row, so mUser must still be
		// on it.
		setExperience();
		setEducation();
		setFavorite();
	}

	private void setFavorite()
	{
		// Only the value 1 counts as a favourite; any other value shows the inactive state.
		boolean is_favorite = (mUser.getInt(mUser.getColumnIndex("is_favorite")) == 1);

		if (is_favorite)
		{
			mAddToFav.setImageResource(R.drawable.ic_fav_added);
			mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);
		}
		else
		{
			mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
			mAddToFav.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);
		}

		mAddToFav.setSelected(is_favorite);
	}

	/**
	 * Adds one item per entry in the education column's JSON values array, using the same item
	 * layout as experience. The title lines are school, field and degree, with each empty one
	 * dropped; the details are start and end date. A JSON or date error stops the loop and is only
	 * logged, keeping the items added so far.
	 */
	private void setEducation()
	{
		try
		{
			JSONObject whole_edu = new JSONObject(mUser.getString(mUser.getColumnIndex("education")));
			if (whole_edu.isNull("values") || whole_edu.getJSONArray("values").length() == 0)
			{
				mEducationContainer.setVisibility(View.GONE);
			}

			JSONArray education_array = whole_edu.getJSONArray("values");

			for (int i = 0; i < education_array.length(); i++)
			{
				JSONObject education = education_array.getJSONObject(i);

				String school_name = education.isNull("schoolName") ? "" : education.getString("schoolName");
				String field_of_study = education.isNull("fieldOfStudy") ? "" : education.getString("fieldOfStudy");
				String degree = education.isNull("degree") ? "" : education.getString("degree");
				String start_date = education.isNull("startDate") ? "" : getDate(education.getJSONObject("startDate"), false);
				// A missing end date means the studies are ongoing, so the now text is shown;
				// getDate gets false here, so an end date that is present is always formatted.
				String end_date = education.isNull("endDate") ? getResources().getString(R.string.c_general_now) : getDate(education.getJSONObject("endDate"), false);

				LinearLayout experience_item = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_experience, null, false);
				TextView title_tv = (TextView) experience_item.findViewById(R.id.userExperienceTitle);
				// Example: school A, an empty field and degree B give two lines, A and then B.
				title_tv.setText(school_name + (field_of_study.isEmpty() ? "" : ("\n" + field_of_study)) + (degree.isEmpty() ? "" : ("\n" + degree)));
				TextView details_tv = (TextView) experience_item.findViewById(R.id.userExperienceDetails);
				details_tv.setText(start_date + " - " + end_date);

				mEducationContainer.addView(experience_item);
				mEducationContainer.setVisibility(View.VISIBLE);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds items from the experience column the same way setEducation does, with the job title
	 * and company name as the title lines.
	 */
	private void setExperience()
	{
		try
		{
			JSONObject whole_exp = new JSONObject(mUser.getString(mUser.getColumnIndex("experience")));
			if (mUser.getString(mUser.getColumnIndex("experience")).isEmpty() || whole_exp.isNull("values") || whole_exp.getJSONArray("values").length() == 0)
			{
				mExperienceContainer.setVisibility(View.GONE);
			}
			JSONArray experience_array = whole_exp.getJSONArray("values");

			for (int i = 0; i < experience_array.length(); i++)
			{
				JSONObject experience = experience_array.getJSONObject(i);

				String title = experience.isNull("title") ? "" : experience.getString("title");
				String start_date = experience.isNull("startDate") ? "" : getDate(experience.getJSONObject("startDate"), false);
				// isCurrent counts only when it is present and true; it goes to getDate for the
				// end date only, where true replaces the date with the now text.
				boolean is_current = !experience.isNull("isCurrent") && experience.getBoolean("isCurrent") ? true : false;
				String end_date = experience.isNull("endDate") ? getResources().getString(R.string.c_general_now) : getDate(experience.getJSONObject("endDate"), is_current);
				// The company name is used only when both company and its name are present.
				String company_name = (experience.isNull("company") || experience.getJSONObject("company").isNull("name")) ? "" : experience.getJSONObject("company").getString("name");

				LinearLayout experience_item = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_experience, null, false);
				TextView title_tv = (TextView) experience_item.findViewById(R.id.userExperienceTitle);
				title_tv.setText(title + (company_name.isEmpty() ? "" : ("\n" + company_name)));
				TextView details_tv = (TextView) experience_item.findViewById(R.id.userExperienceDetails);
				details_tv.setText(start_date + " - " + end_date);

				mExperienceContainer.addView(experience_item);
				// Each added item makes the container visible, so it stays hidden only when the
				// array has no entries.
				mExperienceContainer.setVisibility(View.VISIBLE);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Formats a year and month object as the month name followed by the year; for example, month 3
	 * with year Y gives March Y in an English locale. A missing month gives just the year, and a
	 * missing year leaves the month followed by a space. When is_current is true, the result is
	 * the now text whatever the fields hold.
	 */
	private String getDate(JSONObject date, boolean is_current) throws JSONException, ParseException
	{
		String year = date.isNull("year") ? "" : date.getString("year");
		String month = date.isNull("month") ? "" : date.getString("month");
		// Turn the numeric month into its capitalised full name
		if (!is_current && !month.isEmpty())
		{
			// The number is parsed with MM and printed with LLLL, the standalone full month name
			// in the default locale; text that does not parse throws ParseException to the caller.
			SimpleDateFormat month_parse = new SimpleDateFormat("MM");
			SimpleDateFormat month_display = new SimpleDateFormat("LLLL");
			month = month_display.format(month_parse.parse(month));
			month = month.substring(0, 1).toUpperCase() + month.substring(1);
		}

		return is_current ? getResources().getString(R.string.c_general_now) : ((month.isEmpty() ? "" : (month + " ")) + year);
	}

	/**
	 * Binds the views the rest of the fragment uses; it must run before attachEvents and setData
	 * touch these fields.
	 */
	private void createViews(View view)
	{
		mPlaceholder = view.findViewById(R.id.photoPlaceHolder);
		mScrollView = (ScrollLayout) view.findViewById(R.id.userScroll);
		mExperienceContainer = (LinearLayout) view.findViewById(R.id.experienceContainer);
		mEducationContainer = (LinearLayout) view.findViewById(R.id.educationContainer);
		mAddToFav = (ImageButton) view.findViewById(R.id.addToFav);
		mUserInfoContainer = (LinearLayout) view.findViewById(R.id.userInfoContainer);
		mUserPhoto = (SquareImageView) view.findViewById(R.id.userPhoto);
		mUsername = (TextView) view.findViewById(R.id.userName);
		mCompanyName = (TextView) view.findViewById(R.id.userCompanyData);
		mDescription = (TextView) view.findViewById(R.id.userDescription);
		mDescriptionContainer = view.findViewById(R.id.descriptionContainer);
		mBlubar = view.findViewById(R.id.blubar);
		mConnectToInBtn = (Button) view.findViewById(R.id.inConnect);

	}
}
