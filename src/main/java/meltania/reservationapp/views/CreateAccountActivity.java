/*
 * Runs the sign-up screen. onCreate finds the form views, makes the Terms text in the agreement
 * checkbox clickable, stores this activity on the AccountService instance and wires the back and
 * next buttons. Pressing next checks connectivity and then each field in a fixed order, toasting
 * the first problem; if all pass, it shows the loader and passes the fields plus fixed arguments
 * to registerUser. handleSignupResponse and the loader methods post their UI work through a static
 * main-thread handler, so they can be called from other threads. Starting the loader also starts a
 * 30-second timer that hides it again and warns when the internet is unreachable.
 */
package meltania.reservationapp.views;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import meltania.reservationapp.R;
import meltania.reservationapp.api.AccountService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.NetworkUtils;

public class CreateAccountActivity extends Activity {

	EditText mobileNumberEdit;
	Button nextButton;
	CheckBox emailNotificationCheckBox, smsNotificationCheckBox;
	AccountService accountApi;
	/**
	 * Static, so one main-thread handler is shared by every instance of this activity; whichever
	 * method runs first creates it if it is still null.
	 */
	public static Handler mainHandler;
	public AnimationDrawable loaderAnimation;
	public static Integer placeholderL = 0;
	public static Integer placeholderM = 0;
	/**
	 * Set to this in onCreate and used as the toast context by the click listener and the timeout,
	 * so it is null before onCreate runs.
	 */
	public Activity activity;
	/**
	 * Both opt-in flags are copied from the notification checkboxes only at submit time, just
	 * before registerUser.
	 */
	boolean smsOptIn = false;
	boolean emailOptIn = false;
	public ImageView loaderView;
	/**
	 * Used only by checkConnectionAfterDelay, so clearing its queue there cancels nothing but the
	 * loader timer.
	 */
	Handler connectionCheckHandler = new Handler(Looper.getMainLooper());

	// Makes the text from "Terms" to the end open the terms screen
	private SpannableStringBuilder buildTermsText(String agreeText) {
		final SpannableStringBuilder spanTxt = new SpannableStringBuilder(
				agreeText);
		// The text must contain "Terms": otherwise indexOf gives -1 and substring throws, which
		// onCreate's catch logs. For the sign-up sentence, "Terms" starts at 37 and the text is 53
		// characters long, so the span covers 37 to 53.
		int agreeSpanIndex = agreeText.indexOf("Terms");
		String agreIndex = agreeText.substring(agreeSpanIndex,
				agreeText.length());
		// The click reaches this span only because onCreate gives the checkbox a
		// LinkMovementMethod.
		spanTxt.setSpan(new ClickableSpan() {
			public void onClick(View view) {
				Intent intent = new Intent(CreateAccountActivity.this,
						TermsConditionActivity.class);
				startActivity(intent);
			}
		}, agreeSpanIndex, agreeText.length(), 0);
		return spanTxt;
	}

