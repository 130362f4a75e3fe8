/*
 * Customer-service form activity: submit trims both fields, refuses to send when either is empty,
 * shows a loading indicator and hands the text to NetWorkMgr.doPostCSFormContent. postCallback
 * hides the indicator; on code 0 it shows a success toast and closes, and on any other code it
 * shows the message StateCodeUtil maps to that code and leaves the form open for another try.
 */
package com.rensara.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * Customer-service form: a subject and a message sent with the game's form info
 * (EGLoginMgr.mCSFormInfo). A success closes the form.
 */
public class CSForm extends BaseActivity {

    private static final String TAG = "CSForm";

    private EditText subjectEt;
    private EditText contentEt;

    /**
     * One shared callback serves every submit and always dismisses the loading shown in the click
     * handler, so the two must stay paired.
     */
    private NetWorkMgr.EGNetCallBack postCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            EGUtil.log(CSForm.this, TAG, "post cs form " + code);
            UiUtil.dissmissLoading(CSForm.this);
            if (code == 0) {
                UiUtil.showToast(CSForm.this, RUtils.getString(CSForm.this, "eg_new_string_cs_form_success"));
                finish();
            } else {
                UiUtil.showToast(CSForm.this, StateCodeUtil.getStringByCode(CSForm.this, code));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RUtils.getLayoutId(this, "eg_new_cs_form"));
        subjectEt = (EditText) getView("eg_new_cs_form_subject_et");
        contentEt = (EditText) getView("eg_new_cs_form_content_et");
        Button submitBtn = (Button) getView("eg_new_cs_form_submit_btn");
        ImageButton closeBtn = (ImageButton) getView("eg_new_cs_form_close_btn");
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = subjectEt.getText().toString().trim();
                String content = contentEt.getText().toString().trim();
                // Trimming first means a field of only spaces counts as empty, so "   " is
                // refused.
                if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(content)) {
                    UiUtil.showToast(CSForm.this, RUtils.getString(CSForm.this, "eg_new_string_cs_form_empty"));
                    return;
                }
                UiUtil.showLoading(CSForm.this);
                NetWorkMgr.getInstance().doPostCSFormContent(subject, content, postCallback);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks views up by resource name through RUtils rather than by generated R ids.
     */
    private View getView(String name) {
        return findViewById(RUtils.getViewId(this, name));
    }
}
