/*
 * Shows a customer's upcoming and completed reservations in two tab-switched lists, with a side
 * drawer for navigating to other screens. onCreate reads the stored customer id, registers this
 * activity with the shared ReservationService and requests upcoming trips; the public show*
 * methods then post their UI work onto the main thread through one static Handler. The selected
 * tab is kept in AppState.tripsTab (0 upcoming, 1 completed). onStart, the tab clicks and the
 * error popup's retry all use that value, so it must be set before any refresh is scheduled. Each
 * tab has its own Handler whose self-reposting runnable re-requests data every
 * AppState.refreshIntervalSeconds. onPause clears both Handlers and onStart schedules one again.
 */
package meltania.reservationapp.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import meltania.reservationapp.R;
import meltania.reservationapp.api.ReservationService;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.LoginPreferences;
import meltania.reservationapp.commons.NetworkUtils;
import meltania.reservationapp.commons.StringHolder;
import meltania.reservationapp.menu.SideMenuAdapter;
import meltania.reservationapp.menu.CompletedReservationsAdapter;
import meltania.reservationapp.menu.UpcomingReservationsAdapter;

public class MyReservations extends Activity {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
	private SideMenuAdapter drawerAdapter;
	private List<StringHolder> drawerItems;
	/**
	 * Static and created lazily on the main looper by whichever show/hide method runs first, so it
	 * is shared by every instance and UI updates can be posted from any thread.
	 */
	public static Handler uiHandler;

	/**
	 * One Handler per tab so switching tabs can cancel the other tab's periodic refresh with
	 * removeCallbacksAndMessages(null) without touching its own.
	 */
	private Handler upcomingHandler, completedHandler;
	UpcomingReservationsAdapter upcomingAdapter;
	CompletedReservationsAdapter completedAdapter;
	ListView upcomingList, completedList;
	/**
	 * Static because showLoading and hideLoading start and stop it from posted runnables; it is
	 * the loading image's background, assigned in initViews.
	 */
	public static AnimationDrawable loadingAnimation;
	ReservationService reservationData;

	ImageView loadingImage;
	SharedPreferences loginPrefs;
	TextView emptyMessage, titleText;
	public Activity activity;

	/**
	 * Parsed from the "customerID" login preference; 0 when that preference is empty.
	 */
	int customerId;
	/**
	 * Fixed lower bound sent with every request, set once in onCreate.
	 */
	String reservationDate;
	ImageView profileImage;
	/**
	 * Each holds the runnable that reposted itself last, captured inside its own run so the next
	 * post reuses the same object.
	 */
	Runnable upcomingRefresh, completedRefresh;
	TextView upcomingTab, completedTab;
	LinearLayout upcomingTabLayout, completedTabLayout;

	int reservationType = 0;
	public int sortOrder = 0;
	public int loadState = 0;