	/**
	 * Posts instead of touching views directly, so it works off the main thread. Disabling next
	 * blocks a second submit while one is pending, and the 30 s timer unlocks the form even if no
	 * reply arrives.
	 */
	public void showLoader() {
		try {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						nextButton.setEnabled(false);
						loaderView.setVisibility(View.VISIBLE);
						loaderAnimation.start();
						checkConnectionAfterDelay(30000);

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	// Hides the loader after the delay and warns if the internet is unreachable; a new call replaces the pending one
	public void checkConnectionAfterDelay(long time) {
		try {
			// A null token removes every pending task on this handler. Repeated showLoader calls
			// therefore leave only the latest timer.
			connectionCheckHandler.removeCallbacksAndMessages(null);
			connectionCheckHandler.postDelayed(new Runnable() {
				public void run() {
					try {
						hideLoader();
						// This check runs after hideLoader has only been posted.
						// handleSignupResponse does not cancel the timer, so it still fires 30 s
						// after showLoader even when a reply came earlier.
						if (!NetworkUtils.isInternetReachable()) {
							Toast.makeText(activity, "Internet unavailable ",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}, time);

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * The response is matched exactly and with case. "User created Successfully" opens
	 * HomeActivity without finishing this screen. "Username already exist" shows the exists toast.
	 * Any other text, including null, only hides the loader.
	 */
	public void handleSignupResponse(final String response) {

		try {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						hideLoader();
						if ("User created Successfully".equals(response)) {
							Intent homeIntent = new Intent(
									CreateAccountActivity.this,
									HomeActivity.class);
							startActivity(homeIntent);
						}

						if ("Username already exist".equals(response)) {
							Toast.makeText(CreateAccountActivity.this,
									R.string.exist_user_message,
									Toast.LENGTH_LONG).show();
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
	 * Reverses showLoader's view changes. Even on the main thread the work is posted, so it lands
	 * in a later message than the caller.
	 */
	public void hideLoader() {
		try {

			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						nextButton.setEnabled(true);
						loaderView.setVisibility(View.GONE);
						loaderAnimation.stop();

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				}
			});

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.create_account);
			App.setCurrentActivity(this);

			final EditText firstNameEdit = (EditText) findViewById(R.id.first_name_edittext);
			final EditText lastNameEdit = (EditText) findViewById(R.id.last_name_edittext);
			final EditText emailEdit = (EditText) findViewById(R.id.Email_address_edittext);
			mobileNumberEdit = (EditText) findViewById(R.id.mobile_number_edittext);
			loaderView = (ImageView) findViewById(R.id.imageView1);
			final EditText passwardEdit = (EditText) findViewById(R.id.password_edittext);

			emailNotificationCheckBox = (CheckBox) findViewById(R.id.email_notification_checkbox);
			nextButton = (Button) findViewById(R.id.next_button);
			smsNotificationCheckBox = (CheckBox) findViewById(R.id.sms_notification_checkbox);
			final CheckBox iAgreeCheckBox = (CheckBox) findViewById(R.id.i_agree_checkbox);

			// The text is set as SPANNABLE so the span from buildTermsText is kept. The movement
			// method routes taps to it.
			iAgreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
			iAgreeCheckBox.setText(
					buildTermsText("By signing up I agree to Bluefinch's Terms of Service"),
					TextView.BufferType.SPANNABLE);

			AppState.updatingProfile = 0;
			activity = this;
			LinearLayout backButton = (LinearLayout) findViewById(R.id.back_img_layout);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CreateAccountActivity.this.finish();
				}
			});
			// Registers this activity on the same AccountService object that registerUser is later
			// called on.
			accountApi = AccountService.getInstance(this);
			accountApi.createAccountActivity = this;

			loaderView.setBackgroundResource(R.drawable.loaderimage);
			// The cast requires loaderimage to be an AnimationDrawable. If it throws, the catch
			// skips the rest of onCreate, including the next-button listener and the email
			// prefill.
			loaderAnimation = (AnimationDrawable) loaderView.getBackground();
			loaderView.setVisibility(View.GONE);
			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						Toast message = null;
						// Checks run as network, first name, last name, blank email, email format,
						// password, mobile, agreement. Only the first failure sets the toast, and
						// the blank-email toast uses the application context.
						if (NetworkUtils.hasNetworkConnection()) {

							if (firstNameEdit.getText().toString().trim()
									.equalsIgnoreCase("")) {
								message = Toast.makeText(
										activity,
										activity.getResources()
												.getString(
														R.string.first_name_blank),
										Toast.LENGTH_SHORT);

							} else {

								if (lastNameEdit.getText().toString().trim()
										.equalsIgnoreCase("")) {
									message = Toast.makeText(
											activity,
											activity.getResources()
													.getString(
															R.string.last_name_blank),
											Toast.LENGTH_SHORT);
								} else {
									if (emailEdit.getText().toString().trim()
											.equalsIgnoreCase("")) {
										message = Toast
												.makeText(
														getApplicationContext(),
														"Email Address can not be blank",
														Toast.LENGTH_SHORT);
									} else {
										if (!NetworkUtils
												.isValidEmail(emailEdit
														.getText().toString()
														.trim())) {
											message = Toast
													.makeText(
															activity,
															activity.getResources()
																	.getString(
																			R.string.enter_valid_email),
															Toast.LENGTH_SHORT);
										} else {
											if (passwardEdit.getText()
													.toString().trim()
													.equalsIgnoreCase("")) {
												message = Toast
														.makeText(
																activity,
																activity.getResources()
																		.getString(
																				R.string.password_field_blank),
																Toast.LENGTH_SHORT);
											} else {
												if (mobileNumberEdit.getText()
														.toString().trim()
														.equalsIgnoreCase("")) {
													message = Toast
															.makeText(
																	activity,
																	activity.getResources()
																			.getString(
																					R.string.mobile_no_field_blank),
																	Toast.LENGTH_SHORT);
												} else {
													if (iAgreeCheckBox
															.isChecked()) {

														smsOptIn = smsNotificationCheckBox
																.isChecked();
														emailOptIn = emailNotificationCheckBox
																.isChecked();
														showLoader();
														// The fields are sent untrimmed even though the
														// blank checks trimmed them. The agree argument is
														// always true at this point, and the empty strings,
														// zeros and "0" are fixed values.
														accountApi
																.registerUser(
																		activity,
																		firstNameEdit
																				.getText()
																				.toString(),
																		lastNameEdit
																				.getText()
																				.toString(),
																		mobileNumberEdit
																				.getText()
																				.toString(),
																		emailEdit
																				.getText()
																				.toString(),
																		passwardEdit
																				.getText()
																				.toString(),
																		iAgreeCheckBox
																				.isChecked(),
																		"",
																		Integer.valueOf(0),
																		"",
																		smsOptIn,
																		emailOptIn,
																		"0",
																		Integer.valueOf(0));
														// Skips message.show(). Every other branch assigns
														// message, so it is never null when shown.
														return;

													} else {

														message = Toast
																.makeText(
																		activity,
																		activity.getResources()
																				.getString(
																						R.string.messaging_service_checkbox),
																		Toast.LENGTH_SHORT);

													}
												}
											}
										}

									}

								}
							}

						} else

						{
							message = Toast
									.makeText(
											activity,
											R.string.internet_unavailable_error,
											Toast.LENGTH_SHORT);

						}
						message.show();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});

			// Prefill the email field with the device account name
			Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				String emailId = account.name;
				if (emailId != null) {
					emailEdit.setText(emailId);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Calls App.setCurrentActivity again so it points to this screen each time it returns to the
	 * foreground, not only at creation.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			App.setCurrentActivity(this);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

}
