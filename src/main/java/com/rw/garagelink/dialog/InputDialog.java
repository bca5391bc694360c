/*
 * A bottom-anchored dialog with a title, one text field and cancel and confirm buttons; it slides
 * in when shown and animates out before it actually closes. Text passed to the chainable setters
 * is stored and applied to the views once onCreate has inflated them. A button click hands the
 * field's current text to the matching listener and then dismisses. cancel() and
 * dismissWithAnimation() both run the exit animation, whose end callback finally calls the base
 * class cancel or dismiss.
 */
package com.rw.garagelink.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rw.garagelink.R;

public class InputDialog extends Dialog implements View.OnClickListener {
    private View mDialogView;
    private EditText mUserNameEditText;
    /**
     * Tracks the window gravity last applied, so the field listeners call setGravity only when it
     * changes.
     */
    private int gravity = Gravity.BOTTOM;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private String mTitleText;
    private String mHintText;
    private String mCancelText;
    private String mConfirmText;

    /**
     * Decides, at the end of the exit animation, whether the base cancel or the base dismiss runs.
     */
    private boolean mCloseFromCancel;
    private TextView mTitleTextView;
    private View mCenterDivider;
    private OnClickListener mCancelClickListener;
    private OnClickListener mConfirmClickListener;
    private Button mCancelButton;
    private Button mConfirmButton;

    public InputDialog(Context context) {
        this(context, 0);
    }

    public InputDialog(Context context, int theme) {
        super(context, R.style.sweet_alert_dialog);
        // The back key cancels, which runs the exit animation through the overridden cancel();
        // touching outside the dialog does nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The content is hidden at once, and the actual close is posted to run after this
                // animation callback returns.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // super is required here: this class overrides cancel() to start the
                            // exit animation, so calling cancel() would animate again instead of
                            // closing.
                            InputDialog.super.cancel();
                        } else {
                            InputDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Fades the whole window out while the dialog closes
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                // Example: halfway through (interpolatedTime 0.5) the window alpha is 0.5, and at
                // the end it is 0.
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };

        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input);
        // Starts at the bottom of the screen, matching the initial value of the gravity field.
        getWindow().setGravity(Gravity.BOTTOM);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        mTitleTextView = findViewById(R.id.title_text);
        mUserNameEditText = findViewById(R.id.user_name);
        mConfirmButton = findViewById(R.id.confirm_button);
        mCancelButton = findViewById(R.id.cancel_button);
        mCenterDivider = findViewById(R.id.center_divider);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // Replays texts set before the dialog was created. These calls must follow the
        // findViewById lookups, because the setters only touch non-null views and setCancelText
        // and setConfirmText also reach the other button and the divider.
        setTitleText(mTitleText);
        setHintText(mHintText);
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);

        mUserNameEditText.setFocusable(true);
        mUserNameEditText.setFocusableInTouchMode(true);
        mUserNameEditText.requestFocus();
        // Requests the soft keyboard whenever the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // An editor action, such as the keyboard's done key, moves the dialog to screen centre;
        // returning false keeps the default action handling.
        mUserNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (gravity != Gravity.CENTER) {
                    getWindow().setGravity(Gravity.CENTER);
                    gravity = Gravity.CENTER;
                }
                return false;
            }
        });
        // Touching the field moves the dialog back to the bottom; returning false lets the touch
        // still reach the field.
        mUserNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gravity != Gravity.BOTTOM) {
                    getWindow().setGravity(Gravity.BOTTOM);
                    gravity = Gravity.BOTTOM;
                }
                return false;
            }
        });

    }

    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Before onCreate the value is only stored; afterwards a null hides the title view instead of
     * clearing it.
     */
    public InputDialog setTitleText(String title) {
        mTitleText = title;
        if (mTitleTextView != null) {
            if (mTitleText != null) {
                mTitleTextView.setText(mTitleText);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public String getHintText() {
        return mHintText;
    }

    /**
     * A null hint keeps whatever hint the layout defines.
     */
    public InputDialog setHintText(String hint) {
        mHintText = hint;
        if (mUserNameEditText != null) {
            if (mHintText != null) {
                mUserNameEditText.setHint(mHintText);
            }
        }
        return this;
    }

    public String getCancelText() {
        return mCancelText;
    }

    /**
     * A null text removes the cancel button and the divider and gives confirm the single-button
     * background, for a dialog with only a confirm action.
     */
    public InputDialog setCancelText(String text) {
        mCancelText = text;
        if (mCancelButton != null) {
            if (mCancelText != null) {
                mCancelButton.setText(mCancelText);
            } else {
                mCancelButton.setVisibility(View.GONE);
                mConfirmButton.setBackgroundResource(R.drawable.dialog_btn_bg);
                mCenterDivider.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public String getConfirmText() {
        return mConfirmText;
    }

    /**
     * A null text removes the confirm button and the divider, leaving cancel alone with the
     * single-button background.
     */
    public InputDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null) {
            if (mConfirmText != null) {
                mConfirmButton.setText(mConfirmText);
            } else {
                mConfirmButton.setVisibility(View.GONE);
                mCancelButton.setBackgroundResource(R.drawable.dialog_btn_bg);
                mCenterDivider.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public InputDialog setCancelClickListener(OnClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public InputDialog setConfirmClickListener(OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    /**
     * Plays the entry animation each time the dialog starts.
     */
    @Override
    protected void onStart() {
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    /**
     * The real Dialog.dismiss() will be invoked asynchronously after the animation finishes.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Both animations start together. The overlay animation only drives its applyTransformation,
     * which changes the whole window's alpha, so the confirm button serves as the view that runs
     * it.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mConfirmButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    /**
     * Both buttons pass the current text to their listener and then close through dismiss, not
     * cancel, so the cancel button does not trigger the base Dialog's cancel path.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(InputDialog.this, mUserNameEditText.getText().toString());
            }
            dismissWithAnimation();
        } else if (v.getId() == R.id.confirm_button) {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(InputDialog.this, mUserNameEditText.getText().toString());
            }
            dismissWithAnimation();
        }
    }

    /**
     * Receives the dialog and the text field's contents at the moment of the click.
     */
    public interface OnClickListener {
        void onClick(InputDialog dialog, String input);
    }
}