	/**
	 * Each is incremented once per result delivered to showUpcomingReservations or
	 * showCompletedReservations, before the result is checked.
	 */
	Integer completedLoadCount = 0, upcomingLoadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The title feature must be requested before setContentView, or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_my_reservations);
			// Registered here and again in onResume so App keeps pointing at this screen after the
			// user returns to it.
			App.setCurrentActivity(this);
			activity = this;
			// Upcoming is the default tab. onStart, which runs right after onCreate, reads this to
			// decide which refresh to schedule.
			AppState.tripsTab = 0;
			initViews();
			profileImage = (ImageView) findViewById(R.id.profile_image_view);
			upcomingTabLayout = (LinearLayout) findViewById(R.id.upcoming_reservation_status_layout);
			completedTabLayout = (LinearLayout) findViewById(R.id.complete_reservation_status_layout);
			upcomingTab = (TextView) findViewById(R.id.upcoming_reservation_status_textview);
			completedTab = (TextView) findViewById(R.id.completed_status_textview);
			emptyMessage = (TextView) findViewById(R.id.message_txt);

			 TextView version = (TextView) findViewById(R.id.version_code);
			 TextView aboutUs = (TextView) findViewById(R.id.about_us);
			 TextView terms = (TextView) findViewById(R.id.terms_conditions);
			// Plain Handler() binds to the calling thread's looper; onCreate runs on the main
			// thread, so refresh requests are posted there.
			upcomingHandler = new Handler();
			completedHandler = new Handler();

			terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					 Intent intent = new Intent(
                             MyReservations.this, TermsConditionActivity.class);
					 MyReservations.this.startActivity(intent);
				}
			});


			getString(R.string.service_url);

			// getPackageInfo can throw NameNotFoundException, which lands in the outer catch and
			// skips the rest of the setup below; setupSideMenu still runs because it is outside
			// the try.
			String versionName = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName;
			// A versionName of 2.3, for example, is shown as v2.3.
			version.setText("v"+versionName);

			// Paint the upcoming tab as selected (filled background, white text) to match tripsTab
			// 0.
			upcomingTabLayout
			.setBackgroundResource(R.drawable.reservvation_rounded_corner_button);
			upcomingTab.setTextColor(Color.parseColor("#ffffff"));
			completedTab.setTextColor(Color.parseColor("#000000"));

			String savedCustomerId = loginPrefs.getString("customerID", "");
			// An empty preference gives 0; a non-numeric value throws NumberFormatException, which
			// also skips everything below up to the outer catch.
			customerId = savedCustomerId.isEmpty() ? 0 : Integer.parseInt(savedCustomerId);
			System.out.println ("Customer id :"+ customerId);
			reservationDate = "01/01/1900";
			// Type 1 is what every upcoming request sends; completed requests send 0.
			reservationType = 1;

			// Disables both tabs until a result or the 50-second fallback calls hideLoading.
			showLoading();
			// Initial fetch made right away; the timer that onStart schedules only fires after a
			// full refresh interval.
			reservationData.requestUpcomingReservations(this, customerId,
					reservationDate, reservationType);

			LinearLayout profile = (LinearLayout) findViewById(R.id.profile_layout);
			profile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(MyReservations.this,
								ProfileActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});

			upcomingTabLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// Without a network only a toast is shown, but the rest of the handler
						// still switches the tab and schedules the upcoming refresh.
						if (NetworkUtils.isNetworkAvailable(MyReservations.this)) {
							reservationData.requestUpcomingReservations(
									MyReservations.this, customerId,
									reservationDate, 1);
						} else {
							Toast.makeText(MyReservations.this,
									R.string.internet_unavailable_error,
									Toast.LENGTH_SHORT).show();
						}
						// Set before scheduling so onStart and the error popup's retry pick the
						// upcoming tab.
						AppState.tripsTab = 0;

						// Stops the completed tab's periodic refresh so only the selected tab
						// keeps polling.
						completedHandler.removeCallbacksAndMessages(null);
						scheduleUpcomingRefresh();
						showLoading();
						// Both lists and the empty message stay hidden until
						// showUpcomingReservations makes one of them visible again.
						completedList.setVisibility(View.GONE);
						upcomingList.setVisibility(View.GONE);
						emptyMessage.setVisibility(View.GONE);
						// Detaching the other list's adapter drops its rows so no stale completed
						// trips remain.
						completedList.setAdapter(null);
						upcomingTabLayout
								.setBackgroundResource(R.drawable.reservvation_rounded_corner_button);
						completedTab.setTextColor(Color.parseColor("#000000"));
						upcomingTab.setTextColor(Color.parseColor("#ffffff"));
						completedTabLayout
								.setBackgroundResource(R.drawable.edittext_bg);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});

			// Mirror of the upcoming tab click: requests completed trips with type 0, sets
			// tripsTab to 1, cancels the upcoming refresh and repaints the tabs the other way
			// round.
			completedTabLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (NetworkUtils.isNetworkAvailable(MyReservations.this)) {
							reservationData.requestMyReservations(
									MyReservations.this, customerId,
									reservationDate, 0);
						} else {
							Toast.makeText(MyReservations.this,
									R.string.internet_unavailable_error,
									Toast.LENGTH_SHORT).show();
						}
						AppState.tripsTab = 1;

						// Cancels the upcoming tab's timer so only the completed refresh keeps
						// running.
						upcomingHandler.removeCallbacksAndMessages(null);
						scheduleCompletedRefresh();
						showLoading();
						completedList.setVisibility(View.GONE);
						upcomingList.setVisibility(View.GONE);
						emptyMessage.setVisibility(View.GONE);
						upcomingList.setAdapter(null);
						upcomingTabLayout
								.setBackgroundResource(R.drawable.edittext_bg);
						completedTabLayout
								.setBackgroundResource(R.drawable.reservvation_rounded_corner_button);
						completedTab
								.setTextColor(Color.parseColor("#ffffff"));
						upcomingTab.setTextColor(Color.parseColor("#000000"));
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				}
			});

			// Opens the detail screen for the tapped upcoming trip. Every list read here is
			// indexed by the same position, so the service's lists must stay parallel to the ones
			// behind the adapter; an out-of-range index is caught and nothing opens.
			upcomingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View view, int position, long l) {

					try {
						System.out.println("pickup and drop off loc :"
								+ reservationData.upcomingDropoffAddresses
								+ "::"
								+ reservationData.upcomingPickupAddresses);
						Intent intent = new Intent(MyReservations.this,
								UpComingReservations.class);
						// The detail screen is told which list the extras came from; the completed
						// listener sends "completed".
						intent.putExtra("ResType", "upcoming");
						intent.putExtra("myResNo",
								(reservationData.upcomingReservationIds
										.get(position)));
						intent.putExtra("lPickupLoc",
								reservationData.upcomingPickupAddresses
										.get(position));
						intent.putExtra("myResDropoffTime",
								reservationData.upcomingDropOffTimes
										.get(position));
						intent.putExtra("myDropoffLoc",
								reservationData.upcomingDropoffAddresses
										.get(position));
						intent.putExtra("myResVehicle",
								(reservationData.upcomingServices
										.get(position)));
						intent.putExtra("myResPassanger",
								(reservationData.upcomingPassengerCounts
										.get(position)));
						intent.putExtra("myResPassanger",
								(reservationData.upcomingPassengerCounts
										.get(position)));

						intent.putExtra("myResPassanger",
								(reservationData.upcomingPassengerCounts
										.get(position)));

						intent.putExtra("fare",
								(reservationData.upcomingFares.get(position)));

						intent.putExtra("flightTime",
								(reservationData.upcomingFlightTimes
										.get(position)));

						intent.putExtra("resTypeLebal",
								(reservationData.upcomingResTypeLabels
										.get(position)));
						intent.putExtra("arvDep",
								(reservationData.arrivalDepartures
										.get(position)));

						// An arrivalDepartures value of "0" makes the pickup time the drop-off
						// time, falling back to the plain pickup time when the drop-off time is
						// empty; any other value uses the flight time. For example "0" with an
						// empty drop-off time sends the pickup time.
						if (reservationData.arrivalDepartures.get(position)
								.equalsIgnoreCase("0"))
						{
							intent.putExtra(
									"myResPickupTime",
									reservationData.upcomingDropOffTimes
											.get(position)
											.toString()
											.equalsIgnoreCase("") ? reservationData.upcomingPickUpTimes
											.get(position)
											: reservationData.upcomingDropOffTimes
													.get(position));
						} else {
							intent.putExtra("myResPickupTime",
									reservationData.upcomingFlightTimes
											.get(position));
							Log.d("flightTimeList",
									reservationData.upcomingFlightTimes
											.get(position));
						}

						startActivity(intent);

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				}
			});

			// Same as the upcoming click, but reads the un-prefixed lists that back the completed
			// adapter and sends ResType "completed".
			completedList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {

							try {
								System.out.println("pickup and drop off loc :"
										+ reservationData.upcomingDropoffAddresses
										+ "::"
										+ reservationData.upcomingPickupAddresses);
								Intent intent = new Intent(
										MyReservations.this,
										UpComingReservations.class);
								intent.putExtra("ResType", "completed");
								intent.putExtra("myResNo",
										(reservationData.reservationIds
												.get(position)));
								intent.putExtra("lPickupLoc",
										reservationData.pickupAddresses
												.get(position));
								intent.putExtra("myResDropoffTime",
										reservationData.dropOffTimes
												.get(position));
								intent.putExtra("myDropoffLoc",
										reservationData.dropoffAddresses
												.get(position));
								intent.putExtra("myResVehicle",
										(reservationData.services
												.get(position)));
								intent.putExtra("myResPassanger",
										(reservationData.passengerCounts
												.get(position)));

								
								intent.putExtra("arvDep",
										(reservationData.arrivalDepartures
												.get(position)));

								intent.putExtra("fare",
										(reservationData.fares.get(position)));

								intent.putExtra("resTypeLebal",
										(reservationData.resTypeLabels
												.get(position)));
								
								intent.putExtra("flightTime",
										(reservationData.flightTimes
													.get(position)));

								// Nested conditional with the same rule as the upcoming case: "0"
								// picks the drop-off time, or the pickup time if the drop-off time
								// is empty; otherwise the flight time.
								intent.putExtra(
										"myResPickupTime",
										reservationData.arrivalDepartures
												.get(position)
												.equalsIgnoreCase("0") ? reservationData.dropOffTimes
												.get(position)
												.toString()
												.equalsIgnoreCase("") ? reservationData.pickUpTimes
												.get(position)
												: reservationData.dropOffTimes
														.get(position)
												:reservationData.flightTimes.get(position));

								startActivity(intent);

							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}

						}
					});

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Runs even when the setup above threw, so the drawer and back button are still wired.
		setupSideMenu();

	}

	/**
	 * Looks up the list, title and loading views and links this screen to the shared
	 * ReservationService; onCreate depends on these fields being set before it reads preferences
	 * or sends a request.
	 */
	public void initViews() {
		try {
			// The same "loginDetails" file that confirmLogout clears.
			loginPrefs = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE);
			upcomingList = (ListView) findViewById(R.id.reservations_list);
			titleText = (TextView) findViewById(R.id.tTitle);
			titleText.setText(R.string.my_trip_activity_title);
			loadingImage = (ImageView) findViewById(R.id.loading_img);
			loadingImage.setBackgroundResource(R.drawable.loaderimage);
			completedList = (ListView) findViewById(R.id.completed_listview);
			// The cast relies on loaderimage being an animation drawable; any other background
			// throws ClassCastException, which is caught and leaves the rest of initViews unrun.
			loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

			reservationData = ReservationService.getInstance(this);
			// Gives the service a reference back to this screen; the show* methods below are
			// public and post to the main thread, so they can be called from any thread.
			reservationData.myReservationsView = this;

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Shows the spinner and disables both tab layouts so the user cannot switch tabs while a
	 * request is in flight; the work is posted because the method may be called off the main
	 * thread.
	 */
	public void showLoading() {
		try {

			if (uiHandler == null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}

			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					try {
						loadingImage.setVisibility(View.VISIBLE);
						loadingAnimation.start();
							upcomingTabLayout.setClickable(false);
						upcomingTabLayout.setEnabled(false);
						completedTabLayout.setClickable(false);
						completedTabLayout.setEnabled(false);

						// Fallback: if no result arrives, the spinner is hidden after 50,000 ms.
						// Each call schedules its own fallback, and earlier ones are not
						// cancelled.
						hideLoadingAfterDelay(50 * 1000L);

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Undoes showLoading: hides and stops the spinner and makes both tabs clickable again, posted
	 * to the main thread.
	 */
	public void hideLoading() {
		try {
			if (uiHandler == null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {

					try {
						loadingImage.setVisibility(View.GONE);
						loadingAnimation.stop();

						upcomingTabLayout.setClickable(true);
						upcomingTabLayout.setEnabled(true);
						completedTabLayout.setClickable(true);
						completedTabLayout.setEnabled(true);

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				}
			});

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Posted so that the popup, which needs the main thread, can be raised from any thread; the
	 * title is always "Oops...".
	 */
	public void showError(final String string) {
		try {
			if (uiHandler == null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						hideLoading();
						showErrorPopup("Oops...", string);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * The new Handler binds to the calling thread's looper; showLoading calls this from a runnable
	 * on the main looper, so the delayed hide and toast run on the main thread.
	 */
	public void hideLoadingAfterDelay(long milliSeconds) {
		try {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				// Using handler with postDelayed called runnable run method

				@Override
				public void run() {

					try {
						hideLoading();
						// Adds a long toast when, after the delay, the connection check still
						// fails.
						if (!NetworkUtils.isInternetAvailable()) {
							Toast.makeText(getApplicationContext(),
									"Internet unavailable ", Toast.LENGTH_LONG)
									.show();
							hideLoading();
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				}
			}, milliSeconds); // delay
									// param
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * @param title
	 *            ,msg
	 * 
	 *            Used to populate Internet unavailable/ exception messages
	 *            using popup
	 **/

	public void showErrorPopup(final String title, final String msg) {

		try {
			// Uses the activity field assigned in onCreate; if this runs before that, the null
			// reference is caught and no popup appears.
			LayoutInflater inflater = activity.getLayoutInflater();
			View alertLayout = inflater.inflate(
					R.layout.error_popup_with_buttons, null);
			final TextView yesButton = (TextView) alertLayout
					.findViewById(R.id.yes_click);
			final TextView closeButton = (TextView) alertLayout
					.findViewById(R.id.no_click);
			final TextView titleText = (TextView) alertLayout
					.findViewById(R.id.title_txt);
			final TextView messageText = (TextView) alertLayout
					.findViewById(R.id.message_txt);
			titleText.setText(title);
			messageText.setText(msg);
			final AlertDialog errorDialog = new AlertDialog.Builder(activity)
					.create();
			// Touching outside does not close the dialog, so the user must press one of the two
			// buttons.
			errorDialog.setCanceledOnTouchOutside(false);
			errorDialog.setView(alertLayout);
			// Removes the default title bar; the layout supplies its own title view.
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background lets the inflated layout's own shape show without
			// the default dialog frame.
			errorDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			errorDialog.show();
			errorDialog.setCanceledOnTouchOutside(false);
			// Retry: repeats the tab click for whichever tab AppState.tripsTab records, requesting
			// data again without a network check and restarting that tab's periodic refresh.
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						errorDialog.dismiss();

						showLoading();
						showLoading();
						if(AppState.tripsTab==0)
						{
							 showLoading();

							AppState.tripsTab = 0;
								reservationData.requestUpcomingReservations(
									MyReservations.this, customerId,
									reservationDate, 1);

							completedHandler.removeCallbacksAndMessages(null);
							scheduleUpcomingRefresh();

							completedList.setVisibility(View.GONE);
							upcomingList.setVisibility(View.GONE);
							emptyMessage.setVisibility(View.GONE);

							completedList.setAdapter(null);
							upcomingTabLayout
									.setBackgroundResource(R.drawable.reservvation_rounded_corner_button);
							completedTab.setTextColor(Color
									.parseColor("#000000"));
							upcomingTab.setTextColor(Color.parseColor("#ffffff"));
							completedTabLayout
									.setBackgroundResource(R.drawable.edittext_bg);

						}else{
							
							 showLoading();
							 reservationData.requestMyReservations(MyReservations.this, customerId, reservationDate, 0);

							AppState.tripsTab =1;

							upcomingHandler.removeCallbacksAndMessages(null);
							scheduleCompletedRefresh();


							completedList.setVisibility(View.GONE);
							upcomingList.setVisibility(View.GONE);
							emptyMessage.setVisibility(View.GONE);
							upcomingList.setAdapter(null);
							upcomingTabLayout
									.setBackgroundResource(R.drawable.edittext_bg);
							completedTabLayout
									.setBackgroundResource(R.drawable.reservvation_rounded_corner_button);
							completedTab
									.setTextColor(Color.parseColor("#ffffff"));
							upcomingTab.setTextColor(Color.parseColor("#000000"));
						
					}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});

			// Closing the error also leaves this screen.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						errorDialog.dismiss();
						finish();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Receives the outcome of an upcoming request. Only a result equal to "Success", ignoring
	 * case, fills the list; any other value shows the no-upcoming-trips message, and a null result
	 * is caught before anything changes except the counter and hiding the spinner.
	 */
	public void showUpcomingReservations(final String result) {
		try {
			if (uiHandler == null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {

					try {
						++upcomingLoadCount;
						hideLoading();
						if (result.equalsIgnoreCase("Success")) {
							emptyMessage.setVisibility(View.GONE);
							upcomingList.setVisibility(View.VISIBLE);
							// A new adapter is built from the service's current lists on every
							// success, so the list always shows the latest fetch.
							upcomingAdapter = new UpcomingReservationsAdapter(
									MyReservations.this,
									reservationData.upcomingReservationIds,
									reservationData.upcomingDisplayTimes,
									reservationData.upcomingDispatchTimeLabels,
																reservationData.upcomingResTypeLabels);
							upcomingList.setAdapter(upcomingAdapter);
						} else {
							emptyMessage.setVisibility(View.VISIBLE);
							completedList.setVisibility(View.GONE);
							upcomingList.setVisibility(View.GONE);
							emptyMessage.setText(R.string.no_upcoming_trips);
						}

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Counterpart of showUpcomingReservations for completed trips, built from the un-prefixed
	 * lists and showing the no-completed-trips message on any other result.
	 */
	public void showCompletedReservations(final String result) {
		try {
			if (uiHandler == null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {

					try {
						++completedLoadCount;
						hideLoading();
						if (result.equalsIgnoreCase("Success")) {
							emptyMessage.setVisibility(View.GONE);
							completedList.setVisibility(View.VISIBLE);

							completedAdapter = new CompletedReservationsAdapter(
									MyReservations.this,
									reservationData.reservationIds,
									reservationData.displayResTimes,
									reservationData.dispatchTimeLabels,
									reservationData.resTypeLabels);

							completedList.setAdapter(completedAdapter);

						} else {
							emptyMessage.setVisibility(View.VISIBLE);
							completedList.setVisibility(View.GONE);
							upcomingList.setVisibility(View.GONE);
							emptyMessage.setText(R.string.no_completed_trips);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				}
			});

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Wires the back button, the drawer and its header. The header shows either the signed-in
	 * user's name and picture or, when no customer id is stored, only the generic login image.
	 */
	public void setupSideMenu() {
		try {
			LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.back_img_layout);
			backButtonLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// When AppState.isShared is set, back goes to HomeActivity and clears the flag
					// instead of just closing; onBackPressed follows the same rule.
					if (AppState.isShared) {
						Intent intent = new Intent(MyReservations.this,
								HomeActivity.class);
						startActivity(intent);
						AppState.isShared = false;
					} else {
						finish();
					}

				}
			});

			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			LinearLayout layoutSideMenu = (LinearLayout) findViewById(R.id.side_menu_layout);

			drawerList = (ListView) findViewById(R.id.slider_list);

			layoutSideMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						drawerLayout.openDrawer(Gravity.START);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});
			// Items come from LoginPreferences, so signed-in and guest users can get different
			// entries; openMenuItem matches them by their text.
			drawerItems = LoginPreferences.getNavigationItems();
			drawerAdapter = new SideMenuAdapter(
					getApplicationContext(), drawerItems);

			drawerList.setAdapter(drawerAdapter);
			drawerList.setOnItemClickListener(new DrawerItemClickListener());

			// The toggle only asks for the options menu to be rebuilt when the drawer opens or
			// closes; both string ids are the app name.
			drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout,
					R.string.app_name, R.string.app_name) {
				public void onDrawerOpened(View view) {
					try {
						invalidateOptionsMenu();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				}

				public void onDrawerClosed(View drawerView) {
					try {
						invalidateOptionsMenu();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}

			};
			drawerLayout.setDrawerListener(drawerToggle);
			TextView userName = (TextView) findViewById(R.id.userName);
			userName.setText(LoginPreferences
					.getPreference(LoginPreferences.firstNameKey)
					+ " "
					+ LoginPreferences.getPreference(LoginPreferences.lastNameKey));
			ImageView profileImgView = (ImageView) findViewById(R.id.login_img_view);
			// An empty customer id in LoginPreferences is treated as signed out.
			if (LoginPreferences.getPreference(LoginPreferences.customerIdKey)
					.equalsIgnoreCase("")) {
				profileImage.setVisibility(View.GONE);
				userName.setVisibility(View.GONE);
				profileImgView.setVisibility(View.VISIBLE);
			} else {
				profileImage.setVisibility(View.VISIBLE);
				userName.setVisibility(View.VISIBLE);
				profileImgView.setVisibility(View.GONE);
				// The cached picture is decoded only when the file exists and a picture URL is
				// stored; otherwise the image view keeps whatever it already shows.
				if (NetworkUtils.getProfilePicFile().exists()
						&& !LoginPreferences.getPreference(
								LoginPreferences.profilePicUrlKey)
								.equalsIgnoreCase("")) {
					Bitmap bmp = BitmapFactory.decodeFile(NetworkUtils
							.getProfilePicFile().getAbsolutePath());
					profileImage.setImageBitmap(bmp);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Dispatches a drawer tap by the item's trimmed text, compared ignoring case. Labels with no
	 * branch do nothing, and "Where is my Ride" has an empty branch.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void openMenuItem(int position) {
		try {
			StringHolder item = drawerItems.get(position);
			if (item.getText().trim().equalsIgnoreCase("Home")) {

				Intent intent = new Intent(MyReservations.this,
						HomeActivity.class);
				ActivityOptions options = ActivityOptions.makeCustomAnimation(
						getApplicationContext(), R.anim.right_to_left_activity1,
						R.anim.right_to_left_activity2);
				startActivity(intent, options.toBundle());
				// Going home resets the remembered seat count; "Book a Ride" does the same.
				AppState.lastSeatCount = 0;
				drawerLayout.closeDrawer(Gravity.START);

			} else if (item.getText().trim()
					.equalsIgnoreCase("Where is my Ride")) {

			} else if (item.getText().trim().equalsIgnoreCase("Sign up")) {

				Intent intent = new Intent(MyReservations.this,
						CreateAccountActivity.class);

				// CLEAR_TASK with NEW_TASK drops this screen and the rest of the back stack so
				// sign-up starts a fresh task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityOptions options = ActivityOptions.makeCustomAnimation(
						getApplicationContext(), R.anim.right_to_left_activity1,
						R.anim.right_to_left_activity2);
				startActivity(intent, options.toBundle());
				drawerLayout.closeDrawer(Gravity.START);

			} else if (item.getText().trim().equalsIgnoreCase("My Trips")) {

				// Already on this screen, so the drawer is just closed; "My Trip" does the same.
				drawerLayout.closeDrawer(Gravity.START);

			} else if (item.getText().trim()
					.equalsIgnoreCase("Support & FAQ")) {

				Intent intent = new Intent(MyReservations.this,
						SupportFAQs.class);

				ActivityOptions options = ActivityOptions.makeCustomAnimation(
						getApplicationContext(), R.anim.right_to_left_activity1,
						R.anim.right_to_left_activity2);
				startActivity(intent, options.toBundle());
				// Support and Contact Us finish this screen after starting theirs, so back does
				// not return here.
				finish();
				drawerLayout.closeDrawer(Gravity.START);

			} else if (item.getText().trim().equalsIgnoreCase("Contact Us")) {

				Intent intent = new Intent(MyReservations.this,
						ContactUs.class);

				ActivityOptions options = ActivityOptions.makeCustomAnimation(
						getApplicationContext(), R.anim.right_to_left_activity1,
						R.anim.right_to_left_activity2);
				startActivity(intent, options.toBundle());
				finish();
				drawerLayout.closeDrawer(Gravity.START);
			} else if (item.getText().trim().equalsIgnoreCase("LAX Rideshare")) {
				Intent intent;
				intent = new Intent(MyReservations.this,
						LaxRideShareWebView.class);
				ActivityOptions options = ActivityOptions.makeCustomAnimation(
						getApplicationContext(), R.anim.right_to_left_activity1,
						R.anim.right_to_left_activity2);
				startActivity(intent, options.toBundle());
				drawerLayout.closeDrawer(Gravity.START);

			} else if (item.getText().trim().equalsIgnoreCase("Book a Ride")) {
				Intent intent;

				intent = new Intent(MyReservations.this,
						HomeActivity.class);
				ActivityOptions options = ActivityOptions.makeCustomAnimation(
						getApplicationContext(),
						R.anim.right_to_left_activity1,
						R.anim.right_to_left_activity2);
				startActivity(intent, options.toBundle());
				AppState.lastSeatCount = 0;
				drawerLayout.closeDrawer(Gravity.START);

			} else if (item.getText().trim().equalsIgnoreCase("My Trip")) {

				drawerLayout.closeDrawer(Gravity.START);

			} else if (item.getText().trim().equalsIgnoreCase("Payment")) {
				Intent intent;

				intent = new Intent(MyReservations.this,
						RidePaymentActivity.class);
				ActivityOptions options = ActivityOptions.makeCustomAnimation(
						getApplicationContext(), R.anim.right_to_left_activity1,
						R.anim.right_to_left_activity2);
				startActivity(intent, options.toBundle());
				drawerLayout.closeDrawer(Gravity.START);
				// Marks the user as logged in in shared state when Payment is opened.
				AppState.isLoggedIn = true;

			} else if (item.getText().trim().equalsIgnoreCase("Change Login")) {

				try {
					confirmLogout();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}else if (item.getText().trim().equalsIgnoreCase("Login/Sign up")) {

				drawerLayout.closeDrawer(Gravity.START);
				Intent intent = new Intent(MyReservations.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityOptions options = ActivityOptions.makeCustomAnimation(
						getApplicationContext(), R.anim.right_to_left_activity1,
						R.anim.right_to_left_activity2);
				startActivity(intent, options.toBundle());
				finish();

			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Routes drawer list taps to openMenuItem, catching anything it throws.
	 */
	class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				openMenuItem(position);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Posts a runnable that fires after refreshIntervalSeconds seconds, requests completed trips
	 * with type 0, then posts itself again with the same delay, so it repeats until
	 * completedHandler is cleared. An interval of 30 gives 30,000 ms; the multiplication is done
	 * in int.
	 */
	public void scheduleCompletedRefresh() {

		completedHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				 // Re-asserted on each tick so a later onStart resumes this tab.
				 AppState.tripsTab = 1;

					reservationData.requestMyReservations(
							MyReservations.this, customerId,
							reservationDate, 0);

				completedRefresh = this;

				completedHandler.postDelayed(completedRefresh,
						AppState.refreshIntervalSeconds.intValue() * 1000);

			}
		}, AppState.refreshIntervalSeconds.intValue() * 1000);

	}

	/**
	 * Same self-reposting loop as scheduleCompletedRefresh, for upcoming trips with type 1 on
	 * upcomingHandler.
	 */
	public void scheduleUpcomingRefresh() {

		upcomingHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				AppState.tripsTab = 0;
				Log.d("repeatations", "2");
					reservationData.requestUpcomingReservations(
							MyReservations.this, customerId,
							reservationDate, 1);

				upcomingRefresh = this;

				upcomingHandler.postDelayed(upcomingRefresh,
						AppState.refreshIntervalSeconds.intValue() * 1000);

			}
		}, AppState.refreshIntervalSeconds.intValue() * 1000);

	}

	/**
	 * Asks before logging out. The positive button is labelled "No" and only closes the drawer and
	 * the dialog; the neutral button is labelled "Yes" and performs the logout.
	 */
	public void confirmLogout() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("      Do you want to logout?");
			builder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							drawerLayout.closeDrawer(Gravity.LEFT);
							dialog.dismiss();
						}

					});
			builder.setNeutralButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(MyReservations.this,
									LoginActivity.class);
							ActivityOptions options = ActivityOptions
									.makeCustomAnimation(getApplicationContext(),
											R.anim.right_to_left_activity1,
											R.anim.right_to_left_activity2);
							// Opens login, closes this screen and then clears every stored login
							// value; apply() writes to disk in the background.
							startActivity(intent, options.toBundle());

							finish();
							SharedPreferences.Editor ed = App.getAppContext().getSharedPreferences("loginDetails", Context.MODE_PRIVATE).edit();
							ed.clear();
							ed.apply();

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Same isShared rule as the on-screen back button, then the default back handling runs as
	 * well.
	 */
	@Override
	public void onBackPressed() {
		if (AppState.isShared) {
			Intent intent = new Intent(MyReservations.this,
					HomeActivity.class);
			startActivity(intent);
			AppState.isShared = false;
		} else {
			finish();
		}

		super.onBackPressed();
	}

	@Override
	protected void onStart() {

		// Restarts polling for the tab recorded in AppState.tripsTab, balancing onPause, which
		// clears both handlers. Without a network no refresh is scheduled until the next onStart.
		if (NetworkUtils.isNetworkAvailable(MyReservations.this)) {
			if (AppState.tripsTab == 0) {
				scheduleUpcomingRefresh();

			} else {
				scheduleCompletedRefresh();
			}
		} else {
			Toast.makeText(MyReservations.this,
					R.string.internet_unavailable_error, Toast.LENGTH_SHORT)
					.show();
		}
		super.onStart();
	}

	@Override
	protected void onRestart() {
		try {
			super.onRestart();
			// The drawer and picture are rebuilt only when NetworkUtils reports a pending refresh,
			// and the flag is cleared first so the rebuild happens once.
			if (NetworkUtils.needsRefresh()) {
				NetworkUtils.resetRefreshFlag();
				drawerItems = LoginPreferences.getNavigationItems();
				drawerAdapter = new SideMenuAdapter(
						getApplicationContext(), drawerItems);

				drawerList.setAdapter(drawerAdapter);
				drawerAdapter.notifyDataSetChanged();

				// Same signed-in test and picture rule as setupSideMenu, applied only to the
				// profile image.
				if (LoginPreferences.getPreference(LoginPreferences.customerIdKey)
						.equalsIgnoreCase("")) {
					profileImage.setVisibility(View.GONE);
				} else {
					profileImage.setVisibility(View.VISIBLE);
					if (NetworkUtils.getProfilePicFile().exists()
							&& !LoginPreferences.getPreference(
									LoginPreferences.profilePicUrlKey)
									.equalsIgnoreCase("")) {
						Bitmap bmp = BitmapFactory.decodeFile(NetworkUtils
								.getProfilePicFile().getAbsolutePath());
						profileImage.setImageBitmap(bmp);
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			App.setCurrentActivity(this);
			
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	protected void onPause() {

		// Clearing both handlers stops the self-reposting refresh loops while the screen is not
		// visible; onStart schedules one again.
		upcomingHandler.removeCallbacksAndMessages(null);
		completedHandler.removeCallbacksAndMessages(null);

		super.onPause();

	}
}
