/*
 * Runs the forgot-password screen. The reset button checks network, blank email and email format
 * in that order and toasts the first failure; otherwise it shows the loader and sends the trimmed
 * email to sendForgotPassword. handleResetResponse hides the loader and toasts the server message,
 * and on a "Success" status, in any case, it also opens LoginActivity with a right-to-left
 * transition. The loader methods post through a static main-thread handler and lock the email
 * field and button until hideLoader or the 30-second timer unlocks them.
 */
package meltania.reservationapp.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import meltania.reservationapp.R;
import meltania.reservationapp.api.AccountService;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.NetworkUtils;

public class ForgotPasswordActivity extends Activity {

	EditText emailEdit;
	Button resetButton;
	AccountService accountApi;
	ImageView loaderView;
	public static Handler mainHandler;
	Animation fadeInAnimation;
	public Activity activity;
	/**
	 * Static and reassigned in every onCreate, so all instances start and stop the drawable of the
	 * most recently created one.
	 */
	public static AnimationDrawable loaderAnimation;

	/**
	 * Locks both input and button so the email cannot change or be resubmitted while a reset is
	 * pending.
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
						loaderView.setVisibility(View.VISIBLE);
						loaderAnimation.start();
						emailEdit.setEnabled(false);
						emailEdit.setClickable(false);
						resetButton.setEnabled(false);
						resetButton.setClickable(false);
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

	// Hides the loader after the delay and warns if the internet is unreachable
	public void checkConnectionAfterDelay(long time) {
		try {
			// new Handler() binds to the calling thread's looper, which is the main thread since
			// showLoader calls this from a main-thread post. Each call adds its own timer and
			// earlier ones stay pending.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						hideLoader();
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
	 * hideLoader is posted first, so the form unlocks whatever the status. A null status makes
	 * equalsIgnoreCase throw, which the catch logs without showing any toast.
	 */
	public void handleResetResponse(final String status, final String message) {
		try {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			mainHandler.post(new Runnable() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void run() {
					try {
						hideLoader();
						if (status.equalsIgnoreCase("Success")) {
							Toast.makeText(ForgotPasswordActivity.this,
									message, Toast.LENGTH_LONG).show();
							Intent loginIntent = new Intent(
									ForgotPasswordActivity.this,
									LoginActivity.class);
							// The TargetApi annotation marks this path as needing API 16 for
							// makeCustomAnimation and the options overload of startActivity.
							ActivityOptions options = ActivityOptions
									.makeCustomAnimation(
											getApplicationContext(),
											R.anim.right_to_left_activity1,
											R.anim.right_to_left_activity2);
							// This screen is not finished, so back from the login screen returns
							// here.
							startActivity(loginIntent, options.toBundle());
						} else {
							Toast.makeText(ForgotPasswordActivity.this,
									message, Toast.LENGTH_LONG).show();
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

	public void hideLoader() {
		try {

			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						loaderView.setVisibility(View.GONE);
						loaderAnimation.stop();
						emailEdit.setEnabled(true);
						emailEdit.setClickable(true);
						resetButton.setEnabled(true);
						resetButton.setClickable(true);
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
			setContentView(R.layout.forgot_password);
			App.setCurrentActivity(this);
			emailEdit = (EditText) findViewById(R.id.enter_email_edittext);
			resetButton = (Button) findViewById(R.id.reset_passward_btn);
			accountApi = AccountService.getInstance(this);
			// Stores this activity on the shared AccountService instance that sendForgotPassword
			// is called on.
			accountApi.forgotPasswordActivity = this;
			activity = this;
			loaderView = (ImageView) findViewById(R.id.imageView1);
			loaderView.setBackgroundResource(R.drawable.loaderimage);
			loaderAnimation = (AnimationDrawable) loaderView.getBackground();

			LinearLayout backButton = (LinearLayout) findViewById(R.id.back_img_layout);

			fadeInAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_in);

			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					ForgotPasswordActivity.this.finish();

				}
			});
			loaderView.setVisibility(View.GONE);
			resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Toast message = null;
						if (NetworkUtils.hasNetworkConnection()) {
							// The blank check is on the trimmed text, so spaces alone count as
							// blank.
							if (emailEdit.getText().toString().trim()
									.equalsIgnoreCase("")) {
								message = Toast.makeText(activity,
										R.string.email_field_blank_error,
										Toast.LENGTH_SHORT);
							} else {
								if (NetworkUtils.isValidEmail(emailEdit
										.getText().toString().trim())) {
									showLoader();
									// The email goes out trimmed, and the final argument is always
									// 1.
									accountApi
											.sendForgotPassword(
													ForgotPasswordActivity.this,
													emailEdit.getText()
															.toString().trim(),
													Integer.valueOf(1));
									return;
								} else {
									message = Toast.makeText(activity,
											R.string.enter_valid_email,
											Toast.LENGTH_SHORT);
								}
							}
						} else {
							message = Toast.makeText(activity,
									R.string.internet_unavailable_error,
									Toast.LENGTH_SHORT);
						}
						// The valid path returns before this point, and every other branch assigns
						// message, so it is never null here.
						message.show();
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
	 * Calls App.setCurrentActivity again so it points to this screen each time it returns to the
	 * foreground.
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
