/*
 * Collects user feedback and posts it to the server. initView binds the two inputs and caps the
 * feedback text at maxLen characters with a TextWatcher. It also schedules a one-shot timer that
 * makes both inputs focusable and asks for the soft keyboard after 300 ms. Pressing the header's
 * send button rejects empty text; otherwise sendFeedBack hands the content and contact to a
 * NetWorkAsyn task under the method name "Feedback-add". The task reports back through onRequest,
 * which matches that same name and then either confirms and closes the screen or shows an error.
 */
package com.renvanex.gamebox.module.settting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.http.NetWorkAsyn;
import com.renvanex.gamebox.http.OnRequestResult;
import com.renvanex.gamebox.module.BaseActivity;
import com.renvanex.gamebox.util.ExecutorServiceUtil;
import com.renvanex.gamebox.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈;
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, OnRequestResult
{

    private Button mLeftButton;

    private Button mRightButton;

    private ImageView mTitleImageView;

    /**
     * Upper bound on the feedback length, in characters; onTextChanged trims anything beyond it.
     */
    private int maxLen = 500;

    private EditText mEditText;

    private EditText mContactText;

    /**
     * Assigned only inside the timer's UI-thread task, so it stays null until that task has run.
     */
    InputMethodManager imm;

    /**
     * Holds the single delayed keyboard task; it is created in initView and cancelled in
     * onDestroy.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        initView();
    }

    public void initView()
    {
        mLeftButton = (Button) findViewById(R.id.top_left_btn);
        mRightButton = (Button) findViewById(R.id.top_right_btn);
        mTitleImageView = (ImageView) findViewById(R.id.top_title);

        mTitleImageView.setImageResource(R.drawable.pic_feedback_icon);
        mLeftButton.setOnClickListener(this);
        mRightButton.setBackgroundResource(R.drawable.btn_send_bg);
        mRightButton.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.feedback_edit);
        mContactText = (EditText) findViewById(R.id.feedback_qq_edit);

        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Editable editable = mEditText.getText();
                int len = editable.length();
                // Example: pasting text that takes the length to 520 trims it to the first 500
                // characters. The setText call inside the watcher fires onTextChanged again, but
                // the new length of 500 is not over maxLen, so the second pass does nothing.
                if (len > maxLen)
                {
                    // The old cursor end is read before setText, because setText replaces the text
                    // along with its selection.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, maxLen);
                    mEditText.setText(newStr);

                    editable = mEditText.getText();
                    // 新字符串的长度
                    int newLen = editable.length();
                    // 旧光标位置超过字符串长度
                    if (selEndIndex > newLen)
                    {
                        // Example: a cursor at 520 is clamped to 500, so setSelection gets an
                        // index inside the trimmed text.
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                    // The toast fires on every trim, so each further keystroke past the cap warns
                    // again.
                    showToast(R.string.feedback_content_maxlength_tip);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // A one-shot task that runs 300 ms after the screen is built; it is not repeated.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // The timer fires on its own thread; the view calls go to the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each input is made focusable before showSoftInput is called for it. The
                        // keyboard is requested for the feedback field first and then for the
                        // contact field.
                        mEditText.setFocusable(true);
                        mEditText.setFocusableInTouchMode(true);
                        mContactText.setFocusable(true);
                        mContactText.setFocusableInTouchMode(true);
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEditText, 0);
                        imm.showSoftInput(mContactText, 0);
                    }
                });
            }
        }, 300);

    }

    @Override
    protected void onDestroy()
    {
        // the keyboard timer's thread ends with the screen
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_left_btn:
                finish();
                break;

            case R.id.top_right_btn:
                // This reads the text after any trim by the watcher, so send holds at most maxLen
                // characters.
                String send = mEditText.getEditableText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so text made only of
                // spaces passes and is sent.
                if (TextUtils.isEmpty(send))
                {
                    showToast(R.string.feedback_content_null_tip);
                }
                else
                {
                    sendFeedBack(send);
                }
                break;
        }
    }

    public void sendFeedBack(String content)
    {
        String contact = mContactText.getText().toString();
        // A new NetWorkAsyn is built for each send; setmResult makes this activity the receiver of
        // its onRequest callback.
        NetWorkAsyn asyn = new NetWorkAsyn(getApplicationContext());
        asyn.setmResult(this);
        asyn.setMethod("Feedback-add");
        // Utils.isChangeMethod chooses between the task's plain execute and running it on the
        // shared pool from ExecutorServiceUtil.
        if (Utils.isChangeMethod())
        {
            // Argument order is content then contact; NetWorkAsyn receives them positionally.
            asyn.execute(content, contact);
        }
        else
        {
            asyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), content, contact);
        }
    }

    @Override
    public void onRequest(String method, int code, String result)
    {
        // The name is compared with the one set in sendFeedBack, so callbacks carrying any other
        // method name are ignored.
        if (method.equals("Feedback-add"))
        {
            // Code 0 shows the success toast and closes the screen, and -1 shows an error toast.
            // Any other code shows nothing and leaves the screen open for another try.
            if (code == 0)
            {
                showToast(R.string.feedback_send_success_tip);
                finish();
            }
            else if (code == -1)
            {
                showToast(R.string.feedback_send_error_tip);
            }
        }
    }
}
