/*
 * Shows a support screen with two tabs, contact details and a list of FAQs, plus a side navigation
 * drawer and a logout dialog. onCreate binds the views, starts a looping loader and asks the
 * shared ReservationService for support data, after storing this activity in the service's
 * supportView field. showSupportInfo turns the service's "label:value" strings into tappable email
 * and dial links, then requests FAQs. showFaqs requests FAQs while loadState is 0, and otherwise
 * fills the list from the service's questions and answers. Almost every step posts its UI work to
 * a static main-looper Handler and catches and prints its own exceptions, so a failure leaves the
 * screen partly filled instead of crashing.
 */
package meltania.reservationapp.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.StringTokenizer;

import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;
import meltania.reservationapp.commons.StringHolder;
import meltania.reservationapp.menu.FaqAdapter;
import meltania.reservationapp.menu.SideMenuAdapter;

public class SupportFAQs extends Activity {

	TextView headTitle, headDetail, emailTitle, emailDetail, phoneTitle,
			phoneDetail1, phoneDetail2;

	/**
	 * Static, so it is shared by every instance of this screen; initViews replaces it with the
	 * latest instance's drawable, and showLoader and hideLoader start and stop whichever was set
	 * last.
	 */
	public static AnimationDrawable loaderAnimation;

	/**
	 * Set in onCreate to the newest instance and never cleared in this class.
	 */
	public static Activity currentActivity;

	private DrawerLayout drawerLayout;
	private List<StringHolder> menuItems;
	private SideMenuAdapter sliderAdapter;
	private ListView sliderList;
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
	FaqAdapter faqAdapter;
	ListView faqsList;
	View divider1, divider2;
	ImageView loadingImage;
	LinearLayout supportLayout;
	/**
	 * Read only in showFaqs and never changed in this class: 0 means the FAQs still have to be
	 * requested, and any other value means the service already holds them.
	 */
	public int loadState = 0;

	/**
	 * Created lazily on the main looper by whichever show or hide method runs first, then shared
	 * by all instances because it is static.
	 */
	public static Handler uiHandler;

	ReservationService supportData;

	/**
	 * Makes everything from the first '(' to the end of the text tappable, opening the dialer with
	 * phone_detail. stringEnd is the length of the tail, so the span is [start, length). For
	 * example, a 20-character text with '(' at index 7 gives stringEnd 13 and a span from 7 to 20.
	 * The text must contain '('; otherwise indexOf returns -1, substring throws, and the caller's
	 * catch stops the rest of showSupportInfo.
	 */
	private SpannableStringBuilder makePhoneLink(String string, final String phone_detail) {
		SpannableStringBuilder addressText = new SpannableStringBuilder(string);

		int stringStart = string.indexOf("(");
		int stringEnd = string.substring(stringStart,string.length()).length();

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View view) {
				// ACTION_DIAL only fills in the dialer and needs no call permission; the user
				// still has to place the call.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				dialIntent.setData(Uri.parse("tel:" + phone_detail));
				startActivity(dialIntent);
			}
		};

		addressText.setSpan(clickableSpan, stringStart, stringStart + stringEnd, 0);
		return addressText;
	}

	/**
	 * Works like makePhoneLink, but the tappable part runs from the first 's' in the text to its
	 * end. Tapping it offers a chooser of apps for a mailto: message to emailDetail. If the text
	 * has no 's', substring(-1) throws.
	 */
	private SpannableStringBuilder makeEmailLink(String string,
			final String emailDetail) {
		SpannableStringBuilder addressText = new SpannableStringBuilder(string);

		int stringStart = string.indexOf("s");
		int stringEnd = string.substring(stringStart,string.length()).length();

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View view) {
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", emailDetail, null));
				startActivity(Intent.createChooser(emailIntent,
						"Send email..."));

			}
		};
		addressText.setSpan(clickableSpan, stringStart, stringStart + stringEnd, 0);
		return addressText;
	}

	/**
	 * Must run after setContentView, because every lookup here reads the inflated layout. If a
	 * lookup or the cast fails, the exception is only printed, and later uses of these fields fail
	 * inside their own catch blocks.
	 */
	public void initViews() {
		try {

			loadingImage = (ImageView) findViewById(R.id.loading_img);
			// The loader image is given the animation as its background, and getBackground returns
			// that same drawable as an AnimationDrawable, which showLoader and hideLoader then
			// start and stop.
			loadingImage
					.setBackgroundResource(R.drawable.loaderimage);
			loaderAnimation = (AnimationDrawable) loadingImage
					.getBackground();

			headTitle = (TextView) findViewById(R.id.tHeadTitle);
			headDetail = (TextView) findViewById(R.id.tHeadDetail);
			emailTitle = (TextView) findViewById(R.id.tEmailTitle);
			emailDetail = (TextView) findViewById(R.id.tEmailDetail);
			phoneTitle = (TextView) findViewById(R.id.tPhoneTitle);
			phoneDetail1 = (TextView) findViewById(R.id.tPhoneDetail1);
			phoneDetail2 = (TextView) findViewById(R.id.tPhoneDetail2);
			divider1 = (View) findViewById(R.id.view1);
			divider2 = (View) findViewById(R.id.view2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void onSliderItemSelected(final int position) {
		try {
			StringHolder item = menuItems.get(position);
			if (!item.getText().trim().equalsIgnoreCase("Home")) {

				// This branch is empty, so choosing this label leaves the drawer open and does
				// nothing.
				if (item.getText().trim().equalsIgnoreCase("Where is my Ride")) {

				} else if (item.getText().trim().equalsIgnoreCase("Sign up")) {
					Intent intent = new Intent(SupportFAQs.this,CreateAccountActivity.class);
					// CLEAR_TASK together with NEW_TASK empties the back stack, so Back from
					// account creation cannot return here; finish() follows for the same reason.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(
							intent,
							ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
					drawerLayout.closeDrawer(Gravity.START);
					finish();
				} else if (item.getText().trim().equalsIgnoreCase("Book a Ride")) {
					startActivity(
							new Intent(this,HomeActivity.class),
							ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
					AppState.lastSeatCount = 0;
					drawerLayout.closeDrawer(Gravity.START);
				} else if(item.getText().trim().equalsIgnoreCase("My Trip")){
					startActivity(
							new Intent(this,MyReservations.class),
							ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
					drawerLayout.closeDrawer(Gravity.START);
				} else if (item.getText().trim().equalsIgnoreCase("LAX Rideshare")) {
					startActivity(new Intent(this,LaxRideShareWebView.class),
							ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
					drawerLayout.closeDrawer(Gravity.START);
				} else if(item.getText().trim().equalsIgnoreCase("Payment")){
					startActivity(
                            new Intent(this,RidePaymentActivity.class),
							ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
					drawerLayout.closeDrawer(Gravity.START);
					// Choosing Payment also sets the global AppState.isLoggedIn flag to true.
					AppState.isLoggedIn=true;
				} else if (item.getText().trim().equalsIgnoreCase("Support & FAQ")) {
					// This screen is already showing, so only the drawer is closed.
					drawerLayout.closeDrawer(Gravity.START);
				} else if (item.getText().trim().equalsIgnoreCase("Contact Us")) {
					startActivity(new Intent(this, ContactUs.class),
							ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
					// Unlike most branches, Contact Us finishes this screen, so Back from
					// ContactUs skips it.
					finish();
					drawerLayout.closeDrawer(Gravity.START);
				} else if (item.getText().trim().equalsIgnoreCase("Change Login")) {
					try {
						// Shows the dialog without closing the drawer; its "No" button closes the
						// drawer.
						showLogoutDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(item.getText().trim().equalsIgnoreCase("Login/Sign up")){
					drawerLayout.closeDrawer(Gravity.START);
					Intent i = new Intent(SupportFAQs.this, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i,
							ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
					finish();	
				}
			}else{
				
				startActivity(
						new Intent(this,HomeActivity.class),
						ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle());
				AppState.lastSeatCount = 0;
				drawerLayout.closeDrawer(Gravity.START);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	

	/**
	 * new Handler() binds to the calling thread's looper. The call from showLoader runs on the
	 * main thread, so the check runs there too. After the delay the loader is hidden and, if the
	 * internet is unreachable, a toast is shown. Nothing cancels the posted check, so every
	 * showLoader hides the loader 50 seconds later whether or not loading has finished.
	 */
	public void checkConnectionDelayed(long delay) {
		try {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						hideLoader();
						if (!NetworkUtils.isInternetReachable()) {
							Toast.makeText(getApplicationContext(),"Internet unavailable ", Toast.LENGTH_LONG).show();
							hideLoader();
							return;
						}} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delay);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the main thread through uiHandler. While loadState is 0 it shows the loader and asks
	 * the service for FAQs; otherwise it hides the loader and builds a fresh FaqAdapter over the
	 * service's questions and answers.
	 */
	public void showFaqs() {
		try {

			if (uiHandler == null)
				uiHandler = new Handler(Looper.getMainLooper());

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loadState == 0) {
							showLoader();
							supportData.requestFaqs(SupportFAQs.this);
						} else {
							hideLoader();
							faqAdapter = new FaqAdapter(SupportFAQs.this,
									supportData.questions, supportData.answers);
							faqsList.setAdapter(faqAdapter);
								faqAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the support tab from the fields in supportData. Each detail string is split on ':'
	 * with StringTokenizer, and only the second token is used as the link target; for example
	 * "Label:value:more" gives "value". A string with no ':' makes nextToken throw, which skips
	 * everything after it, including the title texts and the FAQ request.
	 */
	public void showSupportInfo() {
		try {

			if (uiHandler == null)
				uiHandler = new Handler(Looper.getMainLooper());

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						hideLoader();
						System.out.println("emaill : "+supportData.phoneDetail1);
						System.out.println("Support");
						divider1.setVisibility(View.VISIBLE);
						divider2.setVisibility(View.VISIBLE);
						// each entry is "label:value"; the value after the first ':' becomes the link target
						StringTokenizer emailTk = new StringTokenizer(
								supportData.emailDetail, ":");
						String emailTag = emailTk.nextToken();
						final String email = emailTk.nextToken();
						emailDetail.setMovementMethod(LinkMovementMethod
								.getInstance());
						emailDetail.setText(
								makeEmailLink(supportData.emailDetail,
										email), TextView.BufferType.SPANNABLE);

						Spannable emailDetailText = new SpannableString(email);
						emailDetailText.setSpan(new ForegroundColorSpan(Color.parseColor("#8dacce")), 0, emailDetailText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						String phoneDetail1Tag = supportData.phoneDetail1;
						String phoneDetail2Tag = supportData.phoneDetail2;
						final StringTokenizer phoneTk1 = new StringTokenizer(
								supportData.phoneDetail1, ":");
						String phone1Tag = phoneTk1.nextToken();
						String phoneDetailFinal1 = phoneTk1.nextToken();
						phoneDetail1.setMovementMethod(LinkMovementMethod
								.getInstance());
						// The whole original string is passed, so the '(' search in makePhoneLink
						// runs over the label as well as the value.
						phoneDetail1.setText(
								makePhoneLink(phoneDetail1Tag, phoneDetailFinal1),
								TextView.BufferType.SPANNABLE);

						Spannable phone1DetailText = new SpannableString(phoneDetailFinal1);
						phone1DetailText.setSpan(new ForegroundColorSpan(Color.parseColor("#8dacce")), 0, phone1DetailText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						final StringTokenizer phonTk2 = new StringTokenizer(
								supportData.phoneDetail2, ":");
						String phone2Tag = phonTk2.nextToken();
						String phoneDetailFinal2 = phonTk2.nextToken();
						phoneDetail2.setMovementMethod(LinkMovementMethod
								.getInstance());
						phoneDetail2.setText(
								makePhoneLink(phoneDetail2Tag,
										phoneDetailFinal2),
								TextView.BufferType.SPANNABLE);

						Spannable phone2DetailText = new SpannableString(phoneDetailFinal2);
						phone2DetailText.setSpan(new ForegroundColorSpan(Color.parseColor("#8dacce")), 0, phone2DetailText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						headTitle.setText(supportData.headTitle);
						headDetail.setText(supportData.headDetail);
						emailTitle.setText(supportData.emailTitle);
						phoneTitle.setText(supportData.phoneTitle);

						// Requesting FAQs here, after support data has arrived, starts loading the
						// second tab in the background before the user opens it.
						supportData.requestFaqs(SupportFAQs.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted to the main looper so it can be called from any thread. Each run also schedules a
	 * fresh 50-second connection check.
	 */
	public void showLoader() {
		try {

			if (uiHandler == null)
				uiHandler = new Handler(Looper.getMainLooper());

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						loadingImage.setVisibility(View.VISIBLE);
						loaderAnimation.start();
						checkConnectionDelayed(50000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted like showLoader. Runnables on one Handler run in the order they are posted, so a hide
	 * posted after a show takes effect after it.
	 */
	public void hideLoader() {
		try {

			if (uiHandler == null)
				uiHandler = new Handler(Looper.getMainLooper());

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						loadingImage.setVisibility(View.GONE);
						loaderAnimation.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The order of steps matters: requestWindowFeature must come before setContentView, and
	 * initViews must run before showLoader because the loader uses loadingImage and
	 * loaderAnimation. supportData must be set before requestSupport is called. The screen opens
	 * on the support tab, with that tab drawn as selected.
	 */
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_supportfaqs);
			// Registered again in onResume, because other screens set the current activity when
			// they come to the front.
			App.setCurrentActivity(SupportFAQs.this);

			LinearLayout upcomingReservationLayout = (LinearLayout) findViewById(R.id.upcoming_reservation_status_layout);
			LinearLayout completeReservationLayout = (LinearLayout) findViewById(R.id.complete_reservation_status_layout);

			TextView supportText = (TextView) findViewById(R.id.support_textview);
			TextView faqText = (TextView) findViewById(R.id.faq_textview);
			faqsList = (ListView) findViewById(R.id.faqs_list);

			TextView tVersionCode = (TextView)findViewById(R.id.version_code);
			TextView aboutUs = (TextView)findViewById(R.id.about_us);
			TextView termsAndCond = (TextView)findViewById(R.id.terms_conditions);

			currentActivity=this;
			termsAndCond.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent tcIntent = new Intent(SupportFAQs.this, TermsConditionActivity.class);
					startActivity(tcIntent);
				}
			});

			String strAboutUs = getString(R.string.service_url);
			String msg1 = "v";
			// Shows the installed package's versionName with a "v" prefix; getPackageInfo for the
			// app's own package name is expected to succeed.
			tVersionCode.setText(msg1 + App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName);

			TextView tTitle = (TextView) findViewById(R.id.tTitle);
			supportLayout = (LinearLayout) findViewById(R.id.support_layout);

			tTitle.setText(R.string.support_activity_title);

			supportData = ReservationService.getInstance(this);
			// Stores this instance on the shared service, so the service holds the newest screen.
			supportData.supportView = this;

			initViews();
			showLoader();
			supportData.requestSupport(SupportFAQs.this);

			upcomingReservationLayout
					.setBackgroundResource(R.drawable.reservvation_rounded_corner_button);
			supportText.setTextColor(Color.parseColor("#ffffff"));
			faqText.setTextColor(Color.parseColor("#000000"));

			upcomingReservationLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						System.out.println("check 1");
						// Support data counts as missing when headDetail is null, empty or the
						// literal text "null"; only then is it requested again. Otherwise the
						// loader is simply hidden.
						if (supportData.headDetail == null || supportData.headDetail.isEmpty() || supportData.headDetail.equals("null")) {
							showLoader();
							supportData.requestSupport(SupportFAQs.this);
						} else
							hideLoader();
						faqsList.setVisibility(View.GONE);
						supportLayout.setVisibility(View.VISIBLE);
						upcomingReservationLayout
								.setBackgroundResource(R.drawable.reservvation_rounded_corner_button);

						faqText.setTextColor(Color.parseColor("#000000"));
						supportText.setTextColor(Color.parseColor("#ffffff"));
						completeReservationLayout
								.setBackgroundResource(R.drawable.edittext_bg);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			LinearLayout profileLayout = (LinearLayout) findViewById(R.id.profile_layout);

			profileLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(SupportFAQs.this,
								ProfileActivity.class);
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			completeReservationLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						supportLayout.setVisibility(View.GONE);
						faqsList.setVisibility(View.VISIBLE);
						faqsList.setFastScrollEnabled(false);
						upcomingReservationLayout
								.setBackgroundResource(R.drawable.edittext_bg);
						completeReservationLayout
								.setBackgroundResource(R.drawable.reservvation_rounded_corner_button);

						faqText.setTextColor(Color.parseColor("#ffffff"));
						supportText.setTextColor(Color.parseColor("#000000"));

						// showFaqs either starts the request or draws the list, depending on
						// loadState.
						showFaqs();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});


			LinearLayout back = (LinearLayout) findViewById(R.id.back_img_layout);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			LinearLayout side_menu_layout = (LinearLayout) findViewById(R.id.side_menu_layout);
			sliderList = (ListView) findViewById(R.id.slider_list);

			side_menu_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						drawerLayout.openDrawer(Gravity.START);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			});

			// The drawer items come from LoginPreferences, so the labels that onSliderItemSelected
			// compares depend on the stored login state.
			menuItems = LoginPreferences.getNavigationItems();
			sliderAdapter = new SideMenuAdapter(getApplicationContext(),menuItems);
			sliderList.setAdapter(sliderAdapter);
			sliderList.setOnItemClickListener(new SliderItemClickListener());

			// Both drawer callbacks only invalidate the options menu so that it is rebuilt.
			drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this,drawerLayout, R.string.app_name, R.string.app_name) {

				@Override
				public void onDrawerOpened(View drawerView) {
					try {
						invalidateOptionsMenu();
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					try {
						invalidateOptionsMenu();
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			};

			drawerLayout.setDrawerListener(drawerToggle);
			TextView userName = (TextView)findViewById(R.id.userName);
			userName.setText(LoginPreferences.getPreference(LoginPreferences.firstNameKey)+" "+LoginPreferences.getPreference(LoginPreferences.lastNameKey));
			ImageView profileImage = (ImageView) findViewById(R.id.profile_image_view);
			ImageView loginImageView = (ImageView) findViewById(R.id.login_img_view);

			// An empty customer id is treated as logged out: the login icon is shown in place of
			// the name and photo.
			if (LoginPreferences.getPreference(LoginPreferences.customerIdKey).equalsIgnoreCase("")) {
				try {
					profileImage.setVisibility(View.GONE);
					userName.setVisibility(View.GONE);
					loginImageView.setVisibility(View.VISIBLE);
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				try {
					profileImage.setVisibility(View.VISIBLE);
					userName.setVisibility(View.VISIBLE);
					loginImageView.setVisibility(View.GONE);
					// The saved picture is decoded only when the file exists and a profile picture
					// URL is stored.
					if (NetworkUtils.getProfilePicFile().exists() && !LoginPreferences.getPreference(LoginPreferences.profilePicUrlKey).equalsIgnoreCase(""))
						profileImage.setImageBitmap(BitmapFactory.decodeFile(NetworkUtils.getProfilePicFile().getAbsolutePath()));
				}catch(Exception e){
					e.printStackTrace();
				}

			}}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Makes this screen the app's current activity again after another screen was in
			// front.
			App.setCurrentActivity(SupportFAQs.this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Listener for events from side menu item click
	 */
	class SliderItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Passes the tapped row position to onSliderItemSelected, which looks up the label in
		 * menuItems at that index.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
			try {
				onSliderItemSelected(position);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	/**
	 * The positive button is labelled "No" and only closes the drawer. The neutral button,
	 * labelled "Yes", logs the user out.
	 */
	public void showLogoutDialog(){
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(SupportFAQs.this);
			alertDialog.setTitle("      Do you want to logout?");

			alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					drawerLayout.closeDrawer(Gravity.LEFT);
					dialog.dismiss();
				}
			});

			alertDialog.setNeutralButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens login and finishes this screen, then clears the "loginDetails"
					// preferences. apply() writes to disk in the background, so the cleared values
					// can be read at once but may not be saved yet.
					Intent i = new Intent(SupportFAQs.this, LoginActivity.class);

					Bundle b = ActivityOptions.makeCustomAnimation(getApplicationContext(),R.anim.right_to_left_activity1, R.anim.right_to_left_activity2).toBundle();

					startActivity(i, b);
					finish();
					SharedPreferences myPreferences = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
					SharedPreferences.Editor myEditor = myPreferences.edit();
					myEditor.clear();
					myEditor.apply();
				}
			});
			AlertDialog dialog=alertDialog.create();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
